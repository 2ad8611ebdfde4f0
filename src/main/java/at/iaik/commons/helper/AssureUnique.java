package at.iaik.commons.helper;

import java.util.HashSet;
import java.util.Hashtable;

/** 
 * The <code>AssureUnique</code>
 * 
 * @see java.util.HashSet
 */
public class AssureUnique {

	//
	// Attributes
	//
	private static final String MAINCATEGORY = "";
	/**
	 * There is one set per category, and an object only collides with equal objects in the same
	 * category. Because this is a Hashtable, a null category throws NullPointerException.
	 */
	private Hashtable<String, HashSet<Object>> registeredCategories;

	//
	// Constructor
	//

	/**
	 * Instantiates a new assure unique.
	 */
	public AssureUnique() {
		this.registeredCategories =
			new Hashtable<String, HashSet<Object>>();
	}

	//
	// Methods
	//

	/**
	 * Register.
	 * 
	 * @param object the object
	 * 
	 * @throws AssureUniqueException the assure unique exception
	 */
	public void register(Object object)
		throws AssureUniqueException {

		// Registers in the shared default category.
		this.register(AssureUnique.MAINCATEGORY, object);
	}


	/**
	 * Register.
	 * 
	 * @param category the category
	 * @param object the object
	 * 
	 * @throws AssureUniqueException the assure unique exception
	 */
	public void register(String category, Object object)
		throws AssureUniqueException {

		// Null objects are accepted silently and never recorded.
		if (object != null) {
			HashSet<Object> registeredObjects =
				this.registeredCategories.get(category);
			if (registeredObjects == null) {
				registeredObjects = new HashSet<Object>();
				this.registeredCategories.put(category, registeredObjects);
			}
			// add returns false for an object equal to one already in the set, so the first
			// registration stands and the repeat throws.
			if (!registeredObjects.add(object)) {
				throw new AssureUniqueException(
					"\"" + object.toString() + "\" has already been used.");
			}
		}
	}
}
