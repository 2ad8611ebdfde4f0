package at.iaik.commons.xmlschema.saml;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Data holder class for age over evaluation result.
 * 
 */
public class AgeOverData {

	/**
	 * The age of the ageover evaluation if available. Can be
	 * <code>null</code>.
	 */
	private Integer age;

	/**
	 * Indicates if the age over evaluated age check was successful.
	 */
	private boolean fulfilled;

	/**
	 * Creates a new AgeOverData container.
	 * 
	 * @param age
	 *            the value of the age input parameter
	 * @param fulfilled
	 *            if the age over check was successful
	 */
	public AgeOverData(Integer age, boolean fulfilled) {
		this.age = age;
		this.fulfilled = fulfilled;
	}

	/**
	 * Creates a new AgeOverData container.
	 * 
	 * @param fulfilled
	 *            if the age over check was successful
	 */
	public AgeOverData(boolean fulfilled) {
		// An age of null marks the age as unavailable. fulfilled is still recorded on its own.
		this(null, fulfilled);
	}

	/**
	 * @return the age evaluated by the age over evaluation or <code>null</code>
	 *         if none is available
	 */
	public Integer getAge() {
		return this.age;
	}

	/**
	 * @return true, if the age over evaluation successfully checked the required age
	 */
	public boolean isFulfilled() {
		return this.fulfilled;
	}

	/** {@inheritDoc} */
	public String toString() {
		// A missing age prints as "n/a" instead of null.
		return new ToStringBuilder(this).append("age", this.age != null ? this.age : "n/a").append("fulfilled", this.fulfilled).toString();
	}
}
