/*
 * Holds a JDBC data source's connection settings as plain bean properties and turns them into a
 * jdbc:dralaro URL in getURLString. Setters only store values, so nothing is checked until
 * getURLString runs; that is where a proxyType set without a proxyHost is rejected. The
 * CommonDataSource logging and login-timeout methods keep no state: the log writer is null, the
 * timeout is 0, and the parent logger is looked up by the package name.
 */
package com.dralaro.connect.jdbc;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.CommonDataSource;

class CommonDataSourceImpl implements CommonDataSource
{
    protected String serverName = null;
    /**
     * Zero means no ':port' part is written into the URL.
     */
    protected int portNumber = 0;
    protected String user = null;
    protected String password = null;
    protected String description = null;
    protected boolean useSSL = false;
    /**
     * Written into the URL only when useSSL is also true.
     */
    protected boolean sslVerifyServer = false;
    protected String proxyType = null;
    protected String proxyHost = null;
    /**
     * Zero leaves proxyPort out of the URL, and proxyPort is only considered at all when proxyType
     * is set.
     */
    protected int proxyPort = 0;
    protected String clientID = null;
    protected String consumer = null;
    protected String dralaroEnvHost = null;

    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }

    public int getPortNumber() { return portNumber; }
    public void setPortNumber(int portNumber) { this.portNumber = portNumber; }

    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public boolean isUseSSL() { return useSSL; }
    public void setUseSSL(boolean useSSL) { this.useSSL = useSSL; }

    public boolean isSslVerifyServer() { return sslVerifyServer; }
    public void setSslVerifyServer(boolean sslVerifyServer) { this.sslVerifyServer = sslVerifyServer; }

    public String getProxyType() { return proxyType; }
    public void setProxyType(String proxyType) { this.proxyType = proxyType; }

    public String getProxyHost() { return proxyHost; }
    public void setProxyHost(String proxyHost) { this.proxyHost = proxyHost; }

    public int getProxyPort() { return proxyPort; }
    public void setProxyPort(int proxyPort) { this.proxyPort = proxyPort; }

    public String getClientID() { return clientID; }
    public void setClientID(String clientID) { this.clientID = clientID; }

    public String getConsumer() { return consumer; }
    public void setConsumer(String consumer) { this.consumer = consumer; }

    public String getDralaroEnvHost() { return dralaroEnvHost; }
    public void setDralaroEnvHost(String dralaroEnvHost) { this.dralaroEnvHost = dralaroEnvHost; }

    // Values are form-encoded, as the driver form-decodes the URL's query.
    public String getURLString() throws SQLException
    {
        StringBuilder buf = new StringBuilder();
        // Query parameters are collected apart from the base URL, each with a leading '&', so that
        // the first '&' can later become '?' and an empty query adds nothing.
        StringBuilder queryBuf = new StringBuilder();
        buf.append("jdbc:dralaro://").append(serverName);
        if (portNumber != 0) {
            buf.append(':').append(portNumber);
        }
        if (user != null) {
            queryBuf.append('&').append("user").append('=').append(URLEncoder.encode(user, StandardCharsets.UTF_8));
        }
        if (password != null) {
            queryBuf.append('&').append("password").append('=').append(URLEncoder.encode(password, StandardCharsets.UTF_8));
        }
        if (useSSL) {
            // Flags are only ever written as true; a false flag is left out of the query.
            queryBuf.append('&').append("useSSL").append('=').append(useSSL);
        }
        if (useSSL && sslVerifyServer) {
            queryBuf.append('&').append("sslVerifyServer").append('=').append(sslVerifyServer);
        }
        if (proxyType != null) {
            queryBuf.append('&').append("proxyType").append('=').append(URLEncoder.encode(proxyType, StandardCharsets.UTF_8));
            // The check runs after proxyType has been appended, but throwing drops both builders,
            // so no partial URL is returned.
            if (proxyHost == null) {
                throw new SQLException("proxyHost is required when proxyType is specified");
            }
            queryBuf.append('&').append("proxyHost").append('=').append(URLEncoder.encode(proxyHost, StandardCharsets.UTF_8));
            if (proxyPort != 0) {
                queryBuf.append('&').append("proxyPort").append('=').append(proxyPort);
            }
        }
        if (clientID != null) {
            queryBuf.append('&').append("clientID").append('=').append(URLEncoder.encode(clientID, StandardCharsets.UTF_8));
        }
        if (consumer != null) {
            queryBuf.append('&').append("consumer").append('=').append(URLEncoder.encode(consumer, StandardCharsets.UTF_8));
        }
        if (dralaroEnvHost != null) {
            queryBuf.append('&').append("dralaroEnvHost").append('=').append(URLEncoder.encode(dralaroEnvHost, StandardCharsets.UTF_8));
        }
        if (queryBuf.length() > 0) {
            queryBuf.setCharAt(0, '?');
            buf.append(queryBuf);
        }
        return buf.toString();
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException
    {
        // No log writer is kept, because setLogWriter stores nothing, so this stays null even
        // after a writer is set.
        return null;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException
    {
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException
    {
    }

    @Override
    public int getLoginTimeout() throws SQLException
    {
        // setLoginTimeout stores nothing, so the reported timeout is 0 whatever was set.
        return 0;
    }

    @Override
    public Logger getParentLogger()
    {
        // Logger.getLogger returns the same named logger on every call, so all data sources share
        // it.
        return Logger.getLogger("com.dralaro.connect.jdbc");
    }
}
