package com.dralaro.connect.jdbc;

import com.dralaro.connect.client.ConnectionProperties;
import com.dralaro.connect.client.ExceptionUtil;
import com.dralaro.connect.client.XConnection;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC Driver for Dralaro Connect.
 */
public class Driver implements java.sql.Driver {
    private static final Logger logger;

    public static final String JDBC_URL_PREFIX = "jdbc:dralaro://";

    static {
        try {
            // Registering in the static initializer lets DriverManager find the driver as soon as
            // the class is loaded. A failure is only printed, so class loading still succeeds.
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        logger = Logger.getLogger(Driver.class.getName());
    }

    public Driver() {
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // A null map means the URL has a different prefix. Returning null rather than throwing is
        // how a JDBC driver tells DriverManager that the URL belongs to another driver.
        Map<String, String> params = parseConnectString(url, info);
        if (params == null) {
            return null;
        }

        // If either form of session id is present, all the credential checks below are skipped.
        if (!params.containsKey("xBaseSessionId") && !params.containsKey("sessionId")) {
            boolean containsUsername = params.containsKey("user");
            boolean containsPassword = params.containsKey("password");
            boolean containsCatalogObjId = params.containsKey("catalogObjId");
            boolean containsSchemaObjId = params.containsKey("schemaObjId");

            // Here is how the cases are chosen. With user and password only, the connection is a
            // normal session. With catalogObjId and schemaObjId only, it is a Marlin session. With
            // none of the four keys, both flags are true, so the normal branch runs and reports a
            // missing "user". With user plus catalogObjId, both flags are false, so the combined
            // message is thrown. With catalogObjId alone, the Marlin branch reports a missing
            // "schemaObjId".
            boolean isNormalSession = !containsCatalogObjId && !containsSchemaObjId;
            boolean isMarlinSession = !containsUsername && !containsPassword;
            if (isNormalSession) {
                if (!containsUsername) {
                    throw new SQLException("Connection info must specify \"user\"");
                }
                if (!containsPassword) {
                    throw new SQLException("Connection info must specify \"password\"");
                }
            } else if (isMarlinSession) {
                if (!containsCatalogObjId) {
                    throw new SQLException("Connection info must specify \"catalogObjId\"");
                }
                if (!containsSchemaObjId) {
                    throw new SQLException("Connection info must specify \"schemaObjId\"");
                }
            } else {
                throw new SQLException("Connection info must specify \"user and pass or catalogObjId and schemaObjId\"");
            }
        }

        // ConnectionImpl receives the whole map, including hostname, port and path, and the keys
        // checked above stay in it.
        return new ConnectionImpl(this, params);
    }

    /**
     * Unlike connect(), a null URL is rejected with an exception. The match is a case-sensitive
     * prefix test.
     */
    public boolean acceptsURL(String url) throws SQLException {
        if (url == null) {
            throw new SQLException("url is null");
        }
        return url.startsWith(JDBC_URL_PREFIX);
    }

    /**
     * For a URL with another prefix this throws, whereas connect() returns null for the same URL.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        Map<String, String> props = parseConnectString(url, info);
        if (props == null) {
            throw new SQLException("URL is not for Dralaro Connect JDBC driver");
        }

        // Add user-provided properties to the map of properties being set as defaults for the driver.
        // These take precedence over properties parsed from the URL.
        for (String propName : info.stringPropertyNames()) {
            // Unlike the keySet loop in parseConnectString, stringPropertyNames also returns keys
            // found only in info's default table, so those defaults appear here as well.
            props.put(propName, info.getProperty(propName));
        }

        ArrayList<DriverPropertyInfo> infoList = new ArrayList<>();
        DriverPropertyInfo dpi;

        // A value is null when neither the URL nor info supplied the key.
        dpi = new DriverPropertyInfo("user", props.get("user"));
        dpi.description = "Dralaro Connect username";
        dpi.required = true;
        infoList.add(dpi);

        dpi = new DriverPropertyInfo("password", props.get("password"));
        dpi.description = "Dralaro Connect password";
        dpi.required = true;
        infoList.add(dpi);

        dpi = new DriverPropertyInfo("port", props.get("port"));
        dpi.description = "Server port";
        dpi.required = false;
        infoList.add(dpi);

        // An unset useSSL is reported as "false". sslVerifyServer is listed only when the value is
        // exactly "true", so "TRUE" leaves it out.
        String useSSLStr = props.getOrDefault("useSSL", Boolean.toString(false));
        dpi = new DriverPropertyInfo("useSSL", useSSLStr);
        dpi.description = "Use HTTPS";
        dpi.required = false;
        dpi.choices = ConnectionProperties.USE_SSL_CHOICES;
        infoList.add(dpi);

        if ("true".equals(useSSLStr)) {
            dpi = new DriverPropertyInfo("sslVerifyServer", props.getOrDefault("sslVerifyServer", Boolean.toString(false)));
            dpi.description = "Verify server SSL certificate";
            dpi.required = false;
            dpi.choices = ConnectionProperties.SSL_VERIFY_SERVER_CHOICES;
            infoList.add(dpi);
        }

        // proxyHost and proxyPort are listed only when some proxyType is given.
        String proxyTypeStr = props.get("proxyType");
        dpi = new DriverPropertyInfo("proxyType", proxyTypeStr);
        dpi.description = "Proxy type";
        dpi.required = false;
        dpi.choices = ConnectionProperties.PROXY_TYPE_CHOICES;
        infoList.add(dpi);

        if (proxyTypeStr != null) {
            dpi = new DriverPropertyInfo("proxyHost", props.get("proxyHost"));
            dpi.description = "Proxy server hostname";
            dpi.required = false;
            infoList.add(dpi);

            dpi = new DriverPropertyInfo("proxyPort", props.get("proxyPort"));
            dpi.description = "Proxy server port";
            dpi.required = false;
            infoList.add(dpi);
        }

        return infoList.toArray(new DriverPropertyInfo[0]);
    }

    public int getMajorVersion() {
        return DriverVersion.getMajorVersion();
    }

    public int getMinorVersion() {
        return DriverVersion.getMinorVersion();
    }

    public int getIncrementalVersion() {
        return DriverVersion.getIncrementalVersion();
    }

    public int getBuildNumber() {
        return DriverVersion.getBuildNumber();
    }

    public String getVersionQualifier() {
        return DriverVersion.getQualifier();
    }

    /**
     * Returning false means the driver does not claim to pass the JDBC compliance tests.
     */
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * java.util.logging names are hierarchical, so this logger is the parent of the Driver and
     * DriverVersion loggers named after their classes.
     */
    public Logger getParentLogger() {
        return Logger.getLogger("com.dralaro.connect");
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // extra, self-made stuff
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Turn an instance of {@link ConnectionImpl}'s {@code XConnection} object into the String
     * needed to re-create the Connection.
     *
     * This is useful, for example, for creating a new Connection to the same server/user as an existing
     * ConnectionImpl.
     *
     * @param conn ConnectionImpl used to determine the URL of the server and user fields
     * @return a url fit for passing to {@link Driver#connect(String, Properties)}
     */
    public static String getURLString(ConnectionImpl conn) {
        // The XConnection holds the host, port, credentials, SSL and proxy settings that are read
        // below.
        XConnection xConn = conn.getDralaroConnection();

        StringBuilder buf = new StringBuilder();
        StringBuilder queryBuf = new StringBuilder();

        buf.append(JDBC_URL_PREFIX).append(xConn.getHostname());

        int portNumber = xConn.getPort();
        // The default port is left out of the URL, and any other port is written explicitly.
        if (portNumber != XConnection.DEFAULT_PORT) {
            buf.append(':').append(portNumber);
        }

        String username = xConn.getUsername();
        if (username != null) {
            // Each option is written with a leading '&', and the first one becomes '?' below.
            // Example: user "ann" with SSL and verification builds
            // "&user=ann&useSSL=true&sslVerifyServer=true", which is appended as
            // "?user=ann&useSSL=true&sslVerifyServer=true". User and password are form-encoded, as
            // parseConnectString form-decodes them.
            queryBuf.append('&').append("user").append('=').append(URLEncoder.encode(username, StandardCharsets.UTF_8));
        }

        String password = xConn.getPassword();
        if (password != null) {
            queryBuf.append('&').append("password").append('=').append(URLEncoder.encode(password, StandardCharsets.UTF_8));
        }

        boolean useSSL = xConn.getUseSSL();
        boolean sslVerifyServer = xConn.getSSLVerifyServer();
        // False flags are left out. sslVerifyServer is written only next to useSSL=true, which
        // matches getPropertyInfo listing it only when useSSL is "true".
        if (useSSL) {
            queryBuf.append('&').append("useSSL").append('=').append(useSSL);
        }
        if (useSSL && sslVerifyServer) {
            queryBuf.append('&').append("sslVerifyServer").append('=').append(sslVerifyServer);
        }

        String proxyType = xConn.getProxyTypeString();
        // proxyHost is written whenever a proxy type is set, while a proxy port of 0 is left out
        // of the URL.
        if (proxyType != null) {
            queryBuf.append('&').append("proxyType").append('=').append(proxyType);

            String proxyHost = xConn.getProxyHost();
            queryBuf.append('&').append("proxyHost").append('=').append(proxyHost);

            int proxyPort = xConn.getProxyPort();
            if (proxyPort != 0) {
                queryBuf.append('&').append("proxyPort").append('=').append(proxyPort);
            }
        }

        // An empty buffer means no option was set, so the URL ends after the host or port and has
        // no '?'.
        if (queryBuf.length() > 0) {
            queryBuf.setCharAt(0, '?');
            buf.append(queryBuf);
        }

        return buf.toString();
    }

    /**
     * Parses connectString into its component parts.
     *
     * @param connectString the connection string in URI form, like
     *                      jdbc:dralaro://hostname:port?key=val&key=val&key=val...
     * @param info          properties to set
     * @return a {@code Map} whose {@code String} keys are parameter names and whose {@code String}
     * values are parameter values.  The presence of the {@code "user"} key in the map indicates
     * that the URI contained username info.
     */
    private Map<String, String> parseConnectString(String connectString, Properties info) throws SQLException {
        // Because the prefix is checked on the full string, the first five characters can be
        // dropped below without another check.
        if (!connectString.startsWith(JDBC_URL_PREFIX)) {
            return null;
        }

        // We should get something like this:
        // dralaro://hostname:port?key=val&key=val

        String s = connectString.substring(5);  // skip "jdbc:"
        // This holds because the prefix test above passed. Assertions are checked only when the
        // JVM runs with assertions enabled.
        assert s.startsWith("dralaro://");

        URI parsedURI;
        try {
            // Once "jdbc:" is dropped, the text is a hierarchical URI with the scheme "dralaro",
            // so java.net.URI can split it into host, port, path and raw query.
            parsedURI = new URI(s);
        } catch (URISyntaxException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            throw new SQLException("Invalid connection string:  \"" + connectString + "\"", e);
        }

        // getHost returns null when the authority is missing or is not a valid server-based host
        // name, so such URLs are rejected here.
        if (parsedURI.getHost() == null) {
            throw new SQLException("Connection URL must specify a hostname");
        }

        Map<String, String> parsed = new HashMap<>();
        parsed.put("hostname", parsedURI.getHost());
        // getPort returns -1 when the URL gives no port, and the "port" key is then left out of
        // the map.
        if (parsedURI.getPort() != -1) {
            parsed.put("port", Integer.toString(parsedURI.getPort()));
        }
        if (parsedURI.getRawPath() != null) {
            parsed.put("path", parsedURI.getRawPath());
        }

        String rawQuery = parsedURI.getRawQuery();
        if (rawQuery != null) {
            // Pairs are split on '&' before decoding, so an encoded %26 stays inside a value. For
            // example, "user=a%40b&useSSL=true" gives user "a@b" and useSSL "true". The split is
            // at the first '=', so "k=a=b" maps k to "a=b". A pair without '=', such as "debug",
            // throws. If a key repeats, the later pair wins.
            String[] parts = rawQuery.split("&");
            for (String pair : parts) {
                int idx = pair.indexOf('=');
                if (idx == -1) {
                    throw new SQLException(String.format("Parameter %s requires a value", pair));
                }
                String name = pair.substring(0, idx);
                String value = pair.substring(idx + 1);
                try {
                    // URLDecoder also turns '+' into a space, which matches the form encoding
                    // getURLString uses for user and password.
                    name = URLDecoder.decode(name, "UTF-8");
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    logger.severe(ExceptionUtil.toLogString(e));
                    throw new SQLException("Platform doesn't support UTF-8");
                }
                parsed.put(name, value);
            }
        }

        // add properties provided in info object, overriding any duplicate keys
        for (Object obj : info.keySet()) {
            String name = (String) obj;
            // For example, user=a in the URL together with user=b in info yields "b". Keys that
            // exist only in info's default table are not copied, because keySet lists direct
            // entries only.
            parsed.put(name, info.getProperty(name));
        }

        return parsed;
    }
}
