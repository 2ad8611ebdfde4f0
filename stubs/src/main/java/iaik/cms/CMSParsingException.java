/*
 * Stand-in for iaik.cms.CMSParsingException of the IAIK crypto toolkit (not served by any registry):
 * thrown when CMS data cannot be processed.
 */
package iaik.cms;

public class CMSParsingException extends CMSException {

  private static final long serialVersionUID = 1L;

  public CMSParsingException(String message) {
    super(message);
  }
}
