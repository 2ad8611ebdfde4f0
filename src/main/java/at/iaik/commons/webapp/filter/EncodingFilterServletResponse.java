package at.iaik.commons.webapp.filter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

/**
 * Servlet response wrapping class for {@link EncodingFilter}, mostly responsible for charset forcing.
 * 
 * 
 */
public class EncodingFilterServletResponse extends HttpServletResponseWrapper {

  private Logger log;
  /**
   * Becomes true the first time the application sets a charset itself. After that, no type is
   * changed.
   */
  private boolean encodingSpecified = false;

  /*
   * @TODO Must be able to handle content type like application/xxx+xml (as this can accept charset specifiers)
   */

  private String encoding = null;

  /**
   * Simple wrapper around HttpServletResponse, appending the encoding set during construction as charset to the
   * content type if no charset is given in the original content type and the content type is "text/...". Once the
   * application specifies a charset itself, its content types are left untouched.
   * 
   * @param response
   *          Original response
   * @param encoding
   *          Encoding to force
   */
  public EncodingFilterServletResponse(HttpServletResponse response, String encoding) {
    super(response);
    this.log = Logger.getLogger(this.getClass().getName());
    this.encoding = encoding;
  } // EncodingFilterServletResponse

  /*
   * @see javax.servlet.ServletResponseWrapper#setContentType(java.lang.String)
   */
  @Override
  public void setContentType(String type) {
    String explicitType = type;

    // Only content types passed through this method are adjusted. The type must not be null here,
    // because it is lower-cased first.
    if ((encoding != null) && (encoding.length() != 0) && (!this.encodingSpecified)) {
      String lowerType = type.toLowerCase();
      // A case-insensitive substring search, so "charset" anywhere in the type counts as
      // specified.
      int charsetIndex = lowerType.indexOf("charset");
      if (charsetIndex < 0) { // no charset in type
        if (lowerType.startsWith("text/")) {
          // Example: "text/html" with encoding "UTF-8" becomes "text/html; charset=UTF-8". Types
          // like "application/xml" pass unchanged.
          explicitType = type + "; charset=" + this.encoding;
          log.debug("Forcing charset \"" + this.encoding + "\".");
        } // if
      } // if
      else {
        this.encodingSpecified = true; // continue using type as specified by application
        log.debug("Encoding picked by application: \"" + type + "\"");
      } // else
    } // if

    super.setContentType(explicitType);

  } // setContentType
} // EncodingFilterServletResponse
