/*
 * Checks the driver's Statement against the server that StandIn starts, using one class-wide
 * connection and a 20-row table built once. Each test makes its own Statement, so a closed or
 * failed statement does not affect the other tests. It covers reading a query, how execute chooses
 * between a result set and an update count, refusals and server errors, batches, the max-rows cap
 * and closeOnCompletion.
 */
package com.dralaro.connect.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Statements run through StatementImpl against the stand-in.
 */
public class StatementTest {
    private static Connection conn;

    @BeforeClass
    public static void connect() throws Exception {
        conn = StandIn.connect();
        try (Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("create table statement_rows (id int primary key, name varchar(20))");
            // Gives ids 1 to 20 named "name 1" to "name 20"; several tests below depend on these
            // counts.
            stmt.executeUpdate("insert into statement_rows select n, 'name ' || n from system_range(1, 20) r(n)");
        }
    }

    @AfterClass
    public static void close() throws Exception {
        conn.close();
    }

    @Test
    public void executeQueryReadsRows() throws Exception {
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("select id, name from statement_rows where id <= 2 order by id")) {
            assertTrue(rs.next());
            assertEquals("name 1", rs.getString(2));
            assertTrue(rs.next());
            assertEquals(2, rs.getInt("id"));
            assertFalse(rs.next());
        }
    }

    @Test
    public void executeTellsQueriesFromUpdates() throws Exception {
        try (Statement stmt = conn.createStatement()) {
            // execute returns true when the first result is a ResultSet, and then the update count
            // is -1.
            assertTrue(stmt.execute("select count(*) from statement_rows"));
            assertEquals(-1, stmt.getUpdateCount());
            ResultSet rs = stmt.getResultSet();
            assertTrue(rs.next());
            // There is only one result, so getMoreResults returns false, and moving past the
            // result closes the open ResultSet.
            assertFalse(stmt.getMoreResults());
            assertTrue(rs.isClosed());

            // Ids 18, 19 and 20 match, so 3 rows count as updated even though setting name to
            // itself changes nothing.
            assertFalse(stmt.execute("update statement_rows set name = name where id > 17"));
            assertNull(stmt.getResultSet());
            assertEquals(3, stmt.getUpdateCount());
        }
    }

    @Test
    public void executeUpdateRefusesAQuery() throws Exception {
        try (Statement stmt = conn.createStatement()) {
            SQLException e = assertThrows(SQLException.class, () -> stmt.executeUpdate("select * from statement_rows"));
            // The message is compared exactly, so any change to the driver's wording breaks this
            // test.
            assertEquals("Can't issue a query through executeUpdate", e.getMessage());
        }
    }

    @Test
    public void statementTheServerRejectsReachesTheCaller() throws Exception {
        try (Statement stmt = conn.createStatement()) {
            SQLException e = assertThrows(SQLException.class, () -> stmt.executeQuery("select * from no_such_table"));
            // The message is passed as the assertion message so that a failure shows what the
            // server said.
            assertTrue(e.getMessage(), e.getMessage().contains("no_such_table"));
            // The statement stays usable.
            assertTrue(stmt.execute("select 1"));
        }
    }

    @Test
    public void batchRunsEachStatementAndStopsAtAQuery() throws Exception {
        try (Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("create table statement_batch (id int)");
            stmt.addBatch("insert into statement_batch values (1)");
            stmt.addBatch("insert into statement_batch select n from system_range(2, 4) r(n)");
            // The first insert adds 1 row; the second adds ids 2, 3 and 4, so it reports 3.
            assertArrayEquals(new int[] {1, 3}, stmt.executeBatch());

            // The batch is empty once it has run.
            stmt.addBatch("delete from statement_batch where id = 1");
            // A query is not allowed in a batch. The delete before it has already run, so the
            // exception's counts hold only its count of 1.
            stmt.addBatch("select * from statement_batch");
            BatchUpdateException e = assertThrows(BatchUpdateException.class, stmt::executeBatch);
            assertArrayEquals(new int[] {1}, e.getUpdateCounts());
            stmt.clearBatch();
            // clearBatch removes the delete and the query that remained after the failure, so an
            // empty batch runs and returns an empty array.
            assertArrayEquals(new int[0], stmt.executeBatch());
        }
    }

    @Test
    public void maxRowsLimitsTheResult() throws Exception {
        try (Statement stmt = conn.createStatement()) {
            // Caps the 20-row result at 5 rows.
            stmt.setMaxRows(5);
            ResultSet rs = stmt.executeQuery("select id from statement_rows order by id");
            int rows = 0;
            while (rs.next()) {
                rows++;
            }
            assertEquals(5, rows);
            // The cap also limits scrolling, so last() lands on id 5, not 20.
            assertTrue(rs.last());
            assertEquals(5, rs.getInt(1));
            // A negative row limit is refused.
            assertThrows(SQLException.class, () -> stmt.setMaxRows(-1));
        }
    }

    @Test
    public void closeOnCompletionAndCancel() throws Exception {
        // No try-with-resources here, because the test checks that closing the result set closes
        // the statement itself.
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("select 1");
        // Nothing is in flight, so there is nothing to abort.
        stmt.cancel();
        assertTrue(rs.next());
        // With closeOnCompletion set, closing the statement's last open result closes the
        // statement, after which any new query throws.
        stmt.closeOnCompletion();
        rs.close();
        assertTrue(stmt.isClosed());
        assertThrows(SQLException.class, () -> stmt.executeQuery("select 1"));
    }
}
