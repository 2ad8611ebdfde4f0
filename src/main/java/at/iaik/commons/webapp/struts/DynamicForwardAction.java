/*
 * Chooses its forward from the request. The mapping's "parameter" attribute names a request
 * parameter, and that parameter's value names the forward. With parameter="target", a request
 * carrying target=success returns the mapping's "success" forward. Each failure sends an HTTP
 * error and returns null: 500 for a missing parameter name or value, 404 for an unknown forward.
 */
package at.iaik.commons.webapp.struts;

import at.iaik.commons.util.MiscUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Forwards to the target whose name is given in the request parameter named by
 * the "parameter" value of the <code>action</code>.
 */
public class DynamicForwardAction extends Action {

    private final Logger log = Logger.getLogger(DynamicForwardAction.class);

    /**
     * {@inheritDoc}
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // This value is only the name of the request parameter to read, not the forward name
        // itself.
        String parameterName = mapping.getParameter();
        if (MiscUtil.isEmpty(parameterName)) {
            log.error("Forward parameter name missing or empty in parameter \"parameter\". Check your struts-config.xml file.");
            // Returning null after sendError tells Struts the response is already complete, so no
            // forward follows.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Forward parameter name missing or empty in parameter \"parameter\". Check your struts-config.xml file.");
            return null;
        }

        String forwardName = request.getParameter(parameterName);
        if (MiscUtil.isEmpty(forwardName)) {
            log.error("Forward name missing or empty in parameter \"" + parameterName + "\". Check your struts-config.xml file.");
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Forward name missing or empty in parameter \"" + parameterName
                    + "\". Check your struts-config.xml file.");
            return null;
        }

        // findForward checks the action's local forwards before the global ones; null means
        // neither defines this name.
        ActionForward forward = mapping.findForward(forwardName);
        if (forward == null) {
            log.error("Unable to find forward \"" + forwardName + "\". Check your struts-config.xml file.");
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unable to find forward \"" + forwardName + "\". Check your struts-config.xml file.");
            return null;
        }

        log.debug("Forwarding to \"" + forward.getPath() + "\" (" + forwardName + ")");
        return forward;
    }

}
