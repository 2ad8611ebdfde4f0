package at.iaik.commons.moa.id;

import asit.moa.client.exception.ClientException;
import asit.moa.client.id.MOAIDClient;
import asit.moa.client.id.MOAIDPrincipal;

import java.beans.PropertyChangeListener;
import java.security.Principal;
import java.util.Arrays;
import java.util.Vector;

import org.apache.catalina.Container;
import org.apache.catalina.Realm;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tomcat realm whose principals come only from a SAML artifact resolved by the MOA ID client. The
 * username and password lookups of RealmBase all return null, so they never produce a principal
 * here.
 */
public class MOAIDRealm
extends RealmBase
implements Realm
{

    private Container container;
    /**
     * Null until setMOAIDClient is called. authenticate dereferences it without a check, so it
     * must be set first.
     */
    private MOAIDClient client = null;
    /**
     * Static, so setResourceName on any instance changes the value for every realm in the JVM.
     */
    private static String resourceName = "RoleVerificator";
    private static Log log = LogFactory.getLog(MOAIDRealm.class);

    /* @see org.apache.catalina.Realm#getContainer() */
    public Container getContainer()
    {
        return container;
    }

    public void setMOAIDClient(MOAIDClient client)
    {
        this.client = client;
    }

    /* @see org.apache.catalina.Realm#setContainer(org.apache.catalina.Container) */
    public void setContainer(Container container)
    {
        super.setContainer(container);
        this.container = container;
    }

    /* @see org.apache.catalina.Realm#getInfo() */
    public String getInfo()
    {
        return "MOAID";
    }

    @Override
    protected String getName()
    {
        return null;
    }

    @Override
    protected String getPassword(String username)
    {
        return null;
    }

    /**
     * Returning null here means no principal is ever built from a username alone.
     */
    @Override
    protected Principal getPrincipal(String username)
    {
        return null;
    }

    /* @see org.apache.catalina.Realm#addPropertyChangeListener(java.beans.PropertyChangeListener) */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
    }

    /**
     * @see #authenticate(String, MOAIDAuthenticator, String)
     */
    public MOAIDPrincipal authenticate(String artifact, MOAIDAuthenticator moaIdAuthImpl)
    {
        // A null preselected role leaves the role set as the client and authenticator produce it.
        return authenticate(artifact, moaIdAuthImpl, null);
    }

    /**
     * Authenticates the user with the MOA ID Authentication Client Library, by passing it the SAMLArtifact- The MOA ID
     * library then handles the principal and rolemapping.
     *
     * @param artifact
     * @param moaIdAuthImpl
     * @param preselectedRole
     * @return the MOAIDPrincipal if the authentification was successful
     */
    public MOAIDPrincipal authenticate(String artifact, MOAIDAuthenticator moaIdAuthImpl, String preselectedRole)
    {
        log.debug("MOAIDRealm is retrieving authentification data for artifact \"" + artifact + "\"...");
        // get MOAIDPrincipal from artifact
        MOAIDPrincipal moaIdPrincipal = null;
        try
        {
            // the realm's one client holds the artifact between the two calls, so each login has
            // it to itself until its principal is fetched
            synchronized(client)
            {
                client.setSAMLArtifact(artifact);
                moaIdPrincipal = client.getAuthenticationData();
            }

            if(moaIdPrincipal != null)
            {
                // lock the current roles array while the roles are updated
                synchronized(moaIdPrincipal.getRoles())
                {
                    // add default roles
                    addAutoRoles(moaIdPrincipal, moaIdAuthImpl.getAutoRoles());
                    // remove and add custom roles
                    moaIdAuthImpl.updateRoles(moaIdPrincipal);
                    // sort roles
                    Arrays.sort(moaIdPrincipal.getRoles());

                    // Narrowing only happens when the requested role is already held. An unknown
                    // role keeps the full set and logs nothing.
                    if((preselectedRole != null) && (preselectedRole.length() != 0))
                    {
                        boolean found = false;

                        for(String role: moaIdPrincipal.getRoles())
                        {
                            if(role.equals(preselectedRole))
                            {
                                found = true;
                                break;
                            }
                        }

                        if(found)
                        {
                            moaIdPrincipal.setRoles(new String[] {preselectedRole});
                            log.debug("role has been preselected");
                        }

                    }
                }

                log.debug("roles = " + Arrays.asList(moaIdPrincipal.getRoles()).toString());

                moaIdPrincipal.setRealm(this);
                // The artifact string itself becomes the pseudonym.
                moaIdPrincipal.setPseudonym(artifact);

                // A principal left with zero roles is dropped, so the caller gets the same null as
                // for a failed lookup.
                if(moaIdPrincipal.getRoles().length == 0)
                {
                    log.debug("no roles found; invalidating MOAIDPrincipal");
                    moaIdPrincipal = null;
                }
            }
            else
            {
                log.warn("no MOAIDPrincipal found");
            }

            return moaIdPrincipal;
        }
        catch(ClientException clientException)
        {
            // Client failures are logged and reported as null, indistinguishable from "no
            // principal".
            log.error(clientException);
            return null;
        }
    }

    /**
     * Auto roles come first, then the current roles. Duplicates are kept: auto {"a"} with current
     * {"a","b"} gives {"a","a","b"}. A null on either side is skipped, and both null gives an
     * empty array.
     */
    private static void addAutoRoles(MOAIDPrincipal principal, String[] autoRoles)
    {
        String[] principalRoles = principal.getRoles();
        Vector<String> allRoles = new Vector<String>();

        // add auto roles
        if(autoRoles != null)
        {
            allRoles.addAll(Arrays.asList(autoRoles));
        }

        // add the principal's current roles
        if(principalRoles != null)
        {
            // walk through the array
            for(String role : principalRoles)
            {
                allRoles.add(role);
            }
        }

        // set back merged roles
        String[] newRoles = new String[allRoles.size()];
        allRoles.copyInto(newRoles);
        principal.setRoles(newRoles);
    }

    /**
     * This method gets called by the tomcat code to check if a user is in a certain group.
     * In this case it works only if the principal is a MOAIDPrincipal.
     */
    public boolean hasRole(Principal principal, String role)
    {
        // Only MOAIDPrincipal instances are checked, and the cast requires them to be
        // GenericPrincipal. Any other Principal gets false.
        if(principal instanceof MOAIDPrincipal)
        {
            // delegate to GenericPrincipal
            return ((GenericPrincipal) principal).hasRole(role);
        }

        return false;
    }

    /* @see org.apache.catalina.Realm#removePropertyChangeListener(java.beans.PropertyChangeListener) */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
    }

    /**
     * @return Returns the resourceName.
     */
    public String getResourceName()
    {
        return resourceName;
    }

    /**
     * @param resourceName
     *            The resourceName to set.
     */
    public void setResourceName(String resourceName)
    {
        MOAIDRealm.resourceName = resourceName;
    }
}
