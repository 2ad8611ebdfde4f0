package at.iaik.commons.webapp;

/**
 * Class for storing web constants throughout the whole application. It makes 
 * sense to collect ressource-identifiers like "myapp.keywords" in this 
 * class. Additionally static variables are provided for storing the standard 
 * keys for the status window.<br>
 * e.g.
 * <blockquote><pre>
 * public static final String CONFIG = "myapp:at.control.model.config";
 * </pre></blockquote>
 */
public final class WebConstants {

    /**
     * To avoid instantiation.
     */
    private WebConstants(){}
    
	/**
	 * Key used to set/retrieve horizontal scroll offset.
	 */
	public static final String XOFFSET_ID = "pageXOffset";

	/**
	 * Key used to set/retrieve vertical scroll offset.
	 */
	public static final String YOFFSET_ID = "pageYOffset";
	
	/**
	 * Indicates that the title content is part of the session context. 
	 * Datatype is {@code String}.
	 */
	public final static String STATUS_TITLE_ID = 
			"status.jsp:java.lang.String:title";

	/**
	 * Indicates that the infotext content is part of the session context.
	 * Datatype is {@code String}.
	 */
	public final static String STATUS_INFOTEXT_ID = 
			"status.jsp:java.lang.String:infotext";

	/**
	 * Indicates that the subtitle content is part of the session context.
	 * Datatype is {@code String}.
	 */
	public final static String STATUS_SUBTITLE_ID = 
			"status.jsp:java.lang.String:subtitle";

	/**
	 * Indicates that the content content is part of the session context.
	 * Datatype is {@code String}.
	 */
	public final static String STATUS_CONTENT_ID = 
			"status.jsp:java.lang.String:content";

	/**
	 * Indicates that the resource content is part of the session context.
	 * Datatype is {@code String}.
	 */
	public final static String STATUS_FORWARD_ID = 
			"status.jsp:java.lang.String:forward";
	
	/**
	 * Indicates that the URL content is part of the session context.
	 * Datatype is {@code String}.
	 */
	public final static String STATUS_FORWARD_URL_ID = 
			"status.jsp:java.lang.String:statusurl";

	/**
	 * Indicates that the weblink content is attached to this context.
	 * Datatype is {@code WebLink}.
	 * @see at.iaik.commons.webapp.WebLink
	 */
	public final static String STATUS_WEBLINK_ID = 
			"status.jsp:at.iaik.commons.webapp.WebLink";

	/**
	 * Indicates that the history.go content is part of the session context.
	 * Datatype is {@code Integer}.
	 */
	public static final String STATUS_HISTOY_GO = 
			"status.jsp:java.lang.Integer:history.go";
	
    /**
     * Indicates that the content is part of the session context. 
     * Datatype is {@code String}.
     */
    public final static String BKU_XML_REQUEST = 
        "sl:java.lang.String:CreateXMLSignatureRequest";
    
    /**
     * Indicates that the content is part of the session context. 
     * Datatype is {@code String}.
     */
    public final static String BKU_DATA_URL = "sl:java.lang.String:DataURL";
	
	/**
	 * Indicating an undefined state.
	 */
	public final static String UNDEFINED_ID = "undefined";
}
