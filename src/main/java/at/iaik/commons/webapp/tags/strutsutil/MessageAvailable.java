package at.iaik.commons.webapp.tags.strutsutil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

/**
 * Tag that renders its body only if a certain ressource string is available.
 * <p>
 * The message key is retrieved from struts tag util { {@link org.apache.struts.taglib.TagUtils}.
 * 
 * <pre>
 *     EXAMPLE
 *     ----------------------------
 *     data.field.name=Register Date
 * 	   &lt;tags:messageAvailable key=&quot;data.field.name&quot;&gt;
 * 	   	  &lt;bean:message key=&quot;data.field.name&quot;/&gt;
 *	   &lt;/tags:messageAvailable&gt;
 *     ==&gt;
 *     Register Date
 * </pre>
 * 
 * @see org.apache.struts.taglib.TagUtils
 * 
 */
public class MessageAvailable extends TagSupport {
	/**
	 * The tag keeps no state beyond its attributes, so the serial version is fixed.
	 */
	private static final long serialVersionUID = 1L;

	/** The message resources key. */
	private String key = null;

	/** The session scope bean under which our Locale is stored. */
	private String localeKey = org.apache.struts.Globals.LOCALE_KEY;

	/** The servlet context attribute key for our message resources bean. */
	private String bundle = null;

	/**
	 * Current Constructor.
	 */
	public MessageAvailable() {
		super();
	}

	/**
	 * Process the start of this tag.
	 * 
	 * @throws JspException
	 *             if a JSP exception has occurred
	 */
	public int doStartTag() throws JspException {
		// The body is written straight into the current output, unbuffered. If the key is missing,
		// the body is skipped and nothing is printed for this tag.
		if (this.isMessageAvailable()) {
			return EVAL_BODY_INCLUDE;
		}
		return SKIP_BODY;
	}

	/**
	 * Process the end of this tag.
	 * 
	 * @throws JspException
	 *             if a JSP exception has occurred
	 */
	public int doEndTag() throws JspException {
		// The rest of the page is always evaluated, whether or not the body was shown.
		return EVAL_PAGE;
	}

	/**
	 * Release all allocated resources.
	 */
	public void release() {
		// Only the superclass state is cleared here. key, bundle and localeKey keep their values
		// until their setters are called again.
		super.release();
	}

	// ---------------------------------------------------------- Private
	// Methods

	/**
	 * Returns true if there is a message available for the provided key. This means that the key is used as a look up key in a message
	 * resources bundle.
	 * 
	 * @return true if a message is available
	 * 
	 * @throws JspException
	 */
	private boolean isMessageAvailable() throws JspException {
		// Only checks that the key resolves in the bundle for the locale stored under localeKey.
		// The message text itself is never written by this tag.
		return TagUtils.getInstance().present(this.pageContext, this.bundle, this.localeKey, this.key);
	}

	// ---------------------------------------------------------- Getter
	// Methods

	/**
	 * Gets the message resources key.
	 * 
	 * @return the value of the key attribute
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * Sets the message resources key.
	 * 
	 * @param key
	 *            the value of key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns the message resources bundle where the message referenced by the key is looked up.
	 * 
	 * @return the message resources bundle
	 */
	public String getBundle() {
		return this.bundle;
	}

	/**
	 * Sets the message resources bundle for retrieving the message.
	 * 
	 * @param bundle
	 *            the message resources bundle
	 */
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	/**
	 * Returns the name of the session scope bean under which our request Locale is stored.
	 * 
	 * @return the name of the Locale key
	 */
	public String getLocaleKey() {
		return this.localeKey;
	}

	/**
	 * Sets the name of the session scope bean under which our request Locale is stored.
	 * 
	 * @param localeKey
	 *            name of the Locale key
	 */
	public void setLocaleKey(String localeKey) {
		this.localeKey = localeKey;
	}
}
