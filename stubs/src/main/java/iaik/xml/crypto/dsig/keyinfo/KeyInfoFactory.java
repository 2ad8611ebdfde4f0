/*
 * Stand-in for iaik.xml.crypto.dsig.keyinfo.KeyInfoFactory of the IAIK XML security toolkit (not served by any registry):
 * the JDK's DOM KeyInfoFactory, which also unmarshals KeyInfo content that stands under another element than dsig:KeyInfo (such as sl:SignerInfo).
 */
package iaik.xml.crypto.dsig.keyinfo;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.PublicKey;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.PGPData;
import javax.xml.crypto.dsig.keyinfo.RetrievalMethod;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class KeyInfoFactory extends javax.xml.crypto.dsig.keyinfo.KeyInfoFactory {

  /** The DOM mechanism, delegating to the JDK's factory. */
  public static class DOM extends KeyInfoFactory {

    private final javax.xml.crypto.dsig.keyinfo.KeyInfoFactory jdk =
        javax.xml.crypto.dsig.keyinfo.KeyInfoFactory.getInstance("DOM");

    @SuppressWarnings("rawtypes")
    public KeyInfo newKeyInfo(List content) {
      return jdk.newKeyInfo(content);
    }

    @SuppressWarnings("rawtypes")
    public KeyInfo newKeyInfo(List content, String id) {
      return jdk.newKeyInfo(content, id);
    }

    public KeyName newKeyName(String name) {
      return jdk.newKeyName(name);
    }

    public KeyValue newKeyValue(PublicKey key) throws KeyException {
      return jdk.newKeyValue(key);
    }

    public PGPData newPGPData(byte[] keyId) {
      return jdk.newPGPData(keyId);
    }

    @SuppressWarnings("rawtypes")
    public PGPData newPGPData(byte[] keyId, byte[] keyPacket, List other) {
      return jdk.newPGPData(keyId, keyPacket, other);
    }

    @SuppressWarnings("rawtypes")
    public PGPData newPGPData(byte[] keyPacket, List other) {
      return jdk.newPGPData(keyPacket, other);
    }

    public RetrievalMethod newRetrievalMethod(String uri) {
      return jdk.newRetrievalMethod(uri);
    }

    @SuppressWarnings("rawtypes")
    public RetrievalMethod newRetrievalMethod(String uri, String type, List transforms) {
      return jdk.newRetrievalMethod(uri, type, transforms);
    }

    @SuppressWarnings("rawtypes")
    public X509Data newX509Data(List content) {
      return jdk.newX509Data(content);
    }

    public X509IssuerSerial newX509IssuerSerial(String issuerName, BigInteger serialNumber) {
      return jdk.newX509IssuerSerial(issuerName, serialNumber);
    }

    public boolean isFeatureSupported(String feature) {
      return jdk.isFeatureSupported(feature);
    }

    public URIDereferencer getURIDereferencer() {
      return jdk.getURIDereferencer();
    }

    /** KeyInfo content under any element is read as if it stood under dsig:KeyInfo. */
    public KeyInfo unmarshalKeyInfo(XMLStructure structure) throws MarshalException {
      if (structure instanceof DOMStructure) {
        Node node = ((DOMStructure) structure).getNode();
        if (node instanceof Element
            && !(XMLSignature.XMLNS.equals(node.getNamespaceURI()) && "KeyInfo".equals(node.getLocalName()))) {
          // The JDK's DOM factory alone throws a MarshalException for any element other than
          // dsig:KeyInfo. This stub instead deep-copies the element's children into a new
          // dsig:KeyInfo that is never attached to the document, and unmarshals that copy.
          // Attributes of the outer element, such as an Id, are not carried over, and the KeyInfo
          // that comes back is built from the copies, not from the document's own nodes.
          Element keyInfo = node.getOwnerDocument().createElementNS(XMLSignature.XMLNS, "dsig:KeyInfo");
          keyInfo.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dsig", XMLSignature.XMLNS);
          for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            keyInfo.appendChild(child.cloneNode(true));
          }
          structure = new DOMStructure(keyInfo);
        }
      }
      return jdk.unmarshalKeyInfo(structure);
    }
  }
}
