package at.iaik.commons.util;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Readable dumps of a request's data, for the log.
 */
public final class DebugUtil {

  private DebugUtil() {
    // prevent instances
  }

  /**
   * @param request the request.
   * @return each parameter with its values, one per line.
   */
  public static String debugGetParameters(HttpServletRequest request) {
    StringBuilder buffer = new StringBuilder();
    for (Enumeration<?> names = request.getParameterNames(); names.hasMoreElements();) {
      String name = (String) names.nextElement();
      buffer.append(name).append(" = ").append(MiscUtil.toString(request.getParameterValues(name), ", ", "\""))
          .append('\n');
    }
    return buffer.toString();
  }

  /**
   * @param request the request.
   * @return each header with its values, one per line.
   */
  public static String debugGetHeaders(HttpServletRequest request) {
    StringBuilder buffer = new StringBuilder();
    for (Enumeration<?> names = request.getHeaderNames(); names.hasMoreElements();) {
      String name = (String) names.nextElement();
      for (Enumeration<?> values = request.getHeaders(name); values.hasMoreElements();) {
        buffer.append(name).append(": ").append(values.nextElement()).append('\n');
      }
    }
    return buffer.toString();
  }

  /**
   * @param request the request.
   * @return each attribute with its value, one per line.
   */
  public static String debugGetAttributes(HttpServletRequest request) {
    StringBuilder buffer = new StringBuilder();
    for (Enumeration<?> names = request.getAttributeNames(); names.hasMoreElements();) {
      String name = (String) names.nextElement();
      buffer.append(name).append(" = ").append(request.getAttribute(name)).append('\n');
    }
    return buffer.toString();
  }
}
