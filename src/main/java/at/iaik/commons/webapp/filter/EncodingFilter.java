/*
 * Forces a configured charset on each request and, unless told otherwise, wraps the response so
 * that text content types set further down the chain get that charset. init reads and checks the
 * "encoding" parameter; if it is missing or unsupported, encoding stays null and doFilter passes
 * every request through untouched. init must run before doFilter, which only reads the fields init
 * sets.
 */
package at.iaik.commons.webapp.filter;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * @deprecated
 */
public class EncodingFilter implements Filter {
  private static final String SERVLET_INIT_PARAM_ENCODING = "encoding";
  private static final String SERVLET_INIT_PARAM_SETOUTPUT_ENCODING = "setOutputEncoding";

  private Logger log;
  private String encoding = null;
  private boolean setOutputEncoding = true;

  public EncodingFilter() {
    this.log = Logger.getLogger(this.getClass().getName());
  }

  /*
   * @see Filter#destroy()
   */
  @Override
  public void destroy() {
    // nothing to do here
  } // destroy()

  /*
   * @see Filter#init(FilterConfig)
   */
  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    this.log.debug("Initializing servlet filter " + this.getClass().getName() + "...");
    // The deprecation warning is logged only when this exact class is configured, not a subclass
    // of it.
    if (this.getClass() == EncodingFilter.class) {
      this.log.warn("\"" + EncodingFilter.class.getName() + "\" is deprecated. Use \"" + at.iaik.commons.webapp.filter.encoding.EncodingFilter.class.getName() + "\" instead.");
    }
    String desiredEncoding = filterConfig.getInitParameter(SERVLET_INIT_PARAM_ENCODING);

    // Leaving encoding null here turns the whole filter into a pass-through, because doFilter
    // tests encoding for null.
    if ((desiredEncoding == null) || (desiredEncoding.length() == 0)) {
      this.log.warn("Init parameter \"" + SERVLET_INIT_PARAM_ENCODING + "\" empty or not supplied. Cannot initialize " + this.getClass().getName() + ".");
    } // if
    else if (!Charset.isSupported(desiredEncoding)) {
      this.log.warn("Encoding \"" + desiredEncoding + "\" not supported. Cannot initialize " + this.getClass().getName() + ".");
    } // else
    else {
      this.encoding = desiredEncoding;

      // Read only once the encoding is valid. Only "true" or "false", in any case, change the
      // flag; a value such as "yes" logs a warning and keeps the default true.
      String setOutputEncoding = filterConfig.getInitParameter(SERVLET_INIT_PARAM_SETOUTPUT_ENCODING);
      if (setOutputEncoding != null) {
        if (setOutputEncoding.equalsIgnoreCase("true")) {
          this.setOutputEncoding = true;
        } // if
        else if (setOutputEncoding.equalsIgnoreCase("false")) {
          this.setOutputEncoding = false;
        } // else if
        else {
          this.log.warn("Unknown value \"" + setOutputEncoding + "\" for init parameter \"" + SERVLET_INIT_PARAM_SETOUTPUT_ENCODING + "\". Should be \"true\" or \"false\".");
        } // else
      } // if

      this.log.debug(this.getClass().getName() + " configured for \"" + this.encoding + "\" (setting of output encoding: " + (this.setOutputEncoding ? "enabled" : "disabled") + ").");
    } // else
  } // init()

  /*
   * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
   */
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
    ServletResponse chainResponse = response;

    if (this.encoding != null) {
      this.log.trace("Invoking EncodingFilter forcing \"" + this.encoding + "\".");
      // This must happen before anything downstream reads parameters or the body, or the servlet
      // container has already decoded them.
      request.setCharacterEncoding(this.encoding);
      if (this.setOutputEncoding) {
        this.log.trace("Forcing output encoding.");
        // The wrapper appends the charset to text content types only while the application has not
        // named a charset itself.
        chainResponse = new EncodingFilterServletResponse((HttpServletResponse) chainResponse, this.encoding);
      } // if
    } // if

    filterChain.doFilter(request, chainResponse);
  } // doFilter
} // EncodingFilter
