package com.dralaro.connect.client;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * An enum containing information on all data types supported by XSQL.
 */
public enum XSQLType {
	// Data types with their type and sub-type numbers
	ANY("any", 0, 0),
	STRING("string", 1, 0),
	ANSI("ansi", 2, 0),
	NUMERIC("numeric", 10, 0),
	BYTE("byte", 11, 0),
	SHORT("short", 12, 0),
	INTEGER("integer", 13, 0),
	LONG("long", 14, 0),
	FLOAT("float", 15, 0),
	DOUBLE("double", 16, 0),
	DECIMAL("decimal", 17, 0),
	BOOLEAN("boolean", 18, 0),
	DATE("date", 21, 0),
	TIME("time", 22, 0),
	DATE_TIME("date_time", 23, 0),
	OFFSET_TIME("offset_time", 24, 0),
	OFFSET_DATE_TIME("offset_date_time", 25, 0),
	ZONED_DATE_TIME("zoned_date_time", 26, 0),
	INSTANT("instant", 27, 0),
	PERIOD("period", 28, 0),
	DURATION("duration", 29, 0),
	BYTES("bytes", 41, 0),
	ARRAY("array", 51, 0),
	LIST("list", 52, 0),
	MAP("map", 53, 0),
	JSON("json", 54, 0),
	TYPE("type", 55, 0),
	RESULT_SET("result_set", 100, 0),
	STATUS_RESULT_SET("status_result_set", 101, 0);

    /**
     * Every constant has subType 0 and a distinct type number, so getType(int, int) matches only
     * subType 0.
     */
    private final String typeName;
    private final int type;
    private final int subType;

    /**
     * Maps upper-case type names to enum values.
     */
	private static Map<String, XSQLType> typeFromName = new HashMap<>();
	
	static {
		for (XSQLType xsqlType : values()) {
			// Keys are stored upper-case; getTypeFromName relies on this for its case-insensitive
			// fallback.
			typeFromName.put(xsqlType.getTypeName().toUpperCase(), xsqlType);
		}
	}
    
    XSQLType(String typeName, int type, int subType) {
        this.typeName = typeName;
        this.type = type;
        this.subType = subType;
    }

    public int getType() {
    	return type;
    }

    public int getSubType() {
    	return subType;
    }

    public String getTypeName() {
    	return typeName;
    }

    /**
     * Given a type, gets the enum value for that type.
     * @param type type number to match.
     * @return a matching enum value if there is one, else {@link XSQLType#ANY}.
     */
	public static XSQLType getType(int type) {
		// The first match in declaration order wins. Unknown numbers return ANY, the same result
		// as type 0.
		for (XSQLType xsqlType : values()) {
			if (xsqlType.getType() == type) {
				return xsqlType;
			}
		}
		return ANY;
	}

    /**
     * Given a type and sub-type, gets the enum value for that type-subtype pair.
     * @param type type number to match.
     * @param subType subtype to match.
     * @return a matching enum value if there is one, else {@link XSQLType#ANY}.
     */
	public static XSQLType getType(int type, int subType) {
		for (XSQLType xsqlType : values()) {
			if (xsqlType.getType() == type && xsqlType.getSubType() == subType) {
				return xsqlType;
			}
		}
		return ANY;
	}

    /**
     * Looks up the appropriate enum value for a the canonical name of an XSQL data type.
     * @param name the name of the type to look up. Case-insensitive.
     * @return a matching enum value if there is one, else {@link XSQLType#ANY}.
     */
	public static XSQLType getTypeFromName(String name) {
		// Special-cased names.
		if (name.equalsIgnoreCase("varchar")) {
			// Aliases are checked first: varchar maps to STRING, timestamp to OFFSET_DATE_TIME,
			// and datetime to DATE_TIME. A null name throws NullPointerException at the first
			// check.
			return XSQLType.STRING;
		} else if (name.equalsIgnoreCase("timestamp")) {
			return XSQLType.OFFSET_DATE_TIME;
		} else if (name.equalsIgnoreCase("datetime")) {
			// LocalDateTime.
			return XSQLType.DATE_TIME;
		}

		// Try exact name match.
		XSQLType xsType = typeFromName.get(name);
		// Keys are upper-case, so this hits only names already given in upper case. "integer"
		// falls through to the upper-cased lookup.
		if (xsType != null) {
			return xsType;
		}

		// Try inexact name match (all-uppercase).
		xsType = typeFromName.get(name.toUpperCase());
		if (xsType != null) {
			return xsType;
		}
		
		// Unrecognized names map to ANY rather than failing.
		return ANY;
	}

	
	/**
	 * Given an object value, returns the corresponding XSQL Type.
	 * @param o a value to check the type of.
	 * @return The type of <code>o</code>, if it matches an XSQL type mapping; else, {@link XSQLType#ANY}.
	 */
	public static XSQLType getTypeOf(Object o) {
		// A null argument stays ANY. Object[] matches any reference array, such as String[].
		// Primitive arrays other than byte[], and collections such as List, fall through to ANY.
		XSQLType type = ANY;
		if (o == null) {}
		else if (o instanceof String) { type = XSQLType.STRING; }
		else if (o instanceof Byte) { type = BYTE; }
		else if (o instanceof Short) { type = SHORT; }
		else if (o instanceof Integer) { type = INTEGER; }
		else if (o instanceof Long) { type = LONG; }
		else if (o instanceof Float) { type = FLOAT; }
		else if (o instanceof Double) { type = DOUBLE; }
		else if (o instanceof BigDecimal) { type = DECIMAL; }
		else if (o instanceof Boolean) { type = BOOLEAN; }
		else if (o instanceof LocalDateTime) { type = DATE_TIME; }
		else if (o instanceof LocalTime) { type = TIME; }
		else if (o instanceof LocalDate) { type = DATE; }
		else if (o instanceof OffsetTime) { type = OFFSET_TIME; }
		else if (o instanceof OffsetDateTime) { type = OFFSET_DATE_TIME; }
		else if (o instanceof ZonedDateTime) { type = ZONED_DATE_TIME; }
		else if (o instanceof Instant) { type = INSTANT; }
		else if (o instanceof Duration) { type = DURATION; }
		else if (o instanceof Period) { type = PERIOD; }
		else if (o instanceof Object[]) { type = ARRAY; }
		else if (o instanceof Map) { type = MAP; }
		else if (o instanceof byte[]) { type = BYTES; }
		return type;		
	}
	
	/**
	 * Determines whether a given data type is a JDBC number type (complies with java.sql.Types.xyz).
	 * @param jdbcType the SQL type to check.
	 * @return true if it's one of the numeric values.
	 */
	public static boolean isJDBCNumber(int jdbcType) {
		// REAL, BIT and BOOLEAN from java.sql.Types are not counted here.
		return (jdbcType == java.sql.Types.BIGINT) ||
		       (jdbcType == java.sql.Types.INTEGER) ||
		       (jdbcType == java.sql.Types.SMALLINT) ||
		       (jdbcType == java.sql.Types.TINYINT) ||
			       
		       (jdbcType == java.sql.Types.FLOAT) ||
		       (jdbcType == java.sql.Types.DOUBLE) ||

			   (jdbcType == java.sql.Types.DECIMAL) ||
			   (jdbcType == java.sql.Types.NUMERIC);
	}

	/**
	 * Determines whether a given data type is a JDBC Java object type (java.sql.Types.JAVA_OBJECT).
	 * @param jdbcType the SQL type to check.
	 * @return true if it's the specified value.
	 */
	public static boolean isJavaObject(int jdbcType) {
		return (jdbcType == java.sql.Types.JAVA_OBJECT);
	}

	/**
	 * Determines whether a given data type is a JDBC date type (java.sql.Types.DATE).
	 * @param jdbcType the SQL type to check.
	 * @return true if it's the specified value.
	 */
	public static boolean isJDBCDate(int jdbcType) {
		return (jdbcType == java.sql.Types.DATE);
	}

	/**
	 * Determines whether a given data type is a JDBC timestamp type (java.sql.Types.TIMESTAMP).
	 * @param jdbcType the SQL type to check.
	 * @return true if it's the specified value.
	 */
	public static boolean isJDBCTimestamp(int jdbcType) {
		return (jdbcType == java.sql.Types.TIMESTAMP);
	}

	/**
	 * Determines whether a given data type is a JDBC string type (java.sql.Types.VARCHAR, etc.).
	 * @param jdbcType the SQL type to check.
	 * @return true if it's one of the string values.
	 */
	public static boolean isJDBCString(int jdbcType) {
		// SQLXML and NCLOB count as string types here; CLOB does not.
		return (jdbcType == java.sql.Types.CHAR) ||
		       (jdbcType == java.sql.Types.LONGNVARCHAR) ||
		       (jdbcType == java.sql.Types.LONGVARCHAR) ||
		       (jdbcType == java.sql.Types.VARCHAR) ||
		       (jdbcType == java.sql.Types.SQLXML) ||

			   (jdbcType == java.sql.Types.NCHAR) ||
		       (jdbcType == java.sql.Types.NCLOB) ||
		       (jdbcType == java.sql.Types.NVARCHAR);
	}
}
