package at.iaik.commons.webapp.tags.strutsutil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

/**
 * Tag that renders its body only if a certain resource string is not available.
 * <p>
 * The message key is retrieved from struts tag util { {@link org.apache.struts.taglib.TagUtils}.
 * 
 * <pre>
 *     EXAMPLE
 *     ----------------------------
 * 	   &lt;tags:messageNotAvailable key=&quot;data.field.name&quot;&gt;
 * 	   	  data.field.name
 *	   &lt;/tags:messageNotAvailable&gt;
 *     ==&gt;
 *     data.field.name
 * </pre>
 * 
 * @see org.apache.struts.taglib.TagUtils
 * 
 */
public class MessageNotAvailable extends TagSupport {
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
	public MessageNotAvailable() {
		super();
	}

	/**
	 * Process the start of this tag.
	 * 
	 * @throws JspException
	 *             if a JSP exception has occurred
	 */
	@Override
	public int doStartTag() throws JspException {
		// This is the inverse of MessageAvailable. With the same key, bundle and localeKey,
		// exactly one of the two tags renders its body.
		if (this.isMessageAvailable()) {
			return SKIP_BODY;
		}
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Process the end of this tag.
	 * 
	 * @throws JspException
	 *             if a JSP exception has occurred
	 */
	@Override
	public int doEndTag() throws JspException {
		// The rest of the page is always evaluated, whether or not the body was shown.
		return EVAL_PAGE;
	}

	/**
	 * Release all allocated resources.
	 */
	@Override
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
		// The lookup is identical to MessageAvailable, so both tags agree on what counts as
		// present.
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
