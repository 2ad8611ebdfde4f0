/*
 * Stand-in for iaik.cms.CMSException of the IAIK crypto toolkit (not served by any registry):
 * thrown when CMS data cannot be processed.
 */
package iaik.cms;

public class CMSException extends Exception {

  private static final long serialVersionUID = 1L;

  public CMSException(String message) {
    super(message);
  }
}
