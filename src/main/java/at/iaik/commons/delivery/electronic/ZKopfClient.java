package at.iaik.commons.delivery.electronic;

import at.iaik.commons.data.CitizenCard;
import at.iaik.commons.data.JavaVersion;
import at.iaik.commons.parser.ParserException;
import at.iaik.commons.util.BpkUtil;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Class for customisable access to Austrian eDelivery ZKopf.
 * <p>
 * Some public functions are provided for convenience.
 * </p>
 */
public class ZKopfClient {

    /** Default ZKopf URL. */
    public static final String DEFAULT_ZKOPF_URL = "https://zkopf.zustellung.gv.at/Query";

    /** Default request encoding. */
    public static final String DEFAULT_ENCODING = "UTF-8";

    /** Local logger. */
    private static final Logger log = Logger.getLogger(ZKopfClient.class);

    /** ZKopf URL. */
    private String zKopfURL;

    /** Request encoding. */
    private String encoding;

    /** Indicates if affected recipient has requested private delivery. */
    private boolean privateDelivery;

    /** SSL client keystore (for opening secure and authenticated connections). */
    private KeyStore sslClientKeyStore;

    /** SSL client keystore password. */
    private String sslClientKeyStorePassword;

    /** SSL socket factory instance. */
    private SSLSocketFactory sslSocketFactoryInstance;

    public ZKopfClient(String zKopfUrl, KeyStore theSslClientKeyStore, String theSslClientKeyStorePassword) {
        this.setZKopfURL(zKopfUrl);
        this.setEncoding(DEFAULT_ENCODING);
        this.setPrivateDelivery(false);
        this.setSSLClientKeyStore(theSslClientKeyStore);
        this.setSSLClientKeyStorePassword(theSslClientKeyStorePassword);
    }

    /**
     * Creates a new instance of this class with DEFAULT_ZKOPF_URL as zkopf
     * access url.
     * 
     * @param theSslClientKeyStore SSL client keystore for secure (two-way ssl)
     *            connection.
     * @param theSslClientKeyStorePassword SSL client keystore password.
     */
    public ZKopfClient(KeyStore theSslClientKeyStore, String theSslClientKeyStorePassword) {
        this(DEFAULT_ZKOPF_URL, theSslClientKeyStore, theSslClientKeyStorePassword);
    }

    public ZKopfClient(String zKopfUrl) {
        this(zKopfUrl, null, null);
    }

    /**
     * Returns the zKopf url.
     * 
     * @return the zKopf url.
     */
    public String getzKopfURL() {
        return this.zKopfURL;
    }

    /**
     * Sets the zKopf url.
     * 
     * @param zKopfUrl the new zKopf url.
     */
    public void setzKopfURL(String zKopfUrl) {
        this.zKopfURL = zKopfUrl;
    }

    /**
     * Returns the ssl client keystore.
     * 
     * @return the ssl client keystore.
     */
    public KeyStore getSSLClientKeyStore() {
        return this.sslClientKeyStore;
    }

    /**
     * Sets the ssl client keystore.
     * 
     * @param sslClientKeyStore the new ssl client keystore.
     */
    public void setSSLClientKeyStore(KeyStore sslClientKeyStore) {
        this.sslClientKeyStore = sslClientKeyStore;
    }

    /**
     * Sets the ssl client keystore and the corresponding password.
     * 
     * @param sslClientKeyStore the new ssl client keystore.
     * @param sslClientKeyStorePassword the password of the new ssl client
     *            keystore.
     */
    public void setSSLClientKeyStore(KeyStore sslClientKeyStore, String sslClientKeyStorePassword) {
        this.sslClientKeyStore = sslClientKeyStore;
        this.sslClientKeyStorePassword = sslClientKeyStorePassword;
    }

    /**
     * Returns the ssl client keystore password.
     * 
     * @return the ssl client keystore password.
     */
    public String getSSLClientKeyStorePassword() {
        return this.sslClientKeyStorePassword;
    }

    /**
     * Sets the ssl client keystore password.
     * 
     * @param sslClientKeyStorePassword the new ssl client keystore password.
     */
    public void setSSLClientKeyStorePassword(String sslClientKeyStorePassword) {
        this.sslClientKeyStorePassword = sslClientKeyStorePassword;
    }

    /**
     * Returns the encoding.
     * 
     * @return the encoding.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the encoding.
     * 
     * @param encoding the new encoding.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Returns the private delivery flag.
     * 
     * @return the private delivery flag.
     */
    public boolean isPrivateDelivery() {
        return privateDelivery;
    }

    /**
     * Creates a new instance of this class with DEFAULT_ZKOPF_URL as zkopf
     * access url.
     */
    public ZKopfClient() {
        this(DEFAULT_ZKOPF_URL);
    }

    /**
     * Returns the zKopf url.
     * 
     * @return the zKopf url.
     */
    public String getZKopfURL() {
        return this.zKopfURL;
    }

    /**
     * Sets the zKopf url.
     * 
     * @param kopfURL the new zKopf url.
     */
    public void setZKopfURL(String kopfURL) {
        this.zKopfURL = kopfURL;
    }

    /**
     * Sets the private delivery flag.
     * <p>
     * Note: If this flag is set, then private delivery is requested by adding
     * the parameter <i>private=true</i> to the query.
     * </p>
     * 
     * @param privateDelivery the new private delivery flag.
     */
    public void setPrivateDelivery(boolean privateDelivery) {
        this.privateDelivery = privateDelivery;
    }

    /**
     * Queries zKopf by person's last and first name.
     * 
     * @param nachName last name.
     * @param vorName first name.
     * @param mailadr e-mail address.
     * @param telefon phone number (<i>+4312345</i>).
     * @param geburtstag birthday (<i>yyyy-MM-dd</i>)
     * @return a {@link ZKopfResult} object.
     * @throws ZKopfException if an error occurs.
     */
    public ZKopfResult queryPerson(String nachName, String vorName, String mailadr, String telefon, String geburtstag)
            throws ZKopfException {
        NameValuePair lastName = new NameValuePair("sn", nachName);
        NameValuePair firstName = new NameValuePair("givenName", vorName);
        NameValuePair email = new NameValuePair("mail", mailadr);
        NameValuePair phone = new NameValuePair("tel", telefon);
        NameValuePair birthday = new NameValuePair("gvBirthdate", geburtstag);

        return queryZKopf(new NameValuePair[] { lastName, firstName, email, phone, birthday });
    }

    /**
     * Queries zKopf by citizen card.
     * 
     * @param cc the citizen card.
     * @return the zKopf result.
     * @throws ZKopfException if an error occurs, the citizen card is
     *             <code>null</code> or empty, or insufficient data is provided.
     */
    public ZKopfResult queryCitizenCard(CitizenCard cc) throws ZKopfException {
        if (MiscUtil.isEmpty(cc)) {
            throw new ZKopfException("CitizenCard is null or empty.");

        } else if (MiscUtil.isNotEmpty(cc.getVzbpk())) {
            return queryPerson(cc.getVzbpk());

        } else if (MiscUtil.isNotEmpty(cc.getZbpk())) {
            return queryPerson(cc.getZbpk());

        } else if (MiscUtil.isNotEmpty(cc.getBaseId())) {
            return queryPerson(BpkUtil.calcBPK(cc.getBaseId(), "ZU"));

        } else if (MiscUtil.areAllNotEmpty(cc.getFirstName(), cc.getLastName(), cc.getEmail())) {
            return queryPerson(cc.getLastName(), cc.getFirstName(), cc.getEmail(), null, (cc.getDateOfBirth() != null)
                    ? DateFormatUtils.format(cc.getDateOfBirth(), "yyyy-MM-dd") : null);

        } else {
            throw new ZKopfException(
                    "Insufficient data provided. One of (vzbpk), (zbpk), (baseid), (firstname, lastname, email) have to be provided.");
        }
    }

    /**
     * Queries zKopf by person's last and first name.
     * 
     * @param nachName last name.
     * @param vorName first name.
     * @param strasse street and housenumber (<i>6020 Innsbruck</i>).
     * @param plz zip code (<i>6020</i>).
     * @param ort city name (<i>Innsbruck</i>).
     * @param landesCode country code (<i>AT</i>).
     * @param geburtstag birthday (<i>yyyy-MM-dd</i>)
     * @return a {@link ZKopfResult} object.
     * @throws ZKopfException if an error occurs.
     */
    public ZKopfResult queryPerson(String nachName, String vorName, String strasse, String plz, String ort,
            String landesCode, String geburtstag) throws ZKopfException {
        NameValuePair lastName = new NameValuePair("sn", nachName);
        NameValuePair firstName = new NameValuePair("givenName", vorName);
        NameValuePair street = new NameValuePair("StreetName", strasse);
        NameValuePair zip = new NameValuePair("postalCode", plz);
        NameValuePair city = new NameValuePair("Municipality", ort);
        NameValuePair cc = new NameValuePair("CountryCode", landesCode);
        NameValuePair birthday = new NameValuePair("gvBirthdate", geburtstag);

        return queryZKopf(new NameValuePair[] { lastName, firstName, street, zip, city, cc, birthday });
    }

    /**
     * Queries zKopf by person's VZb-PK.
     * 
     * @param zustellBPK the Zustell-BPK.
     * @return a {@link ZKopfResult} object.
     * @throws ZKopfException if an error occurs.
     */
    public ZKopfResult queryPerson(String zustellBPK) throws ZKopfException {
        NameValuePair zbPK = new NameValuePair("gvZbPK", zustellBPK);

        return queryZKopf(new NameValuePair[] { zbPK });
    }

    /**
     * Queries zKopf by company's sourcepin field.
     * 
     * @param stammzahl the sourcepin number of the company.
     * @return a {@link ZKopfResult} object.
     * @throws ZKopfException if an error occurs.
     */
    public ZKopfResult queryCompany(String stammzahl) throws ZKopfException {
        NameValuePair rootnr = new NameValuePair("gvSourcePin", stammzahl);

        return queryZKopf(new NameValuePair[] { rootnr });
    }

    /**
     * Queries zKopf by company's name and address data.
     * 
     * @param name company's full name.
     * @param strasse street and housenumber (<i>6020 Innsbruck</i>).
     * @param plz zip code (<i>6020</i>).
     * @param ort city name (<i>Innsbruck</i>).
     * @param landesCode country code (<i>AT</i>).
     * @return a {@link ZKopfResult} object.
     * @throws ZKopfException if an error occurs.
     */
    public ZKopfResult queryCompany(String name, String strasse, String plz, String ort, String landesCode)
            throws ZKopfException {
        NameValuePair company = new NameValuePair("cn", name);
        NameValuePair street = new NameValuePair("StreetName", strasse);
        NameValuePair zip = new NameValuePair("postalCode", plz);
        NameValuePair city = new NameValuePair("Municipality", ort);
        NameValuePair cc = new NameValuePair("CountryCode", landesCode);

        return queryZKopf(new NameValuePair[] { company, street, zip, city, cc });
    }

    /**
     * Removes name value pair from array which has either empty name or value.
     * 
     * @param nvps the array of name value pairs to trim.
     * @return a cleaned version of the given array.
     */
    private static NameValuePair[] removeEmptyNameValuePairs(NameValuePair[] nvps) {
        if (nvps == null) {
            return null;
        }

        ArrayList<NameValuePair> trimmed = new ArrayList<NameValuePair>();
        for (NameValuePair nvp : nvps) {
            if (MiscUtil.areAllNotEmpty(nvp.getName(), nvp.getValue())) {
                trimmed.add(nvp);
            }
        }

        return trimmed.toArray(new NameValuePair[trimmed.size()]);
    }

    /**
     * System property to enable / disable unsafe renegotiation.
     * Read http://java.sun.com/javase/javaseforbusiness/docs/TLSReadme.html for
     * more information.
     */
    public static void applyUnsafeRenegotiationPatch() {
        if (!"true".equalsIgnoreCase(System.getProperty("sun.security.ssl.allowUnsafeRenegotiation"))) {

            // by default enable unsafe renegotiation...
            boolean sysPropNeeded = true;

            String versionString = System.getProperty("java.version");
            if (versionString != null) {
                try {
                    JavaVersion currentVersion = JavaVersion.parse(versionString);
                    // java.version can look like "1.6.0_18" or "1.6.0_20-internal"...
                    sysPropNeeded = (currentVersion.compareTo(new JavaVersion("1.6.0_19")) >= 0);

                    if (sysPropNeeded) {
                        log.info("Current java version is equal or newer than 1.6.0_19. Unsafe unsafe renegotiation is needed for zkopf query.");
                    }
                } catch (ParserException pe) {
                    log.info("Unable to parse java version \"" + versionString
                            + "\". Unsafe unsafe renegotiation might be needed for zkopf query. Enabling unsafe renegotiation.");
                }
            } else {
                log.info("Unable to get java version. Unsafe unsafe renegotiation might be needed for zkopf query. Enabling unsafe renegotiation.");
            }

            if (sysPropNeeded) {
                log.debug("Refer to http://java.sun.com/javase/javaseforbusiness/docs/TLSReadme.html for more information.");
                System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "true");
            }
        }
    }

    /**
     * Returns the socket factory for the given keystore
     * 
     * @param clientKeyStore the keystore
     * @param keyStorePassword the keystore password
     * @return the socket factory
     * @throws ZKopfException if an error occurs
     */
    private SSLSocketFactory getSSLSocketFactory(KeyStore clientKeyStore, String keyStorePassword)
            throws ZKopfException {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(clientKeyStore, keyStorePassword.toCharArray());

            ctx.init(kmf.getKeyManagers(), null, new SecureRandom());

            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new ZKopfException(e);
        }
    }

    /**
     * Sends the given parameters as GET query to zKopf and parses the result.
     * <p>
     * NOTE: no proxy is supported.
     * </p>
     * 
     * @param nvp the query parameters.
     * @return the parsed zKopf result.
     * @throws ZKopfException if an error occurs.
     */
    private ZKopfResult queryZKopf(NameValuePair[] nvp) throws ZKopfException {
        if (isPrivateDelivery()) {
            log.debug("Private delivery request.");

            nvp = (NameValuePair[])ArrayUtils.add(nvp, nvp.length, new NameValuePair("private", "true"));
        }

        InputStream in = null;

        try {
            nvp = removeEmptyNameValuePairs(nvp);
            URL uri = new URL(this.zKopfURL + "?" + EncodingUtil.formUrlEncode(nvp, this.encoding));
            log.debug("ZKopf-Query: " + uri.toString());

            URLConnection connection = uri.openConnection();

            if (connection instanceof HttpsURLConnection) {
                if (this.sslClientKeyStore != null) {
                    log.debug("SSL client keystore has been set. Using SSL client authentication.");

                    if (this.sslSocketFactoryInstance == null) {
                        log.debug("Instantiating SSL socket factory.");
                        this.sslSocketFactoryInstance = getSSLSocketFactory(this.sslClientKeyStore,
                                this.sslClientKeyStorePassword);
                    }
                }

                HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
                // without client keystore the default socket factory is kept
                if (this.sslSocketFactoryInstance != null) {
                    httpsConnection.setSSLSocketFactory(this.sslSocketFactoryInstance);
                }

            } else if (!(connection instanceof HttpURLConnection)) {
                throw new ZKopfException("URL \"" + uri.toString()
                        + "\" does neither lead to a http nor to a https connection.");
            }

            HttpURLConnection httpURLConnection = (HttpURLConnection)connection;
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoOutput(true);
            in = httpURLConnection.getInputStream();

            Document resultDoc = XMLUtil.parseXML(in);

            // avoid expensive call to XMLUtil.toString, if not absolutely necessary
            if (log.isDebugEnabled()) {
                log.debug("Result of ZKopf-Query: " + XMLUtil.toString(resultDoc));
            }

            ZKopfResult result = new ZKopfResult(resultDoc.getDocumentElement());
            log.debug("Parsed result of ZKopf-Query: " + result);

            return result;
        } catch (Exception e) {
            throw new ZKopfException(e);
        } finally {
            IOUtil.forceClose(in);
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("zKopfURL", zKopfURL).append("encoding", encoding).append(
                "privateDelivery", privateDelivery).append("sslClientKeyStore",
                (sslClientKeyStore != null ? "<set>" : "<not set>")).append("sslClientKeyStorePassword",
                (sslClientKeyStorePassword != null ? "<set>" : "<not set>")).toString();
    }
}
