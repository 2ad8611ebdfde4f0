/*
 * Builds a SOAP VerifyPDFSignatureRequest from fields the caller sets and sends it through the
 * inherited MOAMultipartClient machinery. The PDF signature bytes and trust profile ID are
 * required; the verification time, signatory indices and extended-validation flag are optional.
 * generateRequest validates the fields before filling the template's placeholders.
 * sendVerifyPDFSignatureRequest hands the element returned by the inherited sendRequest to
 * VerifyPDFSignatureResponse, which turns it into per-signature results.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClient;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;
import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class VerifyPDFSignatureClient extends MOAMultipartClient implements ValidData {
  /**
   * Placeholders: {0} is the optional Signatories attribute including its leading space, {1} the
   * optional DateTime element, {2} the extended-validation flag, {3} the Base64 PDF signature and
   * {4} the trust profile ID. MessageFormat treats apostrophes and braces as syntax, so any
   * literal added here must be quoted.
   */
  private final static String TEMPLATE_VERIFY_PDF_SIGNATURE_REQUEST_TEMPLATE =
      "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
      +"<soapenv:Body>"
      +"<moa:VerifyPDFSignatureRequest xmlns:moa=\"http://reference.e-government.gv.at/namespace/moa/20020822#\" {0}>"
      +"{1}"
      +"<moa:ExtendedValidation>{2}</moa:ExtendedValidation>"
      +"<moa:PDFSignature>{3}</moa:PDFSignature>"
      +"<moa:TrustProfileID>{4}</moa:TrustProfileID>"
      +"</moa:VerifyPDFSignatureRequest>"
      +"</soapenv:Body>"
      +"</soapenv:Envelope>";
  
  private final static String TEMPLATE_0_SIGNATORIES = " Signatories=\"{0}\"";
  private final static String TEMPLATE_1_SIGNING_TIME = "<moa:DateTime>{0}</moa:DateTime>";
  private final static String TEMPLATE_3_DATA_OBJECT = "<moa:DataObject><moa:Content Reference=\"formdata:fileupload\"/></moa:DataObject>";

  private byte[] pdfSignature;
  private Date dateOfVerification;
  private String trustProfileID;
  /**
   * The sorted set also drops duplicate indices. It must not be null, because generateRequest and
   * addSignator use it without a check.
   */
  private TreeSet<String> signatories = new TreeSet<String>();
  private boolean extendedValidation;
  
  
  
  public VerifyPDFSignatureClient() throws ClientException {
    super();
    this.dateOfVerification = null;
    this.pdfSignature = null;
    this.trustProfileID = null;
    this.extendedValidation = false;
  }
  
  @Override
  public String generateRequest() throws MOAMultipartClientException {
    try {
      // Validation runs first, so a missing signature or trust profile ID fails here instead of
      // producing a request with empty elements.
      validateData();
    } catch(InvalidDataException e) {
      throw new MOAMultipartClientException(e);
    }
    
    MessageFormat request = new MessageFormat(TEMPLATE_VERIFY_PDF_SIGNATURE_REQUEST_TEMPLATE);
    Object[] args = new Object[6];
    if (!signatories.isEmpty()) {
      // The TreeSet orders strings lexicographically, so {"2","10"} joins as "10 2", giving
      // Signatories="10 2".
      String signatoryString = StringUtils.join(signatories, " ");
      args[0] = MessageFormat.format(TEMPLATE_0_SIGNATORIES, signatoryString);
    } else {
      // With no signatories, the attribute is left out entirely rather than sent empty.
      args[0] = "";
    }
    if (dateOfVerification != null) {
      args[1] = MessageFormat.format(TEMPLATE_1_SIGNING_TIME, DateTimeUtil.formatXMLDateTimeString(dateOfVerification));
    } else {
      args[1] = "";
    }
    // MessageFormat renders the Boolean as "true" or "false".
    args[2] = Boolean.valueOf(this.extendedValidation);
    args[3] = ConvertUtil.toBase64String(this.pdfSignature);
    args[4] = this.trustProfileID;
    
    return request.format(args);
  }


  @Override
  public String getSOAPAction() {
    return "VerifyPDFSignatureAction";
  }
  
  @Override
  public void validateData() throws InvalidDataException {
    if (MiscUtil.isEmpty(this.pdfSignature)) {
      throw new InvalidDataException("CMS signature data must not be null or empty.");
    }
    if (MiscUtil.isEmpty(this.trustProfileID)) {
      throw new InvalidDataException("Trustprofile id must not be null or empty.");
    }
  }
  
  
  
  public VerifyPDFSignatureResponse sendVerifyPDFSignatureRequest() throws VerifyCMSSignatureClientException {
    return sendVerifyPDFSignatureRequest(getEndpointAddress());
  }
  
  public VerifyPDFSignatureResponse sendVerifyPDFSignatureRequest(String address) throws VerifyCMSSignatureClientException {
    try {
      // Any failure, whether from sending or from parsing the response, is rethrown as
      // VerifyCMSSignatureClientException.
      return new VerifyPDFSignatureResponse(sendRequest(address));
    } catch (Exception e) {
      throw new VerifyCMSSignatureClientException(e);
    }
  }
  
  
  public String getTrustProfileID() {
    return trustProfileID;
  }
  public void setTrustProfileID(String trustProfileID) {
    this.trustProfileID = trustProfileID;
  }
  public byte[] getPdfSignature() {
    return pdfSignature;
  }
  public void setPdfSignature(byte[] pdfSignature) {
    this.pdfSignature = pdfSignature;
  }
  public boolean isExtendedValidation() {
    return extendedValidation;
  }
  public void setExtendedValidation(boolean extendedValidation) {
    this.extendedValidation = extendedValidation;
  }


  public Date getDateOfVerification() {
    return dateOfVerification;
  }


  public void setDateOfVerification(Date dateOfVerification) {
    this.dateOfVerification = dateOfVerification;
  }


  /**
   * Returns the live set, so changes made through it reach the next generated request.
   */
  public TreeSet<String> getSignatories() {
    return signatories;
  }


  public void setSignatories(TreeSet<String> signatories) {
    this.signatories = signatories;
  }
  
  /**
   * Replaces the current indices, whereas addSignator adds to them.
   */
  public void setSignator(String... signatorIndices) {
    signatories = new TreeSet<String>();    
    signatories.addAll(Arrays.asList(signatorIndices));
  }

  public void addSignator(String... signatorIndices) {
    signatories.addAll(Arrays.asList(signatorIndices));
  }

}
