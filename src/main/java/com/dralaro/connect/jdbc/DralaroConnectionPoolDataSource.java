/*
 * Supplies pooled connections: each call opens a new connection through DriverManager with the
 * inherited URL and wraps it in PooledConnectionImpl, the no-argument form passing the inherited
 * user and password. A connection that isn't a ConnectionImpl fails the cast with
 * ClassCastException.
 */
package com.dralaro.connect.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class DralaroConnectionPoolDataSource extends CommonDataSourceImpl
    implements ConnectionPoolDataSource
{
    @Override
    public PooledConnection getPooledConnection()
        throws SQLException
    {
        return getPooledConnection(user, password);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password)
        throws SQLException
    {
        Connection conn = DriverManager.getConnection(getURLString(), user, password);
        return new PooledConnectionImpl((ConnectionImpl)conn);
    }
}
