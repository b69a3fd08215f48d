package com.dralaro.connect.client;

/**
 * Documents the base service endpoints, used by other classes for building request URIs.
 */
public class DralaroConnectEndpoints {

    /* Not instantiable. */
    private DralaroConnectEndpoints() {
        // The constructor throws even when reached by reflection, so this class only holds
        // constants.
        throw new UnsupportedOperationException();
    }

    /**
     * Authentication endpoint.
     */
    public static final String AUTHENTICATION_SERVICE = "authentication";

    /**
     * Values are relative path segments with no leading slash. XRemoteCursor passes XDBC_SERVICE
     * to buildURI followed by "prepared", the statement ID and "cursors".
     */
    public static final String AUTHENTICATION_SERVICE_XBASE_SESSION_ID = "authentication/xsession";
    
    
    public static final String API_AUTHENTICATION_SERVICE = "api/oauth2/token";

    /**
     * Endpoint for API resource requests.
     */
    public static final String API_RESOURCE = "api";
    
    /**
     * Endpoint for session management.
     */
    public static final String SESSION_SERVICE = "sessions";
    
    /**
     * Endpoint for SQL/JDBC requests. 
     */
    public static final String XDBC_SERVICE = "xdbc";
}
