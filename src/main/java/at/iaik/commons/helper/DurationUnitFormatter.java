package at.iaik.commons.helper;

import java.text.NumberFormat;

/** 
 * The <code>DurationUnitFormatter</code>
 * 
 * @see java.text.NumberFormat
 */
public class DurationUnitFormatter {

	//
	// Constants
	//
	
	/** The English duration unit symbols. */
	public static final String [] SYMBOLS_EN = {
		"ms",
		"s",
		"m",
		"h",
		"d"
	};

	/** The FACTORS. */
	public static final double [] FACTORS = {
		1000,
		60,
		60,
		24
	};

	//
	// Attributes
	//
	private long millis;
	private double resultingValue;
	/**
	 * FACTORS[i] converts unit i into unit i + 1, so FACTORS needs exactly one entry fewer than
	 * SYMBOLS_EN.
	 */
	private int resultingUnitIndex;
	private NumberFormat numberFormat;

	//
	// Constructor
	//

	/**
	 * Instantiates a new duration unit formatter.
	 */
	public DurationUnitFormatter() {
		this(null);
	}


	/**
	 * Instantiates a new duration unit formatter.
	 * 
	 * @param numberFormat the number format
	 * 
	 * @see java.text.NumberFormat
	 */
	public DurationUnitFormatter(NumberFormat numberFormat) {
		super();

		this.millis = 0;
		this.resultingUnitIndex = 0;
		this.resultingValue = 0;
		this.setNumberFormat(numberFormat);
	}

	//
	// Methods
	//

	/**
	 * Sets the number format.
	 * 
	 * @param numberFormat the new number format
	 * 
	 * @see java.text.NumberFormat
	 */
	public void setNumberFormat(NumberFormat numberFormat) {
		if (numberFormat != null) {
			this.numberFormat = numberFormat;
		} else {
			// A null format falls back to a fresh default-locale instance, so getNumberFormat
			// never returns null.
			this.numberFormat = NumberFormat.getInstance();
			this.numberFormat.setGroupingUsed(true);
			this.numberFormat.setMaximumFractionDigits(2);
		}
	}


	/**
	 * Gets the number format.
	 * 
	 * @return the numberFormat
	 * 
	 * @see java.text.NumberFormat
	 */
	public NumberFormat getNumberFormat() {
		return this.numberFormat;
	}


	/**
	 * Gets the resulting value.
	 * 
	 * @return the resultingValue
	 */
	public double getResultingValue() {
		return this.resultingValue;
	}


	/**
	 * Gets the resulting unit.
	 * 
	 * @return the resulting unit, or "", if <code>resultingUnitIndex</code> is invalid
	 */
	public String getResultingUnit() {
		return (this.resultingUnitIndex >= 0 && this.resultingUnitIndex < SYMBOLS_EN.length) ?
				SYMBOLS_EN [this.resultingUnitIndex]
				:
				"";
	}


	/**
	 * Parses the given duration of milliseconds.
	 * 
	 * @param millis the millis
	 */
	public void parse(long millis) {
		// Repeated input reuses the previous result. The initial state already equals the result
		// for 0 ms.
		if (millis == this.millis) return;

		this.millis = millis;
		this.resultingValue = millis;
		this.resultingUnitIndex = 0;

		// Steps up one unit while the value stays at least 1 in it. For example, 90000 ms gives 90
		// s and then 1.5 m, and the next division by 60 gives 0.025, so the result is 1.5 m.
		// Math.abs lets negative durations scale the same way. Days are the largest unit.
		double tmpValue = this.millis;
		// the index check comes first, so FACTORS is never read past its end
		while ((this.resultingUnitIndex + 1 < SYMBOLS_EN.length) &&
				(Math.abs(tmpValue /= FACTORS [this.resultingUnitIndex]) >= 1)) {
			resultingUnitIndex++;
			this.resultingValue = tmpValue;
		}
	}

	/**
	 * Format.
	 * 
	 * @param millis the millis
	 * 
	 * @return the string
	 */
	public String format(long millis) {
		this.parse(millis);

		StringBuffer buffer = new StringBuffer(
			this.numberFormat.format(this.getResultingValue())
		);

		// True for the fixed symbol table, so the output is always the number, a space and the
		// symbol.
		if (SYMBOLS_EN.length > 0) {
			buffer.append(" ").append(this.getResultingUnit());
		}

		return buffer.toString();
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return Long.toString(this.millis);
	}
}
