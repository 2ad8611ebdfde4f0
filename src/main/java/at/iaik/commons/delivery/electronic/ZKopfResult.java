package at.iaik.commons.delivery.electronic;

import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;
import at.iaik.commons.util.XMLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the result of a zKopf query.
 * <p>
 * See function <i>parse</i> for the used zKopf result structure.
 * </p>
 */
public class ZKopfResult {

	/** Default xmlns namespace. */
	public static final String NAMESPACE = "http://reference.e-government.gv.at/namespaces/zustellung/kopf";

	/** Internal error (HTTP status code 500). */
	public static final int ERROR_CODE_INTERNAL_ERROR = 500;

	/** Recipient is absent (HTTP status code 401). */
	public static final int ERROR_CODE_RECIPIENT_ABSENCE = 401;

	/** Multiple recipients for query (HTTP status code 403). */
	public static final int ERROR_CODE_MULTIPLE_RECIPIENTS = 403;

	/** Recipient not found (HTTP status code 404). */
	public static final int ERROR_CODE_RECIPIENT_NOT_FOUND = 404;

	/** Invalid request (HTTP status code 410). */
	public static final int ERROR_CODE_INVALID_REQUEST = 410;

	/** Success node name. */
	private static final String SUCCESS = "Success";

	/** Error node name. */
	private static final String ERROR = "Error";

	/** ZBPK node name. */
	private static final String ZBPK = "gvZbPK";

	/** Server node name. */
	private static final String SERVER = "Server";

	/** StdAnswer node name. */
	private static final String STD_ANSWER = "StdAnswer";

	private Integer errorCode;

	/** Recipient's vzb-pk (Verschlüsselte Zustell-Bereichsspezifisches Personenkennzeichen). */
	private String vzbpkToken;

	/** The servers. */
	private List<ZKopfServer> servers;

	private static final Random rnd = new Random();

	/** Local logger. */
	private Logger log = Logger.getLogger(ZKopfResult.class);

	/**
	 * Returns the errors code (HTTP error codes are used for this).
	 * <p>
	 * Valid error codes are defined by the constants {@link #ERROR_CODE_INTERNAL_ERROR},
	 * {@link #ERROR_CODE_RECIPIENT_ABSENCE}, {@link #ERROR_CODE_MULTIPLE_RECIPIENTS},
	 * {@link #ERROR_CODE_RECIPIENT_NOT_FOUND} and {@link #ERROR_CODE_INVALID_REQUEST}.
	 * </p>
	 * 
	 * @return the error code.
	 */
	public Integer getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Sets the error code (HTTP error codes are used for this).
	 * <p>
	 * Valid error codes are defined by the constants {@link #ERROR_CODE_INTERNAL_ERROR},
	 * {@link #ERROR_CODE_RECIPIENT_ABSENCE}, {@link #ERROR_CODE_MULTIPLE_RECIPIENTS},
	 * {@link #ERROR_CODE_RECIPIENT_NOT_FOUND} and {@link #ERROR_CODE_INVALID_REQUEST}.
	 * </p>
	 * 
	 * @param errorCode the errorCode to set
	 */
	void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns the recipient's delivery servers.
	 * 
	 * @return an unmodifiable (!) list of servers.
	 */
	public List<ZKopfServer> getServers() {
		return (this.servers != null ? Collections.unmodifiableList(this.servers) : null);
	}

	/**
	 * Sets the servers.
	 * 
	 * @param servers the servers to set
	 */
	void setServers(List<ZKopfServer> servers) {
		this.servers = servers;
	}

	/**
	 * Returns the verschlüsseltes Zustell-BPK of the recipient.
	 * 
	 * @return the verschlüsseltes Zustell-BPK of the recipient.
	 */
	public String getZbpk() {
		return getVZbPKToken();
	}

	/**
	 * Returns the verschlüsseltes Zustell-BPK of the recipient.
	 * 
	 * @return the verschlüsseltes Zustell-BPK of the recipient.
	 */
	public String getVZbPKToken() {
		return this.vzbpkToken;
	}

	/**
	 * Sets the verschlüsseltes Zustell-BPK of the recipient.
	 * 
	 * @param zbpk the verschlüsseltes Zustell-BPK of the recipient.
	 */
	void setZbpk(String zbpk) {
		setVZbPKToken(zbpk);
	}

	/**
	 * Sets the verschlüsseltes Zustell-BPK of the recipient.
	 * 
	 * @param vzbpkToken the verschlüsseltes Zustell-BPK of the recipient.
	 */
	void setVZbPKToken(String vzbpkToken) {
		this.vzbpkToken = vzbpkToken;
	}

	/**
	 * Creates a new instance of this class using the given <i>element</i> for initialization.
	 * 
	 * @param element zKopf result.
	 * @throws ZKopfException if <i>element</i> is <code>null</code> or element contents are
	 * invalid.
	 */
	public ZKopfResult(Element element) throws ZKopfException {
		this.errorCode = null;
		this.vzbpkToken = null;
		this.servers = new ArrayList<ZKopfServer>();

		parse(element);
	}

	/**
	 * Parses the given XML <i>element</i>.
	 * <p>
	 * The expected structure of the element node is as follows.
	 * 
	 * <pre>
	 * &lt;?xml version=&quot;1.0&quot; encoding=&quot;Cp1252&quot;?&gt;
	 * &lt;zk:StdAnswer xmlns=&quot;&quot; xmlns:zk=&quot;http://reference.e-government.gv.at/namespaces/
	 *         zustellung/kopf&quot;&gt;
	 *   &lt;!--
	 *   &lt;zk:Error&gt;
	 *     404
	 *   &lt;/zk:Error&gt;
	 *   --&gt;
	 *   &lt;zk:Success&gt;
	 *     &lt;zk:gvZbPK&gt;
	 *       ...
	 *     &lt;/zk:gvZbPK&gt;
	 *     &lt;zk:Server StatusCheck=&quot;true&quot; DefaultSender=&quot;true&quot; RealTime=&quot;
	 *         false&quot; MsgType=&quot;NNM&quot; CertDate=&quot;2010-08-24T11:11:23&quot;&gt;
	 *       &lt;URL&gt;
	 *         Please use only SSL URLs
	 *       &lt;/URL&gt;
	 *       &lt;Certificate&gt;
	 *         Base64 stuff
	 *       &lt;/Certificate&gt;
	 *       &lt;Validity&gt;
	 *         2010&lt;/Validity&gt;
	 *       &lt;MimeType&gt;
	 *         multipart/mixed&lt;/MimeType&gt;
	 *       &lt;SpecificFormat&gt;
	 *         &lt;Namespace&gt;
	 *           http://www.e-government.gv.at/delivery/business/redirect/
	 *         &lt;/Namespace&gt;
	 *         &lt;MimeType&gt;
	 *           application/xml&lt;/MimeType&gt;
	 *         &lt;Schema&gt;
	 *           http://www.e-government.gv.at/namespaces/delivery/business/
	 *         &lt;/Schema&gt;
	 *       &lt;/SpecificFormat&gt;
	 *     &lt;/zk:Server&gt;
	 *   &lt;/zk:Success&gt;
	 * &lt;/zk:StdAnswer&gt;
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param element zKopf result.
	 * @throws ZKopfException if <i>element</i> is <code>null</code> or element contents are
	 * invalid.
	 */
	protected void parse(Element element) throws ZKopfException {
		try {
			MiscUtil.assertNotNull(element, "Element");

			Document emptyDocument = XMLUtil.createEmptyDocument(true);

			Element nsNode = emptyDocument.createElement("NamespaceNode");
			nsNode.setAttribute("xmlns:zk", NAMESPACE);

			Node answerNode = XPathAPI.selectSingleNode(element, "self::zk:" + STD_ANSWER, nsNode);
			if (answerNode != null) {
				Node successNode = XPathAPI.selectSingleNode(answerNode, "zk:" + SUCCESS, nsNode);

				// parse success
				if (successNode != null) {
					Node zbpkNode = XPathAPI.selectSingleNode(successNode, "zk:" + ZBPK + "/text()", nsNode);
					if (zbpkNode != null) {
						this.vzbpkToken = zbpkNode.getNodeValue();
					}

					NodeList serverNodeList = XPathAPI.selectNodeList(successNode, "zk:" + SERVER, nsNode);
					for (int i = 0; i < serverNodeList.getLength(); i++) {
						Node node = serverNodeList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element server = (Element)node;
							this.servers.add(new ZKopfServer(server));
						}
					}
				}

				// parse error
				Node errorNode = XPathAPI.selectSingleNode(answerNode, "zk:" + ERROR + "/text()", nsNode);
				if (errorNode != null) {
					this.errorCode = null;
					try {
						if (MiscUtil.isNotEmpty(errorNode.getNodeValue())) {
							this.errorCode = Integer.parseInt(errorNode.getNodeValue().trim());
						}
					} catch (NumberFormatException nfe) {
						// error node content is not a number; error code stays null
					}
				}
			}
		} catch (TransformerException e) {
			throw new ZKopfException(e);
		}
	}

	/**
	 * Selects a server by mime type.
	 * <p>
	 * It has to be decided by the caller if the mime type of a message should be determined or if it
	 * should be set by the application.
	 * </p>
	 * <p>
	 * A valid mimeType has the format &quot;Type/SubType&quot;, for example &quot;text/xml&quot;.
	 * A server's supported mime type may use &quot;*&quot; as wildcard for the type or the subtype.
	 * </p>
	 * 
	 * In particular, this means that <i>mimeType</i> <code>null</code> is valid.
	 * 
	 * @param mimeType the mime type, for which a server should be found. If <code>null</code>, then
	 * all servers are taken into account.
	 * @return a {@link ZKopfServer} object.
	 * @throws ZKopfException if no delivery server for the given <i>mimeType</i> can be found.
	 */
	public ZKopfServer selectServer(String mimeType) throws ZKopfException {
		return selectServer(mimeType, false);
	}

	/**
	 * Selects a random server.
	 * 
	 * @return a {@link ZKopfServer} object.
	 * @throws ZKopfException if no delivery server can be found.
	 */
	public ZKopfServer selectServer() throws ZKopfException {
		return selectServer(null, false);
	}

	/**
	 * Selects a random server that supports encryption.
	 * 
	 * @return a {@link ZKopfServer} object.
	 * @throws ZKopfException if no delivery server can be found.
	 */
	public ZKopfServer selectServer(boolean requireEncryption) throws ZKopfException {
		return selectServer(null, requireEncryption);
	}

	/**
	 * Selects a server by mime type.
	 * <p>
	 * It has to be decided by the caller if the mime type of a message should be determined or if it
	 * should be set by the application.
	 * </p>
	 * <p>
	 * A valid mimeType has the format &quot;Type/SubType&quot;, for example &quot;text/xml&quot;.
	 * A server's supported mime type may use &quot;*&quot; as wildcard for the type or the subtype.
	 * Servers supporting encryption are preferred; one of the remaining candidates is chosen at
	 * random.
	 * </p>
	 * 
	 * In particular, this means that <i>mimeType</i> <code>null</code> is valid.
	 * 
	 * @param mimeType the mime type, for which a server should be found. If <code>null</code>, then
	 * all servers are taken into account.
	 * @param requireEncryption if <code>true</code>, then only servers which support encryption are
	 * taken into account.
	 * @return a {@link ZKopfServer} object.
	 * @throws ZKopfException if no delivery server for the given <i>mimeType</i> can be found.
	 */
	public ZKopfServer selectServer(String mimeType, boolean requireEncryption) throws ZKopfException {
		if (MiscUtil.isEmpty(this.servers)) {
			throw new ZKopfException("No delivery agent found.");
		}

		String[] requiredMimeType = null;
		if (MiscUtil.isNotEmpty(mimeType)) {
			requiredMimeType = mimeType.split("/");
			if ((requiredMimeType == null) || (requiredMimeType.length != 2)) {
				throw new ZKopfException("Invalid mime type format. Should be \"Type/SubType\".");
			}
			requiredMimeType = MiscUtil.trim(requiredMimeType);
		}

		if (this.log.isDebugEnabled()) {
			this.log.debug("Searching for servers that meet mimeType \"" + mimeType + "\""
					+ (requireEncryption ? " and that support encryption" : "") + ".");
			this.log.debug("Evaluating list of servers: " + ToStringUtil.toString(this.servers));
		}

		List<ZKopfServer> serversWithSuitableMimeTypes = new ArrayList<ZKopfServer>();
		List<ZKopfServer> serversWithSuitableMimeTypesSupportingEncryption = new ArrayList<ZKopfServer>();

		Iterator<ZKopfServer> serverIt = this.servers.iterator();
		while (serverIt.hasNext()) {
			ZKopfServer server = serverIt.next();
			this.log.debug("Evaluating server " + server);

			if (requiredMimeType != null) {
				Set<String> supportedMimeTypeSet = server.getMimetypes();

				boolean mimeTypeSupported = false;
				if (MiscUtil.isNotEmpty(supportedMimeTypeSet)) {
					Iterator<String> mimeTypeIt = supportedMimeTypeSet.iterator();
					while (mimeTypeIt.hasNext() && !mimeTypeSupported) {
						String[] supportedType = mimeTypeIt.next().split("/");
						if ((supportedType != null) && (supportedType.length == 2)) {
							supportedType = MiscUtil.trim(supportedType);

							if (("*".equals(supportedType[0]) || requiredMimeType[0].equalsIgnoreCase(supportedType[0]))
									&& ("*".equals(supportedType[1]) || requiredMimeType[1]
											.equalsIgnoreCase(supportedType[1]))) {
								mimeTypeSupported = true;
							}
						}
					}
				}

				if (mimeTypeSupported) {
					this.log.debug("Server fullfils mimetype requirements.");
					serversWithSuitableMimeTypes.add(server);

					if (MiscUtil.isNotEmpty(server.getCertificate())) {
						serversWithSuitableMimeTypesSupportingEncryption.add(server);
					}
				} else {
					this.log.debug("Server does not fullfil mimetype requirements.");
				}
			} else {
				this.log.debug("Server is suitable since not mimetype requirements were given.");
				serversWithSuitableMimeTypes.add(server);

				if (MiscUtil.isNotEmpty(server.getCertificate())) {
					serversWithSuitableMimeTypesSupportingEncryption.add(server);
				}
			}
		}

		List<ZKopfServer> remainingCandidates;
		if (serversWithSuitableMimeTypesSupportingEncryption.isEmpty()) {
			this.log.debug("No servers with encryption capabilities found.");
			if (requireEncryption) {
				throw new ZKopfException("Unable to find suitable server for \"" + mimeType
						+ "\" that also supports encryption.");
			}
			remainingCandidates = serversWithSuitableMimeTypes;
		} else {
			this.log.debug("Servers with encryption capabilities found.");
			remainingCandidates = serversWithSuitableMimeTypesSupportingEncryption;
		}

		if (remainingCandidates.isEmpty()) {
			throw new ZKopfException("Unable to find suitable server for \"" + mimeType + "\".");
		}

		if (this.log.isDebugEnabled()) {
			this.log.debug("Remaining candidates: " + ToStringUtil.toString(remainingCandidates));
		}

		ZKopfServer selectedServer = remainingCandidates.get(rnd.nextInt(remainingCandidates.size()));

		// if the server has no recipient pk set, then we set the one of this result
		if (MiscUtil.isEmpty(selectedServer.getVZbPKToken())) {
			selectedServer.setVZbPKToken(getVZbPKToken());
		}

		this.log.debug("Selected server for delivery: " + selectedServer);
		return selectedServer;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("vzbpkToken", this.vzbpkToken).append("errorCode",
				this.errorCode).append("servers", this.servers).toString();
	}
}
