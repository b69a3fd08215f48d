/*
 * Runs the JSQL console as a separate JVM against the StandIn server and checks what it prints.
 * script(1) gives the child a pseudo-terminal, so JSQL behaves as it does for a person typing. The
 * helper jsql writes all the input lines to the child at once, closes its input and reads all the
 * output, with stderr merged in. One test drives a whole session: a statement spread over two
 * lines, a CSV upload, a statement that fails and is followed by more statements, and \q. The
 * other checks that reaching the end of the input, even in the middle of a statement, still closes
 * the session.
 */
package com.dralaro.connect.jdbc;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * JSQL run on a terminal, which script(1) gives it, against the stand-in.
 */
public class JSQLTest {

    @Test
    public void consoleRunsStatementsUploadsACsvFileAndQuits() throws Exception {
        // A fresh temporary folder keeps runs apart. The CSV has a header and three rows, one of
        // them with a quoted field that holds a comma.
        File csv = new File(Files.createTempDirectory("jsql").toFile(), "rows.csv");
        Files.writeString(csv.toPath(), "id,name\n2,two\n3,\"three, or so\"\n4,four\n");

        // Expected results: the insert adds row 1, the upload adds rows 2 to 4 (hence "Rows: 3"),
        // and the final select returns 4 rows. The misspelled "selec" must report an error without
        // ending the session.
        String output = jsql("create table jsql_rows (id int, name varchar(20));",
            "insert into jsql_rows",
            "  values (1, 'one');",
            "upload jsql_rows " + csv + " 2;",
            "selec oops;",
            "select id, name from jsql_rows order by id;",
            "\\q");

        assertTrue(output, output.contains("Opened new Connect session."));
        assertTrue(output, output.contains("Rows: 3"));
        assertTrue(output, output.contains("Error during statement execution"));
        assertTrue(output, output.contains("| id | name |"));
        assertTrue(output, output.contains("| 1 | one |"));
        // The comma inside the quotes stays part of the name rather than splitting the field.
        assertTrue(output, output.contains("| 3 | three, or so |"));
        assertTrue(output, output.contains("Fetched 4 rows."));
        assertTrue(output, output.contains("Closing Connect session."));
    }

    @Test
    public void endOfInputClosesTheSession() throws Exception {
        assertTrue(jsql("select 1;").contains("Closing Connect session."));
        // The second input ends on "select" with no semicolon, so JSQL reaches the end of input
        // with an unfinished statement.
        assertTrue(jsql("select 1;", "select").contains("Closing Connect session."));
    }

    /** Runs JSQL on the given lines of input, which then ends, and returns what it printed. */
    private static String jsql(String... lines) throws Exception {
        // URI cannot parse the "jdbc:" prefix, so it is cut off to read the port. Calling
        // StandIn.url() starts the server in this JVM if it is not running yet.
        int port = URI.create(StandIn.url().substring("jdbc:".length())).getPort();
        String java = System.getProperty("java.home") + "/bin/java";
        // The class path is quoted because script passes the command to a shell. The arguments
        // after -d are the host and port, then the user and the password.
        String command = String.format("%s -cp '%s' com.dralaro.connect.jdbc.JSQL -d localhost:%d %s %s",
            java, System.getProperty("java.class.path"), port, StandIn.USER, StandIn.PASSWORD);
        // With util-linux script, -q suppresses its banner, -e returns the child's exit code, -c
        // names the command to run, and /dev/null discards the typescript file.
        Process jsql = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
        jsql.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        // Closing the child's input is the end of input that JSQL sees.
        jsql.getOutputStream().close();
        // readAllBytes blocks until the child closes its output, so waitFor is only reached once
        // JSQL has finished printing.
        String output = new String(jsql.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Bounds the run at 60 seconds; a hung child fails the test with everything it printed so
        // far.
        assertTrue(output, jsql.waitFor(60, TimeUnit.SECONDS));
        return output;
    }
}
