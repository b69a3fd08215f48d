package com.dralaro.connect.jdbc;

import com.dralaro.connect.standin.ConnectServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

/**
 * The Dralaro Connect server stand-in, started once on a free port for all the tests, and once more
 * serving HTTPS from a key store that keytool makes in a temporary folder.
 */
class StandIn {
    static final String USER = "alice";
    static final String PASSWORD = "secret";
    /** A second user whose name and password hold the characters a URL query reserves. */
    static final String ODD_USER = "bob+ops";
    static final String ODD_PASSWORD = "p&ss=w?rd%";

    private static ConnectServerStandIn server;
    private static ConnectServerStandIn httpsServer;

    static synchronized String url() throws Exception {
        if (server == null) {
            server = new ConnectServerStandIn(0, Map.of(USER, PASSWORD, ODD_USER, ODD_PASSWORD),
                ConnectServerStandIn.DEFAULT_H2_URL, null, null);
        }
        return "jdbc:dralaro://localhost:" + server.getPort();
    }

    static synchronized String httpsUrl() throws Exception {
        if (httpsServer == null) {
            File keystore = new File(Files.createTempDirectory("standin").toFile(), "standin.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-keystore", keystore.getPath(), "-storepass", "changeit").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            httpsServer = new ConnectServerStandIn(0, Map.of(USER, PASSWORD), ConnectServerStandIn.DEFAULT_H2_URL,
                keystore.getPath(), "changeit");
        }
        return "jdbc:dralaro://localhost:" + httpsServer.getPort();
    }

    static Connection connect() throws Exception {
        return DriverManager.getConnection(url(), USER, PASSWORD);
    }
}
