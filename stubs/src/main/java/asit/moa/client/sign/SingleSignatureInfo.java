/*
 * Stand-in for asit.moa.client.sign.SingleSignatureInfo of the MOA client library (not served by any registry):
 * one signature to create: its references and the document it is embedded into.
 */
package asit.moa.client.sign;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class SingleSignatureInfo {

  private final List<SignReference> references = new ArrayList<SignReference>();
  private boolean securityLayerConform;
  private Element documentToEmbed;
  private String location;
  private int index;
  private final Map<String, String> namespaces = new LinkedHashMap<String, String>();

  public void addReference(SignReference reference) {
    references.add(reference);
  }

  public List<SignReference> getReferences() {
    return references;
  }

  public void setIsSecurityLayerConform(boolean conform) {
    this.securityLayerConform = conform;
  }

  public boolean isSecurityLayerConform() {
    return securityLayerConform;
  }

  /**
   * @param document the document the signature is inserted into.
   * @param location XPath of the element the signature is inserted into.
   * @param index the index of the child the signature is inserted before.
   */
  public void setDocumentToEmbed(Element document, String location, int index) {
    this.documentToEmbed = document;
    this.location = location;
    this.index = index;
  }

  /** @param attribute "xmlns:p" */
  public void addDocumentToEmbedNamespace(String attribute, String uri) {
    namespaces.put(attribute, uri);
  }

  public Element getDocumentToEmbed() {
    return documentToEmbed;
  }

  public String getLocation() {
    return location;
  }

  public int getIndex() {
    return index;
  }

  public Map<String, String> getDocumentToEmbedNamespaces() {
    return namespaces;
  }
}
