/*
 * Presents a pooled physical connection to callers as a logical java.sql.Connection that can be
 * closed without closing the physical one. The constructor takes the ConnectionImpl from the
 * vending PooledConnectionImpl and closes any statements left on it. Every JDBC call then passes
 * through to that ConnectionImpl, most of them after a check of the wrapper's own closed flag.
 * close() sets that flag, closes the statements again and, unless it is called through
 * close(false), fires a connection-closed event on the PooledConnectionImpl. The flag is never
 * cleared, so a closed wrapper stays closed and each new logical use needs a new wrapper.
 */
package com.dralaro.connect.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.ConnectionEvent;

/**
 * <p> Wraps a Connection object, providing metadata and custom closing logic.
 *
 * <p> The associated ConnectionImpl Connection (associated via the backing PooledConnectionImpl)
 * is kept open when this wrapper Connection is closed, and is instead used to back subsequent
 * logical Connections created by the associated PooledConnectionImpl's connection pool.
 */
class ConnectionWrapper implements Connection {
    /** the 'real' connection we're masking */
    private ConnectionImpl conn;

    /** the parent PooledConnectionImpl that vended us */
    private PooledConnectionImpl pooledConnection;

    /** if true, close() has been called on this instance. Not concerned with parent */
    private boolean wrapperWasClosed;

    /**
     * Builds a fresh logical handle over the physical connection that the PooledConnectionImpl
     * holds, and starts it in the open state.
     */
    public ConnectionWrapper(PooledConnectionImpl pooledConnection) {
        this.pooledConnection = pooledConnection;
        // The wrapper does not create or own this connection: it comes from the pooled connection,
        // and close() on the wrapper never closes it.
        this.conn = pooledConnection.getOriginalConnection();
        wrapperWasClosed = false;
        // Closing leftover statements here means a new logical connection starts without
        // statements that were opened through the same physical connection before it.
        resetConnectionState();
    }

    /**
     * Close all statements produced by the backing connection.
     *
     * In the event of a SQLException, iterates over the exception's {@code nextException}
     * objects, if present, to make sure there are no other exceptions queued up after the first.
     */
    private void resetConnectionState() {
        // closeAllStatements reports failure by returning an exception rather than throwing it,
        // and returns null when there is nothing to report.
        SQLException sqlException = conn.closeAllStatements();

        // The chain is walked to its end and nothing is rethrown, so a failure during statement
        // cleanup cannot make the constructor or close() fail.
        if (sqlException != null) {
            do {
                sqlException = sqlException.getNextException();
            } while (sqlException != null);
        }
    }

    /**
     * Make sure this connection hasn't been closed
     *
     * @throws SQLException if close() has been called on this instance of connection
     */
    private void verifyIsOpen() throws SQLException {
        // Only the wrapper's own flag is checked, not the physical connection, so a problem on the
        // physical connection surfaces from the delegated call instead.
        if (wrapperWasClosed) {
            throw new SQLException("Connection was closed");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // java.sql.Connection interface:  delegation //
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public Statement createStatement() throws SQLException {
        // Each delegating method checks the flag first, so any use after close() throws
        // "Connection was closed" instead of reaching the physical connection, which is still
        // open.
        verifyIsOpen();
        return conn.createStatement();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        verifyIsOpen();
        return conn.prepareStatement(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        verifyIsOpen();
        return conn.prepareCall(sql);
    }

    public String nativeSQL(String sql) throws SQLException {
        verifyIsOpen();
        return conn.nativeSQL(sql);
    }

    /**
     * Autocommit, read-only, catalog, isolation and similar settings are applied to the physical
     * connection. Nothing in this class restores them when the wrapper closes, because
     * resetConnectionState only closes statements.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        verifyIsOpen();
        conn.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        verifyIsOpen();
        return conn.getAutoCommit();
    }

    public void commit() throws SQLException {
        verifyIsOpen();
        conn.commit();
    }

    public void rollback() throws SQLException {
        verifyIsOpen();
        conn.rollback();
    }

    /**
     * The public close() always notifies listeners.
     */
    public void close() {
        close(true);
    }

    /**
     * implementation of {@link #close()} that can toggle the sending of notification to
     * listeners. The closing of all statements happens the same either way. If the wrapper Connection was already
     * closed, no action is taken.
     *
     * @param notifyListeners if {@code true}, the {@link PooledConnectionImpl#fireConnectionClosed(ConnectionEvent)}
     *                        method be called to notify all listeners
     */
    void close(boolean notifyListeners) {
        // A repeated close is a no-op, so listeners get at most one closed event per wrapper.
        if (wrapperWasClosed) {
            return;
        }

        // The flag is set before cleanup and notification, so a listener that inspects this
        // wrapper during the event already sees isClosed() return true.
        wrapperWasClosed = true;
        resetConnectionState();

        if (notifyListeners) {
            // The event's source is the PooledConnectionImpl, not this wrapper, so listeners can
            // tell which pooled connection became free.
            ConnectionEvent event = new ConnectionEvent(pooledConnection);
            pooledConnection.fireConnectionClosed(event);
        }
    }

    /**
     * This reports only whether this wrapper was closed, and it does not throw after close, so it
     * is safe to call at any time.
     */
    public boolean isClosed() throws SQLException {
        return wrapperWasClosed;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        verifyIsOpen();
        return conn.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        verifyIsOpen();
        conn.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        verifyIsOpen();
        return conn.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException {
        verifyIsOpen();
        conn.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        verifyIsOpen();
        return conn.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        verifyIsOpen();
        conn.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        verifyIsOpen();
        return conn.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        verifyIsOpen();
        return conn.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        verifyIsOpen();
        conn.clearWarnings();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        verifyIsOpen();
        return conn.createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        verifyIsOpen();
        return conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        verifyIsOpen();
        return conn.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        verifyIsOpen();
        return conn.getTypeMap();
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        verifyIsOpen();
        conn.setTypeMap(map);
    }

    public void setHoldability(int holdability) throws SQLException {
        verifyIsOpen();
        conn.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        verifyIsOpen();
        return conn.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        verifyIsOpen();
        return conn.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        verifyIsOpen();
        return conn.setSavepoint(name);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        verifyIsOpen();
        conn.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        verifyIsOpen();
        conn.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        verifyIsOpen();
        return conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                              int resultSetHoldability) throws SQLException {
        verifyIsOpen();
        return conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException {
        verifyIsOpen();
        return conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
            throws SQLException {
        verifyIsOpen();
        return conn.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        verifyIsOpen();
        return conn.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        verifyIsOpen();
        return conn.prepareStatement(sql, columnNames);
    }

    public Clob createClob() throws SQLException {
        verifyIsOpen();
        return conn.createClob();
    }

    public Blob createBlob() throws SQLException {
        verifyIsOpen();
        return conn.createBlob();
    }

    public NClob createNClob() throws SQLException {
        verifyIsOpen();
        return conn.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        verifyIsOpen();
        return conn.createSQLXML();
    }

    public boolean isValid(int timeout) throws SQLException {
        // a closed wrapper is never valid
        if (this.isClosed()) {
            return false;
        }
        // For an open wrapper, validity is decided by the physical connection, with the timeout
        // passed on unchanged.
        return conn.isValid(timeout);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        conn.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        conn.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        verifyIsOpen();
        return conn.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
        verifyIsOpen();
        return conn.getClientInfo();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        verifyIsOpen();
        return conn.createArrayOf(typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        verifyIsOpen();
        return conn.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException {
        verifyIsOpen();
        conn.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        verifyIsOpen();
        return conn.getSchema();
    }

    public void abort(Executor executor) throws SQLException {
        verifyIsOpen();
        conn.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        verifyIsOpen();
        conn.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        verifyIsOpen();
        return conn.getNetworkTimeout();
    }

    /**
     * This unwraps only to types this wrapper itself implements or extends. For example,
     * Connection.class returns this wrapper, while any unrelated type throws; it never hands out
     * the physical connection.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isAssignableFrom(this.getClass())) {
            return iface.cast(this);
        }

        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    /**
     * This gives true exactly when unwrap with the same type would succeed.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isAssignableFrom(this.getClass());
    }
}
