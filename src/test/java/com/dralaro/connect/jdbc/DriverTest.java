/*
 * Checks what Driver decides on its own, with no request sent: which URLs it accepts, which
 * properties it lists, where its version comes from, the credential checks in connect, and the URL
 * that DralaroConnectionPoolDataSource builds. Each test uses the driver field, which JUnit 4
 * creates anew for each test method. connectChecksCredentialsBeforeAnyRequest uses port 1, where
 * nothing listens, so a failure there can only come from the driver's own checks. The last test
 * uses only StandIn's constants, so no server is started by this class.
 */
package com.dralaro.connect.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * What the driver decides before it talks to any server.
 */
public class DriverTest {
    private final Driver driver = new Driver();

    @Test
    public void acceptsOnlyDralaroUrls() throws Exception {
        // A host with a port and a query string is accepted; the h2 URL is refused with false
        // rather than an exception.
        assertTrue(driver.acceptsURL("jdbc:dralaro://host:8080?useSSL=true"));
        assertFalse(driver.acceptsURL("jdbc:h2:mem:test"));
        // A null URL is an error, not just an unknown URL, so it throws instead of returning
        // false.
        assertThrows(SQLException.class, () -> driver.acceptsURL(null));
        // Loading the class registers it, and DriverManager finds it by URL.
        assertTrue(DriverManager.getDriver("jdbc:dralaro://host") instanceof Driver);
        // Under the JDBC contract, connect returns null for a URL of another kind, so
        // DriverManager can offer it to other drivers.
        assertNull(driver.connect("jdbc:h2:mem:test", new Properties()));
    }

    @Test
    public void propertyInfoMergesUrlAndInfoAndListsDependentProperties() throws Exception {
        Properties info = new Properties();
        info.setProperty("user", "bob");
        info.setProperty("port", "9000");
        // Values in info win over the URL: user becomes "bob" instead of "ann" and port becomes
        // "9000" instead of 8443. Because useSSL is true, sslVerifyServer is listed, with the
        // value "false". Because proxyType is set, proxyHost and proxyPort are listed, and
        // proxyHost is "proxy" from the URL.
        DriverPropertyInfo[] props = driver.getPropertyInfo(
            "jdbc:dralaro://host:8443?user=ann&useSSL=true&proxyType=http&proxyHost=proxy", info);
        String[] names = Arrays.stream(props).map(p -> p.name).toArray(String[]::new);
        // The order is fixed, which is why the assertions below can reach the properties by index:
        // 0 user, 2 port, 4 sslVerifyServer, 6 proxyHost.
        assertArrayEquals(new String[] {"user", "password", "port", "useSSL", "sslVerifyServer", "proxyType",
            "proxyHost", "proxyPort"}, names);
        assertEquals("bob", props[0].value);
        // Only user is checked for the required flag here.
        assertTrue(props[0].required);
        assertEquals("9000", props[2].value);
        assertEquals("false", props[4].value);
        assertEquals("proxy", props[6].value);

        // Without SSL and proxy the dependent properties are left out.
        assertEquals(5, driver.getPropertyInfo("jdbc:dralaro://host", new Properties()).length);
        // A URL the driver does not accept is an error in getPropertyInfo, unlike connect, which
        // returns null for it.
        assertThrows(SQLException.class, () -> driver.getPropertyInfo("jdbc:other://host", new Properties()));
    }

    @Test
    public void versionComesFromDriverVersionProperties() throws Exception {
        Properties props = new Properties();
        // The expected string comes from the same resource file; the driver's parts joined as
        // major.minor.incremental-qualifier must equal its driver.version.
        try (InputStream in = Driver.class.getResourceAsStream("/com/dralaro/connect/jdbc/driver-version.properties")) {
            props.load(in);
        }
        String version = driver.getMajorVersion() + "." + driver.getMinorVersion() + "."
            + driver.getIncrementalVersion() + "-" + driver.getVersionQualifier();
        assertEquals(props.getProperty("driver.version"), version);
        // Rules out a run in which the resource was missing and the version fell back to zero.
        assertTrue(driver.getMajorVersion() >= 1);

        // Without the resource, as in a run without generated resources, the version is 0.0.0.
        ClassLoader withoutResources = new ClassLoader(null) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                // Class bytes are read through the test's own loader, so the classes are the same
                // code in a separate loader with separate static state.
                try (InputStream in = DriverTest.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
                    if (in == null) {
                        throw new ClassNotFoundException(name);
                    }
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException e) {
                    // A failed read is reported as an unknown class, keeping the cause.
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        // Passing true to Class.forName runs DriverVersion's static initialisation inside the
        // resource-less loader. The method is then looked up by name because it is not public, and
        // it is invoked with a null target, so it must be static.
        Method major = Class.forName(DriverVersion.class.getName(), true, withoutResources).getDeclaredMethod("getMajorVersion");
        major.setAccessible(true);
        assertEquals(0, major.invoke(null));
    }

    @Test
    public void connectChecksCredentialsBeforeAnyRequest() {
        // Nothing listens on port 1: each failure comes from the checks, not from a request.
        String url = "jdbc:dralaro://localhost:1";
        // The password is given but no user, so the message ends with the quoted name of the
        // missing property.
        assertMessage("\"user\"", url, "password", "x");
        assertMessage("\"password\"", url, "user", "ann");
        // A catalogObjId without a schemaObjId names schemaObjId as missing.
        assertMessage("\"schemaObjId\"", url, "catalogObjId", "c");
        // A user together with a catalogObjId fits neither pair, so the message names both
        // accepted combinations.
        assertMessage("\"user and pass or catalogObjId and schemaObjId\"", url, "user", "ann", "catalogObjId", "c");
        // A URL with a port but an empty host is rejected before any request.
        assertThrows(SQLException.class, () -> driver.connect("jdbc:dralaro://:8080", new Properties()));
    }

    /**
     * Reads keyValues as key, value pairs, so an odd count would fail with an index out of bounds.
     * Only the end of the message is compared, and the full message is passed as the assertion
     * text for a readable failure.
     */
    private void assertMessage(String expected, String url, String... keyValues) {
        Properties info = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            info.setProperty(keyValues[i], keyValues[i + 1]);
        }
        SQLException e = assertThrows(SQLException.class, () -> driver.connect(url, info));
        assertTrue(e.getMessage(), e.getMessage().endsWith(expected));
    }

    @Test
    public void dataSourceSettingsBecomeADriverUrl() throws Exception {
        // With only a server name set, the URL has no port and no query string.
        DralaroConnectionPoolDataSource ds = new DralaroConnectionPoolDataSource();
        ds.setServerName("host");
        assertEquals("jdbc:dralaro://host", ds.getURLString());

        ds.setPortNumber(8443);
        ds.setUser("ann");
        ds.setSslVerifyServer(true);
        ds.setClientID("client");
        ds.setConsumer("tenant");
        // sslVerifyServer is written only together with useSSL.
        assertEquals("jdbc:dralaro://host:8443?user=ann&clientID=client&consumer=tenant", ds.getURLString());
        ds.setUseSSL(true);
        ds.setProxyType("http");
        ds.setProxyHost("proxy");
        assertEquals("jdbc:dralaro://host:8443?user=ann&useSSL=true&sslVerifyServer=true&proxyType=http"
            + "&proxyHost=proxy&clientID=client&consumer=tenant", ds.getURLString());

        ds.setProxyHost(null);
        // A proxy type without a proxy host makes getURLString throw.
        assertThrows(SQLException.class, ds::getURLString);

        // Values are encoded, so the driver reads back the same user and password.
        ds.setProxyType(null);
        // ODD_USER and ODD_PASSWORD hold '+', '&', '=', '?' and '%'. The round trip passes only if
        // getURLString encodes them and getPropertyInfo decodes them back; index 0 is user and
        // index 1 is password, in the order shown above.
        ds.setUser(StandIn.ODD_USER);
        ds.setPassword(StandIn.ODD_PASSWORD);
        DriverPropertyInfo[] props = driver.getPropertyInfo(ds.getURLString(), new Properties());
        assertEquals(StandIn.ODD_USER, props[0].value);
        assertEquals(StandIn.ODD_PASSWORD, props[1].value);
    }
}
