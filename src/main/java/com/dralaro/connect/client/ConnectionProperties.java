package com.dralaro.connect.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a set of properties that can be used to connect to that then be passed to the constructor of <code>DralaroConnectClient</code>.
 * 
 */
public class ConnectionProperties
{
    /** The possible values of a property that is a boolean. */
    public static final String[] BOOLEAN_CHOICES = { "true", "false" };


    /** Property-name for the hostname of the Dralaro-Connect server. */
    public static final String HOSTNAME_PROPERTY = "hostname";

    /** Property-name for the port number of the Dralaro-Connect server, if not default. */
    public static final String PORT_PROPERTY = "port";

    /** Property-name for the path component of the Dralaro-Connect endpoint, if desired. */
    public static final String PATH_PROPERTY = "path";

    /** Property-name for the username for connecting to the Dralaro-Connect server. */
    public static final String USERNAME_PROPERTY = "user";

    /** Alternative for the property-name for the username for connecting to the Dralaro-Connect server. */
    public static final String USERNAME_PROPERTY_ALT = "username";

    /** Property-name for the password for connecting to the Dralaro-Connect server. */
    public static final String PASSWORD_PROPERTY = "password";

    /** Property-name for whether we communicate with the Dralaro-Connect server via SSL (HTTPS).  This defaults to yes (recommended for production). */
    public static final String USE_SSL_PROPERTY = "useSSL";

    /** Possible choices for the "useSSL" property. */
    public static final String[] USE_SSL_CHOICES = BOOLEAN_CHOICES;

    /**
     * Property-name for whether we verify the Dralaro-Connect server's SSL certificate chain.  This defaults to yes (recommended for production).
     * If this is true with self-signed certificates in your environment (such as for dev/test), you can disable certificate-verification by
     * setting this to false.
     */
    public static final String SSL_VERIFY_SERVER_PROPERTY = "sslVerifyServer";

    /** Possible choices for the "sslVerifyServer" property. */
    public static final String[] SSL_VERIFY_SERVER_CHOICES = BOOLEAN_CHOICES;

    /**
     * Property-name for the proxy-type.  If this is set, this enables the "proxyHost" and "proxyPort" for configuring it.
     * If this is not set (the default), you will not be able to communicate with the Dralaro-Connect service through a proxy.
     */
    public static final String PROXY_TYPE_PROPERTY = "proxyType";

    /** Possible choices for the "proxyType" property. */
    public static final String[] PROXY_TYPE_CHOICES = { "socks4", "socks5", "http" };

    /** Property-name for the proxy-host.  This is only used when proxyType is set. */
    public static final String PROXY_HOST_PROPERTY = "proxyHost";

    /** Property-name for the proxy-port.  This is only used when proxyType is set. */
    public static final String PROXY_PORT_PROPERTY = "proxyPort";


    /**
     * Property-name for whether to enable debug-logging.  If this is yes (true), then the client will log (at the DEBUG level)
     * details about send/receive events (including errors).  This defaults to no/false.  WARNING:  In this mode, a LOT of text
     * will be getting logged, including all send/receive payloads.  This would be a bad mode to use in production, as well as
     * in environments where this client's activity cannot be separated from other applications.
     */
    public static final String LOGGING_PROPERTY = "logging";

    /**
     * Property-name for the debug-logging file.  By default, debug-logging goes to System.err().  If a directory is provided here,
     * then the debug-log (named "DralaroConnectClient(CLIENT-ID-GOES-HERE).log") goes into either a sub-directory there, or the parent directory
     * (depending upon whether the last component is named "log" or not).  If a full filename is provided here, then that is
     * what its name will be.
     */
    public static final String LOGFILE_PROPERTY = "logFile";

    /** Property-name for the connect-timeout (milliseconds).  Only used when connecting. */
    public static final String CONNECT_TIMEOUT_PROPERTY = "connectTimeout";

    /** Property-name for the response-id timeout (milliseconds).  Only used when waiting for initial responses.  Does not apply to responsitivity of a response-stream. */
    public static final String RESPONSE_TIMEOUT_PROPERTY = "responseTimeout";

    /**
     * Property-name for a client-id to provide to Dralaro-Marlin.  This must be a UUID, unique to your Java application instance across
     * all clients.  If you do not provide a client-id, then DralaroConnectClient will generate a random one.
     */
    public static final String CLIENT_ID_PROPERTY = "clientID";

    /** Property-name for an optional Dralaro Marlin Consumer Specification to include on connect. */
    public static final String CONSUMER_PROPERTY = "consumer";

    /** Property-name for the Dralaro-Marlin EnvHost to log into. */
    public static final String DRALARO_ENVHOST_PROPERTY = "dralaroEnvHost";

    /** Property-name for the Dralaro eBase session-id, if known. */
    public static final String XBASE_SESSION_ID_PROPERTY = "xBaseSessionId";

    /** Property-name for the Dralaro Base sessionId, if known. */
    public static final String SESSION_ID_PROPERTY = "sessionId";

    /** Property-name for the Dralaro Marlin Catalog Object Id, if known. */
    public static final String MARLIN_CATALOG_OBJ_ID_PROPERTY = "catalogObjId";

    /** Property-name for the Dralaro Marlin Schema Object Id, if known. */
    public static final String MARLIN_SCHEMA_OBJ_ID_PROPERTY = "schemaObjId";


    /** All property-names recognized by ConnectionProperties. */
    public static final String[] ALL_PROPS = { HOSTNAME_PROPERTY, PORT_PROPERTY, PATH_PROPERTY,
                                               USERNAME_PROPERTY, USERNAME_PROPERTY_ALT, PASSWORD_PROPERTY,
                                               USE_SSL_PROPERTY, SSL_VERIFY_SERVER_PROPERTY,
                                               PROXY_TYPE_PROPERTY, PROXY_HOST_PROPERTY, PROXY_PORT_PROPERTY,
                                               LOGGING_PROPERTY, LOGFILE_PROPERTY, CONNECT_TIMEOUT_PROPERTY, RESPONSE_TIMEOUT_PROPERTY,
                                               CLIENT_ID_PROPERTY, CONSUMER_PROPERTY,
                                               DRALARO_ENVHOST_PROPERTY,
                                               XBASE_SESSION_ID_PROPERTY, SESSION_ID_PROPERTY,
                                               MARLIN_CATALOG_OBJ_ID_PROPERTY, MARLIN_SCHEMA_OBJ_ID_PROPERTY, };

    /** Groups of property-names that are alternate names for each other. */
    public static final String[][] ALT_NAMES = new String[][] { { USERNAME_PROPERTY } };


    /** The properties we have. */
    private HashMap<String, String> properties;


    /**
     * Starts empty and applies no defaults, so get returns null for every name until it is put.
     */
    public ConnectionProperties() {
        properties = new HashMap<String, String>();
    }

    /**
     * Copies each entry through put, so every key is checked and stored under its canonical
     * spelling. An unrecognized key, a null value or a null map throws, and no instance is
     * produced.
     */
    public ConnectionProperties(Map<String, String> rawProperties) {
        properties = new HashMap<String, String>();

        for (String key: rawProperties.keySet()) {
            put(key, rawProperties.get(key));
        }
    }


    /**
     * Case-insensitive lookup in ALL_PROPS that returns the declared spelling, e.g. "USESSL" gives
     * "useSSL". Null means the name is unknown. "user" and "username" match separately, so both
     * can be stored as distinct entries.
     */
    private String getActualPropertyName(String propertyName) {
        propertyName = propertyName.toLowerCase();

        for (String name: ALL_PROPS) {
            String lowerName = name.toLowerCase();
            if (lowerName.equals(propertyName))
                return name;
        }

        return null;
    }


    /**
     * Keys are stored canonically, so "Port" then "PORT" overwrite the same "port" entry and the
     * last write wins. A null name or value throws NullPointerException instead of storing a null.
     */
    public void put(String propertyName, String value) {
        if (propertyName == null)
            throw new NullPointerException("propertyName cannot be null");
        if (value == null)
            throw new NullPointerException("value cannot be null");

        String name = getActualPropertyName(propertyName);
        if (name != null)
            properties.put(name, value);
        else
            throw new IllegalArgumentException("Unrecognized property-name " + propertyName);
    }

    /**
     * An unknown name throws instead of returning null, so a null result only means a known
     * property was never set.
     */
    public String get(String propertyName) {
        if (propertyName == null)
            throw new NullPointerException("propertyName cannot be null");

        String name = getActualPropertyName(propertyName);
        if (name != null)
            return properties.get(name);
        else
            throw new IllegalArgumentException("Unrecognized property-name " + propertyName);
    }


    /** Returns the properties that this ConnectionProperties is holding. */
    public Map<String, String> getProperties() {
        // Returns the backing map itself, not a copy. Entries added through it skip the name check
        // and canonical renaming that put applies.
        return properties;
    }

}
