/*
 * Checks result-set metadata built from the server's schema information, the pattern filters of
 * DatabaseMetaData.getColumns, and the driver's DatabaseMetaData. One connection is opened for the
 * whole class. It creates a schema named delta with three tables, two of whose names start with
 * forms_salesteam. The StandIn server is static and shared by every test class in the JVM, so
 * other classes' tables may also be on it; the "clos%" check depends on no other column name
 * starting with clos.
 */
package com.dralaro.connect.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Result-set metadata from the server's schema, and database metadata.
 */
public class MetaDataTest {
    /**
     * Shared by all tests in this class; opened once in connect and closed in close.
     */
    private static Connection conn;

    @BeforeClass
    public static void connect() throws Exception {
        conn = StandIn.connect();
        try (Statement stmt = conn.createStatement()) {
            stmt.executeUpdate("create schema delta");
            // Column id is the only one declared not null, and amount is decimal(12, 2); several
            // assertions below depend on both.
            stmt.executeUpdate("create table delta.forms_salesteam (id int not null, region varchar(30), amount decimal(12, 2))");
            stmt.executeUpdate("create table delta.forms_salesteam_archive (id int, closed date)");
            stmt.executeUpdate("create table delta.orders (id int)");
        }
    }

    @AfterClass
    public static void close() throws Exception {
        conn.close();
    }

    @Test
    public void resultSetMetaDataDescribesEachColumn() throws Exception {
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("select id, region as area, amount from delta.forms_salesteam")) {
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(3, md.getColumnCount());
            // The alias "area" is returned both as the column name and as the label.
            assertEquals("area", md.getColumnName(2));
            assertEquals("area", md.getColumnLabel(2));
            assertEquals(Types.INTEGER, md.getColumnType(1));
            assertEquals(Types.DECIMAL, md.getColumnType(3));
            // The type name is the server's XSQL name, "string", not the SQL name varchar.
            assertEquals("string", md.getColumnTypeName(2));
            assertEquals("java.math.BigDecimal", md.getColumnClassName(3));
            // Precision 12 and scale 2 come straight from the column's decimal(12, 2).
            assertEquals(12, md.getPrecision(3));
            assertEquals(2, md.getScale(3));
            assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
            assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
            // The table and schema are reported separately, even though the query named them
            // together as delta.forms_salesteam.
            assertEquals("forms_salesteam", md.getTableName(1));
            assertEquals("delta", md.getSchemaName(1));
            // Only indices 1 to 3 are valid here; index 4 throws.
            assertThrows(java.sql.SQLException.class, () -> md.getColumnName(4));
            rs.close();
            // Closing the result set makes its metadata unusable as well.
            assertThrows(java.sql.SQLException.class, md::getColumnCount);
        }
    }

    @Test
    public void getColumnsFiltersBySchemaTableAndColumnPatterns() throws Exception {
        DatabaseMetaData md = conn.getMetaData();
        List<String> columns = new ArrayList<>();
        // A null catalog and a null column pattern mean no filter. "forms_salesteam%" matches both
        // forms_salesteam tables and not orders.
        try (ResultSet rs = md.getColumns(null, "delta", "forms_salesteam%", null)) {
            assertEquals("TABLE_NAME", rs.getMetaData().getColumnName(3));
            // getColumns has the 24 columns of the JDBC layout, and column 3 is TABLE_NAME.
            assertEquals(24, rs.getMetaData().getColumnCount());
            while (rs.next()) {
                columns.add(rs.getString(3) + "." + rs.getString("COLUMN_NAME") + ":" + rs.getInt("DATA_TYPE")
                    + ":" + rs.getInt("ORDINAL_POSITION") + ":" + rs.getString("IS_NULLABLE"));
            }
        }
        // Rows are sorted by table, then by ordinal position. DATA_TYPE holds java.sql.Types
        // codes: 4 INTEGER, 12 VARCHAR, 3 DECIMAL, 91 DATE. IS_NULLABLE is NO only for the
        // not-null id.
        assertArrayEquals(new String[] {"forms_salesteam.id:4:1:NO", "forms_salesteam.region:12:2:YES",
            "forms_salesteam.amount:3:3:YES", "forms_salesteam_archive.id:4:1:YES",
            "forms_salesteam_archive.closed:91:2:YES"}, columns.toArray());

        // With no schema or table filter, only the column pattern narrows the rows.
        try (ResultSet rs = md.getColumns(null, null, null, "clos%")) {
            assertTrue(rs.next());
            assertEquals("delta", rs.getString("TABLE_SCHEM"));
            assertEquals("date", rs.getString("TYPE_NAME"));
            assertFalse(rs.next());
        }
    }

    @Test
    public void databaseMetaDataDescribesTheDriverAndConnection() throws Exception {
        DatabaseMetaData md = conn.getMetaData();
        // The URL reported by the metadata carries the user and the password as query parameters.
        assertEquals(StandIn.url() + "?user=" + StandIn.USER + "&password=" + StandIn.PASSWORD, md.getURL());
        assertEquals(StandIn.USER, md.getUserName());
        // The URL opens the same user's connection again, whatever characters the credentials hold.
        try (Connection odd = DriverManager.getConnection(StandIn.url(), StandIn.ODD_USER, StandIn.ODD_PASSWORD);
             Connection again = DriverManager.getConnection(odd.getMetaData().getURL())) {
            // Reopening from getURL gives the same user back, which requires the reserved
            // characters to be encoded in that URL.
            assertEquals(StandIn.ODD_USER, again.getMetaData().getUserName());
        }
        // The metadata reports the same major version as a newly constructed Driver.
        assertEquals(new Driver().getMajorVersion(), md.getDriverMajorVersion());
        assertTrue(md.getDriverVersion().startsWith(md.getDriverMajorVersion() + "." + md.getDriverMinorVersion() + "."));
        // Scroll-insensitive result sets are supported, updatable ones are not, there are no
        // transactions, and getTables is declared unsupported.
        assertTrue(md.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE));
        assertFalse(md.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
        assertEquals(Connection.TRANSACTION_NONE, md.getDefaultTransactionIsolation());
        assertThrows(SQLFeatureNotSupportedException.class, () -> md.getTables(null, null, null, null));
    }
}
