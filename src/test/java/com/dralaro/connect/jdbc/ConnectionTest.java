/*
 * Drives the driver through DriverManager against a StandIn server, opening sessions with a
 * password, a reused session id, a base session, catalog and schema ids, a gateway client, HTTPS,
 * an HTTP proxy and logging options, and checks each with works, which runs one arithmetic query.
 * Other tests check connection state: closing, read-only mode, schema, commit rules, warnings and
 * holdability. The proxy test runs its own CONNECT tunnel on background threads and records each
 * request line for the final assertion.
 */
package com.dralaro.connect.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dralaro.connect.client.DralaroConnectException;
import com.dralaro.connect.client.XConnection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.junit.Test;

/**
 * Opening and closing sessions in each style the properties offer, and the connection's state.
 */
public class ConnectionTest {

    /**
     * True only when a first row exists and its first column is 42; a closed or broken connection
     * throws instead of returning false. Statement and result set are both closed on return.
     */
    private static boolean works(Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select 6 * 7")) {
            return rs.next() && rs.getInt(1) == 42;
        }
    }

    /**
     * The session id is read before close because the last step reopens the same session by id to
     * show the server no longer has it. performHttpRequest then throws IllegalStateException, not
     * SQLException, since it runs on the XConnection directly.
     */
    @Test
    public void connectOpensASessionAndCloseEndsIt() throws Exception {
        Connection conn = StandIn.connect();
        assertTrue(works(conn));
        assertTrue(conn.isValid(0));
        XConnection xConn = ((ConnectionImpl) conn).getDralaroConnection();
        String sessionId = xConn.getSessionID();
        conn.close();
        assertTrue(conn.isClosed());
        assertFalse(conn.isValid(0));
        assertThrows(SQLException.class, conn::createStatement);
        // Its HTTP client is closed with it.
        assertThrows(IllegalStateException.class, () -> xConn.performHttpRequest(new HttpGet(xConn.buildURI("sessions")), 0));

        // The session is gone on the server too.
        Properties info = new Properties();
        info.setProperty("sessionId", sessionId);
        assertThrows(SQLException.class, () -> DriverManager.getConnection(StandIn.url(), info));
    }

    /**
     * The 60-second timeout turns a hang into a failure: if error replies kept their HTTP
     * connections, later requests could wait for a free one. Each DELETE of an unknown prepared
     * statement must raise DralaroConnectException, and works afterwards shows requests still go
     * through.
     */
    @Test(timeout = 60000)
    public void errorRepliesGiveBackTheirHttpConnections() throws Exception {
        try (Connection conn = StandIn.connect()) {
            XConnection xConn = ((ConnectionImpl) conn).getDralaroConnection();
            // More error replies than the client keeps connections to one server.
            for (int i = 0; i < 3; i++) {
                assertThrows(DralaroConnectException.class,
                    () -> xConn.performHttpRequest(new HttpDelete(xConn.buildURI("xdbc", "prepared", "unknown")), 0));
            }
            assertTrue(works(conn));
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        // A wrong password must fail at connect time with SQLException.
        assertThrows(SQLException.class, () -> DriverManager.getConnection(StandIn.url(), StandIn.USER, "wrong"));
    }

    @Test
    public void mistakesInThePropertiesAreRefused() throws Exception {
        // A non-numeric port, port 70000 above the 65535 limit and an unknown proxyType give
        // SQLException, while an unknown property name (colour) surfaces as
        // IllegalArgumentException, not wrapped into SQLException.
        String url = StandIn.url();
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "?port=http", StandIn.USER, StandIn.PASSWORD));
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "?port=70000", StandIn.USER, StandIn.PASSWORD));
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "?proxyType=ftp", StandIn.USER, StandIn.PASSWORD));
        assertThrows(IllegalArgumentException.class,
            () -> DriverManager.getConnection(url + "?colour=blue", StandIn.USER, StandIn.PASSWORD));
    }

    @Test
    public void sessionIdReusesAnOpenSessionWithoutClosingIt() throws Exception {
        // Closing the connection that reused the id must leave the session open, shown by the
        // owner still running a query; the owner's own close at the end of the try ends it.
        try (Connection owner = StandIn.connect()) {
            Properties info = new Properties();
            info.setProperty("sessionId", ((ConnectionImpl) owner).getDralaroConnection().getSessionID());
            Connection reuse = DriverManager.getConnection(StandIn.url(), info);
            assertTrue(works(reuse));
            reuse.close();
            assertTrue(works(owner));
        }
    }

    /**
     * Three styles in turn: xBaseSessionId alone with no credentials, catalogObjId and schemaObjId
     * in the URL, which must yield a Marlin session token, and clientID with consumer, which must
     * switch the connection to the API gateway. The last assertion checks that the gateway path
     * still rejects a wrong password.
     */
    @Test
    public void baseSessionMarlinSessionAndGatewaySessions() throws Exception {
        Properties info = new Properties();
        info.setProperty("xBaseSessionId", "base-session");
        try (Connection conn = DriverManager.getConnection(StandIn.url(), info)) {
            assertTrue(works(conn));
        }

        try (Connection conn = DriverManager.getConnection(StandIn.url() + "?catalogObjId=cat&schemaObjId=sch")) {
            assertNotNull(((ConnectionImpl) conn).getDralaroConnection().getMarlinSessionToken());
            assertTrue(works(conn));
        }

        try (Connection conn = DriverManager.getConnection(StandIn.url() + "?clientID=client&consumer=tenant",
                StandIn.USER, StandIn.PASSWORD)) {
            assertTrue(((ConnectionImpl) conn).getDralaroConnection().useAPIGateway());
            assertTrue(works(conn));
        }
        assertThrows(SQLException.class, () -> DriverManager.getConnection(StandIn.url() + "?clientID=client&consumer=tenant",
            StandIn.USER, "wrong"));
    }

    @Test
    public void httpsWithoutServerVerification() throws Exception {
        String url = StandIn.httpsUrl();
        try (Connection conn = DriverManager.getConnection(url + "?useSSL=true&sslVerifyServer=false",
                StandIn.USER, StandIn.PASSWORD)) {
            assertTrue(works(conn));
        }
        // The self-signed certificate is refused when the server is verified.
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "?useSSL=true",
            StandIn.USER, StandIn.PASSWORD));
    }

    @Test
    public void httpProxyTunnelsTheRequests() throws Exception {
        int port = URI.create(StandIn.url().substring("jdbc:".length())).getPort();
        List<String> tunnels = new ArrayList<>();
        try (ServerSocket proxy = new ServerSocket(0)) {
            // The accept loop runs until the try-with-resources closes the ServerSocket; accept
            // then throws IOException and the thread ends.
            Thread proxyThread = new Thread(() -> {
                try {
                    while (true) {
                        tunnel(proxy.accept(), tunnels);
                    }
                } catch (IOException e) {
                    // The proxy is closed.
                }
            });
            proxyThread.start();
            // Pointing proxyHost and proxyPort at the local socket sends every request of the
            // connection through tunnel.
            String url = StandIn.url() + "?proxyType=http&proxyHost=localhost&proxyPort=" + proxy.getLocalPort();
            try (Connection conn = DriverManager.getConnection(url, StandIn.USER, StandIn.PASSWORD)) {
                assertTrue(works(conn));
            }
        }
        assertTrue(tunnels.get(0), tunnels.get(0).matches("CONNECT [^ ]+:" + port + " HTTP/1.1"));
    }

    /** A proxy that answers one CONNECT request and then copies bytes both ways. */
    private static void tunnel(Socket client, List<String> tunnels) throws IOException {
        // Bytes are read one at a time from the raw socket stream so nothing past the blank line
        // that ends the request head is consumed; the copy thread then starts exactly at the first
        // tunneled byte.
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) in.read());
        }
        // The request line is everything before the first CRLF, e.g. CONNECT localhost:8123
        // HTTP/1.1; its second space-separated field is split at the colon into host and port.
        String request = head.substring(0, head.indexOf("\r\n"));
        tunnels.add(request);
        String[] hostPort = request.split(" ")[1].split(":");
        Socket server = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
        // The 200 reply goes out before copying starts, since the client sends nothing through the
        // tunnel until it sees it.
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        // Two threads copy in opposite directions; the client-to-server side reuses the input
        // stream already read from.
        new Thread(() -> copy(in, server)).start();
        new Thread(() -> copy(server, client)).start();
    }

    /**
     * Takes either a Socket or an InputStream as source, so tunnel can pass the client stream it
     * has partly read. transferTo copies until end of stream, and an IOException from either side
     * just ends the copy.
     */
    private static void copy(Object from, Socket to) {
        try {
            InputStream in = from instanceof Socket ? ((Socket) from).getInputStream() : (InputStream) from;
            in.transferTo(to.getOutputStream());
        } catch (IOException e) {
            // One side closed.
        }
    }

    /**
     * connectTimeout is read back through the XConnection to show the URL value is applied; after
     * close, the log file must contain the authentication path, showing FINE logging wrote the
     * connect request to the given file.
     */
    @Test
    public void timeoutsAndLoggingToAFile() throws Exception {
        File logFile = new File(Files.createTempDirectory("xjdbc").toFile(), "xjdbc.log");
        String url = StandIn.url() + "?connectTimeout=5&responseTimeout=5&logging=FINE&logFile=" + logFile;
        try (Connection conn = DriverManager.getConnection(url, StandIn.USER, StandIn.PASSWORD)) {
            assertEquals(5, ((ConnectionImpl) conn).getDralaroConnection().getConnectTimeout());
            assertTrue(works(conn));
        }
        assertTrue(Files.readString(logFile.toPath()).contains("/connect/v1/authentication"));
    }

    @Test
    public void readOnlyConnectionRefusesChanges() throws Exception {
        // The table is created before read-only mode is set, so the later insert fails only
        // because of the mode. Reads still work, a delete is refused already at prepare time, and
        // after clearing the flag the same insert reports one row.
        try (Connection conn = StandIn.connect(); Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("create table read_only_rows (id int)");
            conn.setReadOnly(true);
            assertTrue(conn.isReadOnly());
            SQLException e = assertThrows(SQLException.class, () -> stmt.executeUpdate("insert into read_only_rows values (1)"));
            assertEquals("Connection is in read-only mode", e.getMessage());
            assertThrows(SQLException.class, () -> conn.prepareStatement("delete from read_only_rows"));
            assertTrue(works(conn));
            conn.setReadOnly(false);
            assertEquals(1, stmt.executeUpdate("insert into read_only_rows values (1)"));
        }
    }

    @Test
    public void setSchemaResolvesUnqualifiedNamesInThatSchema() throws Exception {
        // The unqualified select fails first and succeeds after setSchema, proving unqualified
        // names resolve in the chosen schema.
        try (Connection conn = StandIn.connect(); Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("create schema schema_sales");
            stmt.executeUpdate("create table schema_sales.schema_orders (id int)");
            stmt.executeUpdate("insert into schema_sales.schema_orders values (41)");
            assertThrows(SQLException.class, () -> stmt.executeQuery("select id from schema_orders"));

            conn.setSchema("schema_sales");
            assertEquals("schema_sales", conn.getSchema());
            try (ResultSet rs = stmt.executeQuery("select id from schema_orders")) {
                assertTrue(rs.next());
                assertEquals(41, rs.getInt(1));
            }
        }
    }

    @Test
    public void commitRulesWarningsHoldabilityAndClosingStatements() throws Exception {
        // In auto-commit mode commit and rollback throw; with auto-commit off both are accepted.
        // setClientInfo records a warning naming the property instead of storing it. Closing the
        // connection must also close its open statement and result set, and a second close must
        // not throw.
        Connection conn = StandIn.connect();
        assertThrows(SQLException.class, conn::commit);
        assertThrows(SQLException.class, conn::rollback);
        conn.setAutoCommit(false);
        conn.commit();
        conn.rollback();

        assertNull(conn.getWarnings());
        conn.setClientInfo("ApplicationName", "tests");
        assertTrue(conn.getWarnings().getMessage().contains("ApplicationName"));
        assertNull(conn.getClientInfo("ApplicationName"));
        conn.clearWarnings();
        assertNull(conn.getWarnings());

        assertEquals(ResultSet.CLOSE_CURSORS_AT_COMMIT, conn.getHoldability());
        assertThrows(SQLFeatureNotSupportedException.class, () -> conn.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT));

        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("select 1");
        conn.close();
        assertTrue(stmt.isClosed());
        assertTrue(rs.isClosed());
        conn.close();
    }
}
