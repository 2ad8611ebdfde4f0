package at.iaik.commons.moa.id.generic;

import asit.common.Utils;
import asit.moa.client.exception.ClientException;

import at.iaik.commons.data.ssl.KeyStore;
import at.iaik.commons.moa.ClientFactory;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;
import at.iaik.commons.util.WebAppUtil;
import at.iaik.commons.xmlschema.saml.SAMLAssertion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * Example Authentication Process:
 * 
 * <pre>
 * User requests secure page &quot;Foo&quot;.
 * -&gt; FilterImpl protectedPages property filters &quot;Foo&quot;
 * -&gt; Page &quot;Foo&quot; will be saved in Session (Key getStoredRequestURLSessionAttribute()).
 * -&gt; (optionally) action page (getVerificationStartPage()) will be invoked.
 * 	-&gt; Action performed (load data twice, request parameters,...)
 * 	-&gt; Forwarding to verifier.
 * -&gt; Verifier will authenticate caller, save auth data (denied/granted) in 
 *    session (Key getAuthDataSessionAttribute()) and forwards to "authenticatedPage"
 *    or back to original requested resource "Foo".
 * -&gt; FilterImpl will allow access because it has been called in the same session
 *    before.
 * -&gt; User can view secure page (optionally)
 * -&gt; Either user leaves page and logs out -&gt; Session gets invalidated and
 *    thus authentication data.
 *    OR user presses back button -&gt; Filter allows access, user can use secure pages 
 *    again until session expires (timeout parameter in web.xml). (Problem: Action is 
 *    invoked every time.) OR user comes to a page where no user authentication is needed
 *    after this page he enters secure pages again. User can now choose, if he wants to
 *    view the unprotected or the protected pages.
 * -&gt; New session has to be created if user wants to enter session again (new login = new session)   
 * </pre>
 * 
 */
public abstract class AbstractGenericMOAIDAuthenticationServlet extends
		HttpServlet {
	private static final long serialVersionUID = 1L;
	
   public static final String REQUEST_ATTRIBUTE_ERROR_MESSAGE =
       "javax.servlet.error.message";
    
    private boolean alreadyLogged = false;

	private final Logger log = Logger.getLogger(AbstractGenericMOAIDAuthenticationServlet.class);

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// GET is handled exactly like POST, so the artifact may arrive as a query parameter.
		doPost(req, resp);
	}
	
   /**
    * Joins all messages into the standard servlet error-message attribute and forwards. Forward
    * failures are only logged, so callers must return right after.
    */
   private void errorPage(
        HttpServletRequest request, HttpServletResponse response, String... args)
    {
        log.debug("Forwarding to error page \"" + getErrorPage() + "\".");            
        log.error("Messages for " +
            "Errorpage (saved in request attribute " + "\"" +
            REQUEST_ATTRIBUTE_ERROR_MESSAGE + "\"): " +                
            ToStringUtil.toString((Object[]) args));
        
        request.setAttribute(REQUEST_ATTRIBUTE_ERROR_MESSAGE,
            ToStringUtil.toString((Object[]) args));
            
        try {
            request.getRequestDispatcher(getErrorPage()).forward(
                request, response);
        } catch(Throwable t) {
            log.error("Unexpected error (" + t.getMessage() + ") forwarding to "
                + "error page \"" + getErrorPage() + "\".");
        }
        
        return;
    }

	/**
	 * Order: validate the artifact and target, resolve the artifact, then store the subclass's
	 * auth data in the session and redirect.
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		log.debug("MOAIDLogin invoked.");
		// get SAMLArtifact parameters
		String artifact = request.getParameter("SAMLArtifact");

		// check if SAMLArtifact is given
		if(MiscUtil.isEmpty(artifact)) {
			errorPage(request, response, 
            "SAMLArtifact post parameter must not be null or empty.");
			return;
		}
		
		// check target
        String expectedTarget = getExpectedTarget();
        String target = request.getParameter("Target");    
        // The target is compared only when both the request's Target and the expected target are
        // non-empty. A request without Target skips the check even when an expected target is
        // configured.
        if(MiscUtil.isNotEmpty(target)) {            
            if(MiscUtil.isNotEmpty(expectedTarget)) {                
                log.debug("Verifying target parameter.");
                if(!expectedTarget.equals(target)) {
                    errorPage(request, response,
                        "Transmitted target parameter does not match the expected" +
                        " target parameter value \"" + expectedTarget + "\".");
                    return;
                }
            }
        } else {
            log.debug("No expected target parameter given. Maybe configured as wbpk application. " +
                "Skipping target value evaluation.");
        }
        
        log.debug("SAMLArtifact = \"" + artifact + "\".");
		GenericMOAIDClient client;
		SAMLAssertion samlAssertion;
       
        try {
			// getMOAIDClient returns null if its set-up threw.
			client = getMOAIDClient();
			if (client == null) {
				throw new ClientException("Unable to set up the MOA-ID client.");
			}
			client.setSAMLArtifact(artifact);
			
			samlAssertion = client.getAuthenticationData();
        } catch(ClientException c) {
            String errorMessage = "Error retrieving authentication data (" + c.getMessage() + ").";
            log.error(errorMessage);
            // Client errors go through errorPage here, so the message reaches the error page in
            // the request attribute.
            errorPage(request, response, errorMessage);
    		return;
        }
		
		// This method fetches the session only after the artifact is resolved, so the rejections
		// above do not create one here. A session from before the login is renewed.
		HttpSession session = WebAppUtil.renewSession(request);
        log.debug("Using session " + session.getId() + ", created at " +
            DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(
            session.getCreationTime()) + ".");
		// get user access permission
		Object authData = getAuthDataObject(samlAssertion, request);
		// Null from the subclass means 403, and nothing is stored in the session.
		if (authData == null) {
			log.info("No auth data provided from implementing application. "
					+ "Denying access.");
			response.sendError(HttpServletResponse.SC_FORBIDDEN,
					"Access is denied.");
			return;
		}
		log.debug("Authentication data = " + authData);
		// user is authenticated
		session.setAttribute(getAuthDataSessionAttribute(), authData);

		// get page for redirection
		String originalURL = null;

		// get authenticated page
		String authenticatedPage = StringUtils.trim(getAuthenticatedPage(request,originalURL));
		if (MiscUtil.isNotEmpty(authenticatedPage)) {
			//relative url?
			try {
				// Parsing as a URL tests whether the page is absolute. A relative value such as
				// "/home.jsp" has its leading slash dropped and is appended to the base URL of the
				// request.
				new URL(authenticatedPage);
			} catch (MalformedURLException e) {
				authenticatedPage = WebAppUtil.getBaseURL(request)+ MiscUtil.removePrecedingSlash(authenticatedPage);
			}
			log.debug("User is authenticated. Authenticated page given. "
					+ "Redirecting to \"" + authenticatedPage + "\".");
			response.sendRedirect(response.encodeRedirectURL(authenticatedPage));
			return;
		}

        // get original target
        log.debug("No authenticated page given. Trying to find original url.");
        String sessionAttribute = getStoredRequestURLSessionAttribute();
        if(MiscUtil.isNotEmpty(sessionAttribute)) {
            log.debug("Fetching saved request url from session attribute \"" +
                sessionAttribute + "\".");
            originalURL = (String) session.getAttribute(sessionAttribute);
            // Removed after reading, so a stored URL is used for one login only.
            session.removeAttribute(sessionAttribute); 
        }
        
        // check if original url has been found
        if(originalURL == null) {
            log.warn("Unable to find saved request. Session seems to got lost.");
            
            // try to redirect to session lost page
            String sessionLostPage = getSessionLostPage();
            if(MiscUtil.isNotEmpty(sessionLostPage)) {
                // Always treated as relative, unlike the authenticated page.
                sessionLostPage = WebAppUtil.getBaseURL(request) +
                    MiscUtil.removePrecedingSlash(sessionLostPage);
                
                log.debug("Found failsafe page for redirection in case of " +
                    "session loss. Redirecting to \"" + sessionLostPage + "\".");
                    
                response.sendRedirect(response.encodeRedirectURL(sessionLostPage));
                return; 
            }
            
            // redirect to error page
            errorPage(request, response, "Unable to find saved request.");
            return;
        }

        log.debug("User is authenticated. Redirecting to original location \"" +
            originalURL + "\".");
        // encodeRedirectURL may add the session id for clients without cookies, keeping the stored
        // auth data reachable.
        response.sendRedirect(response.encodeRedirectURL(originalURL));
    }

	// ////////////////////////////////////////////////////////////////////////////
	// moa config
	// ////////////////////////////////////////////////////////////////////////////
	/**
	 * Get the moa id client instance
	 */
	public GenericMOAIDClient getMOAIDClient() {
		GenericMOAIDClient moaidclient = null;
		try {
			log.debug("Instantiating MOAIDFilterCient...");
			moaidclient = ClientFactory.getGenericMOAIDClient();
			moaidclient.setDefaultAddress(getAuthDataURL());
			log.debug("Setting authDataURL = " + getAuthDataURL());

			// check if ssl is needed
			SSLSocketFactory sslsocketfactory = getSSLSocket();
			if (sslsocketfactory != null) {
				moaidclient.setSSLSocketFactory(sslsocketfactory);
			}
		} catch (Exception e) {
			log.error(e);
		}
		// Null whenever any step threw. The exception is only logged.
		return moaidclient;
	}

	/**
	 * 
	 * @return ssl socket for client authentication
	 * @throws Exception
	 */
	protected SSLSocketFactory getSSLSocket() throws Exception {
		KeyStore clientKeyStore = getClientKeyStore();
		KeyStore trustKeyStore = getTrustKeyStore();

		// setup connection
		SSLSocketFactory sslSocketFactory = null;
		// SSL is used only when both stores are present and valid. Otherwise no factory is set on
		// the client.
		if (clientKeyStore != null && clientKeyStore.isValid()
				&& trustKeyStore != null && trustKeyStore.isValid()) {
			log.debug("Creating SSLSocketFactory...");
			sslSocketFactory = Utils.configureHTTPSConnection(
					new ByteArrayInputStream(clientKeyStore.getData()),
					clientKeyStore.getPassword(), clientKeyStore.getType(),
					new ByteArrayInputStream(trustKeyStore.getData()),
					trustKeyStore.getPassword(), trustKeyStore.getType());

		} else {
			// for non ssl communication
			if (!alreadyLogged) {
				log.info("In order to fetch authentication data via ssl both "
						+ "client key store and trusted key store have to be "
						+ "provided. Ignore this message if authentication data "
						+ "is retrieved via non ssl.");
				// The hint is logged once per servlet instance.
				alreadyLogged = true;
			}
		}

		return sslSocketFactory;
	}

	// //////////////////////////////////////////////////////////////
	// abstract methods to get configuration parameter from
	// //////////////////////////////////////////////////////////////
	/**
	 * 
	 * @param request
	 * @param originalUrl
	 * @return page to redirect to after authentication. If this parameter is
	 *         not set the user will be redirected to the url from which he came
	 *         from.
	 */
	public abstract String getAuthenticatedPage(HttpServletRequest request,
			String originalUrl);

	/**
	 * 
	 * @return key under which the access object is stored in the session. This
	 *         object is used in successive calls in order to decide of access
	 *         to the requested page has to be granted.
	 */
	public abstract String getAuthDataSessionAttribute();

	/**
	 * 
	 * @return key under which the url of the request is stored. For further
	 *         informations see Verification filter.
	 */
	public abstract String getStoredRequestURLSessionAttribute();

	/**
	 * 
	 * @return page to redirect to in case that an error occured.
	 */
	public abstract String getErrorPage();

	/**
	 * 
	 * @param samlAssertion
	 * @return object resulting from authdata provider indicating if the user is
	 *         allowed to enter the requested page. If successive access attemps
	 *         have to get the same result the object has to override
	 *         equals/hashcode methos.
	 */
	public abstract Object getAuthDataObject(SAMLAssertion samlAssertion);
	
	/**
     * 
     * @param samlAssertion
     * @param request
     * @return object resulting from authdata provider indicating if the user is
     *         allowed to enter the requested page. If successive access attemps
     *         have to get the same result the object has to override
     *         equals/hashcode methos.
     */
	public Object getAuthDataObject(SAMLAssertion samlAssertion, HttpServletRequest request) {
	    // The default ignores the request.
	    return getAuthDataObject(samlAssertion); 
	}

	/**
	 * 
	 * @return url of authdata service
	 */
	public abstract String getAuthDataURL();

	/**
	 * VM parameter "javax.net.ssl.keyStore" will be ignored.
	 * 
	 * @return client key store
	 */
	public abstract KeyStore getClientKeyStore();

	/**
	 * 
	 * @return trusted key store containing the server certificate
	 */
	public abstract KeyStore getTrustKeyStore();

	/**
	 * 
	 * @return page to redirect to in case of session loss or null, in this case
	 *         an error page will be redirected.
	 */
	public abstract String getSessionLostPage();

	/**
	 * 
	 * @return target that has to be transmitted if successful authenticated
	 */
	public abstract String getExpectedTarget();
}
