package com.dralaro.connect.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;

/**
 * XConnection handles the HTTP(S) communications with Gateway
 *<P>
 * Conventions :
 * 1) the clientId/consumer field is used to indicate the connection to the API gateway
 * 2) a marlin session is indicated by the catalogObjId/schemaObjId field.
 * 3) a base session is indicated by the xBaseSessionId field
 * 4) for gateway enabled environment,
 * the "connect" service URI path will be prefixed with "/api",
 * and the authentication URI gets the extra parameters "client_id=<clientID>", "consumer=<consumer>" and "api=connect"
 * in its query string.
 * The standard connect service JSON message body remains the same except for the above fields
 */
public class XConnection implements AutoCloseable {

    /**
     * Base package name for log files
     */
    public static final String BASE_PACKAGE = "com.dralaro.connect.jdbc";

    /**
     * Default log file
     */
    public static final String DEFAULT_LOG_FILE = "%h/xjdbc.%u.%g.log";

    /**
     * Default log formatter
     */
    public static final String DEFAULT_LOG_FORMAT =
            "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %4$-7s [%3$s] (%2$s) %5$s %6$s%n";

    /**
     * User-Agent HTTP header value for requests made by this driver.
     */
    public static String USER_AGENT = "DralaroJDBC/1.0";

    /**
     * Header carrying the Marlin session token
     */
    public static final String MARLIN_SESSION_TOKEN_HEADER_PARAM = "MarlinSessionToken";
    /**
     * Default port number.
     */
    public static final int DEFAULT_PORT = 8080;

    /**
     * Default protocol version used in the service paths
     */
    public static final String DEFAULT_PROTOCOL_VERSION = "1";

    /**
     * Default Use SSL
     */
    public static final boolean DEFAULT_USE_SSL = false;

    /**
     * Default SSL server verification
     */
    public static final boolean DEFAULT_SSL_VERIFY_SERVER = true;

    /**
     * Default connect timeout in seconds
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 60;

    /**
     * Default response timeout in seconds
     */
    public static final int DEFAULT_RESPONSE_TIMEOUT = 600;

    /**
     * Registered and active loggers
     */
    public static Set<String> LOGGER_PATHS = new HashSet<String>();


    /*
     * Fields below will be used both connecting through the API gateway and externally
     */

    private Logger logger;


    /**
     * Connection properties given by driver manager
     */
    private ConnectionProperties connectionProperties;

    /**
     * The API hostname, from the hostname property
     */
    private String hostname;
    /**
     * The port number, from the port property
     */
    private int port = DEFAULT_PORT;
    /**
     * The protocol version used in the service paths.
     */
    private String protocolVersion = DEFAULT_PROTOCOL_VERSION;
    /**
     * The connect timeout, from the connectTimeout property
     */
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    /**
     * The response timeout, from the responseTimeout property
     */
    private int responseTimeout = DEFAULT_RESPONSE_TIMEOUT;
    /**
     * The user name, from the username property.
     */
    private String username;
    /**
     * The password, from the password property.
     */
    private String password;

    /**
     * Authenticated XSession Id generated from use base authetnication
     */
    private String xBaseSessionId;

    /**
     * Authenticated catalog Obj Id generated from Marlin authetnication
     */
    private String marlinCatalogObjId;

    /**
     * Authenticated schema Obj Id  generated from Marlin authetnication
     */
    private String marlinSchemaObjId;

    /**
     * The Marlin session token is only created after connecting to the Marlin gateway
     */
    private String marlinSessionToken;

    /**
     * An established session ID used to pass to the driver
     */
    private String connectSessionId;

    /**
     * The useSSL field is a flag indicating whether or not to use SSL. The default value is <code>false</code>
     * unless the port value selected would use SSL.
     */
    private boolean useSSL = DEFAULT_USE_SSL;
    /**
     * The sslVerifyServer field is a flag indicating whether or not to verify the server certificate for HTTPS
     * connections.
     */
    private boolean sslVerifyServer = DEFAULT_SSL_VERIFY_SERVER;

    private String proxyTypeString = null;
    /**
     * proxyType for http requests
     */
    private Proxy.Type proxyType = Proxy.Type.DIRECT;
    /**
     * proxyHost
     */
    private String proxyHost;
    /**
     * proxyPort
     */
    private int proxyPort;
    /**
     * clientId for gateway mode
     */
    private String clientId;
    /**
     * consumer for gateway mode
     */
    private String consumer;

    /**
     * alternative gateway 's entry point host for testing
     */
    private String dralaroEnvHost;

    /**
     * The Apache {@link org.apache.http.client.HttpClient} instance used to access the gateway.
     */
    private CloseableHttpClient httpClient;
    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * The current session ID, established by the {@link #XConnection(ConnectionProperties) constructor}.
     */
    private String sessionID;
    /**
     * The raw path to be used when establishing the connection to Gateway.
     */
    private String rawPath = null;
    /**
     * The currently selected schema type.
     */
    private String schemaName;
    /**
     * A map of all prepared statements that have been created but not closed on this connection.
     */
    private ConcurrentHashMap<String, XPreparedStatement> statements = new ConcurrentHashMap<>();


    /**
     * Creates a new Gateway connection that can be used to pass HTTP(S) messages to the services.
     *
     * @param connectProps the property bag holding connection property values
     * @throws DralaroConnectException
     */
    public XConnection(final ConnectionProperties connectProps) throws DralaroConnectException {
        connectionProperties = connectProps;
        logger = getLogger(XConnection.class.getName());
        USER_AGENT = "XJDBC/" + (getVersion() == null ? "n/a" : getVersion());
        configureConnection(connectProps);

        // Build the HTTP client, choosing the socket factory from the SSL and proxy settings.
        HttpClientBuilder clientBuilder = HttpClients.custom();
        clientBuilder.setUserAgent(USER_AGENT);

        ProxyableConnectionSocketFactory proxyableSocketFactory = null;
        PoolingHttpClientConnectionManager connMgr;
        if (useSSL && !sslVerifyServer) {
            try {
                SSLContext sslContext =
                        SSLContexts.custom().loadTrustMaterial(null, new TrustSelfSignedStrategy()).build();
                ProxyableSSLConnectionSocketFactory sslSocketFactory =
                        new ProxyableSSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE);
                proxyableSocketFactory = sslSocketFactory;
                Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
                        .<ConnectionSocketFactory>create().register("https", sslSocketFactory).build();
                connMgr = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            } catch (Exception e) {
                logger.warning(ExceptionUtil.toLogString(e));
                throw new DralaroConnectException("Couldn't initialize SSL client", e);
            }
        } else if (useSSL && proxyType != Proxy.Type.DIRECT) {
            try {
                ProxyableSSLConnectionSocketFactory sslSocketFactory = new ProxyableSSLConnectionSocketFactory(SSLContext.getDefault());
                proxyableSocketFactory = sslSocketFactory;
                Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
                        .<ConnectionSocketFactory>create().register("https", sslSocketFactory).build();
                connMgr = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            } catch (Exception e) {
                logger.warning(ExceptionUtil.toLogString(e));
                throw new DralaroConnectException("Couldn't initialize SSL client", e);
            }
        } else if (!useSSL && proxyType != Proxy.Type.DIRECT) {
            ProxyablePlainConnectionSocketFactory plainSocketFactory = new ProxyablePlainConnectionSocketFactory();
            proxyableSocketFactory = plainSocketFactory;
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
                    .<ConnectionSocketFactory>create().register("http", plainSocketFactory).build();
            connMgr = new PoolingHttpClientConnectionManager(socketFactoryRegistry);

        } else {
            connMgr = new PoolingHttpClientConnectionManager();
        }

        if (proxyType != Proxy.Type.DIRECT) {
            assert proxyableSocketFactory != null;
            proxyableSocketFactory.setProxyInfo(proxyType, proxyHost, proxyPort);
        }

        clientBuilder.setConnectionManager(connMgr);
        httpClient = clientBuilder.build();
        openSession();
    }

    private void configureConnection(ConnectionProperties connectProps) throws DralaroConnectException {
        if (connectProps == null) {
            throw new IllegalArgumentException("connectProps cannot be null");
        }

        // Retrieve and validate all the properties

        if (logger.isLoggable(Level.FINE)) logger.fine("Configuring connection: " + connectProps);

        hostname = connectProps.get("hostname");
        if (hostname == null) {
            throw new DralaroConnectException("Missing required property \"hostname\"");
        }

        {
            String portStr = connectProps.get("port");
            if (portStr != null && portStr.length() > 0) {
                try {
                    port = Integer.parseInt(portStr);
                } catch (NumberFormatException e) {
                    logger.warning(ExceptionUtil.toLogString(e));
                    throw new DralaroConnectException("Property \"port\" must be an integer (got \"" + portStr + "\")");
                }

                if (port < 1 || port > 65535) {
                    throw new DralaroConnectException("Property \"port\" must be in the range [1, 65535] (got " + port + ")");
                }
            } else {
                port = DEFAULT_PORT;
            }
        }

        logger.fine(String.format(" * hostname = \"%s\", port = %d", hostname, port));

        {
            xBaseSessionId = connectProps.get("xBaseSessionId");
            if (xBaseSessionId == null) {
                connectSessionId = connectProps.get("sessionId");
                if (connectSessionId == null) {
                    marlinCatalogObjId = connectProps.get("catalogObjId");
                    marlinSchemaObjId = connectProps.get("schemaObjId");
                    username = connectProps.get("user");
                    if (username == null) {
                        username = connectProps.get("username");
                    }
                    if (username == null && !useMarlinSession()) {
                        throw new DralaroConnectException("Missing required property \"username\"");
                    }
                    password = connectProps.get("password");
                    if (password == null && !useMarlinSession()) {
                        throw new DralaroConnectException("Missing required property \"password\"");
                    }
                }
            }
        }

        logger.fine(String.format(" * username = \"%s\"", username));

        {
            String useSSLStr = connectProps.get("useSSL");
            if (useSSLStr != null && useSSLStr.length() > 0) {
                useSSL = Boolean.valueOf(useSSLStr).booleanValue();
            } else {
                useSSL = (port == 443);
            }
        }

        {
            String verifyServerStr = connectProps.get("sslVerifyServer");
            if (verifyServerStr != null && verifyServerStr.length() > 0) {
                sslVerifyServer = Boolean.valueOf(verifyServerStr);
            } else {
                sslVerifyServer = DEFAULT_SSL_VERIFY_SERVER;
            }
        }

        logger.fine(String.format(" * useSSL = %b, sslVerifyServer = %b", useSSL, sslVerifyServer));

        {
            String connectTimeoutStr = connectProps.get("connectTimeout");
            if (connectTimeoutStr != null && connectTimeoutStr.length() > 0) {
                connectTimeout = Integer.valueOf(connectTimeoutStr);
            }
        }

        {
            String responseTimeoutStr = connectProps.get("responseTimeout");
            if (responseTimeoutStr != null && responseTimeoutStr.length() > 0) {
                responseTimeout = Integer.valueOf(responseTimeoutStr);
            }
        }

        proxyType = Proxy.Type.DIRECT;
        String proxyTypeStr = connectProps.get("proxyType");
        proxyTypeString = proxyTypeStr;
        if (proxyTypeStr != null && proxyTypeStr.length() > 0) {
            proxyTypeStr = proxyTypeStr.toUpperCase();
            if ("SOCKS4".equals(proxyTypeStr)) {
                proxyType = Proxy.Type.SOCKS;
            } else if ("SOCKS5".equals(proxyTypeStr) || "SOCKS".equals(proxyTypeStr)) {
                proxyType = Proxy.Type.SOCKS;
            } else if ("HTTP".equals(proxyTypeStr)) {
                proxyType = Proxy.Type.HTTP;
            } else {
                proxyTypeStr = connectProps.get("proxyType");
                throw new DralaroConnectException(
                        "Property \"proxyType\" has an unrecognized value \"" + proxyTypeStr + "\"");
            }
        }

        proxyHost = connectProps.get("proxyHost");
        if (proxyType != Proxy.Type.DIRECT && null == proxyHost) {
            throw new DralaroConnectException("When proxy-type is specified property \"proxyHost\" is required");
        } else if (proxyType == Proxy.Type.DIRECT && null != proxyHost) {
            logger.warning("proxyHost was specified, but will be ignored since proxyType was unspecified");
        }

        {
            String proxyPortStr = connectProps.get("proxyPort");
            if (proxyPortStr != null && proxyPortStr.length() > 0) {
                try {
                    proxyPort = Integer.parseInt(proxyPortStr);
                } catch (NumberFormatException e) {
                    logger.warning(ExceptionUtil.toLogString(e));
                    throw new DralaroConnectException(
                            "Property \"proxyPort\" must be an integer (got \"" + proxyPortStr + "\")");
                }

                if (proxyPort < 1 || proxyPort > 65535) {
                    throw new DralaroConnectException(
                            "Property \"proxyPort\" must be in the range [1, 65535] (got " + proxyPort + ")");
                }

                if (proxyType == Proxy.Type.DIRECT) {
                    logger.warning("proxyPort was specified, but will be ignored since proxyType was unspecified");
                }
            } else {
                if (proxyType == Proxy.Type.HTTP) {
                    proxyPort = 3128; // default port for squid proxy server
                } else if (proxyType == Proxy.Type.SOCKS) {
                    proxyPort = 1080; // default port for SOCKS proxy servers
                } else {
                    assert proxyType == Proxy.Type.DIRECT;
                }
            }
        }

        logger.fine(String.format(" * proxyType = %s, proxyHost = \"%s\", proxyPort = %d", proxyType, proxyHost, proxyPort));

        // Gateway specific properties
        {
            String clientIdStr = connectProps.get("clientID");
            if (clientIdStr != null && clientIdStr.length() > 0) {
                setClientId(clientIdStr);
                logger.fine(String.format(" * clientID = %s", clientIdStr));
            }
        }

        {
            String consumerStr = connectProps.get("consumer");
            if (consumerStr != null && consumerStr.length() > 0) {
                setConsumer(consumerStr);
                logger.fine(String.format(" * consumer = %s", consumerStr));
            }
        }

        // dralaroEnvHost is intended for internal testing in particular
        {
            String envHostStr = connectProps.get("dralaroEnvHost");
            if (envHostStr != null && envHostStr.length() > 0) {
                setDralaroEnvHost(envHostStr);
                logger.fine(String.format(" * dralaroEnvHost = %s", envHostStr));
            }
        }

    }


    /**
     * Changes the connection timeout (to some given number of seconds).
     *
     * @param seconds the timeout period in seconds
     */
    public void setConnectTimeout(int seconds) {
        connectTimeout = seconds;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Changes the response timeout (to some given number of seconds).
     *
     * @param seconds the timeout period in seconds
     */
    public void setResponseTimeout(int seconds) {
        responseTimeout = seconds;
    }


    public int getResponseTimeout() {
        return responseTimeout;
    }

    /**
     * Creates a URI object for a JSON service call.
     *
     * @param service the service (e.g. "reportTypes") to be called
     * @return a URI for the <code>service</code> call.
     */
    public URI buildURI(String service) {
        return buildURI(service, (String[]) null);
    }

    /**
     * The setClientId method set  the client id for gateway mode
     *
     * @param s the client id.
     */
    public void setClientId(String s) {
        clientId = s;
    }

    /**
     * Get the client id for gateway mode
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns true if the API gateway is used (ie. if the clientID is not null).
     */
    public boolean useAPIGateway() {
        return getClientId() != null;
    }

    /**
     * The setConsumer method set  the consumer name for gateway.
     *
     * @param s the tenant name.
     */
    public void setConsumer(String s) {
        consumer = s;
    }

    /**
     * Get the consumer for gateway mode
     */
    public String getConsumer() {
        return consumer;
    }

    /**
     * The setDralaroEnvHost
     *
     * @param s the dralaroEnvHost dns name or ip address
     */
    public void setDralaroEnvHost(String s) {
        dralaroEnvHost = s;
    }

    /**
     * Get the dralaroEnvHost
     */
    public String getDralaroEnvHost() {
        return dralaroEnvHost;
    }

    public String getMarlinSessionToken() {
        return marlinSessionToken;
    }

    public void setMarlinSessionToken(String marlinSessionToken) {
        this.marlinSessionToken = marlinSessionToken;
    }

    /**
     * Creates a URI object for a JSON service call.
     *
     * @param service the service (e.g. "reportTypes") to be called
     * @param extra   additional optional parts to be added to the URI path
     * @return a URI for the <code>service</code> call.
     */
    public URI buildURI(String service, String... extra) {
        URI uri;

        URIBuilder uriBuilder = new URIBuilder();

        if (useSSL || isSSLPort()) {
            uriBuilder.setScheme("https");
        } else {
            uriBuilder.setScheme("http");
        }

        uriBuilder.setHost(hostname).setPort(port);

        // path
        String api = "";
        if (useAPIGateway()) {
            api = "/api";
        }
        String path = String.format(api+"/connect/v%s/%s", protocolVersion, service);
        if (extra != null) {
            for (String part : extra) {
                path += '/' + part;
            }
        }

        uriBuilder.setPath(path);


        // done
        try {
            uri = uriBuilder.build();
        } catch (URISyntaxException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            throw new RuntimeException("Exception while building URI: " + uriBuilder, e);
        }

        if (logger.isLoggable(Level.INFO)) logger.info("Standard Connection URI: " + uri);

        return uri;
    }

    public URI buildAPIAuthenticationURI(String service, String... extra) {
        URI uri;

        URIBuilder uriBuilder = new URIBuilder();

        if (useSSL || isSSLPort()) {
            uriBuilder.setScheme("https");
        } else {
            uriBuilder.setScheme("http");
        }

        uriBuilder.setHost(hostname).setPort(port);

        // path
        String path = String.format("/%s", service + (getRawPath() == null ? "" : getRawPath()));
        if (extra != null) {
            for (String part : extra) {
                path += '/' + part;
            }
        }

        uriBuilder.setPath(path);

        // query
        String query = String.format("client_id=%s&consumer=%s&api=connect", this.getClientId(), this.getConsumer());

        // for dev and staging testing only
        if (dralaroEnvHost != null) {
            query += "&dralaro_envhost=" + dralaroEnvHost;
        }

        uriBuilder.setCustomQuery(query);

        // done
        try {
            uri = uriBuilder.build();
        } catch (URISyntaxException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            throw new RuntimeException("Exception while building URI: " + uriBuilder, e);
        }
        if (logger.isLoggable(Level.INFO)) logger.info("API Connection URI: " + uri);
        return uri;
    }

    /**
     * Add addition query paramenter into a given URI in most cases, we are appending client_id=XXX strings to an existing URI
     *
     * @param baseURI the URI to be appended.
     * @param query   string to be appended
     * @return a new URI with additional query string appended to the baseURI.
     */
    public URI addQueryToURI(URI baseURI, String query) {
        URIBuilder uriBuilder = new URIBuilder(baseURI);
        uriBuilder.setCustomQuery(query);
        URI uri = null;
        try {
            uri = uriBuilder.build();
        } catch (URISyntaxException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            throw new RuntimeException("Exception while add a query parmaeter to the URI: " + baseURI, e);
        }
        return uri;
    }



    /**
     * Sets the body of the request to the given JSON value (as serialized to a JSON string).
     *
     * @param request the HTTP/HTTPS request whose body is to be set
     * @param json    the value to be serialized to JSON and set as the request's body
     * @throws DralaroConnectException
     */
    public void setRequestBodyJson(HttpEntityEnclosingRequest request, JsonNode json) throws DralaroConnectException {
        EntityBuilder entityBuilder = EntityBuilder.create();
        entityBuilder.setContentType(ContentType.APPLICATION_JSON);
        entityBuilder.setContentEncoding("UTF-8");

        try {
            entityBuilder.setText(objectMapper.writeValueAsString(json));
        } catch (JsonProcessingException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            throw new DralaroConnectException("Couldn't convert request-body to JSON string", e);
        }

        HttpEntity requestEntity = entityBuilder.build();
        request.setEntity(requestEntity);
    }

    /**
     * Send JSON http request and get its JSON response
     *
     * @param request an HTTP request.
     * @return the HTTP response received from the gateway service responding to the request.
     * @throws DralaroConnectException
     */
    public CloseableHttpResponse performHttpRequest(HttpRequestBase request, int responseTimeoutInSeconds) throws DralaroConnectException {
        // Ensure the request will ask for a UTF-8 response.
        request.setHeader("Accept", ContentType.APPLICATION_JSON.toString());
        request.setHeader("Accept-Charset", "utf-8");
        request.setHeader("User-Agent", USER_AGENT);

        // Add the session token for authentication & authorization.
        if (sessionID != null) {
            request.setHeader("Authorization", "Bearer " + sessionID);
        }
        if (marlinSessionToken != null) {
            request.addHeader(MARLIN_SESSION_TOKEN_HEADER_PARAM, marlinSessionToken);
        }
        // Manage timeout per request
        if (responseTimeoutInSeconds <= 0) {
            responseTimeoutInSeconds = getResponseTimeout();
        }

        RequestConfig.Builder configBuilder = RequestConfig.custom();
        configBuilder.setConnectTimeout(connectTimeout * 1000);
        configBuilder.setSocketTimeout(responseTimeoutInSeconds * 1000);

        // Execute the request to a JSON response.
        request.setConfig(configBuilder.build());

        CloseableHttpResponse response;

        try {
            response = httpClient.execute(request);
        } catch (SocketException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            throw new SocketClosedException(e);
        } catch (IOException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            throw new DralaroConnectException(e);
        }
        // Log first, then check and bug out if necessary.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("performHttpRequest() Request: " + request + "  RequestHeaders: " + (request == null ? "" : toString(request.getAllHeaders()))
                    + "  Response: " + response + "  ResponseHeaders: " + (response == null ? "" : toString(response.getAllHeaders())));
            logger.fine("performHttpRequest() Caller: " + ExceptionUtil.getStackTrace());
        }
        StatusLine s = response.getStatusLine();
        int statusCode = s.getStatusCode();
        if (statusCode < 200 || statusCode >= 300) {
            logger.severe("performHttpRequest() Request: " + request + "  RequestHeaders: " + (request == null ? "" : toString(request.getAllHeaders())));
            logger.severe("performHttpRequest() Response: " + response + "  ResponseHeaders: " + (response == null ? "" : toString(response.getAllHeaders())));
            String msg = String.format("HTTP response status %d indicates error.  Reason:  \"%s\"", statusCode , s.getReasonPhrase());
            logger.severe(msg);
            // The caller gets no response to close, so its connection goes back to the pool here.
            HttpClientUtils.closeQuietly(response);
            throw new DralaroConnectException(msg);
        }
        return response;
    }

    /**
     * Retrieves the JSON body from an HTTP response.
     *
     * @param response the response received from the gateway service
     * @return the JSON value provided as the body of the response (may be {@code null} if no body was given)
     * @throws IOException if there's a JSON parsing exception
     */
    public JsonNode getResponseBodyJson(CloseableHttpResponse response) throws IOException {
        HttpEntity responseEntity = response.getEntity();
        if (!responseEntity.isRepeatable()) responseEntity = new BufferedHttpEntity(responseEntity);

        JsonNode json = null;

        if (responseEntity.getContentLength() > 0) {
            InputStreamReader contentReader = new InputStreamReader(responseEntity.getContent(), "UTF-8");

            try {
                json = objectMapper.readTree(contentReader);
            } catch (IOException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                logger.warning(String.format("Couldn't parse response body as JSON:\n%s", EntityUtils.toString(responseEntity)));
                throw e;
            }
        }
        if (logger.isLoggable(Level.FINE)) logger.fine("Json Body: " + json);
        return json;
    }

    /**
     * Retrieves the Http Response body as string.
     *
     * @param response the response received from the gateway service
     * @return the body of the response as a string
     * @throws IOException if the body can't be read
     */
    public String getResponseBodyString(CloseableHttpResponse response) throws IOException {
        HttpEntity responseEntity = response.getEntity();
        if (!responseEntity.isRepeatable()) {
            responseEntity = new BufferedHttpEntity(responseEntity);
        }
        return EntityUtils.toString(responseEntity);
    }


    /**
     * Opens an Dralaro session using the {@link #username} and {@link #password} values captured at construction-time.
     * The session's ID is stored locally for later passing to Dralaro for each request.
     *
     * @throws DralaroConnectException
     */
    private void openSession() throws DralaroConnectException {
        // An already established session is used as it is.
        if (useConnectSessionId()) {
            sessionID = getConnectSessionId();
            return;
        }
        // We're going to create a POST request against an authentication URI and pass the
        // credentials in the JSON body.
        URI uri;
        if (useAPIGateway()) {
            uri = buildAPIAuthenticationURI("api/oauth2/token");
        } else if (useXBaseSessionId()) {
            uri = buildURI("authentication/xsession");
        } else {
            uri = buildURI("authentication");
        }
        if (logger.isLoggable(Level.FINE))
            logger.fine("openSession() URI: " + uri);

        HttpPost request = new HttpPost(uri);

        ObjectNode jsonObject;
        JsonNodeFactory factory = JsonNodeFactory.instance;
        jsonObject = factory.objectNode();

        if (useXBaseSessionId()) {
            jsonObject.put("xSessionId", getXBaseSessionId());
        } else if (useMarlinSession()) {
            jsonObject.put("catalogObjId", this.marlinCatalogObjId)
                    .put("schemaObjId", this.marlinSchemaObjId);
        } else {
            jsonObject.put("username", username)
                    .put("password", password);
        }
        this.setRequestBodyJson(request, jsonObject);
        if (logger.isLoggable(Level.FINE)) {
            // Keep credentials out of the log.
            ObjectNode loggedBody = jsonObject.deepCopy();
            if (loggedBody.has("password")) {
                loggedBody.put("password", "****");
            }
            if (loggedBody.has("xSessionId")) {
                loggedBody.put("xSessionId", "****");
            }
            logger.fine("openSession() body: " + loggedBody);
        }

        // Execute our request, read the session from the response and close it.
        try (CloseableHttpResponse response = performHttpRequest(request, 0)) {
            logger.finest("Response: " + response);

            Header[] hintFromGateway = response.getHeaders("Dralaro-Apigw-PreferredApiEntry");

            for (Header header : hintFromGateway){
                if(hintFromGateway[0].getValue() !=null && ! hintFromGateway[0].getValue().trim().equals("")){
                    if(hintFromGateway[0].getValue().indexOf("http") != -1){
                        URL url = new URL(hintFromGateway[0].getValue());
                        this.hostname = url.getHost();
                    }else {
                        this.hostname = hintFromGateway[0].getValue();
                    }
                }
            }

            if (useMarlinSession()) {
                this.marlinSessionToken = getResponseBodyString(response);
            } else {
                jsonObject = (ObjectNode) getResponseBodyJson(response);

                if (jsonObject != null) {
                    logger.finest("Response body: " + jsonObject.toString());
                }
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();

                if (statusCode == HttpStatus.SC_FORBIDDEN) {
                    String message = "";

                    if (jsonObject != null) {
                        JsonNode messageJson = jsonObject.get("message");
                        if (messageJson != null) {
                            message = messageJson.asText();
                        }
                    }

                    if (message.length() == 0) message = "Authentication failure (reason unknown)";

                    throw new AuthenticationException(message);
                }

                if (statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_OK) {
                    assert statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_OK;
                    // The session ID is the access token, or else the final piece of the Location response header value.
                    String accessToken = (jsonObject != null && jsonObject.findValue("access_token") != null)
                            ? jsonObject.findValue("access_token").asText() : null;
                    if (accessToken != null) {
                        sessionID = accessToken;
                    } else {
                        Header locationHeader = response.getFirstHeader("Location");
                        if (locationHeader == null)
                            throw new AuthenticationException("Couldn't find Location header in response");

                        String sessionLocation = locationHeader.getValue();
                        int i = sessionLocation.lastIndexOf('/');
                        if (i == -1) throw new AuthenticationException("Couldn't find session ID in Location value");

                        sessionID = sessionLocation.substring(i + 1);
                    }
                } else {
                    throw new AuthenticationException(String.format(
                            "Authentication failure (reason unknown).  Response status is %s", statusLine));
                }
            }
        } catch (IOException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            throw new DralaroConnectException("Communication error", e);
        }
    }

    /**
     * Returns the hostname used when opening this connection.
     *
     * @return the hostname
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Returns the port number used when opening this connection.
     *
     * @return the port number
     */
    public int getPort() {
        return port;
    }

    public boolean isSSLPort() {
        if (getPort() == 443) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns the user name provided when opening this connection.
     *
     * @return the user name
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the password provided when opening this connection.
     *
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns true if SSL is being used
     */
    public boolean getUseSSL() {
        return useSSL;
    }

    /**
     * Returns true if SSL verifies the server
     */
    public boolean getSSLVerifyServer() {
        return sslVerifyServer;
    }

    public String getProxyTypeString() {
        return proxyTypeString;
    }

    /**
     * Returns the proxyHost
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Returns the proxyPort
     */
    public int getProxyPort() {
        return proxyPort;
    }

    public String getRawPath() {
        return rawPath;
    }

    public void setRawPath(String path) {
        rawPath = path;
    }

    /**
     * Returns the name of the schema currently set for subsequent requests.
     *
     * @return the schema name.
     */
    public String getSchema() {
        return schemaName;
    }

    /**
     * Changes the current schema to the value provided.
     *
     * @param schemaName the name of the schema for subsequent requests
     */
    public void setSchema(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * Returns the session ID leveraged by the gateway connection to authorize every client request.
     *
     * @return the session ID (if available)
     */
    public String getSessionID() {
        return sessionID;
    }

    public boolean isSessionOpen() {
        return (sessionID != null || marlinSessionToken != null);
    }

    /**
     * Returns the XSessionId if provided on the connection
     *
     * @return the XBaseSessionId
     */
    public String getXBaseSessionId() {
        return xBaseSessionId;
    }

    /**
     * Sets the XSessionId to the provided value
     *
     * @param xBaseSessionId the xBaseSessionId value
     */
    public void setXBaseSessionId(String xBaseSessionId) {
        this.xBaseSessionId = xBaseSessionId;
    }

    /**
     * Returns true if an XSessionId was provided on the connection
     *
     * @return true if an XSessionId was provided
     */
    public boolean useXBaseSessionId() {
        return xBaseSessionId != null;
    }

    /**
     * Returns true if a Marlin session is to be used
     *
     * @return true if a Marlin session is to be created
     */
    public boolean useMarlinSession() {
        return marlinCatalogObjId != null && marlinSchemaObjId != null;
    }

    /**
     * Returns the connectSessionId if provided on the connection
     *
     * @return the connectSessionId
     */
    public String getConnectSessionId() {
        return connectSessionId;
    }

    /**
     * Sets the connectSessionId to the provided value
     *
     * @param connectSessionId the connectSessionId value
     */
    public void setConnectSessionId(String connectSessionId) {
        this.connectSessionId = connectSessionId;
    }

    /**
     * Returns true if an connectSessionId was provided on the connection
     *
     * @return true if an connectSessionId was provided
     */
    public boolean useConnectSessionId() {
        return connectSessionId != null;
    }


    /**
     * Closes the session that was previously opened.
     */
    private void closeSession() throws IOException, DralaroConnectException {
        if (!isSessionOpen()) {
            return;
        }
        if (useConnectSessionId()) {
            //this session was created by someone else so do not close this session
            return;
        }

        HttpDelete request;

        if (useAPIGateway()) {
            URI uri = buildAPIAuthenticationURI("api/oauth2/token", sessionID);
            uri = addQueryToURI(uri, String.format("client_id=%s&api=connect", this.clientId));
            request = new HttpDelete(uri);
        } else {
            URI uri = buildURI("sessions", sessionID);
            request = new HttpDelete(uri);
        }

        // Execute and close the response.
        try (CloseableHttpResponse response = performHttpRequest(request, 0)) {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_NO_CONTENT) {
                logger.warning(String.format("Unexpected response status \"%s\" when closing session",
                        response.getStatusLine()));
            }
        } catch (Exception e) {
            logger.warning(ExceptionUtil.toLogString(e));

        }
    }

    public void closeAllStatements() {
        ArrayList<String> statementIDs = new ArrayList<>(statements.keySet());
        for (String stmtID : statementIDs) {
            XPreparedStatement stmt = statements.get(stmtID);
            try {
                stmt.close();
            } catch (Exception e) {
                logger.warning(ExceptionUtil.toLogString(e));
            }
        }
    }

    // AutoCloseable

    /**
     * Closes all registered statements, then the session opened by this connection and its HTTP
     * client.
     *
     * @throws Exception if closing the session fails
     */
    @Override
    public void close() throws Exception {
        closeAllStatements();
        closeSession();
        httpClient.close();
    }

    public synchronized Logger getLogger(String className) {
        String baseClassName = className.replace(BASE_PACKAGE + ".", "");
        String s = connectionProperties.get("logging");
        if (s == null)
            return Logger.getLogger(className);

        Level level = Level.OFF;
        try {
            level = Level.parse(s.trim().toUpperCase());
        } catch (Exception e) {
            return Logger.getLogger(className);
        }

        if (level == Level.OFF)
            return Logger.getLogger(className);

        // Create a logger holding class instance in the class, where instance groups by host, port and logFile unique
        // combinations consistent with java logging.

        String hostname = connectionProperties.get("hostname");
        String port = connectionProperties.get("port");
        String logFile = connectionProperties.get("logFile");
        if (logFile == null)
            logFile = DEFAULT_LOG_FILE;

        String loggerPath = hostname + "." + port + "." + logFile;
        String loggerName = BASE_PACKAGE + "." + loggerPath + "." + baseClassName;

        System.setProperty("java.util.logging.SimpleFormatter.format", DEFAULT_LOG_FORMAT);
        Logger logger = Logger.getLogger(loggerName);
        logger.setLevel(level);

        // Register the logger unless already registered. LOGGER_PATHS is shared by all
        // connections, so it is locked for the check and the registration.

        try {
            synchronized (LOGGER_PATHS) {
                if (!LOGGER_PATHS.contains(loggerPath)) {
                    FileHandler fileHandler = new FileHandler(logFile);
                    fileHandler.setFormatter(new SimpleFormatter());
                    fileHandler.setLevel(Level.ALL);
                    logger.addHandler(fileHandler);
                    logger.info("NEW LOGGER PATH: " + loggerPath);
                    LOGGER_PATHS.add(loggerPath);
                } else {
                    logger.info("EXISTING LOGGER PATH: " + loggerPath);
                }
            }
        } catch(IOException e){
            logger.severe(ExceptionUtil.toLogString(e));
        }
        return logger;
    }

    /**
     * Registers (records) the fact a prepared statement has been created on this connection.
     *
     * @param stmt the prepared statement to be registered
     * @throws IllegalArgumentException if the statement hasn't been prepared yet
     */
    protected void registerStatement(XPreparedStatement stmt) {
        if (!stmt.isPrepared()) {
            throw new IllegalArgumentException("Statement must be prepared");
        }
        statements.put(stmt.getID(), stmt);
    }

    /**
     * Removes the registration (recording) of a prepared statement having been created on this connection.
     *
     * @param stmt the prepared statement to be unregistered
     * @throws IllegalArgumentException if the statement hasn't been prepared yet
     */
    protected void unregisterStatement(XPreparedStatement stmt) {
        if (!stmt.isPrepared()) {
            throw new IllegalArgumentException("Statement must be prepared");
        }
        statements.remove(stmt.getID());
    }

    /**
     * Return debug info for an array of headers.
     *
     * @param headers the headers to describe
     * @return the headers as "{name: value, ...}", with credential values masked
     */
    protected String toString(Header[] headers) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                Header header = headers[i];
                if (header == null) {
                    continue;
                }
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(header.getName());
                sb.append(": ");
                if ("Authorization".equalsIgnoreCase(header.getName())
                        || MARLIN_SESSION_TOKEN_HEADER_PARAM.equalsIgnoreCase(header.getName())) {
                    sb.append("****");
                } else {
                    sb.append(header.getValue());
                }
            }
        }
        sb.append("}");
        return sb.toString();
    }

    private String getVersion() {
        Model model = null;
        MavenXpp3Reader reader = new MavenXpp3Reader();
        String version = null;
        try (InputStream in =  this.getClass().getResourceAsStream("/META-INF/maven/com.dralaro/xjdbc/pom.xml")) {
            if (in == null) return  "1.6.0-RELEASE";
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            model = reader.read(r);
            version = model.getVersion();
        } catch (Exception e) {
            logger.warning("Can not load POM file");
        }
        return version;
    }

}
