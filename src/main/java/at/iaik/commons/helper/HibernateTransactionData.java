package at.iaik.commons.helper;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.jconfig.Resettable;
import at.iaik.commons.util.HibernateUtil;
import at.iaik.commons.util.MiscUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/** 
 * The <code>HibernateTransactionData</code>
 * 
 * @see java.util.List
 * @see at.iaik.commons.util.HibernateUtil#performTransaction(HibernateTransactionData)
 * @see at.iaik.commons.jconfig.Resettable
 */
public class HibernateTransactionData
	implements Resettable {

	//
	// Attributes
	//
	private final Logger log =
		Logger.getLogger(HibernateTransactionData.class);

	/**
	 * Raw lists that keep insertion order and duplicates. What is done with each queue is decided
	 * by HibernateUtil.performTransaction.
	 */
	private List saveQueue, updateQueue, deleteQueue, saveOrUpdateQueue;

	//
	// Constructor
	//

	/**
	 * Instantiates a new hibernate transaction data.
	 */
	public HibernateTransactionData() {
		try {
			// reset creates the four queues. Without it, every add and getter would meet null
			// fields.
			this.reset();
		} catch (CannotResetException ex) {
			// reset as written never throws, but its declared CannotResetException must still be
			// handled.
			log.error(ex);
		}
	}

	//
	// Methods
	//

	/**
	 * Adds the given <code>Iterable</code> of objects to the save queue.
	 * 
	 * @param objectsToBeSaved the objects to be saved
	 */
	public void addToSaveQueue(Iterable objectsToBeSaved) {
		// Covers sources that are not Collections. Every element, null included, is appended in
		// iteration order.
		if (objectsToBeSaved != null) {
			Iterator it = objectsToBeSaved.iterator();
			while (it.hasNext()) {
				this.saveQueue.add(it.next());
			}
		}
	}


	/**
	 * Adds the collection to save queue.
	 * 
	 * @param objectsToBeSaved the objects to be saved
	 */
	public void addToSaveQueue(Collection objectsToBeSaved) {
		if (objectsToBeSaved != null) {
			// A Collection argument always selects this overload over the Iterable one, because
			// Collection is the more specific type.
			this.saveQueue.addAll(objectsToBeSaved);
		}
	}


	/**
	 * Adds the given objects to save queue.
	 * 
	 * @param objectsToBeSaved objects to be saved
	 */
	public void addToSaveQueue(Object... objectsToBeSaved) {
		// An argument that MiscUtil.isNotEmpty rejects adds nothing. Otherwise the array is
		// wrapped by Arrays.asList and goes through the Collection overload.
		if (MiscUtil.isNotEmpty(objectsToBeSaved)) {
			this.addToSaveQueue(Arrays.asList(objectsToBeSaved));
		}
	}


	/**
	 * Adds the given <code>Iterable</code> of objects to the update queue.
	 * 
	 * @param objectsToBeUpdated the objects to be updated
	 */
	public void addToUpdateQueue(Iterable objectsToBeUpdated) {
		if (objectsToBeUpdated != null) {
			Iterator it = objectsToBeUpdated.iterator();
			while (it.hasNext()) {
				this.updateQueue.add(it.next());
			}
		}
	}


	/**
	 * Adds the given <code>Collection</code> of objects to the update queue.
	 * 
	 * @param objectsToBeUpdated the objects to be updated
	 */
	public void addToUpdateQueue(Collection objectsToBeUpdated) {
		if (objectsToBeUpdated != null) {
			this.updateQueue.addAll(objectsToBeUpdated);
		}
	}


	/**
	 * Adds the objects to update queue.
	 * 
	 * @param objectsToBeUpdated the objects to be updated
	 */
	public void addToUpdateQueue(Object... objectsToBeUpdated) {
		if (MiscUtil.isNotEmpty(objectsToBeUpdated)) {
			this.addToUpdateQueue(Arrays.asList(objectsToBeUpdated));
		}
	}


	/**
	 * Adds the to save or update queue.
	 * 
	 * @param objectsToBeSavedOrUpdated the objects to be saved or updated
	 */
	public void addToSaveOrUpdateQueue(Iterable objectsToBeSavedOrUpdated) {
		if (objectsToBeSavedOrUpdated != null) {
			Iterator it = objectsToBeSavedOrUpdated.iterator();
			while (it.hasNext()) {
				this.saveOrUpdateQueue.add(it.next());
			}
		}
	}


	/**
	 * Adds the to save or update queue.
	 * 
	 * @param objectsToBeSavedOrUpdated the objects to be saved or updated
	 */
	public void addToSaveOrUpdateQueue(Collection objectsToBeSavedOrUpdated) {
		if (objectsToBeSavedOrUpdated != null) {
			this.saveOrUpdateQueue.addAll(objectsToBeSavedOrUpdated);
		}
	}


	/**
	 * Adds the to save or update queue.
	 * 
	 * @param objectsToBeSavedOrUpdated the objects to be saved or updated
	 */
	public void addToSaveOrUpdateQueue(Object... objectsToBeSavedOrUpdated) {
		if (MiscUtil.isNotEmpty(objectsToBeSavedOrUpdated)) {
			this.addToSaveOrUpdateQueue(Arrays.asList(objectsToBeSavedOrUpdated));
		}
	}


	/**
	 * Adds the given <code>Iterable</code> of objects to the delete queue.
	 * 
	 * @param objectsToBeDeleted the objects to be deleted
	 */
	public void addToDeleteQueue(Iterable objectsToBeDeleted) {
		if (objectsToBeDeleted != null) {
			Iterator it = objectsToBeDeleted.iterator();
			while (it.hasNext()) {
				this.deleteQueue.add(it.next());
			}
		}
	}


	/**
	 * Adds the given <code>Collection</code> of objects to the delete queue.
	 * 
	 * @param objectsToBeDeleted the objects to be deleted
	 */
	public void addToDeleteQueue(Collection objectsToBeDeleted) {
		if (objectsToBeDeleted != null) {
			this.deleteQueue.addAll(objectsToBeDeleted);
		}
	}


	/**
	 * Adds the objects to delete queue.
	 * 
	 * @param objectsToBeDeleted the objects to be deleted
	 */
	public void addToDeleteQueue(Object... objectsToBeDeleted) {
		if (MiscUtil.isNotEmpty(objectsToBeDeleted)) {
			this.addToDeleteQueue(Arrays.asList(objectsToBeDeleted));
		}
	}


	/**
	 * Gets the save queue.
	 * 
	 * @return the save queue
	 */
	public List getSaveQueue() {
		// Returns the live list, not a copy, so changes made through it alter what the transaction
		// processes.
		return saveQueue;
	}


	/**
	 * Gets the update queue.
	 * 
	 * @return the update queue
	 */
	public List getUpdateQueue() {
		return updateQueue;
	}


	/**
	 * Gets the delete queue.
	 * 
	 * @return the delete queue
	 */
	public List getDeleteQueue() {
		return deleteQueue;
	}


	/**
	 * Gets the save or update queue.
	 * 
	 * @return the save or update queue
	 */
	public List getSaveOrUpdateQueue() {
		return saveOrUpdateQueue;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Prints only queue sizes, never the queued objects themselves.
		return (new ToStringBuilder(this))
			.append("saveQueue",
				this.saveQueue.isEmpty() ? "empty" : (this.saveQueue.size() + " Element(s)"))
			.append("updateQueue",
				this.updateQueue.isEmpty() ? "empty" : (this.updateQueue.size() + " Element(s)"))
			.append("saveOrUpdateQueue",
				this.saveOrUpdateQueue.isEmpty() ? "empty" : (this.saveOrUpdateQueue.size() + " Element(s)"))
			.append("deleteQueue",
				this.deleteQueue.isEmpty() ? "empty" : (this.deleteQueue.size() + " Element(s)"))
			.toString();
	}


	/* (non-Javadoc)
	 * @see at.iaik.commons.util.HibernateUtil#performTransaction(at.iaik.commons.helper.HibernateTransactionData)
	 */
	public void performTransaction() {
		HibernateUtil.performTransaction(this);
	}

	// --- Resettable ----

	/* (non-Javadoc)
	 * @see at.iaik.commons.jconfig.Resettable#reset()
	 */
	public void reset()
		throws CannotResetException {

		// New lists replace the old ones instead of clearing them, so lists obtained earlier from
		// the getters keep their contents.
		this.saveOrUpdateQueue = new ArrayList();
		this.updateQueue = new ArrayList();
		this.saveQueue = new ArrayList();
		this.deleteQueue = new ArrayList();
	}
}
