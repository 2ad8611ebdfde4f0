package at.iaik.commons.util;

import at.gv.egiz.pdfas.deprecated.commandline.CommandlineConnectorChooser;
import at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource;
import at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl;
import at.gv.egiz.pdfas.deprecated.impl.output.ByteArrayDataSink;
import at.knowcenter.wag.deprecated.egov.egiz.PdfAS;
import at.knowcenter.wag.deprecated.egov.egiz.PdfASID;
import at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.SignatureTypesException;
import at.knowcenter.wag.deprecated.egov.egiz.framework.SignatorFactory;
import at.knowcenter.wag.deprecated.egov.egiz.sig.SignatureTypeDefinition;
import at.knowcenter.wag.deprecated.egov.egiz.sig.SignatureTypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Wrapper class for PDF-AS.
 * 
 */
public final class PDFASUtil {

  /** The logger for this class. */
  private final static Logger LOG = Logger.getLogger(PDFASUtil.class);

  /**
   * Instantiates a new pDFAS util.
   */
  private PDFASUtil() {
    // Nothing todo
  }

  /**
   * Gets the profiles contained in the configuration directory of PDF-AS.
   * 
   * @param configDir the directory where PDF-AS's configuration is located
   *
   * @return a list containing the configured SignatureTypeDefinitions
   * @throws SignatureTypesException the signature types exception
   * @see SignatureTypeDefinition
   */
  @SuppressWarnings("deprecation")
  public static synchronized List<SignatureTypeDefinition> getProfiles(
      String configDir) throws SignatureTypesException {
    // The directory is checked before user.dir is touched. The methods are synchronized because
    // user.dir is a JVM-wide property that each call temporarily replaces.
    MiscUtil.assertNotEmpty(configDir, "PDF-AS configuration directory");

    String currentWorkingDir = System.getProperty("user.dir");

    // user.dir has to point at the configuration directory before the settings reader is
    // initialized, so these two steps must stay in this order.
    System.setProperty("user.dir", MiscUtil.removeSucceedingSlash(configDir));

    List<SignatureTypeDefinition> profiles;
    try {
      // initialize the PDF-AS settings reader for commandline use
      SettingsReader.initializeForCommandLine();

      SignatureTypes sigTypes = SignatureTypes.getInstance();
      profiles = sigTypes.getSignatureTypeDefinitions();
    } finally {
      // The caller's working directory is restored once the definitions are read, or reading
      // them failed. A null list from PDF-AS becomes an empty list, so callers never get null.
      System.setProperty("user.dir", currentWorkingDir);
    }

    return profiles != null ? profiles : new ArrayList<SignatureTypeDefinition>();
  }

  /**
   * Applies PDF-AS to the given PDF-Document.
   * 
   * @param unsignedDocument the unsigned PDF-document
   * @param configDir the configuration directory where the library expects its
   *            configuration
   * @param sigType the signature type
   * @param profile the profile
   * @return the byte[]
   * @throws PDFException the PDF exception
   */
  public static synchronized byte[] applyPDFAS(byte[] unsignedDocument,
      String configDir, String sigType, String profile) throws PDFException {
    // Only "binary", "textual" and "detached" pass this check.
    MiscUtil.assertIn(sigType, new String[] {"binary", "textual", "detached"});
    MiscUtil.assertNotEmpty(sigType,
        "Type of signature algorithm must not be null or empty.");

    sigType = sigType.trim();

    // get the signature algorithm
    @SuppressWarnings("deprecation")
    Map<String, PdfASID> signatureImpl = new HashMap<String, PdfASID>();
    // Each accepted type name maps to the most recent signator id of that kind.
    signatureImpl.put("binary", SignatorFactory.MOST_RECENT_BINARY_SIGNATOR_ID);
    signatureImpl.put("detached",
        SignatorFactory.MOST_RECENT_DETACHED_SIGNATOR_ID);
    signatureImpl.put("textual",
        SignatorFactory.MOST_RECENT_TEXTUAL_SIGNATOR_ID);
    signatureImpl.put("detachedtextual",
        SignatorFactory.MOST_RECENT_DETACHEDTEXT_SIGNATOR_ID);

    PdfASID algorithm = signatureImpl.get(sigType);

    return applyPDFAS(unsignedDocument, configDir, algorithm, profile);
  }

  /**
   * Applies PDF-AS to the given PDF-Document.
   * 
   * @param unsignedDocument the unsigned PDF-document
   * @param configDir the configuration directory where the library expects its
   *            configuration
   * @param signatureAlgorithm the signature algorithm to use (typically
   *            textual|detached|binary)
   * @param profile the profile
   * @return the signed PDF-document
   * @throws PDFException the PDF exception
   */
  @SuppressWarnings("deprecation")
  public static synchronized byte[] applyPDFAS(byte[] unsignedDocument,
      String configDir, PdfASID signatureAlgorithm, String profile)
      throws PDFException {
    // A null algorithm is rejected before user.dir is changed.
    MiscUtil.assertNotNull(signatureAlgorithm, "Signature algorithm");
    LOG.debug("Applying PDF-AS...");

    long startTime = System.currentTimeMillis();
    String currentWorkingDir = System.getProperty("user.dir");

    // As in getProfiles, the configuration directory must be in user.dir before
    // initializeForCommandLine runs.
    System.setProperty("user.dir", MiscUtil.removeSucceedingSlash(configDir));

    byte[] result = null;

    try {
      // initialize the PDF-AS settings reader for commandline use
      SettingsReader.initializeForCommandLine();

      PdfDataSource pdfDataSource =
          new ByteArrayPdfDataSourceImpl(unsignedDocument);

      // Strict mode is applied to the input data source before signing.
      PdfAS.applyStrictMode(pdfDataSource);

      ByteArrayDataSink dataSink = new ByteArrayDataSink();

      LOG.debug("Using signature algorithm: \"" + signatureAlgorithm.toString()
          + "\"");

      // determine connector MOA to apply MOASS
      String connectorId =
          CommandlineConnectorChooser.chooseCommandlineConnectorForSign("moa");
      // The connector is the one chosen for "moa", so the signature is created through the MOA
      // service.
      PdfAS.signCommandline(pdfDataSource, dataSink, signatureAlgorithm,
          connectorId, profile, null);

      result = dataSink.getByteArray();
    } catch (PresentableException pe) {
      // PresentableException is wrapped into the checked PDFException, with the original as its
      // cause.
      throw new PDFException(pe);
    } finally {
      // user.dir is reset to the saved value once signing has completed or failed.
      System.setProperty("user.dir", currentWorkingDir);
    }

    LOG.debug("PDF-AS successfully applied ("
        + (System.currentTimeMillis() - startTime) + "ms)");

    return result;
  }

  /**
   * Analyzes a PDF document and retrieves all signatures found in the
   * document's /AcroForm/Fields[] array.
   * 
   * @param is the PDF document as stream
   * @return the signature names
   * @throws IOException if reading the document fails
   */
  public static String[] getAdobeSignatureNames(InputStream is) throws IOException {
    // This delegates to PDFUtil; the stream is handed over as is.
    return PDFUtil.getAdobeSignatureNames(is);
  }

  /**
   * Analyzes the PDF document and returns the number of Adobe type signatures
   * within the document's /AcroForm/Fields[] array.
   * 
   * @param is the PDF document as stream
   * @return the number of signatures
   * @throws IOException if reading the document fails
   */
  public static int getNumberOfAdobeSignatures(InputStream is)
      throws IOException {
    return PDFUtil.getNumberOfAdobeSignatures(is);
  }

  /**
   * Checks for Adobe, Text- or Binary-Signatures present in the document.
   * 
   * @param is the document
   * @return true if there are Adobe signatures present, false otherwise
   * @throws IOException if reading the document fails
   */
  public static boolean isAdobeSigned(InputStream is) throws IOException {
    return PDFUtil.isAdobeSigned(is);
  }
}
