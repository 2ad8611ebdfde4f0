package at.iaik.commons.webapp.filter.encoding;

/**
 * Sets the character encoding of requests and of text responses. Init parameters:
 * <code>encoding</code> and <code>setOutputEncoding</code> (default <code>true</code>).
 */
@SuppressWarnings("deprecation")
public class EncodingFilter extends at.iaik.commons.webapp.filter.EncodingFilter {
}
