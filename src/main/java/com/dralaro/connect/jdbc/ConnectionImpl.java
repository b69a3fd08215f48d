/*
 * Implements a JDBC Connection whose server work goes through an XConnection created from the
 * caller's parameter map. Most methods first call verifyIsOpen and then read or write plain
 * fields. Auto-commit, read-only, network timeout and holdability live only here, while the schema
 * is also pushed to the XConnection. Statement factories add each new statement to openStatements,
 * notifyStatementWasClosed takes it out, and close() drains the list through closeAllStatements
 * before closing the XConnection, whereas abort hands that close to an executor. Most public
 * methods synchronize on the connection, so these steps do not interleave between threads.
 */
package com.dralaro.connect.jdbc;

import com.dralaro.connect.client.ConnectionProperties;
import com.dralaro.connect.client.XConnection;
import com.dralaro.connect.client.DralaroConnectException;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * A JDBC connection backed by an XConnection. The connection is closed exactly when
 * dralaroConnection is null, and every statement it creates is tracked so close() can close them
 * too.
 */
public class ConnectionImpl implements Connection
{
    /**
     * Kept only to be handed back by getDriver.
     */
    private Driver driver;
    private boolean autoCommit = true;
    private boolean readOnly = false;
    /**
     * Stored by setNetworkTimeout and returned by getNetworkTimeout; it is 0 until set and is not
     * passed to the XConnection here.
     */
    private int networkTimeoutMillis;
    /**
     * Mirrors the value last sent to the XConnection through setSchema.
     */
    private String schemaName;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;  // Only holdability we support at this time
    private XConnection dralaroConnection;
    /**
     * Built on the first getMetaData call and reused afterwards.
     */
    private DatabaseMetaDataImpl databaseMetadata;
    private DralaroTypeMapping typeMapping;
    /**
     * An empty head node: real warnings are chained after it, so getWarnings returns its next
     * warning, which is null when none were added.
     */
    private SQLWarning warnings = new SQLWarning();
    /**
     * A LinkedList lets notifyStatementWasClosed remove an entry in place through its iterator.
     */
    private LinkedList<StatementImpl> openStatements = new LinkedList<>();

    public ConnectionImpl(Driver driver, Map<String, String> params) throws SQLException
    {
        this.driver = driver;
        try {
            // Parses the parameter map into ConnectionProperties. Failures there or while opening
            // the XConnection arrive as DralaroConnectException and are wrapped in a SQLException
            // by the catch below.
            ConnectionProperties connProps = new ConnectionProperties(params);
            dralaroConnection = new XConnection(connProps);
            // This has to follow the assignment above, because getSchema throws while
            // dralaroConnection is null. It passes the current schemaName, which nothing has set
            // yet at this point.
            dralaroConnection.setSchema(getSchema());
            // Built last, from the XConnection that is already open.
            typeMapping = new DralaroTypeMapping(dralaroConnection);
        } catch (DralaroConnectException e) {
            throw new SQLException(e);
        }
    }

    Driver getDriver()
    {
        return driver;
    }

    public synchronized XConnection getDralaroConnection()
    {
        return dralaroConnection;
    }

    DralaroTypeMapping getDralaroTypeMapping()
    {
        return typeMapping;
    }

    synchronized void notifyStatementWasClosed(StatementImpl statement)
    {
        // Removes only the first entry that is the same object, matched by ==. A statement that is
        // not in the list, such as one already dropped by closeAllStatements, leaves the list
        // unchanged.
        Iterator<StatementImpl> iter = openStatements.iterator();
        while (iter.hasNext()) {
            StatementImpl stmt = iter.next();
            if (statement == stmt) {
                iter.remove();
                break;
            }
        }
    }

    @Override
    public synchronized void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        verifyIsOpen();
        // The executor argument is not used; only the value is stored.
        networkTimeoutMillis = milliseconds;
    }

    @Override
    public synchronized int getNetworkTimeout() throws SQLException
    {
        verifyIsOpen();
        return networkTimeoutMillis;
    }

    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        verifyIsOpen();
        // The SQL text is returned unchanged.
        return sql;
    }

    @Override
    public synchronized void setAutoCommit(boolean autoCommit) throws SQLException
    {
        verifyIsOpen();
        this.autoCommit = autoCommit;
    }

    @Override
    public synchronized boolean getAutoCommit() throws SQLException
    {
        verifyIsOpen();
        return this.autoCommit;
    }

    @Override
    public synchronized void commit() throws SQLException
    {
        verifyIsOpen();
        // Only the auto-commit check is made; when auto-commit is off the call returns without
        // contacting the XConnection.
        if (autoCommit) {
            throw new SQLException("Auto-commit is enabled.");
        }
    }

    @Override
    public synchronized void rollback() throws SQLException
    {
        verifyIsOpen();
        if (autoCommit) {
            throw new SQLException("Auto-commit is enabled.");
        }
    }

    @Override
    public synchronized void abort(Executor executor) throws SQLException
    {
        // Aborting twice, or after close, does nothing.
        if (isClosed()) {
            return;
        }
        // The reference is copied and the field cleared under the lock, so the connection reports
        // closed at once while the XConnection is closed later on the executor's thread.
        final XConnection xConn = dralaroConnection;
        dralaroConnection = null;
        executor.execute(() -> {
            // Errors from the background close are discarded because no caller is left to receive
            // them.
            try { xConn.close(); } catch (Exception e) { }
        });
    }

    @Override
    public synchronized void close() throws SQLException
    {
        if (dralaroConnection == null) {
            return;
        }
        // Statements are closed first, and their failures are collected rather than thrown, so the
        // XConnection still gets closed.
        SQLException stmtExceptions = closeAllStatements();
        try {
            dralaroConnection.close();
            // The field is cleared only after a successful close. If close throws, the connection
            // still reports open, and a later close() tries the XConnection again with
            // openStatements already empty.
            dralaroConnection = null;
        } catch (Exception e) {
            SQLException connException = new SQLException("Error during close", e);
            if (stmtExceptions != null) {
                // The statement failures travel as the next exception of the connection failure,
                // so neither is lost.
                connException.setNextException(stmtExceptions);
            }
            throw connException;
        }
        if (stmtExceptions != null) {
            // Statement failures on their own are reported only after the connection itself has
            // closed.
            throw stmtExceptions;
        }
    }

    synchronized SQLException closeAllStatements()
    {
        SQLException stmtExceptions = null;
        for (StatementImpl stmt : openStatements) {
            try {
                // Each SQLException is caught, so the loop reaches every statement even when an
                // earlier close fails.
                stmt.close(false);
            } catch (SQLException e) {
                if (stmtExceptions == null) {
                    stmtExceptions = e;
                } else {
                    // setNextException appends at the end of the chain, so every later failure is
                    // kept, in order, behind the first one.
                    stmtExceptions.setNextException(e);
                }
            }
        }
        // The list is cleared after the loop rather than during it, because removing entries
        // inside the for-each would break the iteration.
        openStatements.clear();
        return stmtExceptions;
    }

    @Override
    public synchronized boolean isClosed()
    {
        return (dralaroConnection == null);
    }

    // Throws SQLException with message "Connection was closed" if connection has already been closed
    private void verifyIsOpen() throws SQLException
    {
        // isClosed is synchronized, so this check takes the connection lock even when it is called
        // from an unsynchronized method such as nativeSQL.
        if (isClosed()) {
            throw new SQLException("Connection was closed");
        }
    }

    @Override
    public synchronized DatabaseMetaData getMetaData() throws SQLException
    {
        verifyIsOpen();
        if (databaseMetadata == null) {
            databaseMetadata = new DatabaseMetaDataImpl(this);
        }
        return databaseMetadata;
    }

    @Override
    public synchronized void setReadOnly(boolean readOnly) throws SQLException
    {
        verifyIsOpen();
        this.readOnly = readOnly;
    }

    @Override
    public synchronized boolean isReadOnly() throws SQLException
    {
        verifyIsOpen();
        return readOnly;
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        verifyIsOpen();
        // Null means no custom type map; setTypeMap accepts any map but keeps nothing.
        return null;
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        verifyIsOpen();
        // Only support default mapping
    }

    @Override
    public synchronized void setHoldability(int holdability) throws SQLException
    {
        verifyIsOpen();
        if (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            // We only support holdability == close cursors at commit.
            throw new SQLFeatureNotSupportedException("Only ResultSet.CLOSE_CURSORS_AT_COMMIT holdability is supported");
        }
        // Only reachable with CLOSE_CURSORS_AT_COMMIT, so the stored value never actually changes.
        this.holdability = holdability;
    }

    @Override
    public synchronized int getHoldability() throws SQLException
    {
        verifyIsOpen();
        return holdability;
    }

    @Override
    public synchronized boolean isValid(int timeout) throws SQLException
    {
        // A closed connection is reported invalid without any query.
        if (isClosed()) {
            return false;
        }

        try {
            // Execute a query.  If we get back a result within the specified timeout,
            // then the connection is valid (or at least it's likely to be, and
            // since this method allows for false positives, it's probably
            // the right thing to do).
            try (ResultSet rs = new ResultSetImpl(this, "select true from Empty()", timeout)) {
                // True only if a first row exists and its first column is a non-null true; an
                // empty result or a false value gives false. The try-with-resources closes the
                // result set either way.
                return (rs.next() && rs.getBoolean(1) && (! rs.wasNull()));
            }
        } catch (SQLException e) {
            // If there was an error, the connection (or network) is clearly not valid.
            return false;
        }
    }

    @Override
    public synchronized void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        if (isClosed()) {
            HashMap<String, ClientInfoStatus> map = new HashMap<String, ClientInfoStatus>();
            map.put(name, ClientInfoStatus.REASON_UNKNOWN);
            throw new SQLClientInfoException("Connection was closed", map);
        }

        // Nothing is stored: every name, known or not, only adds a warning that getWarnings will
        // return.
        warnings.setNextWarning(new SQLWarning("Client-info property \"" + name + "\" is unsupported"));
    }

    @Override
    public synchronized void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        if (isClosed()) {
            HashMap<String, ClientInfoStatus> map = new HashMap<String, ClientInfoStatus>();
            // stringPropertyNames also includes names from the Properties' defaults, so each of
            // those is reported as failed too.
            Set<String> namesToFail = properties.stringPropertyNames();
            for (String name : namesToFail) {
                map.put(name, ClientInfoStatus.REASON_UNKNOWN);
            }
            throw new SQLClientInfoException("Connection was closed", map);
        }

        Set<String> names = properties.stringPropertyNames();
        for (String name : names) {
            // Delegates name by name, so each property adds its own warning.
            setClientInfo(name, properties.getProperty(name));
        }
    }

    @Override
    public synchronized String getClientInfo(String name) throws SQLException
    {
        verifyIsOpen();
        // Client info is never stored, so every name reads as null.
        return null;
    }

    @Override
    public synchronized Properties getClientInfo() throws SQLException
    {
        verifyIsOpen();
        // A new empty Properties object is returned on each call.
        return new Properties();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        // Catalogs are not used, and the value is discarded after the open check.
        verifyIsOpen();
    }

    @Override
    public String getCatalog() throws SQLException
    {
        verifyIsOpen();
        return null;
    }

    @Override
    public synchronized void setSchema(String schema) throws SQLException
    {
        verifyIsOpen();
        this.schemaName = schema;
        // The schema goes to the server with every later prepare.
        dralaroConnection.setSchema(schema);
    }

    @Override
    public synchronized String getSchema() throws SQLException
    {
        verifyIsOpen();
        // Null until setSchema is called.
        return this.schemaName;
    }

    @Override
    public synchronized SQLWarning getWarnings() throws SQLException
    {
        verifyIsOpen();
        // Skips the empty head node, giving null when no warning has been added since the
        // connection was created or last cleared.
        return warnings.getNextWarning();
    }

    @Override
    public synchronized void clearWarnings() throws SQLException
    {
        verifyIsOpen();
        // A new empty head drops the whole warning chain.
        warnings = new SQLWarning();
    }

    @Override
    public synchronized Statement createStatement() throws SQLException
    {
        verifyIsOpen();
        // The statement is added only after its constructor succeeds, so a failed construction
        // leaves nothing in openStatements.
        StatementImpl s = new StatementImpl(this);
        openStatements.add(s);
        return s;
    }

    @Override
    public synchronized Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        verifyIsOpen();
        // Type and concurrency are validated before the statement exists, so a rejected value
        // leaves nothing to track. The accepted values are not handed to the statement.
        ResultSetImpl.verifyResultSetType(resultSetType);
        ResultSetImpl.verifyResultSetConcurrency(resultSetConcurrency);
        StatementImpl s = new StatementImpl(this);
        openStatements.add(s);
        return s;
    }

    @Override
    public synchronized Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) throws SQLException
    {
        verifyIsOpen();
        ResultSetImpl.verifyResultSetType(resultSetType);
        ResultSetImpl.verifyResultSetConcurrency(resultSetConcurrency);
        // Holdability is checked the same way as type and concurrency.
        ResultSetImpl.verifyResultSetHoldability(resultSetHoldability);
        StatementImpl s = new StatementImpl(this);
        openStatements.add(s);
        return s;
    }

    @Override
    public synchronized PreparedStatement prepareStatement(String sql) throws SQLException
    {
        verifyIsOpen();
        // Prepared statements are tracked in the same list as plain ones, so close() handles both.
        PreparedStatementImpl ps = new PreparedStatementImpl(this, sql);
        openStatements.add(ps);
        return ps;
    }

    @Override
    public synchronized PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) throws SQLException
    {
        verifyIsOpen();
        ResultSetImpl.verifyResultSetType(resultSetType);
        ResultSetImpl.verifyResultSetConcurrency(resultSetConcurrency);
        PreparedStatementImpl ps = new PreparedStatementImpl(this, sql);
        openStatements.add(ps);
        return ps;
    }

    @Override
    public synchronized PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        verifyIsOpen();
        ResultSetImpl.verifyResultSetType(resultSetType);
        ResultSetImpl.verifyResultSetConcurrency(resultSetConcurrency);
        ResultSetImpl.verifyResultSetHoldability(resultSetHoldability);
        PreparedStatementImpl ps = new PreparedStatementImpl(this, sql);
        openStatements.add(ps);
        return ps;
    }

    @Override
    public synchronized PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        verifyIsOpen();
        // Only RETURN_GENERATED_KEYS is refused; NO_GENERATED_KEYS or any other value creates an
        // ordinary prepared statement.
        if (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS) {
            throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
        }
        PreparedStatementImpl ps = new PreparedStatementImpl(this, sql);
        openStatements.add(ps);
        return ps;
    }

    @Override
    public synchronized PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        // Asking for generated keys by column is refused outright, and because no open check runs
        // first, it fails this way on a closed connection too.
        throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
    }

    @Override
    public synchronized PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
    }

    @Override
    public synchronized CallableStatement prepareCall(String sql) throws SQLException
    {
        // Every prepareCall variant throws, whatever its arguments and whether or not the
        // connection is open.
        throw new SQLFeatureNotSupportedException("CallableStatement is not supported");
    }

    @Override
    public synchronized CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("CallableStatement is not supported");
    }

    @Override
    public synchronized CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("CallableStatement is not supported");
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        // The level is accepted and discarded; getTransactionIsolation always reports
        // TRANSACTION_NONE.
        verifyIsOpen();
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        verifyIsOpen();
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        // All savepoint methods throw without checking whether the connection is open.
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        // Creating arrays, structs, LOBs or XML values always throws
        // SQLFeatureNotSupportedException.
        throw new SQLFeatureNotSupportedException("Arrays are not supported at this time");
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Structs are not supported at this time");
    }

    @Override
    public Clob createClob() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Clobs are not supported at this time");
    }

    @Override
    public Blob createBlob() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("Blobs are not supported at this time");
    }

    @Override
    public NClob createNClob() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("NClobs are not supported at this time");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("SQLXMLs are not supported at this time");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Succeeds for any type this object is an instance of, such as Connection or
        // ConnectionImpl itself; isWrapperFor applies the same test.
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isAssignableFrom(getClass());
    }

    public Logger getLogger(String name)
    {
        // Logger lookup is delegated to the XConnection.
        return dralaroConnection.getLogger(name);
    }
}
