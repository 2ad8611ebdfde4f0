package at.iaik.commons.helper;

import at.iaik.commons.data.AnnotationEntry;
import at.iaik.commons.data.Empty;
import at.iaik.commons.util.MiscUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/** 
 * The <code>AnnotationEntryHelper</code>
 * 
 * @see at.iaik.commons.data.AnnotationEntry
 * @see java.util.List
 * @see java.util.Collections
 */
public class AnnotationEntryHelper
	implements Empty {

	//
	// Attributes
	//
	private final Logger log = Logger.getLogger(AnnotationEntryHelper.class);
	/**
	 * Each distinct entry maps to its 1-based number. Lookups rely on AnnotationEntry's equals and
	 * hashCode.
	 */
	private Map<AnnotationEntry, Integer> annotations = new HashMap<AnnotationEntry, Integer>();
	/**
	 * Numbering starts at 1 so that 0 can mean "not registered".
	 */
	private int nextIndex = 1;
	/**
	 * Keeps insertion order, so the entry at list position i has index i + 1.
	 */
	private List<AnnotationEntry> annotationList = new ArrayList<AnnotationEntry>();

	//
	// Methods
	//

	public void addAnnotationEntries(Iterable<AnnotationEntry> entries) {
		// A null iterable adds nothing. Elements that MiscUtil.isEmpty reports as empty are
		// skipped one by one in addAnnotationEntry.
		if (entries == null) {
			log.debug("Provided entry is empty. Do nothing.");
			return;
		}
		Iterator<AnnotationEntry> eIt = entries.iterator();
		while (eIt.hasNext()) {
			addAnnotationEntry(eIt.next());
		}
	}


	/**
	 * Adds the given entry.
	 * 
	 * @param entry the entry
	 * 
	 * @see at.iaik.commons.data.AnnotationEntry
	 */
	public void addAnnotationEntry(AnnotationEntry entry) {
		if (MiscUtil.isEmpty(entry)) {
			log.debug("Provided entry is empty. Do nothing.");
			return;
		}

		// A duplicate keeps its first index, so indexes stay stable and have no gaps.
		if (!annotations.containsKey(entry)) {
			annotations.put(entry, nextIndex);
			annotationList.add(entry);
			log.debug("New annotation has been added.");
			nextIndex++;
		} else {
			log.debug("Annotation has already been added.");
		}
	}


	/**
	 * Gets the annotations index.
	 * 
	 * @param entry the entry
	 * 
	 * @return the annotations index
	 * 
	 * @see at.iaik.commons.data.AnnotationEntry
	 */
	public int getAnnotationIndex(AnnotationEntry entry) {
		// Empty and unknown entries both yield 0.
		if (MiscUtil.isEmpty(entry)) {
			log.debug("Provided entry is empty. Returning 0.");
			return 0;
		}

		Integer index = annotations.get(entry);
		if (index == null) {
			return 0;
		}

		return index;
	}
	

	/**
	 * Gets the annotation index as text.
	 * 
	 * @param entry the entry
	 * 
	 * @return the annotation index as text
	 */
	public String getAnnotationIndexAsText(AnnotationEntry entry) {
		int index = getAnnotationIndex(entry);
		// A missing index becomes an empty string rather than "0".
		return (index != 0) ? String.valueOf(index) : "";
	}


	/**
	 * Gets the annotations as list.
	 * 
	 * @return the annotations as list
	 * 
	 * @see java.util.List
	 */
	public List<AnnotationEntry> getAnnotationsAsList() {
		// This is a read-only view backed by the live list, so later additions show through it.
		return Collections.unmodifiableList(this.annotationList);
	}

	
	/* (non-Javadoc)
	 * @see at.iaik.commons.data.Empty#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return this.annotations.isEmpty();
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this)
			.append("annotations", this.annotations)
			.toString();
	}
}
