package at.iaik.commons.eps;

import at.iaik.commons.internal.InternalErrorException;
import at.iaik.commons.util.CryptUtil;
import at.iaik.commons.util.CryptUtilException;
import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.utils.Util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * models a eps http-request to the bank handler.
 */
public class EPSRequest {
    /**
     * logger.
     */
    private static Logger log = Logger.getLogger(EPSRequest.class);

    /**
     * An identifier linking the payment token to the remittance advice information. The
     * remittance advice information is calculated by using the PaidObjectIdentifier,
     * other specific details from the remittance advice and/or other information of the
     * applicant.
     */
    private String remittanceIdentifier;

    /**
     * Amount of the payment transaction. Only amounts to the second decimal place are
     * admissible. Example: 55,67 Euro.
     */
    private String amount;

    /** Identification of the currency of the specific payment amount (ISO 4217). */
    private String currency;

    /**
     * Stable identification of the procedure by which the belonging application is
     * referred to the relevant bank.
     */
    private String applicationId;
    
    /**
     * identifies the bank.
     */
    private String bankId;

    /**
     * main constructor for a new eps request.
     */
    public EPSRequest() {
        // Every field starts null; each must be set before the token or HMAC is built, or the
        // literal text "null" ends up in the HMAC input.
        remittanceIdentifier = null;
        amount = null;
        currency = null;
        applicationId = null;
        bankId = null;
    }

    /**
     * constructor with values from properties.
     * 
     * @param properties
     *          properties
     */
    public EPSRequest(Properties properties) {
        // Reads the keys "amount", "bank.id", "currency" and "application.id"; a missing key
        // leaves that field null. The remittance identifier never comes from properties and must
        // be set separately.
        this();
        
        amount = properties.getProperty("amount");
        bankId = properties.getProperty("bank.id");
        currency = properties.getProperty("currency");
        applicationId = properties.getProperty("application.id");
    }

    /**
     * truncates a double to work with EPS.
     * 
     * @param d
     *          double to be truncated
     * @return truncated double
     */
    public static String truncateDouble(double d) {
        log.debug("Input Double: " + d);
        // Keeps two digits after the point, without rounding: 12.345 gives "12.34" and 5.0 gives
        // "5.00".
        String ret = new BigDecimal(String.valueOf(d)).setScale(2, RoundingMode.DOWN).toPlainString();
        log.debug("Output Double: " + ret);
        return ret;
    }

    /**
     * Get the Token as Base64 encoded String.
     * 
     * @return payment token
     * @throws EPSClientException
     *           if an exception occurs
     */
    public String getPaymentToken() throws EPSClientException {
        // Serializes the token element built by toElement and Base64-encodes the bytes.
        byte[] paymentTokenData = XMLUtil.toByteArray(toElement());
        try {
            log.debug("EPS Request = " + new String(paymentTokenData, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The decoding is only for the debug log, so a failure is logged and the token is
            // still returned.
            log.warn(e);
        }

        return new String(Util.Base64Encode(paymentTokenData));
    }

    /**
     * Gibt den HMAC als Hex-String zurueck. Der HMAC-SHA1 wird mit dem secretKey
     * gebildet ueber remittanceIdentifier + amount + currency + applicationId + bankId.
     * 
     * @param secretKey
     *          the secret HMAC key
     * @return HMAC value
     * @throws UnsupportedEncodingException
     *           if an unsupported encoding is used
     */
    public String getHMACHex(String secretKey) throws UnsupportedEncodingException {
        // Plain concatenation with no separators, in this fixed order. With remittanceIdentifier
        // "R1", amount "10.5", currency "EUR", applicationId "A" and bankId "B", the input is
        // "R110.5EURAB". Both sides must concatenate in the same order.
        String hmacString = remittanceIdentifier + amount + currency + applicationId + bankId;
        log.debug("Bilde HMAC ueber " + hmacString);
        byte[] hmac;
        try {
            hmac = CryptUtil.calcHMACSHA1(hmacString.getBytes("UTF-8"), secretKey.getBytes("UTF-8"));
        } catch (CryptUtilException e) {
            // A crypto failure becomes an unchecked InternalErrorException rather than a declared
            // exception.
            throw new InternalErrorException(e);
        }
        return ConvertUtil.bin2Hex(hmac);
    }

    /**
     * returns the body to be placed in the http post. In eps that is
     * 
     * <br>
     * paymenttoken=&lt;base64 request&gt; <br>
     * hmac_hex=&lt;hmac in hex format&gt;<br>
     * <br>
     * as url-encoded name-value-pairs.
     * 
     * @param hmacKey
     *          hmac key
     * @return body
     * @throws EPSClientException
     *           if an error occurs
     */
    public String getRequestBody(String hmacKey) throws EPSClientException {
        try {
            // URL-encoding is needed because Base64 output may contain '+', '/' and '='. "UTF8" is
            // a charset alias Java accepts.
            String ret = "paymenttoken=" + URLEncoder.encode(getPaymentToken(), "UTF8");
            ret += "&hmac_hex=" + URLEncoder.encode(getHMACHex(hmacKey), "UTF8");
            return ret;
        } catch (Exception e) {
            // Any failure, including one from building the token or the HMAC, is reported as an
            // EPSClientException.
            throw new EPSClientException(e);
        }
    }

    /**
     * returns the payment token as xml payload.
     * 
     * @return payment token
     * @throws EPSClientException
     *           if an exception occurs
     */
    public Element toElement() throws EPSClientException {
        try {
            // get factory:
            DocumentBuilderFactory factory = XMLUtil.getDocumentBuilderFactory();

            // Names like "cio:Token" are created as plain names with the prefix kept as written,
            // and "xmlns:cio" becomes an ordinary attribute.
            factory.setNamespaceAware(false); // to keep namespace prefixes

            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // create payment confirmation token
            Element ret = doc.createElement("cio:Token");

            // Token tag
            ret.setAttribute("xmlns:cio", "http://labs.cio.gv.at/namespaces/dummy");

            // RemittanceIdentifier tag
            Element remittanceIdentifier = doc.createElement("cio:RemittanceIdentifier");
            remittanceIdentifier.appendChild(doc.createTextNode(this.remittanceIdentifier));
            ret.appendChild(remittanceIdentifier);

            // Amount tag
            Element amount = doc.createElement("cio:Amount");
            amount.appendChild(doc.createTextNode(this.amount));
            ret.appendChild(amount);

            // Currency tag
            Element currency = doc.createElement("cio:Currency");
            currency.appendChild(doc.createTextNode(this.currency));
            ret.appendChild(currency);

            // Procedure_ID tag
            Element procedureId = doc.createElement("cio:Procedure_ID");
            procedureId.appendChild(doc.createTextNode(this.applicationId));
            ret.appendChild(procedureId);

            // Bank_ID tag
            Element bankId = doc.createElement("cio:Bank_ID");
            bankId.appendChild(doc.createTextNode(this.bankId));
            ret.appendChild(bankId);

            // The element is never attached to the document as its root; it is returned on its
            // own, still owned by doc. Children appear in the order RemittanceIdentifier, Amount,
            // Currency, Procedure_ID, Bank_ID.
            return ret;
        } catch (Exception e) {
            throw new EPSClientException(e);
        }
    }

    /**
     * returns the amount that will be transferred in the transaction.
     * 
     * @return amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * sets the amount for that transaction.
     * 
     * @param amount
     *          the amount to set
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * returns the bank id for that request.
     * 
     * @return bank id
     */
    public String getBankId() {
        return bankId;
    }

    /**
     * sets the bank id for that request.
     * 
     * @param bankCode
     *          the bankCode to set
     */
    public void setBankId(String bankCode) {
        this.bankId = bankCode;
    }

    /**
     * the currency of the transaction.
     * 
     * @return currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * sets the currency.
     * 
     * @param currencyCode
     *          the currencyCode to set
     */
    public void setCurrency(String currencyCode) {
        this.currency = currencyCode;
    }

    /**
     * returns the application id under which the transaction is processed.
     * 
     * @return application id
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * sets the application id.
     * 
     * @param procedureId
     *          the procedureId to set
     */
    public void setApplicationId(String procedureId) {
        this.applicationId = procedureId;
    }

    /**
     * the remittance identifier is a key for the remittance advice.
     * 
     * @return remittance identifier
     */
    public String getRemittanceIdentifier() {
        return remittanceIdentifier;
    }

    /**
     * sets the remittance identifier.
     * 
     * @param remittanceIdentifier
     *          the remittanceIdentifier to set
     */
    public void setRemittanceIdentifier(String remittanceIdentifier) {
        this.remittanceIdentifier = remittanceIdentifier;
    }

    /**
     * outputs information about this request.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Debug output only; labels and values are appended without separators.
        StringBuffer buffer = new StringBuffer();
        buffer.append("bankId").append(bankId);
        buffer.append(", currency").append(currency);
        buffer.append(", amount").append(amount);
        buffer.append(", applicationId").append(applicationId);
        buffer.append(", remittanceIdentifier").append(remittanceIdentifier);
        return buffer.toString();
    }
}
