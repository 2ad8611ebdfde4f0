package at.iaik.commons.webapp;

import at.iaik.commons.util.MiscUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.text.StrLookup;
import org.apache.struts.validator.Resources;

/**
 * Simple implementation of a {@code StrLookup} that uses the resource bundle
 * of a struts application to resolve values.
 */
public class StrutsResourceBundleStrLookup extends StrLookup {

    /**
     * Instance of the {@code HttpServletRequest} used by this
     * {@code StrutsResourceBundleStrLookup} to resolve the resource bundle.
     */
    private HttpServletRequest request;

    /**
     * {@inheritDoc}
     * <p>
     * This method tries to find the value for the given key in the resource
     * bundle of this struts application.
     */
    @Override
    public String lookup(String key) {
        // Uses the request fixed at construction, so an instance belongs to that single request
        // and its locale.
        return Resources.getMessage(request, key);
    }
    
    /**
    * Constructs a new {@code StrutsResourceBundleStrLookup} with the given
    * request.
    * 
    * @param request
    * the request used to get the resource bundle
    * @throws IllegalArgumentException
    * if the provided {@code HttpServletRequest} is {@code null}
    */
   public StrutsResourceBundleStrLookup(HttpServletRequest request) {
       // A null request fails here at construction rather than later, on each lookup.
       MiscUtil.assertNotNull(request, "HttpServletRequest");
       this.request = request;
   }

}
