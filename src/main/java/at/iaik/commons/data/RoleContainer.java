package at.iaik.commons.data;

import java.util.Set;

/**
 * Objects implementing this interface contain roles
 */
public interface RoleContainer
{
    /**
     * Returns the roles.
     * 
     * @return roles
     */
    public Set<String> getRoles();
    
    /**
     * Sets the roles.
     * 
     * @param roles
     *          roles to set
     */
    public void setRoles(Set<String> roles);
}
