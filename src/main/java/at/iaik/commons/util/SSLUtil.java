package at.iaik.commons.util;

import asit.common.TrustAllManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/**
 * SSLUtil utility class. Use this class to generate an SSLSocketFactory.
 */
public final class SSLUtil {

	/**
	 * The logger for this class.
	 */
	private static final Logger LOG = Logger.getLogger(SSLUtil.class);

	/**
	 * Hide constructor.
	 */
	private SSLUtil() {
		super();
	}

	/**
	 * Create an SSL socket factory given key- and trust store.
	 * 
	 * @param keyStore
	 *            The key store (can be null, then system KeyStore will be
	 *            used).
	 * @param keyPassword
	 *            The password for private key (must not be null if a key store
	 *            is given).
	 * @param trustStore
	 *            The trust store (can be null, then system TrustStore will be
	 *            used).
	 * @param trustAll
	 * 			  Set to true if you want that all certs are unconditionally trusted.
	 * @return SSL socket factory
	 * @throws SSLUtilException
	 */
	public static SSLSocketFactory createSSLSocketFactory(KeyStore keyStore,
			String keyPassword, KeyStore trustStore, boolean trustAll)
			throws SSLUtilException {

		if (keyStore != null) {
			MiscUtil.assertNotNull(keyPassword, "Key password");
		}

		try {

			// load key store
			KeyManager[] keyManagers = null;
			if (keyStore != null) {
				LOG.debug("Initializing KeyManager.");
				KeyManagerFactory keyStoreManagerFactory = KeyManagerFactory
						.getInstance("SunX509");
				keyStoreManagerFactory
						.init(keyStore, keyPassword.toCharArray());
				keyManagers = keyStoreManagerFactory.getKeyManagers();
			} else {
				LOG.debug("No keystore given. Using system default keystore.");
			}

			// load trust store
			TrustManager[] trustManagers = null;
			if (trustAll) {
				LOG.warn("TrustAll flag set. Given trustStore is ignored and every connection is regarded trusted.");
			} else if (trustStore != null) {
				LOG.debug("Initializing TrustManager.");
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance("SunX509");
				trustManagerFactory.init(trustStore);
				trustManagers = trustManagerFactory.getTrustManagers();
			} else {
				LOG.debug("No truststore given.");
			}

			// create ssl context using managers
			LOG.debug("Instantiating ssl context.");
			SSLContext context = SSLContext.getInstance("TLS");

			LOG.debug("Initializing context.");
			context.init(keyManagers, trustAll ? new TrustManager[] { new TrustAllManager() }
					: trustManagers, new SecureRandom());

			// return socket factory
			LOG.debug("Returning Socket Factory.");
			return context.getSocketFactory();

		} catch (KeyStoreException e) {
			throw new SSLUtilException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SSLUtilException(e);
		} catch (UnrecoverableKeyException e) {
			throw new SSLUtilException(e);
		} catch (KeyManagementException e) {
			throw new SSLUtilException(e);
		}
	}

	/**
	 * Create ssl socket factory by loading key- and trust stores from uris.
	 * 
	 * @param keyStoreURI
	 *            URI of key store (can be null, then always default KeyStore
	 *            will be used).
	 * @param keyStoreType
	 *            The key store type (e.g. JKS)
	 * @param keyStorePassword
	 *            The password of the key store.
	 * @param keyPassword
	 *            The password of the key.
	 * @param trustStoreURI
	 *            URI of trust store (can be null, then default-trust-store will
	 *            always be used).
	 * @param trustStoreType
	 *            The trust store type (e.g. JKS)
	 * @param trustStorePassword
	 *            The password of the trust store.
	 * @param trustAll
	 * 			  Set to true if you want that all certs are unconditionally trusted.
	 * @return SSL socket factory
	 * @throws SSLUtilException
	 */
	public static SSLSocketFactory createSSLSocketFactory(String keyStoreURI,
			String keyStoreType, String keyStorePassword, String keyPassword,
			String trustStoreURI, String trustStoreType,
			String trustStorePassword, boolean trustAll) throws SSLUtilException {

		// get the input streams...
		InputStream keyStoreInputStream = null;
		if (MiscUtil.isNotEmpty(keyStoreURI)) {
			LOG.debug("Trying to resolve keystore uri \"" + keyStoreURI + "\".");
			keyStoreInputStream = IOUtil.getResourceAsStream(keyStoreURI);
			if (keyStoreInputStream == null) {
				throw new SSLUtilException("Unable to resolve and open uri \""
						+ keyStoreURI + "\".");
			}
		}

		InputStream trustStoreInputStream = null;
		if (MiscUtil.isNotEmpty(trustStoreURI)) {
			LOG.debug("Trying to resolve truststore uri \"" + trustStoreURI
					+ "\".");
			trustStoreInputStream = IOUtil.getResourceAsStream(trustStoreURI);
			if (trustStoreInputStream == null) {
				throw new SSLUtilException("Unable to resolve and open uri \""
						+ trustStoreURI + "\".");
			}
		}

		// create the socket factory...
		return createSSLSocketFactory(keyStoreInputStream, keyStoreType,
				keyStorePassword, keyPassword, trustStoreInputStream,
				trustStoreType, trustStorePassword, trustAll);

	}

	/**
	 * Create ssl socket factory by loading key- and trust stores from input streams.
	 * 
	 * @param keyStoreInputStream
	 *            The input stream of key store.
	 * @param keyStoreType
	 *            The key store type (e.g. JKS)
	 * @param keyStorePassword
	 *            The password of the key store.
	 * @param keyPassword
	 *            The password of the key.
	 * @param trustStoreInputStream
	 *            The input stream of trust store.
	 * @param trustStoreType
	 *            The trust store type (e.g. JKS)
	 * @param trustStorePassword
	 *            The password of the trust store.
	 * @param trustAll
	 * 			  Set to true if you want that all certs are unconditionally trusted.
	 * @return SSL socket factory
	 * @throws SSLUtilException
	 */
	public static SSLSocketFactory createSSLSocketFactory(
			InputStream keyStoreInputStream, String keyStoreType,
			String keyStorePassword, String keyPassword,
			InputStream trustStoreInputStream, String trustStoreType,
			String trustStorePassword, boolean trustAll) throws SSLUtilException {

		try {

			// load key store
			KeyStore keyStore = null;
			if (keyStoreInputStream != null) {
				MiscUtil.assertNotNull(keyStorePassword, "KeyStore password");
				MiscUtil.assertNotEmpty(keyStoreType, "KeyStore type");

				LOG.debug("Loading keystore.");
				keyStore = KeyStore.getInstance(keyStoreType);
				keyStore
						.load(keyStoreInputStream, keyStorePassword.toCharArray());

			}

			// load trust store
			KeyStore trustStore = null;
			if (trustStoreInputStream != null) {
				MiscUtil.assertNotEmpty(trustStoreType, "TrustStore type");
				MiscUtil.assertNotNull(trustStorePassword, "TrustStore password");

				LOG.debug("Loading truststore.");
				trustStore = KeyStore.getInstance(trustStoreType);
				trustStore.load(trustStoreInputStream,
						trustStorePassword.toCharArray());

			}

			return createSSLSocketFactory(keyStore, keyPassword, trustStore, trustAll);

		} catch (KeyStoreException e) {
			throw new SSLUtilException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SSLUtilException(e);
		} catch (CertificateException e) {
			throw new SSLUtilException(e);
		} catch (IOException e) {
			throw new SSLUtilException(e);
		}

	}
		
	/**
	 * Convenience method invoking {@link #createSSLSocketFactory(String, String, String, String, String, String, String, boolean)}
	 * with the keystore password as key password and trust-all flag set to false. Thus the given trust store
	 * is used instead of accepting all certificates.
	 *  
	 * @param keyStoreURI
	 *  			URI that shall be used to obtain keystore.
	 * @param keyStoreType
	 *  			type of keystore (e.g. JKS)
	 * @param keyStorePassword
	 * 				password of keystore.
	 * @param trustStoreURI
	 * 				URI that shall be used to obtain truststore.
	 * @param trustStoreType
	 * 				type of truststore (e.g. PKCS12)
	 * @param trustStorePassword
	 * 				password of truststore.
	 * @return ssl socket factory as described above.
	 * @throws SSLUtilException 
	 * 				thrown on parsing an security anomalies.
	 */
	public static SSLSocketFactory createSSLSocketFactory(String keyStoreURI,
			String keyStoreType, String keyStorePassword, 
			String trustStoreURI, String trustStoreType, String trustStorePassword) throws SSLUtilException {
		return createSSLSocketFactory(keyStoreURI, keyStoreType, keyStorePassword, keyStorePassword, 
				trustStoreURI, trustStoreType, trustStorePassword, false);
	}
	
	
	/**
	 * Convenience method invoking {@link #createSSLSocketFactory(String, String, String, String, String, String, String, boolean)}
	 * with the keystore password as key password, no trust store and trust-all flag set to false. Thus the
	 * platform's default trust store is used to validate certificates.
	 *  
	 * @param keyStoreURI
	 *  			URI that shall be used to obtain keystore.
	 * @param keyStoreType
	 *  			type of keystore (e.g. JKS)
	 * @param keyStorePassword
	 * 				password of keystore.
	 * @return ssl socket factory as described above.
	 * @throws SSLUtilException 
	 * 				thrown on parsing an security anomalies.
	 */
	public static SSLSocketFactory createSSLSocketFactory(String keyStoreURI,
			String keyStoreType, String keyStorePassword) throws SSLUtilException {
		return createSSLSocketFactory(keyStoreURI, keyStoreType, keyStorePassword, keyStorePassword, 
				null, null, null, false);
	}

}
