/*
 * Checks PreparedStatementImpl against the StandIn server through one connection shared by the
 * class. The table prepared_rows has a column for each type the setters cover. Each test uses its
 * own ids (1, 2, 3, and 10 to 12) so that tests running in any order do not collide. The helper
 * row reads one row back by id with a prepared statement.
 */
package com.dralaro.connect.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Positional parameters through PreparedStatementImpl, one set or a batch of sets.
 */
public class PreparedStatementTest {
    /**
     * Shared by all tests in this class; opened in connect and closed in close.
     */
    private static Connection conn;

    @BeforeClass
    public static void connect() throws Exception {
        conn = StandIn.connect();
        try (Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("create table prepared_rows (id int primary key, l bigint, s smallint, t tinyint,"
                + " d double, f real, n decimal(10, 2), b boolean, v varchar(20), dt date, tm time, ts timestamp)");
        }
    }

    @AfterClass
    public static void close() throws Exception {
        conn.close();
    }

    /**
     * Leaves the statement and the result set open, positioned on the first row, and fails if no
     * row has the given id.
     */
    private static ResultSet row(int id) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("select * from prepared_rows where id = ?");
        ps.setInt(1, id);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        return rs;
    }

    @Test
    public void everySetterReachesTheDatabase() throws Exception {
        PreparedStatement ps = conn.prepareStatement("insert into prepared_rows values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ps.setInt(1, 1);
        // 8000000000 is beyond the int range, so it goes through the bigint path.
        ps.setLong(2, 8000000000L);
        ps.setShort(3, (short) 300);
        ps.setByte(4, (byte) 12);
        ps.setDouble(5, 2.5);
        ps.setFloat(6, 1.25f);
        ps.setBigDecimal(7, new BigDecimal("12.34"));
        ps.setBoolean(8, true);
        ps.setString(9, "text");
        ps.setDate(10, Date.valueOf("2024-05-01"));
        ps.setTime(11, Time.valueOf("12:30:15"));
        // The half second checks that fractional seconds survive the round trip.
        ps.setTimestamp(12, Timestamp.valueOf("2024-05-01 12:30:15.5"));
        assertEquals(1, ps.executeUpdate());

        ResultSet rs = row(1);
        assertEquals(8000000000L, rs.getLong(2));
        assertEquals(300, rs.getShort(3));
        assertEquals(12, rs.getByte(4));
        assertEquals(2.5, rs.getDouble(5), 0);
        assertEquals(1.25f, rs.getFloat(6), 0);
        assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(7));
        assertTrue(rs.getBoolean(8));
        assertEquals("text", rs.getString(9));
        assertEquals(Date.valueOf("2024-05-01"), rs.getDate(10));
        assertEquals(Time.valueOf("12:30:15"), rs.getTime(11));
        assertEquals(Timestamp.valueOf("2024-05-01 12:30:15.5"), rs.getTimestamp(12));
    }

    @Test
    public void setObjectNullsAndCalendars() throws Exception {
        PreparedStatement ps = conn.prepareStatement("insert into prepared_rows (id, n, v, dt, tm, ts, b) values (?, ?, ?, ?, ?, ?, ?)");
        // setObject picks the type from the Java value: Integer, null with no type, and LocalDate.
        // A String with a target type is converted: "7.5" to DECIMAL, the text timestamp to
        // TIMESTAMP, and "true" to BOOLEAN.
        ps.setObject(1, 2);
        ps.setObject(2, "7.5", Types.DECIMAL);
        ps.setObject(3, null);
        ps.setObject(4, LocalDate.of(2024, 6, 2));
        ps.setNull(5, Types.TIME);
        ps.setObject(6, "2024-06-02 08:00:00", Types.TIMESTAMP);
        ps.setObject(7, "true", Types.BOOLEAN);
        assertEquals(1, ps.executeUpdate());
        ResultSet rs = row(2);
        assertEquals(new BigDecimal("7.5"), rs.getBigDecimal("n"));
        assertNull(rs.getString("v"));
        assertEquals(LocalDate.of(2024, 6, 2), rs.getDate("dt").toLocalDate());
        assertNull(rs.getTime("tm"));
        assertEquals(Timestamp.valueOf("2024-06-02 08:00:00"), rs.getTimestamp("ts"));
        assertTrue(rs.getBoolean("b"));

        // The date is the one in the calendar's zone.
        PreparedStatement update = conn.prepareStatement("update prepared_rows set dt = ?, ts = ? where id = ?");
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The instant is 2024-07-01 at 23:30 UTC.
        Timestamp instant = new Timestamp(java.time.Instant.parse("2024-07-01T23:30:00Z").toEpochMilli());
        // In GMT+02:00 that instant is 2024-07-02 at 01:30, so the stored date is 2024-07-02, as
        // asserted below. The timestamp set with the UTC calendar is not read back.
        update.setDate(1, new Date(instant.getTime()), Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00")));
        update.setTimestamp(2, instant, utc);
        update.setInt(3, 2);
        assertEquals(1, update.executeUpdate());
        rs = row(2);
        assertEquals(Date.valueOf("2024-07-02"), rs.getDate("dt"));
        // A plain Object has no SQL mapping, so setObject throws.
        assertThrows(SQLException.class, () -> ps.setObject(1, new Object()));
    }

    @Test
    public void executeRunsQueriesAndUpdates() throws Exception {
        PreparedStatement insert = conn.prepareStatement("insert into prepared_rows (id, v) values (?, ?)");
        insert.setInt(1, 3);
        insert.setString(2, "three");
        // execute returns false for an insert, and the update count is then 1.
        assertFalse(insert.execute());
        assertEquals(1, insert.getUpdateCount());

        PreparedStatement query = conn.prepareStatement("select v from prepared_rows where id = ?");
        query.setInt(1, 3);
        assertTrue(query.execute());
        ResultSet rs = query.getResultSet();
        assertTrue(rs.next());
        assertEquals("three", rs.getString(1));
        // A prepared query refuses executeUpdate, and like any PreparedStatement it refuses
        // executeQuery with its own SQL text.
        assertThrows(SQLException.class, query::executeUpdate);
        assertThrows(SQLException.class, () -> query.executeQuery("select 1"));
    }

    @Test
    public void batchSendsEveryParameterSet() throws Exception {
        PreparedStatement ps = conn.prepareStatement("insert into prepared_rows (id, v) values (?, ?)");
        // Ids 10, 11 and 12 are queued as three parameter sets.
        for (int id = 10; id < 13; id++) {
            ps.setInt(1, id);
            ps.setString(2, "batch " + id);
            ps.addBatch();
            // Clearing the parameters leaves the queued sets in the batch.
            ps.clearParameters();
        }
        // One count of 1 per queued set. Executing empties the batch, so a second executeBatch
        // returns no counts.
        assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
        assertArrayEquals(new int[0], ps.executeBatch());
        ps.setInt(1, 13);
        ps.addBatch();
        // clearBatch discards the queued set for id 13, so that row is never inserted.
        ps.clearBatch();
        assertArrayEquals(new int[0], ps.executeBatch());

        // id >= 11 matches rows 11 and 12 only, since 13 was never inserted and the other tests
        // use lower ids. The single parameter set therefore reports one count of 2.
        PreparedStatement update = conn.prepareStatement("update prepared_rows set v = ? where id >= ?");
        update.setString(1, "late");
        update.setInt(2, 11);
        update.addBatch();
        assertArrayEquals(new int[] {2}, update.executeBatch());
        assertEquals("late", row(12).getString("v"));
        // Row 10 lies below the bound and keeps its batch value.
        assertEquals("batch 10", row(10).getString("v"));
    }

    @Test
    public void clearParametersAndParameterMetadata() throws Exception {
        PreparedStatement ps = conn.prepareStatement("select count(*) from prepared_rows where id = ? or v = ?");
        // The parameter count comes from the placeholders, before any parameter is set.
        ParameterMetaData md = ps.getParameterMetaData();
        assertEquals(2, md.getParameterCount());
        assertEquals(ParameterMetaData.parameterModeIn, md.getParameterMode(1));
        assertEquals(ParameterMetaData.parameterNullableUnknown, md.isNullable(2));
        assertThrows(SQLException.class, () -> md.getParameterType(3));
        // Parameter indices start at 1, so 0 and 3 are out of range for two placeholders.
        assertThrows(SQLException.class, () -> ps.setInt(0, 1));
        assertThrows(SQLException.class, () -> ps.setInt(3, 1));

        ps.setInt(1, 1);
        ps.setString(2, "text");
        ps.clearParameters();
        // Cleared parameters go out as null and match nothing.
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals(0, rs.getInt(1));
    }
}
