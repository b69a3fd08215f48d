/*
 * Checks the handles that one PooledConnection from DralaroConnectionPoolDataSource gives out. The
 * data source is pointed at the StandIn server's port with its first user. A listener collects
 * connectionClosed events, which shows when closing a handle notifies the pool and when it does
 * not. The test then closes the pooled connection itself and checks that its last handle dies with
 * it.
 */
package com.dralaro.connect.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.Test;

/**
 * The connection-pool data source and the connections it hands out.
 */
public class PooledConnectionTest {

    @Test
    public void pooledConnectionHandsOutOneLiveWrapperAtATime() throws Exception {
        DralaroConnectionPoolDataSource ds = new DralaroConnectionPoolDataSource();
        ds.setServerName("localhost");
        // URI cannot parse the "jdbc:" prefix, so it is cut off to read the port from the StandIn
        // URL.
        ds.setPortNumber(URI.create(StandIn.url().substring("jdbc:".length())).getPort());
        ds.setUser(StandIn.USER);
        ds.setPassword(StandIn.PASSWORD);

        PooledConnection pooled = ds.getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                closed.add(event);
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });

        Connection first = pooled.getConnection();
        Statement stmt = first.createStatement();
        ResultSet rs = stmt.executeQuery("select 1");
        // Closing the handle also closes the statement and result set made through it, sends
        // exactly one connectionClosed event, and makes further calls on the handle throw.
        first.close();
        assertTrue(first.isClosed());
        assertTrue(stmt.isClosed());
        assertTrue(rs.isClosed());
        assertEquals(1, closed.size());
        assertThrows(SQLException.class, first::createStatement);

        // The physical connection stays open for the next handle; a newer handle retires an older one.
        Connection second = pooled.getConnection();
        // Asking for a third handle closes the second without an event, so the count of events
        // stays at 1.
        Connection third = pooled.getConnection();
        assertTrue(second.isClosed());
        assertEquals(1, closed.size());
        try (Statement s = third.createStatement(); ResultSet r = s.executeQuery("select 2")) {
            assertTrue(r.next());
            assertEquals(2, r.getInt(1));
        }
        // A timeout of 0 means no time limit for isValid.
        assertTrue(third.isValid(0));

        // Closing the pooled connection closes the handle still in use and refuses any new handle.
        pooled.close();
        assertTrue(third.isClosed());
        assertFalse(third.isValid(0));
        assertThrows(SQLException.class, pooled::getConnection);
    }
}
