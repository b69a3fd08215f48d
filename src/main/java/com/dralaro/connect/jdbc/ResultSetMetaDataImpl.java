/*
 * Exposes column metadata for an open result set by reading one JSON object per column from the
 * result set's cursor. Each method first checks that the result set is open. Methods that read
 * column data also check the column index, then fetch that column's JSON through getColumnInfo,
 * which converts the JDBC index to the cursor's index. Type methods look up the "type" name under
 * "dataType" as an XSQLType id, then map that id through the connection's type mapping. Several
 * flags return fixed answers without consulting the cursor.
 */
package com.dralaro.connect.jdbc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dralaro.connect.client.ExceptionUtil;
import com.dralaro.connect.client.XCursor;
import com.dralaro.connect.client.XSQLType;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.logging.Logger;

class ResultSetMetaDataImpl implements ResultSetMetaData {
	private Logger logger;
	
	private ResultSetImpl resultSet;
	/**
	 * Taken from the result set once, in the constructor; every column lookup and the column count
	 * go through it.
	 */
	private XCursor dralaroCursor;
	/**
	 * The connection's mapping from XSQL type ids to JDBC type ids and class names, used by
	 * getColumnType and getColumnClassName.
	 */
	private DralaroTypeMapping typeMapping;
	
	
	
	public ResultSetMetaDataImpl(ResultSetImpl resultSet) {
		logger = resultSet.getConnection().getLogger(getClass().getName());
		
		this.resultSet = resultSet;
		dralaroCursor = resultSet.getDralaroCursor();
		ConnectionImpl conn = resultSet.getConnection();
		typeMapping = conn.getDralaroTypeMapping();
	}
	
	
	
	//==============================================================================================
	// IMPLEMENTATIONS OF ResultSetMetaData METHODS
	//==============================================================================================

	@Override
	public int getColumnCount() throws SQLException {
		resultSet.verifyIsOpen();
		try {
			// Any cursor failure is logged and rethrown as a SQLException, keeping the original
			// exception as its cause.
			return dralaroCursor.getNumColumns();
		}
		catch(Exception e) {
			logger.warning(ExceptionUtil.toLogString(e));
			throw new SQLException(ExceptionUtil.getMessageOrString(e), e);
		}
	}
	
	
	//----------------------------------------------------------------------------------------------
	// Gets the column-info for a column, as a JsonNode object.  JDBC numbers columns from 1;
	// the cursor numbers them from 0; we do a conversion here.
	//----------------------------------------------------------------------------------------------
	private ObjectNode getColumnInfo(int column) throws SQLException {
		// Shifts the 1-based JDBC index to the cursor's 0-based one, so JDBC column 1 reads cursor
		// column 0.
		column--;
		try {
			return dralaroCursor.getColumnInfo(column);
		}
		catch(Exception e) {
			logger.warning(ExceptionUtil.toLogString(e));
			throw new SQLException(ExceptionUtil.getMessageOrString(e), e);
		}
	}

	
	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		resultSet.verifyIsOpen();
		return false;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		resultSet.verifyIsOpen();
		return false;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		resultSet.verifyIsOpen();
		return false;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		resultSet.verifyIsOpen();
		return false;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		resultSet.verifyIsOpen();
		ObjectNode colInfo = getColumnInfo(column);
		// A true "nullable" gives columnNullable and anything else gives columnNoNulls;
		// columnNullableUnknown is never returned.
		return colInfo.get("nullable").asBoolean() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		resultSet.verifyIsOpen();
		return false;
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		resultSet.verifyIsOpen();
		return 0;
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		resultSet.verifyIsOpen();
		resultSet.verifyColumnIndex(column);
		ObjectNode colInfo = getColumnInfo(column);
		// Falls back to the column name when "label" is absent or JSON null.
		if (colInfo.hasNonNull("label")) {
			return colInfo.get("label").asText();
		}
		return getColumnName(column);
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		resultSet.verifyIsOpen();
		resultSet.verifyColumnIndex(column);
		ObjectNode colInfo = getColumnInfo(column);
		return colInfo.get("name").asText();
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		resultSet.verifyIsOpen();
		resultSet.verifyColumnIndex(column);
		ObjectNode colInfo = getColumnInfo(column);
		String schemaName = null;
		if (colInfo.hasNonNull("tableName")) {
			// "tableName" may hold "schema.table"
			String tableName = colInfo.get("tableName").asText();
			// Splits at the first dot, so "sales.orders" gives "sales" and "a.b.c" gives "a"; a
			// name without a dot, or no table name at all, leaves the result null.
			if (tableName.contains(".")) {
				int index = tableName.indexOf('.');
				schemaName = tableName.substring(0, index);
			}
		}
		return schemaName;
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		resultSet.verifyIsOpen();
		resultSet.verifyColumnIndex(column);
		ObjectNode colInfo = getColumnInfo(column);
		JsonNode dataType = colInfo.get("dataType");
		// Precision is the "size" of the column's data type; Jackson's asInt returns 0 when the
		// value can't be read as a number.
		return dataType.get("size").asInt();
	}

	@Override
	public int getScale(int column) throws SQLException {
		resultSet.verifyIsOpen();
		resultSet.verifyColumnIndex(column);
		ObjectNode colInfo = getColumnInfo(column);
		JsonNode dataType = colInfo.get("dataType");
		return dataType.get("scale").asInt();
	}

	@Override
	public String getTableName(int column) throws SQLException {
		resultSet.verifyIsOpen();
		resultSet.verifyColumnIndex(column);
		ObjectNode colInfo = getColumnInfo(column);
		String tableName = "";
		if (colInfo.hasNonNull("tableName")) {
			tableName = colInfo.get("tableName").asText();
			// Keeps everything after the first dot, so "sales.orders" gives "orders" and "a.b.c"
			// gives "b.c"; without a table name this returns "" rather than null, unlike
			// getSchemaName.
			if (tableName.contains(".")) {
				int index = tableName.indexOf('.');
				tableName = tableName.substring(index+1);
			}
		}
		return tableName;
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		resultSet.verifyIsOpen();
		return null;
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		resultSet.verifyIsOpen();
		resultSet.verifyColumnIndex(column);
		ObjectNode colInfo = getColumnInfo(column);
		JsonNode dataType = colInfo.get("dataType");
		// The type name under "dataType" is resolved to an XSQLType and then to its numeric id,
		// which is looked up in the connection's type mapping.
		int xsqlTypeId = XSQLType.getTypeFromName(dataType.get("type").asText()).getType();
		DralaroTypeMapping.Entry e = typeMapping.getTypeInfo(xsqlTypeId);
		if (e == null) {
			// The message reports the 1-based JDBC column number the caller passed in.
			throw new SQLException("Column " + column + ":  No type mapping for XSQL type " + xsqlTypeId);
		}
		return e.getJDBCTypeID();
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		resultSet.verifyIsOpen();
		resultSet.verifyColumnIndex(column);
		ObjectNode colInfo = getColumnInfo(column);
		JsonNode dataType = colInfo.get("dataType");
		String xsqlType = dataType.get("type").asText();
		if (xsqlType == null) {
			String msg = "Column " + column + ":  No information for XSQL type " + xsqlType;
			logger.warning(msg);
			throw new IllegalStateException(msg);
		}
		return xsqlType;
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		resultSet.verifyIsOpen();
		// Every column is reported read-only, and isWritable and isDefinitelyWritable both return
		// false to match.
		return true;
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		resultSet.verifyIsOpen();
		return false;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		resultSet.verifyIsOpen();
		return false;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		resultSet.verifyIsOpen();
		resultSet.verifyColumnIndex(column);
		ObjectNode colInfo = getColumnInfo(column);
		JsonNode dataType = colInfo.get("dataType");
		int typeId = XSQLType.getTypeFromName(dataType.get("type").asText()).getType();
		DralaroTypeMapping.Entry e = typeMapping.getTypeInfo(typeId);
		// Unlike getColumnType, a type with no mapping gives null here instead of an exception.
		return e != null ? e.getJDBCClassName() : null;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Succeeds for any type this class is assignable to, such as ResultSetMetaData itself; any
		// other type raises SQLException.
		if (iface.isAssignableFrom(getClass())) {
			return iface.cast(this);
		}
		throw new SQLException("Cannot unwrap to " + iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isAssignableFrom(getClass());
	}
	
	
}
