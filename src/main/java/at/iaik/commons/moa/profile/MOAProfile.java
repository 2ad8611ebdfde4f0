package at.iaik.commons.moa.profile;

/**
 * Interface for various MOA Profiles for different Moa Services: ID, SP, SS, ZS
 */
public interface MOAProfile {

    /**
     * @return the connectionUrl
     */
    String getConnectionUrl();

    /**
     * The connection url to the MOA webservice of the given service.
     * 
     * @param connectionUrl
     *            the connectionUrl to set
     */
    void setConnectionUrl(String connectionUrl);

    /**
     * @return the serviceUri
     */
    String getServiceUri();

    /**
     * The service Uri of the given service.
     * 
     * @param serviceUri
     *            the serviceUri to set
     */
    void setServiceUri(String serviceUri);

}
