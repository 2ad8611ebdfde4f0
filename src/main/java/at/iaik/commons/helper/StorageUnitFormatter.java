package at.iaik.commons.helper;

import java.text.NumberFormat;

/**
 * The <code>StorageUnitFormatter</code>
 * <br />
 * Known binary units:
 * <p>
 * http://en.wikipedia.org/wiki/Mebibyte<br/>
 * http://en.wikipedia.org/wiki/Gigabyte<br/>
 * ...<br/>
 * <p>
 * 
 * @see java.text.NumberFormat
 */
public class StorageUnitFormatter {

	//
	// Constants
	//

	/** The binary symbols. */
	public static final String [] BINARY_SYMBOLS = {
		"B",
		"KiB",
		"MiB",
		"GiB",
		"TiB",
		"PiB",
		"EiB",
		"ZiB",
		"YiB"
	};

	/** The binary names. */
	public static final String [] BINARY_NAMES = {
		"Byte",
		"Kibibyte",
		"Mebibyte",
		"Gibibyte",
		"Tebibyte",
		"Pebibyte",
		"Exbibyte",
		"Zebibyte",
		"Yobibyte"
	};

	/** The SI symbols. */
	public static final String [] SI_SYMBOLS = {
		"B",
		"kB",
		"MB",
		"GB",
		"TB",
		"PB",
		"EB",
		"ZB",
		"YB"
	};

	/** The SI names. */
	public static final String [] SI_NAMES = {
		"Byte",
		"Kilobyte",
		"Megabyte",
		"Gigabyte",
		"Terabyte",
		"Petabyte",
		"Exabyte",
		"Zettabyte",
		"Yottabyte"
	};

	//
	// Attributes
	//
	private boolean useSI;
	private long bytes; 
	/**
	 * Index into units; resultingValue holds the byte count expressed in that unit.
	 */
	private int resultingUnitIndex;
	private double resultingValue;
	private NumberFormat numberFormat;
	/**
	 * Any symbol or name table can be used. Its length caps how far parse scales up.
	 */
	private String [] units;

	//
	// Constructor
	//

	/**
	 * Instantiates a new storage unit formatter.
	 */
	public StorageUnitFormatter() {
		this(false);
	}


	/**
	 * Instantiates a new storage unit formatter.
	 * 
	 * @param useSI the use SI
	 */
	public StorageUnitFormatter(boolean useSI) {
		// The cast selects the NumberFormat constructor; a bare null would also match the
		// String... one.
		this(useSI, (NumberFormat)null);
	}


	/**
	 * Instantiates a new storage unit formatter.
	 * 
	 * @param useSI the use SI
	 * @param units the units
	 */
	public StorageUnitFormatter(boolean useSI, String... units) {
		this(useSI, null, units);
	}


	/**
	 * Instantiates a new storage unit formatter.
	 * 
	 * @param useSI the use SI
	 * @param numberFormat the <code>java.text.NumberFormat</code>
	 */
	public StorageUnitFormatter(boolean useSI, NumberFormat numberFormat) {
		// Defaults the units to the symbol table that matches the divisor useSI selects.
		this(useSI, numberFormat, (useSI) ? SI_SYMBOLS : BINARY_SYMBOLS);
	}


	/**
	 * Instantiates a new storage unit formatter.
	 * 
	 * @param numberFormat the number format
	 */
	public StorageUnitFormatter(NumberFormat numberFormat) {
		this(false, numberFormat);
	}


	/**
	 * Instantiates a new storage unit formatter.
	 * 
	 * @param useSI the use SI
	 * @param numberFormat the number format
	 * @param units the units
	 */
	public StorageUnitFormatter(
		boolean useSI, NumberFormat numberFormat, String... units) {

		super();

		this.bytes = 0;
		this.resultingUnitIndex = 0;
		this.resultingValue = 0;
		this.useSI = useSI;

		this.setUnits(units);
		this.setNumberFormat(numberFormat);
	}

	//
	// Methods
	//

	/**
	 * Sets the units.
	 * 
	 * @param units the new units
	 */
	public void setUnits(String... units) {
		// A null table becomes an empty one, so format prints the number without a unit.
		this.units = (units != null) ? units : new String [0];
		// the previous result belongs to the old table, so the next parse computes it anew
		this.resultingUnitIndex = -1;
	}


	/**
	 * Gets the units.
	 * 
	 * @return the units
	 */
	public String [] getUnits() {
		return this.units;
	}


	/**
	 * Sets the number format.
	 * 
	 * @param numberFormat the new number format
	 */
	public void setNumberFormat(NumberFormat numberFormat) {
		if (numberFormat != null) {
			this.numberFormat = numberFormat;
		} else {
			this.numberFormat = NumberFormat.getInstance();
			this.numberFormat.setGroupingUsed(true);
			this.numberFormat.setMaximumFractionDigits(2);
		}
	}


	/**
	 * Gets the number format.
	 * 
	 * @return the numberFormat
	 */
	public NumberFormat getNumberFormat() {
		return this.numberFormat;
	}


	/**
	 * Checks if is use SI.
	 * 
	 * @return the useSI
	 */
	public boolean isUseSI() {
		return this.useSI;
	}


	/**
	 * Sets the use SI.
	 * 
	 * @param useSI the useSI to set
	 */
	public void setUseSI(boolean useSI) {
		this.useSI = useSI;
		// the previous result belongs to the old divisor, so the next parse computes it anew
		this.resultingUnitIndex = -1;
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
		return (this.resultingUnitIndex >= 0 && this.resultingUnitIndex < this.units.length) ?
				this.units [this.resultingUnitIndex]
				:
				"";
	}


	/**
	 * Parses the given <code>bytes</code>.
	 * 
	 * @param bytes the bytes
	 */
	public void parse(long bytes) {
		// Repeated input reuses the previous result, unless setUseSI or setUnits has invalidated it
		// (index -1).
		if (bytes == this.bytes && this.resultingUnitIndex >= 0) return;

		this.bytes = bytes;
		this.resultingValue = bytes;
		this.resultingUnitIndex = 0;

		// The divisor is fixed by useSI at call time. The quotient is computed before the index
		// check, but resultingValue takes it only inside the loop. For example, in binary mode
		// 1536 B gives 1.5 KiB, because the next step, 1.5 / 1024, is below 1. In SI mode the same
		// input gives 1.536 kB.
		double tmpValue = this.bytes;
		for(int si10Power3 = 1000, binary2Power10 = 1024,
				divisor = (this.useSI) ? si10Power3 : binary2Power10;

				(Math.abs(tmpValue /= divisor) >= 1) &&
					(this.resultingUnitIndex + 1 < this.units.length);
				
				resultingUnitIndex++) {
			this.resultingValue = tmpValue;
		}
	}


	/**
	 * Format.
	 * 
	 * @param bytes the bytes
	 * 
	 * @return the string
	 */
	public String format(long bytes) {
		this.parse(bytes);

		StringBuffer buffer = new StringBuffer(
			this.numberFormat.format(this.getResultingValue())
		);

		// With no units, the output is the number alone, with no trailing space.
		if (this.units.length > 0) {
			buffer.append(" ").append(this.getResultingUnit());
		}

		return buffer.toString();
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return Long.toString(this.bytes);
	}
}
