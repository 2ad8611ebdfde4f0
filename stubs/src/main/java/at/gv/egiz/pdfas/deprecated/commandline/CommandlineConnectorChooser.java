/*
 * Stand-in for at.gv.egiz.pdfas.deprecated.commandline.CommandlineConnectorChooser of the old PDF-AS API (not served by any registry):
 * chooses the connector that creates the signature: bku or moa.
 */
package at.gv.egiz.pdfas.deprecated.commandline;

import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;

public final class CommandlineConnectorChooser {

  private CommandlineConnectorChooser() {
  }

  public static String chooseCommandlineConnectorForSign(String connector) throws PresentableException {
    if ("moa".equals(connector) || "bku".equals(connector)) {
      return connector;
    }
    throw new PresentableException("Unknown connector \"" + connector + "\".");
  }
}
