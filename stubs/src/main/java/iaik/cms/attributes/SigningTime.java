/*
 * Stand-in for iaik.cms.attributes.SigningTime of the IAIK crypto toolkit (not served by any registry):
 * the CMS signing time attribute value.
 */
package iaik.cms.attributes;

import java.util.Date;

public class SigningTime {

  private final Date time;

  public SigningTime(Date time) {
    this.time = time;
  }

  public Date get() {
    return time;
  }
}
