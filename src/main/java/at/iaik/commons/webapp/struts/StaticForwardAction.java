/*
 * Always returns the forward named by the mapping's "parameter" attribute, ignoring the form and
 * the request contents. With parameter="home", every request to this action goes to the "home"
 * forward. A missing or empty parameter sends 500 and an unknown forward name sends 404; both
 * return null after sendError, so Struts performs no forward.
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
 * Static forward to the given target in the "parameter" value of the
 * <code>action</code>.
 * 
 */
public class StaticForwardAction extends Action {

    private final Logger log = Logger.getLogger(StaticForwardAction.class);

    /**
     * {@inheritDoc}
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // The name comes only from configuration, so the target is the same for every request to
        // this mapping.
        String forwardName = mapping.getParameter();
        if (MiscUtil.isEmpty(forwardName)) {
            log.error("Forward name missing in parameter \"parameter\". Check your struts-config.xml file.");
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Forward name missing in parameter \"parameter\". Check your struts-config.xml file.");
            return null;
        }

        // findForward checks local forwards first, then global ones.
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
