/*
 * Reads a zk:Server element in the zustellung/kopf namespace into a bean holding a delivery URL
 * ID, the accepted MIME types, X509 certificate text and a gvZbPK token. The constructor parses
 * the element once, resolving each child with an XPath query against a namespace node that binds
 * the zk prefix. A child that is absent leaves its field at its default, so callers must expect
 * nulls and an empty MIME type set.
 */
package at.iaik.commons.delivery.electronic;

import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;
import at.iaik.commons.util.XMLUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Bean class for ZKopf
 */
public class ZKopfServer {

	private static final String SERVER = "Server";

	private static final String ZUSE_URL = "ZUSEUrlID";

	private static final String MIME_TYPES = "MIMETypes";

	private static final String X509 = "X509";

	private static final String GVZBPK = "gvZbPK";

	private String url = null;

	private Set<String> mimetypes = new HashSet<String>();

	private String certificate = null;

	private String gvZbPK;

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getVZbPKToken() {
		return gvZbPK;
	}

	public void setVZbPKToken(String vzbPKToken) {
		this.gvZbPK = vzbPKToken;
	}

	public Set<String> getMimetypes() {
		// Returns a read-only view, so callers cannot add types, but later changes to the backing
		// set still show through.
		return mimetypes != null ? Collections.unmodifiableSet(mimetypes) : null;
	}

	/**
	 * Stores the given set itself, and a null set makes the getter return null.
	 */
	void setMimetypes(Set<String> mimetypes) {
		this.mimetypes = mimetypes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Parsing runs here, so a bad element makes construction fail with ZKopfException.
	 */
	public ZKopfServer(Element element) throws ZKopfException {
		parse(element);
	}

	protected void parse(Element element) throws ZKopfException {
		try {
			MiscUtil.assertNotNull(element, "Element");

			// The element is never attached to a document; it only maps the zk prefix for the
			// XPath calls below.
			Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
			nsNode.setAttribute("xmlns:zk", "http://reference.e-government.gv.at/namespaces/zustellung/kopf");
			Node serverNode = XPathAPI.selectSingleNode(element, "self::zk:Server", nsNode);

			// An element that is not a zk:Server in this namespace sets nothing and raises no
			// error.
			if (serverNode != null) {
				Node gvzbpkNode = XPathAPI.selectSingleNode(serverNode, "zk:gvZbPK/text()", nsNode);
				if (gvzbpkNode != null) {
					this.gvZbPK = gvzbpkNode.getNodeValue();
				}

				Node urlNode = XPathAPI.selectSingleNode(serverNode, "zk:ZUSEUrlID/text()", nsNode);
				if (urlNode != null) {
					this.url = urlNode.getNodeValue();
				}

				Node mimetypesNode = XPathAPI.selectSingleNode(serverNode, "zk:MIMETypes/text()", nsNode);
				if (mimetypesNode != null) {
					// Splits on commas and drops blank tokens, so " text/xml, ,application/pdf "
					// yields text/xml and application/pdf; repeated types collapse in the set.
					String mimeTypeString = StringUtils.trimToEmpty(mimetypesNode.getNodeValue());
					StringTokenizer tokenizer = new StringTokenizer(mimeTypeString, ",");
					while (tokenizer.hasMoreTokens()) {
						String mimeType = StringUtils.trimToNull(tokenizer.nextToken());
						if (mimeType != null) {
							mimetypes.add(mimeType);
						}
					}
				}

				Node x509Node = XPathAPI.selectSingleNode(serverNode, "zk:X509/text()", nsNode);
				if (x509Node != null) {
					this.certificate = x509Node.getNodeValue();
				}
			}

		} catch (TransformerException e) {
			// XPath evaluation failures are wrapped so callers only deal with ZKopfException.
			throw new ZKopfException(e);
		}
	}

	@Override
	public String toString() {
		// Only whether a certificate is present is printed, not its text.
		return new ToStringBuilder(this).append("url", url).append("vZbPK", gvZbPK).append("mimetypes", ToStringUtil.toString(mimetypes, ",", ""))
				.append("certificate", certificate != null ? "<set>" : "<not set>").toString();
	}
}
