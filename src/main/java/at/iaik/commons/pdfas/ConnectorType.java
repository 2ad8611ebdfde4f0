package at.iaik.commons.pdfas;

/**
 * The PDF-AS connectors that create the signature, with the ids PDF-AS web knows them by.
 */
public enum ConnectorType {
	/** The citizen card software on the user's computer. */
	BKU("bku"),
	/** The mobile phone signature. */
	MOBILEBKU("mobilebku"),
	/** The server signature (MOA-SS). */
	MOA("moa");

	/** The id sent as parameter "connector". */
	private final String id;

	private ConnectorType(String id) {
		this.id = id;
	}

	/**
	 * @return the id sent as parameter "connector".
	 */
	public String getId() {
		return id;
	}
}
