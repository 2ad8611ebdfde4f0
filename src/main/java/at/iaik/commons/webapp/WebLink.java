package at.iaik.commons.webapp;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents a (html) link. A link consists of a <em>label</em> and a
 * <em>hyperlink reference</em> which together indicate where the link leads
 * to. Optionally there may exist a <em>description</em> which will be used as
 * the tooltip.
 */
public class WebLink implements Serializable {

    /** Serial Id for serialization purposes. */
    private static final long serialVersionUID = 1L;
    
    /**
     * Default indicator if a weblink should be rendered as a button. It has
     * {@code false} as a default value.
     */
    private static final boolean DEFAULT_BUTTON_ENABLED = false;
    
    /**
     * The real reference.
     */
    private String href;
    /**
     * The displayed text.
     */
    private String label;
    /**
     * An additional description. Will be placed as the html tooltip.
     */
    private String description;
    /**
     * Indicates if this link should be rendered using input button markup.
     */
    private boolean button;

    /**
     * Gets the value of the description property. If that description is
     * {@code null}, {@code null} is returned.
     * <p>
     * Do not use the return value of this method when used in a (X)HTML page.
     * In this case you might need a result that <i>must not</i> contain any
     * symbols from {@code http://xml.apache.org/commons/components/lang/release/apidocs/org/apache/commons/lang/StringEscapeUtils.html#escapeHtml(java.lang.String)}.
     * 
     * @return Description or {@code null}.
     * @see #getHTMLDescription()
     */
    public String getDescription() {
        // Returned raw; no escaping is applied on read or on write.
        return description;
    }

    /**
     * Gets the value of the description property.
     * <p>
     * If that description is
     * {@code null}, an empty string is returned! All the symbols from {@code http://xml.apache.org/commons/components/lang/release/apidocs/org/apache/commons/lang/StringEscapeUtils.html#escapeHtml(java.lang.String)}   are
     * returned as entity codes.
     * 
     * @return Description or an empty string, never {@code null}.
     * @see #getDescription()
     */
    public String getHTMLDescription() {
    	// Null becomes "", so callers never get null. For example, a<b & "c" becomes a&lt;b &amp;
    	// &quot;c&quot;.
    	return description != null ? StringEscapeUtils.escapeHtml(description)
    			: "";
    }
    
    /**
     * Sets the value of the description property.
     * @param description  An additional description. Will be placed as the html
     *                 tooltip.
     */
    public void setDescription(String description) {
        // Stored unescaped. Escaping happens only when the value is read through
        // getHTMLDescription.
        this.description = description;
    }

    /**
     * Gets the value of the href property.
     * @return The hyperlink reference tag's <i>href</i> attribute value.
     */
    public String getHref() {
        // Only label and description have escaped variants. The href is always returned as stored.
        return href;
    }

    /**
     * Returns if this link should be rendered using input button markup.
     * @return {@code true} if this link should be rendered using input button
     *         markup, {@code false} otherwise.
     */
    public boolean isButton() {
        return button;
    }

    /**
     * Sets if this link should be rendered using input button markup.
     * @param button indicating if input button markup should be used for this
     *        link.
     */
    public void setButton(boolean button) {
        this.button = button;
    }

    /**
     * Sets the value of the href property.
     * @param href The new hyperlink reference tag's <i>href</i> attribute value.
     */
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * Gets the value of the label property.
     * <p>
     * Do not use the return value of this method when used in a (X)HTML page.
     * In this case you might need a result that <i>must not</i> contain any
     * symbols from {@code http://xml.apache.org/commons/components/lang/release/apidocs/org/apache/commons/lang/StringEscapeUtils.html#escapeHtml(java.lang.String)}.
     * If that label is {@code null}, {@code null} is returned. 
     * 
     * @return The link label or {@code null}.
     * @see #getHTMLLabel()
     */
    public String getLabel() {
        // Returned raw; use getHTMLLabel when writing into markup.
        return label;
    }

    /**
     * Gets the value of the label property. All the symbols from {@code http://xml.apache.org/commons/components/lang/release/apidocs/org/apache/commons/lang/StringEscapeUtils.html#escapeHtml(java.lang.String)}  are returned as entity codes.
     * <p>
     * If that label is {@code null}, an empty string is returned!
     * 
     * @return The link label or an empty string, never {@code null}.
     * @see #getLabel()
     */
    public String getHTMLLabel() {
    	// Same escaping as the description. For example, "Tom & Jerry" becomes "Tom &amp; Jerry",
    	// and a null label becomes "".
    	return label != null ? StringEscapeUtils.escapeHtml(label) : "";
    }
    
    /**
     * Sets the value of the label property.
     * @param label The new link label.
     */
    public void setLabel(String label) {
        // Stored unescaped. Escaping happens only when the value is read through getHTMLLabel.
        this.label = label;
    }
    
    /**
     * Creates a WebLink with the given hyperlink reference of the <i>href</i>
     * attribute and the link label. No optional description is set and no
     * button rendering is used.
     * 
     * @param href  The real hyperlink reference.
     * @param label The link label.
     */
    public WebLink(String href, String label) {
        // Delegates with a null description and, further down the chain, button rendering off.
        this(href, label, null);
    }

    /**
     * Creates a WebLink with the given hyperlink reference of the <i>href</i>
     * attribute, the link label and an optional description.
     * 
     * @param href  The real hyperlink reference.
     * @param label The link label.
     * @param description An additional description. Will be placed as the html
     *                tooltip.
     */
    public WebLink(String href, String label, String description) {
        this(href, label, description, DEFAULT_BUTTON_ENABLED);
    }

    /**
     * Creates a WebLink with the given hyperlink reference of the <i>href</i>
     * attribute, the link label, an optional description and the information
     * if this link should be rendered using input button markup. Please look at
     * the description of the property {@link #button} for more information.
     * 
     * @param href   The real hyperlink reference.
     * @param label  The link label.
     * @param description  An additional description. Will be placed as the html
     *                tooltip.
     * @param button indicating if input button markup should be used for this
     *        link.
     *
     */
    public WebLink(String href, String label, String description, boolean button) {
        // No checks are made; any value, including null, is stored as given.
        this.href = href;
        this.label = label;
        this.description = description;
        this.button = button;
    }

    /**
     * Creates an empty web link.
     */
    public WebLink() {
        // All text fields are null, so both HTML getters return "" until values are set.
        this(null, null);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Returns the following info about {@code this}:
     * 
     * <blockquote><pre>
     * button: button, label: label, href: href, description: description
     * </pre></blockquote>

     * Example:
     * <blockquote><pre>
     * at.iaik.commons.webapp.WebLink@fba260aa[button=false,label=Home,href=index.jsp,description=&lt;null&gt;]
     * </pre></blockquote>
     */
    @Override
    public String toString() {
        // Prints the raw, unescaped values; a null description shows as <null>.
        return new ToStringBuilder(this)
            .append("button", button)
            .append("label", label)
            .append("href", href)
            .append("description", description)
            .toString();
    }
}
