/*
 * Checks how the driver's ResultSet reads, scrolls and converts query results, against the server
 * that StandIn starts. One class-wide connection and Statement build two tables once: 250 numbered
 * rows, plus one row holding a value of each tested type and a second row that is all null. Each
 * test runs its own query on the shared Statement and closes the result with try-with-resources.
 * All tests depend on the setup's row counts and column order.
 */
package com.dralaro.connect.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reading results through ResultSetImpl and the remote cursor, across rowsets of 100 rows.
 */
public class ResultSetTest {
    /**
     * Shared by every test and closed once in close(); opened in connect(), which runs before any
     * test.
     */
    private static Connection conn;
    private static Statement stmt;

    @BeforeClass
    public static void connect() throws Exception {
        // StandIn.connect starts the server on first use, so every test class in the JVM shares
        // one server and one in-memory database.
        conn = StandIn.connect();
        stmt = conn.createStatement();
        stmt.executeUpdate("create table result_rows (id int primary key, label varchar(20))");
        // Gives ids 1 to 250 with labels "row 1" to "row 250". With rowsets of 100, reading every
        // row crosses boundaries after rows 100 and 200 and ends on a partial rowset of 50.
        stmt.executeUpdate("insert into result_rows select n, 'row ' || n from system_range(1, 250) r(n)");
        // Tests read these columns by index, so the order matters: i=1, l=2, s=3, t=4, d=5, f=6,
        // n=7, b=8, v=9, dt=10, tm=11, ts=12, tz=13, j=14.
        stmt.executeUpdate("create table result_types (i int, l bigint, s smallint, t tinyint, d double, f real,"
            + " n decimal(10, 2), b boolean, v varchar(20), dt date, tm time, ts timestamp,"
            + " tz timestamp with time zone, j json)");
        stmt.executeUpdate("insert into result_types values (7, 8000000000, 300, 12, 2.5, 1.25, 12.34, true, 'text',"
            + " date '2024-05-01', time '12:30:15', timestamp '2024-05-01 12:30:15', "
            + " timestamp with time zone '2024-05-01 12:30:15+02:00', json '{\"a\": [1, 2]}')");
        // Only i is listed, so every column of this row is null; tests pick it with "i is null"
        // and the full row with "i is not null".
        stmt.executeUpdate("insert into result_types (i) values (null)");
    }

    @AfterClass
    public static void close() throws Exception {
        conn.close();
    }

    @Test
    public void nextReadsEveryRowAcrossRowsets() throws Exception {
        try (ResultSet rs = stmt.executeQuery("select id, label from result_rows order by id")) {
            int expected = 0;
            // getRow must equal the 1-based position in every rowset, not the position within the
            // current rowset of 100.
            while (rs.next()) {
                expected++;
                assertEquals(expected, rs.getInt(1));
                assertEquals("row " + expected, rs.getString("label"));
                assertEquals(expected, rs.getRow());
            }
            // Exactly 250 rows shows that no row was dropped or repeated at either rowset
            // boundary.
            assertEquals(250, expected);
            assertTrue(rs.isAfterLast());
        }
    }

    @Test
    public void scrollingBackwardsAndToPositions() throws Exception {
        try (ResultSet rs = stmt.executeQuery("select id from result_rows order by id")) {
            assertTrue(rs.isBeforeFirst());
            rs.afterLast();
            // Starts one past the last id, so the pre-decrement in the loop expects 250 for the
            // first row read backwards.
            int expected = 251;
            while (rs.previous()) {
                assertEquals(--expected, rs.getInt(1));
            }
            // The backward walk stops after row 1, leaving expected at 1.
            assertEquals(1, expected);

            // Row 150 lies in the second rowset (101 to 200). Moving back 60 rows reaches row 90
            // in the first rowset, so the cursor has to fetch backwards across a boundary.
            assertTrue(rs.absolute(150));
            assertEquals(150, rs.getInt(1));
            assertTrue(rs.relative(-60));
            assertEquals(90, rs.getInt(1));
            // A negative position counts from the end: -1 is the last row, 250.
            assertTrue(rs.absolute(-1));
            assertEquals(250, rs.getInt(1));
            assertTrue(rs.isLast());
            assertTrue(rs.first());
            assertTrue(rs.isFirst());
            assertTrue(rs.last());
            assertEquals(250, rs.getInt(1));
            // Moving one row past the last row returns false and leaves the cursor after the last
            // row.
            assertFalse(rs.relative(1));
            assertTrue(rs.isAfterLast());
            // Going back to the start after reading the last rowset must bring row 1 back.
            rs.beforeFirst();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    public void typedGettersByIndexAndLabel() throws Exception {
        try (ResultSet rs = stmt.executeQuery("select * from result_types where i is not null")) {
            assertTrue(rs.next());
            assertEquals(7, rs.getInt("i"));
            assertEquals(8000000000L, rs.getLong(2));
            assertEquals(300, rs.getShort("s"));
            assertEquals(12, rs.getByte(4));
            // A delta of 0 works because 2.5 and 1.25 are exact in binary floating point.
            assertEquals(2.5, rs.getDouble("d"), 0);
            assertEquals(1.25f, rs.getFloat(6), 0);
            // BigDecimal.equals also compares scale, so this checks that the decimal(10, 2) value
            // keeps two decimal places.
            assertEquals(new BigDecimal("12.34"), rs.getBigDecimal("n"));
            assertTrue(rs.getBoolean(8));
            // The upper-case "V" checks that labels are matched regardless of case.
            assertEquals("text", rs.getString("V"));
            assertEquals(Date.valueOf("2024-05-01"), rs.getDate("dt"));
            assertEquals(Time.valueOf("12:30:15"), rs.getTime(11));
            assertEquals(Timestamp.valueOf("2024-05-01 12:30:15"), rs.getTimestamp("ts"));
            assertEquals(LocalDate.of(2024, 5, 1), rs.getObject("dt", LocalDate.class));
            // Reads the tinyint column as text.
            assertEquals("12", rs.getString(4));
            // findColumn is 1-based; dt is the tenth column, so subtracting 1 gives 9.
            assertEquals(9, rs.findColumn("dt") - 1);
            assertThrows(SQLException.class, () -> rs.findColumn("missing"));
            // The table has 14 columns, so index 15 is out of range.
            assertThrows(SQLException.class, () -> rs.getInt(15));
            // Column v holds "text", which the driver refuses to read as a boolean.
            assertThrows(SQLException.class, () -> rs.getBoolean("v"));
        }
    }

    @Test
    public void getObjectFollowsTheServersTypeMapping() throws Exception {
        try (ResultSet rs = stmt.executeQuery("select * from result_types where i is not null")) {
            assertTrue(rs.next());
            assertEquals(Integer.valueOf(7), rs.getObject(1));
            assertEquals(Long.valueOf(8000000000L), rs.getObject(2));
            assertEquals(Short.valueOf((short) 300), rs.getObject(3));
            assertEquals(Double.valueOf(2.5), rs.getObject(5));
            assertEquals(new BigDecimal("12.34"), rs.getObject(7));
            assertEquals(Boolean.TRUE, rs.getObject(8));
            assertEquals("text", rs.getObject(9));
            assertEquals(Date.valueOf("2024-05-01"), rs.getObject(10));
            // Built from a LocalDateTime so the expected value is in the JVM's default zone, as
            // the ts column is a timestamp without zone.
            assertEquals(Timestamp.valueOf(LocalDateTime.of(2024, 5, 1, 12, 30, 15)), rs.getObject(12));
            // The timestamp with time zone keeps its +02:00 offset as an OffsetDateTime instead of
            // being shifted to the local zone.
            assertEquals(OffsetDateTime.parse("2024-05-01T12:30:15+02:00"), rs.getObject(13));
            // The json column comes back as a Jackson tree: element 1 of array "a" in {"a": [1,
            // 2]} is 2.
            assertEquals(2, ((JsonNode) rs.getObject("j")).get("a").get(1).asInt());
        }
    }

    @Test
    public void nullsAndWasNull() throws Exception {
        try (ResultSet rs = stmt.executeQuery("select * from result_types where i is null")) {
            assertTrue(rs.next());
            // A null int reads as 0, so only wasNull tells it apart from a real zero.
            assertEquals(0, rs.getInt(1));
            assertTrue(rs.wasNull());
            assertNull(rs.getString("v"));
            assertTrue(rs.wasNull());
            // A null boolean reads as false.
            assertFalse(rs.getBoolean("b"));
            assertNull(rs.getObject("ts"));
            assertNull(rs.getDate(10));
            assertTrue(rs.wasNull());
        }
        // The counterpart of the null row: a real 0 reads as 0 with wasNull false.
        try (ResultSet rs = stmt.executeQuery("select 0")) {
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(1));
            assertFalse(rs.wasNull());
        }
    }

    @Test
    public void calendarVariantsReadTheValueInTheCalendarsZone() throws Exception {
        try (ResultSet rs = stmt.executeQuery("select ts, dt, tm from result_types where i is not null")) {
            assertTrue(rs.next());
            // Without a Calendar, the timestamp is read in the JVM's default zone.
            Timestamp local = rs.getTimestamp(1);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
            TimeZone zone = TimeZone.getDefault();
            // The gap in milliseconds between the default zone and GMT+2 at that instant. For
            // example, with a UTC default it is 0 - 7,200,000 = -7,200,000, so reading with the
            // Calendar gives an instant two hours earlier.
            long shift = zone.getOffset(local.getTime()) - cal.getTimeZone().getOffset(local.getTime());
            assertEquals(local.getTime() + shift, rs.getTimestamp(1, cal).getTime());
            // The same shift, applied to the date at midnight.
            assertEquals(rs.getDate(2).getTime() + zone.getOffset(rs.getDate(2).getTime())
                - cal.getTimeZone().getOffset(rs.getDate(2).getTime()), rs.getDate(2, cal).getTime());
            // 12:30:15 at GMT+2 is 10:30:15 UTC on the epoch's day.
            assertEquals((10 * 3600 + 30 * 60 + 15) * 1000L, rs.getTime(3, cal).getTime());
        }
        // A zone on summer time uses its summer offset, and fractions of a second are kept.
        try (ResultSet rs = stmt.executeQuery("select timestamp '2024-07-01 12:30:15.123456789', date '2024-07-01'")) {
            assertTrue(rs.next());
            Calendar berlin = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
            // Berlin is at UTC+2 in summer, so 12:30:15.123456789 local time is 10:30:15.123456789
            // UTC, with all nine fraction digits kept.
            assertEquals(Timestamp.from(Instant.parse("2024-07-01T10:30:15.123456789Z")), rs.getTimestamp(1, berlin));
            // Midnight in Berlin in summer is 22:00 UTC on the day before.
            assertEquals(Instant.parse("2024-06-30T22:00:00Z").toEpochMilli(), rs.getDate(2, berlin).getTime());
        }
    }
}
