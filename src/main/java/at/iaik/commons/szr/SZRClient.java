package at.iaik.commons.szr;

import at.gv.bmi.szr.FremdBPKRequestType;
import at.gv.bmi.szr.FremdBPKType;
import at.gv.bmi.szr.IdentityLinkType;
import at.gv.bmi.szr.PersonInfoType;
import at.gv.bmi.szr.SZR;
import at.gv.bmi.szr.SZRServiceLocator;
import at.gv.bmi.szr.SZRSoapBindingStub;
import at.gv.bmi.szr.key.KeyValueType;
import at.gv.bmi.szr.key.RSAKeyValueType;
import at.gv.bmi.szr.person.DeliveryAddressType;
import at.gv.bmi.szr.person.PersonNameType;
import at.gv.bmi.szr.person.PhysicalPersonType;
import at.gv.bmi.szr.person.PostalAddressType;
import at.iaik.commons.util.MiscUtil;

import iaik.utils.Util;

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

/**
 * Client for the SZR web service.
 */

public class SZRClient {

    /** the logger */
    private final Logger log = Logger.getLogger(SZRClient.class);
    
    /** the soap stub */
    private SZR stub;

    /** the service locator */
    private SZRServiceLocator locator;
    
    /**
     * Initializes a client
     * @param keyStore the keystore location
     * @param keyStorePw the keystore password
     * @param trustStore the truststore location
     * @param trustStorePw the truststore password
     * @param pvpFilePath the path to the pvp properties file
     * @param pvpVersion the pvp version
     * @param url the service's url
     * @throws SZRClientException on errors
     */
    public SZRClient(String keyStore, String keyStorePw, String trustStore,
            String trustStorePw, String pvpFilePath, float pvpVersion, URL url) 
    	throws SZRClientException {
        // add provider for ssl context
        try {
			// The provider is loaded by name, so a JVM without that class fails here. addProvider
			// does nothing when the provider is already installed. The handler property replaces
			// any existing value for the whole JVM.
			Provider provider = (Provider) Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance();
			Security.addProvider(provider);
	        System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
        } catch (Exception e) {
        	throw new SZRClientException("Can't initialize the ssl provider (" + e.getMessage() + ").", e);
		}
		
		
		// set the ssl properties unless already set
        if (MiscUtil.isEmpty(System.getProperty("javax.net.ssl.keyStore"))) {
            // These system properties are JVM-wide. The first client to set them wins, and later
            // clients with other stores are ignored with a warning. An empty value counts as
            // unset. The password is only set together with its store.
            log.debug("Currently there is not javax.net.ssl.keyStore set.");
            System.setProperty("javax.net.ssl.keyStore", keyStore);
            log.debug("Setting system property \"javax.net.ssl.keyStore\" to \"" + keyStore + "\".");
            System.setProperty("javax.net.ssl.keyStorePassword", keyStorePw);
            log.debug("Setting system property \"javax.net.ssl.keyStorePassword\".");
        } else {
            log.warn("javax.net.ssl.keyStore has been set from another application." +
                " Skipping declaration of SZR client keystore.");
        }

        if (MiscUtil.isEmpty(System.getProperty("javax.net.ssl.trustStore"))) {
            log.debug("Currently there is not javax.net.ssl.trustStore set.");
            System.setProperty("javax.net.ssl.trustStore", trustStore);
            log.debug("Setting system property \"javax.net.ssl.trustStore\" to \"" + trustStore + "\".");
            System.setProperty("javax.net.ssl.trustStorePassword", trustStorePw);
            log.debug("Setting system property \"javax.net.ssl.trustStorePassword\".");        	
        } else {
            log.warn("javax.net.ssl.trustStore has been set from another application." +
                " Skipping declaration of SZR client truststore.");
        }

        // These may be values set elsewhere, not the constructor arguments.
        log.debug("javax.net.ssl.keyStore   = " + System.getProperty("javax.net.ssl.keyStore"));
        log.debug("javax.net.ssl.trustStore = " + System.getProperty("javax.net.ssl.trustStore"));
        // initialize the pvp file
        File pvpFile = new File(pvpFilePath);
		
        // initialize the connection
		try {
			// pvpFile is never null here, so the PVP file is always applied. A null pvpFilePath
			// fails earlier with NullPointerException from the File constructor.
			initConnection(url, pvpVersion, pvpFile);
		} catch (ServiceException e) {
			throw new SZRClientException("Can't initialize the connection (" + e.getMessage() + ").", e);
		}
    }
    
    /**
     * Initializes the connection with the service.
     * The client first initializes a ServiceLocator and then retrieves the service stub.
     * @param url the service's url
     * @param pvpVersion the pvp version
     * @param pvpProperties the properties of the pvp
     * @throws ServiceException
     */
    public void initConnection(URL url, float pvpVersion, File pvpProperties) throws ServiceException{
        // Each call replaces the locator and the stub, so calling this again repoints the client.
        locator = new SZRServiceLocator();
		
        stub = locator.getSZR(url);
        // A null file skips PVP setup. The cast relies on getSZR returning SZRSoapBindingStub.
        if(pvpProperties != null)
            ((SZRSoapBindingStub)stub).setPVPFile(pvpVersion, pvpProperties);
    }

    /**
     * Executes GetBPK.
     * @param personInfoType the personinfo object
     * @param bereich the bereichskennung
     * @return the bpk
     * @throws SZRClientException on errors
     */
    public String processGetBPK(PersonInfoType personInfoType, String bereich) throws SZRClientException{
    	try {
			return stub.getBPK(personInfoType, bereich);
		} catch (RemoteException e) {
	   		// The AxisFault is kept so callers can read its fault code through getFaultCode().
	   		if (e instanceof AxisFault) {
	   			throw new SZRClientException((AxisFault) e, e);
	       	} else {
	       		throw new SZRClientException(e);
	       	}
		}
	}	

    /**
     * Executes GetIdentityLink.
     * @param personInfoType the personinfo object
     * @param keys the list of RSA keys in RSA format 
     * @return the identitylink
     * @throws SZRClientException on errors
     */
	public IdentityLinkType processGetIdentityLink(PersonInfoType personInfoType, KeyValueType[] keys) throws SZRClientException{
		try {
			return stub.getIdentityLink(personInfoType, keys);
		} catch (RemoteException e) {
	    		if (e instanceof AxisFault) {
	    			throw new SZRClientException((AxisFault) e, e);
	        	} else {
	        		throw new SZRClientException(e);
	        	}
		}
	}
	
	/**
     * Executes GetIdentityLink with a freshly generated RSA key.
     * @param person the personinfo object
     * @return the identitylink
     * @throws SZRClientException on errors
     */
	public IdentityLinkType getIdentityLink(PersonInfoType person) throws SZRClientException {

		KeyPairGenerator keyGen;
		try {
			// First generate a public/private key pair
			keyGen = KeyPairGenerator.getInstance("RSA");
			// The private key is never kept; only the public half leaves this method.
			keyGen.initialize(1024);
			KeyPair keyPair = keyGen.generateKeyPair();

			// Return the public key
			RSAPublicKey pubKey = (RSAPublicKey) keyPair.getPublic();

			// toByteArray is two's complement, so a 1024-bit modulus with its top bit set yields
			// 129 bytes, starting with a zero byte. The usual exponent 65537 gives bytes 01 00 01,
			// which encode as "AQAB".
			String modulus = new String(Util.Base64Encode(pubKey.getModulus().toByteArray()));
			String exponent = new String(Util.Base64Encode(pubKey.getPublicExponent().toByteArray()));

			RSAKeyValueType rsaKeyValueType = new RSAKeyValueType();
			rsaKeyValueType.setExponent(exponent);
			rsaKeyValueType.setModulus(modulus);

			KeyValueType keyValueType = new KeyValueType();
			keyValueType.setRSAKeyValue(rsaKeyValueType);

			// Both entries are one object, so the request carries the same public key twice.
			KeyValueType[] keyValueTypes = {keyValueType, keyValueType};
			return processGetIdentityLink(person, keyValueTypes);
		} catch (NoSuchAlgorithmException e) {
			throw new SZRClientException(e);
		} 
	}
	
    /**
     * Executes TransformBPK.
     * @param personInfoType the personinfo object
     * @param bPK the bpk to translate
     * @param inputTarget the target of the given bpk
     * @param outputTarget the target of the requested bpk
     * @param vkz the vkz
     * @return the translated bpk
     * @throws SZRClientException on errors
     */
	public FremdBPKType processTranslateBPK(PersonInfoType personInfoType, String bPK, String inputTarget, String outputTarget, String vkz) throws SZRClientException{
        // Only the output target and VKZ go into the request element; inputTarget is passed as a
        // separate argument.
        FremdBPKRequestType fremdType = new FremdBPKRequestType();
        fremdType.setBereichsKennung(outputTarget);
        fremdType.setVKZ(vkz);
        FremdBPKRequestType[] target = {fremdType};
        FremdBPKType[] result;
		try {
			// The fourth argument is the same fixed string on every call.
			result = stub.transformBPK(personInfoType, bPK, inputTarget, "Test-Umrechnung", target);
		} catch (RemoteException e) {
	    		if (e instanceof AxisFault) {
	    			throw new SZRClientException((AxisFault) e, e);
	        	} else {
	        		// Unlike the other methods, only the message is kept here, not the cause.
	        		throw new SZRClientException(e.getMessage());
	        	}
		}
        // Only one target is requested, so the first entry is its answer. A null or empty result
        // throws an unchecked exception.
        return result[0];
	}
	

     /**
     * Creates a PersonInfoType
     * @param givenName The given Name
     * @param familyName The family Name
     * @param birthDay birthday in YYYY-MM-DD format
     * @return The PersonInfoType object
     */
    public static PersonInfoType createPerson(String givenName, String familyName, String birthDay) {
        // No checks; null arguments are set as they are.
        PersonNameType name = new PersonNameType();
        name.setGivenName(givenName);
        name.setFamilyName(familyName);

        PhysicalPersonType person = new PhysicalPersonType();
        person.setDateOfBirth(birthDay);
        person.setName(name);

        PersonInfoType personInfo = new PersonInfoType();
        personInfo.setPerson(person);
        return personInfo;
    }
    
    public static PersonInfoType createPerson(String givenNames, 
    		String familyName, String dateOfBirth,
            String streetName, String buildingNumber, String doorNumber,
            String postalCode, String municipality) {
    			
    			
    	// Names must be non-empty, but the date only needs to be non-null, so an empty date passes
    	// and is then left unset.
    	MiscUtil.assertNotEmpty(familyName, "familyName");
        MiscUtil.assertNotEmpty(givenNames, "givenNames");
        MiscUtil.assertNotNull(dateOfBirth, "dateOfBirth");
                         
        PersonNameType        personName     = new PersonNameType();
        PhysicalPersonType    physicalPerson = new PhysicalPersonType();
        PersonInfoType        personInfo     = new PersonInfoType();
        PostalAddressType     postalAddress  = new PostalAddressType();
        DeliveryAddressType   deliveryAddress  = new DeliveryAddressType();
          
        // The address objects are always created and linked, even when every address argument is
        // empty. Later setters still take effect because the objects are shared.
        physicalPerson.setName(personName);
        personInfo.setPerson(physicalPerson);
        personInfo.setRegularDomicile(postalAddress);
        postalAddress.setDeliveryAddress(deliveryAddress);
        
        if (MiscUtil.isNotEmpty(familyName)) {
            personName.setFamilyName(familyName);
        }
        if (MiscUtil.isNotEmpty(givenNames)) {
            personName.setGivenName(givenNames);
        }
        if (MiscUtil.isNotEmpty(dateOfBirth)) {
            physicalPerson.setDateOfBirth(dateOfBirth);
        }
        if (MiscUtil.isNotEmpty(buildingNumber)) {
            deliveryAddress.setBuildingNumber(buildingNumber);
        }
        if (MiscUtil.isNotEmpty(doorNumber)) {
            deliveryAddress.setUnit(doorNumber);
        }
        if (MiscUtil.isNotEmpty(municipality)) {
            postalAddress.setMunicipality(municipality);
        }
       	if (MiscUtil.isNotEmpty(streetName)) {
            deliveryAddress.setStreetName(streetName);
        }
        if (MiscUtil.isNotEmpty(postalCode)) {
            postalAddress.setPostalCode(postalCode);
        }		
    	
    	return personInfo;
    	
    }

    
}
