/*
 * Loads the server's type listing once, in the constructor, by running a query through an
 * immediate cursor, and keeps each row as an Entry keyed by XSQL type ID. The connection is not
 * stored, so it is needed only during construction; afterwards getTypeInfo and numTypes read the
 * in-memory map alone.
 */
package com.dralaro.connect.jdbc;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.dralaro.connect.client.ExceptionUtil;
import com.dralaro.connect.client.XConnection;
import com.dralaro.connect.client.XImmediateCursor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * "Centralized source of knowledge" about how XSQL type IDs,
 * XSQL type names, and JDBC types are mapped amongst each other.
 */
public class DralaroTypeMapping {

    private static Logger logger = Logger.getLogger(DralaroTypeMapping.class.getName());

    /**
     * One row of the type listing: the XSQL type ID and name with the JDBC type code and Java
     * class name reported for it; there are no setters, and the outer class reads the fields
     * directly.
     */
    public static class Entry {
        private int xsqlTypeID;
        private String xsqlTypeName;
        private int jdbcTypeID;
        private String jdbcClassName;

        public Entry(int xsqlTypeID, String xsqlTypeName,
                     int jdbcTypeID, String jdbcClassName) {
            this.xsqlTypeID = xsqlTypeID;
            this.xsqlTypeName = xsqlTypeName;
            this.jdbcTypeID = jdbcTypeID;
            this.jdbcClassName = jdbcClassName;
        }

        public int getXSQLTypeID() {
            return xsqlTypeID;
        }

        public String getXSQLTypeName() {
            return xsqlTypeName;
        }

        public int getJDBCTypeID() {
            return jdbcTypeID;
        }

        public String getJDBCClassName() {
            return jdbcClassName;
        }
    }

    private HashMap<Integer,Entry> mapXSQLTypeIDToInfo = new HashMap<>();

    /**
     * The constructor reads the columns by position, so their order here must match row.get(0)
     * through row.get(3).
     */
    private static final String SQL_GET_TYPE_MAPPING =
        "select data_type, type_name, jdbc_data_type, jdbc_java_class"
        + " from (show types)";

    /**
     * Construct a type mapping using the given XConnection.  It is assumed
     * that caller has already established a valid XConnection.
     */
    public DralaroTypeMapping(XConnection dralaroConnection)
        throws SQLException
    {
        try (XImmediateCursor xc = new XImmediateCursor(dralaroConnection,
                                                        SQL_GET_TYPE_MAPPING))
        {
            xc.open();

            while (xc.moveForward()) {
                ArrayNode row = xc.getRowData();

                // Jackson's asInt gives 0 for a value it can't read as a number, and a short row
                // makes row.get return null, which fails here and is reported through the catch.
                Entry entry = new Entry(row.get(0).asInt(),
                                        row.get(1).asText(),
                                        row.get(2).asInt(),
                                        row.get(3).asText());

                // A repeated type ID replaces the earlier entry, so the last row wins and numTypes
                // counts distinct IDs.
                mapXSQLTypeIDToInfo.put(entry.xsqlTypeID, entry);
            }
        }
        catch (Exception e) {
            // Every failure, including an SQLException from the cursor, is logged and rethrown as
            // a new SQLException with the cause attached and a note appended to its message.
            logger.warning(ExceptionUtil.toLogString(e));
            throw new SQLException(e.getMessage()
                                   + "  Exception while attempting to "
                                   + "populate type mapping.",
                                   e);
        }
    }

    /**
     * Returns null for an ID the server didn't list.
     */
    public Entry getTypeInfo(int xsqlTypeID) {
        return mapXSQLTypeIDToInfo.get(xsqlTypeID);
    }

    public int numTypes() {
        return mapXSQLTypeIDToInfo.size();
    }
}
