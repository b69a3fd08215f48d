/*
 * Answers JDBC metadata questions for one ConnectionImpl, mostly with fixed values that match what
 * the driver's statements and result sets accept. Only getColumns reaches the server: it prepares
 * SQL_GET_COLUMNS on the owning connection, binds the three name patterns and returns the live
 * result set. The URL, user and read-only answers are read from that connection on each call
 * rather than cached, so they follow later changes such as setReadOnly. Every other result-set
 * lookup throws SQLFeatureNotSupportedException, and unwrap and isWrapperFor only recognize types
 * this object itself is an instance of.
 */
package com.dralaro.connect.jdbc;

import com.dralaro.connect.client.XConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Database metadata for a ConnectionImpl. getColumns asks the server in XSQL's "(show ...)" form;
 * the other result-set methods are not supported, and the remaining answers describe what the
 * driver itself does.
 */
class DatabaseMetaDataImpl implements DatabaseMetaData
{
    /**
     * The columns DatabaseMetaData.getColumns documents, in that order and with those names. A null
     * pattern matches every name.
     */
    private static final String SQL_GET_COLUMNS =
        "select table_cat as \"TABLE_CAT\", table_schem as \"TABLE_SCHEM\", table_name as \"TABLE_NAME\","
        + " column_name as \"COLUMN_NAME\", data_type as \"DATA_TYPE\", type_name as \"TYPE_NAME\","
        + " column_size as \"COLUMN_SIZE\", buffer_length as \"BUFFER_LENGTH\","
        + " decimal_digits as \"DECIMAL_DIGITS\", num_prec_radix as \"NUM_PREC_RADIX\","
        + " nullable as \"NULLABLE\", remarks as \"REMARKS\", column_def as \"COLUMN_DEF\","
        + " sql_data_type as \"SQL_DATA_TYPE\", sql_datetime_sub as \"SQL_DATETIME_SUB\","
        + " char_octet_length as \"CHAR_OCTET_LENGTH\", ordinal_position as \"ORDINAL_POSITION\","
        + " is_nullable as \"IS_NULLABLE\", scope_catalog as \"SCOPE_CATALOG\","
        + " scope_schema as \"SCOPE_SCHEMA\", scope_table as \"SCOPE_TABLE\","
        + " source_data_type as \"SOURCE_DATA_TYPE\", is_autoincrement as \"IS_AUTOINCREMENT\","
        + " is_generatedcolumn as \"IS_GENERATEDCOLUMN\""
        + " from (show columns)"
        + " where table_schem like coalesce(?, '%') and table_name like coalesce(?, '%')"
        + " and column_name like coalesce(?, '%')"
        + " order by table_schem, table_name, ordinal_position";

    /**
     * The connection these answers describe and on which getColumns prepares its statement;
     * assigned once in the constructor and not replaced here.
     */
    private ConnectionImpl conn;

    /**
     * Stores the given connection without checking it; a null connection would only fail later,
     * when a method first dereferences it.
     */
    public DatabaseMetaDataImpl(ConnectionImpl conn)
    {
        this.conn = conn;
    }

    /**
     * The three patterns go to the placeholders in the order they appear in SQL_GET_COLUMNS:
     * schema, table, column. For example, (null, null, "ORD%", "ID") leaves the schema test as
     * like '%', keeps tables whose names start with ORD and columns named ID, sorted by schema,
     * table and ordinal position. closeOnCompletion is set before executeQuery because the caller
     * receives only the result set and has no handle on the statement, so closing the result set
     * is the only way to release it. SQLExceptions from preparing or running pass straight
     * through.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
                                String columnNamePattern) throws SQLException
    {
        // There are no catalogs, so the catalog does not narrow the search. The statement closes
        // with its result-set.
        PreparedStatement stmt = conn.prepareStatement(SQL_GET_COLUMNS);
        stmt.setString(1, schemaPattern);
        stmt.setString(2, tableNamePattern);
        stmt.setString(3, columnNamePattern);
        stmt.closeOnCompletion();
        return stmt.executeQuery();
    }

    /**
     * Returns the very ConnectionImpl this object was built for, so getConnection() is identical
     * to the connection that produced the metadata.
     */
    @Override public Connection getConnection() throws SQLException { return conn; }
    /**
     * The URL is rebuilt from the connection by Driver.getURLString on every call, not stored
     * here.
     */
    @Override public String getURL() throws SQLException { return Driver.getURLString(conn); }
    /**
     * The user name comes from the connection's underlying XConnection, the same object the tests
     * reach through getDralaroConnection.
     */
    @Override public String getUserName() throws SQLException { return conn.getDralaroConnection().getUsername(); }
    /**
     * Reads the connection's current flag each time, so the answer changes after
     * Connection.setReadOnly, as the read-only test exercises.
     */
    @Override public boolean isReadOnly() throws SQLException { return conn.isReadOnly(); }

    /**
     * A fixed name; it is not obtained from the server.
     */
    @Override public String getDatabaseProductName() throws SQLException { return "Dralaro Connect"; }
    /**
     * The product version is the client's default protocol version string, not a version reported
     * by the server.
     */
    @Override public String getDatabaseProductVersion() throws SQLException { return XConnection.DEFAULT_PROTOCOL_VERSION; }
    /**
     * Integer.parseInt requires the protocol version to be a plain decimal integer string; a value
     * with a dot or surrounding spaces would make this throw NumberFormatException rather than
     * SQLException. With the minor version fixed at 0, the pair reads as protocol version N.0.
     */
    @Override public int getDatabaseMajorVersion() throws SQLException { return Integer.parseInt(XConnection.DEFAULT_PROTOCOL_VERSION); }
    @Override public int getDatabaseMinorVersion() throws SQLException { return 0; }
    /**
     * A fixed driver name, separate from the product name above.
     */
    @Override public String getDriverName() throws SQLException { return "Dralaro Connect JDBC Driver"; }

    /**
     * Joins major, minor and incremental with dots and appends a dash and the qualifier only when
     * DriverVersion reports a non-null one. For example, 1, 4 and 2 with no qualifier give
     * "1.4.2"; the same numbers with qualifier "beta" give "1.4.2-beta".
     */
    @Override
    public String getDriverVersion() throws SQLException
    {
        String version = DriverVersion.getMajorVersion() + "." + DriverVersion.getMinorVersion() + "."
            + DriverVersion.getIncrementalVersion();
        return DriverVersion.getQualifier() == null ? version : version + "-" + DriverVersion.getQualifier();
    }

    /**
     * These two are declared without throws, matching the interface, and return the same major and
     * minor numbers that open getDriverVersion's string.
     */
    @Override public int getDriverMajorVersion() { return DriverVersion.getMajorVersion(); }
    @Override public int getDriverMinorVersion() { return DriverVersion.getMinorVersion(); }
    /**
     * Reports JDBC 4.2 as the API level the driver claims.
     */
    @Override public int getJDBCMajorVersion() throws SQLException { return 4; }
    @Override public int getJDBCMinorVersion() throws SQLException { return 2; }

    // Transactions, result-sets and statements: what ConnectionImpl, StatementImpl and
    // ResultSetImpl accept.
    @Override public boolean supportsTransactions() throws SQLException { return false; }
    /**
     * Without transactions the only isolation level reported is TRANSACTION_NONE.
     */
    @Override public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
    /**
     * Accepts TRANSACTION_NONE alone; for example TRANSACTION_READ_COMMITTED yields false.
     */
    @Override public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
    /**
     * The DDL/DML transaction answers that follow are all false because supportsTransactions is
     * false: there is no commit for DDL to trigger or for cursors and statements to survive.
     */
    @Override public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
    @Override public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
    @Override public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
    @Override public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
    @Override public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
    @Override public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
    @Override public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
    @Override public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
    @Override public boolean supportsSavepoints() throws SQLException { return false; }
    @Override public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
    /**
     * CLOSE_CURSORS_AT_COMMIT is the only holdability reported; ConnectionTest checks that
     * getHoldability returns the same value and that setHoldability with HOLD_CURSORS_OVER_COMMIT
     * throws SQLFeatureNotSupportedException.
     */
    @Override public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    @Override public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }

    /**
     * TYPE_FORWARD_ONLY and TYPE_SCROLL_INSENSITIVE are accepted; TYPE_SCROLL_SENSITIVE and any
     * unknown code return false.
     */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException
    {
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * Both conditions must hold. For example (TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY) is true,
     * while (TYPE_FORWARD_ONLY, CONCUR_UPDATABLE) and (TYPE_SCROLL_SENSITIVE, CONCUR_READ_ONLY)
     * are false.
     */
    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * All nine visibility and detection answers from here are false whatever type is passed; the
     * type argument is never inspected.
     */
    @Override public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
    @Override public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
    @Override public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
    @Override public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
    @Override public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
    @Override public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
    @Override public boolean updatesAreDetected(int type) throws SQLException { return false; }
    @Override public boolean deletesAreDetected(int type) throws SQLException { return false; }
    @Override public boolean insertsAreDetected(int type) throws SQLException { return false; }
    /**
     * Batch updates are the only feature in this block reported as supported.
     */
    @Override public boolean supportsBatchUpdates() throws SQLException { return true; }
    /**
     * No generated keys are offered, so both key answers are false.
     */
    @Override public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
    @Override public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
    /**
     * Each statement is reported to yield at most one result set, and only one can be open at a
     * time.
     */
    @Override public boolean supportsMultipleResultSets() throws SQLException { return false; }
    @Override public boolean supportsMultipleOpenResults() throws SQLException { return false; }
    @Override public boolean supportsMultipleTransactions() throws SQLException { return false; }
    /**
     * Named parameters, stored procedures and call syntax are reported unsupported; parameters are
     * positional only, which matches ParameterMetaDataImpl counting positional parameters.
     */
    @Override public boolean supportsNamedParameters() throws SQLException { return false; }
    @Override public boolean supportsStoredProcedures() throws SQLException { return false; }
    @Override public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
    @Override public boolean allProceduresAreCallable() throws SQLException { return false; }
    @Override public boolean allTablesAreSelectable() throws SQLException { return false; }
    @Override public boolean supportsPositionedDelete() throws SQLException { return false; }
    @Override public boolean supportsPositionedUpdate() throws SQLException { return false; }
    @Override public boolean supportsSelectForUpdate() throws SQLException { return false; }
    @Override public boolean supportsStatementPooling() throws SQLException { return false; }
    @Override public boolean locatorsUpdateCopy() throws SQLException { return false; }
    @Override public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
    /**
     * SQLSTATE values are declared to follow the SQL standard convention (sqlStateSQL) rather than
     * X/Open.
     */
    @Override public int getSQLStateType() throws SQLException { return DatabaseMetaData.sqlStateSQL; }

    // SQL language: the driver hands the text to the server as it is, so nothing is promised
    // beyond the minimum grammar.
    @Override public boolean usesLocalFiles() throws SQLException { return false; }
    @Override public boolean usesLocalFilePerTable() throws SQLException { return false; }
    /**
     * The four null-ordering answers are all false, so no placement of nulls in sorted output is
     * promised.
     */
    @Override public boolean nullsAreSortedHigh() throws SQLException { return false; }
    @Override public boolean nullsAreSortedLow() throws SQLException { return false; }
    @Override public boolean nullsAreSortedAtStart() throws SQLException { return false; }
    @Override public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
    /**
     * All eight identifier-case answers are false: the driver makes no claim about how the server
     * folds or stores identifier case, quoted or not.
     */
    @Override public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
    @Override public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
    @Override public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
    @Override public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
    @Override public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
    @Override public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
    @Override public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
    @Override public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
    /**
     * Double quotes delimit identifiers, the same quoting SQL_GET_COLUMNS uses for its upper-case
     * column aliases.
     */
    @Override public String getIdentifierQuoteString() throws SQLException { return "\""; }
    /**
     * An empty string stands for an empty list, here and in the four function lists that follow.
     */
    @Override public String getSQLKeywords() throws SQLException { return ""; }
    @Override public String getNumericFunctions() throws SQLException { return ""; }
    @Override public String getStringFunctions() throws SQLException { return ""; }
    @Override public String getSystemFunctions() throws SQLException { return ""; }
    @Override public String getTimeDateFunctions() throws SQLException { return ""; }
    /**
     * Backslash is reported as the escape for the _ and % wildcards in metadata patterns such as
     * those passed to getColumns.
     */
    @Override public String getSearchStringEscape() throws SQLException { return "\\"; }
    /**
     * No characters beyond letters, digits and underscore are declared for unquoted names.
     */
    @Override public String getExtraNameCharacters() throws SQLException { return ""; }
    @Override public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
    @Override public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
    @Override public boolean supportsColumnAliasing() throws SQLException { return false; }
    @Override public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
    @Override public boolean supportsConvert() throws SQLException { return false; }
    @Override public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
    @Override public boolean supportsTableCorrelationNames() throws SQLException { return false; }
    @Override public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
    @Override public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
    @Override public boolean supportsOrderByUnrelated() throws SQLException { return false; }
    @Override public boolean supportsGroupBy() throws SQLException { return false; }
    @Override public boolean supportsGroupByUnrelated() throws SQLException { return false; }
    @Override public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
    @Override public boolean supportsLikeEscapeClause() throws SQLException { return false; }
    @Override public boolean supportsNonNullableColumns() throws SQLException { return false; }
    /**
     * Minimum SQL grammar is the only grammar level reported as supported; core, extended and
     * every ANSI-92 level return false.
     */
    @Override public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
    @Override public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
    @Override public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
    @Override public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
    @Override public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
    @Override public boolean supportsANSI92FullSQL() throws SQLException { return false; }
    @Override public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
    /**
     * All three outer-join answers are false.
     */
    @Override public boolean supportsOuterJoins() throws SQLException { return false; }
    @Override public boolean supportsFullOuterJoins() throws SQLException { return false; }
    @Override public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
    /**
     * Standard terms are returned even though schemas and catalogs are reported as accepted in no
     * statement position below.
     */
    @Override public String getSchemaTerm() throws SQLException { return "schema"; }
    @Override public String getProcedureTerm() throws SQLException { return "procedure"; }
    @Override public String getCatalogTerm() throws SQLException { return "catalog"; }
    @Override public boolean isCatalogAtStart() throws SQLException { return false; }
    /**
     * With no catalogs the separator is empty and isCatalogAtStart is false, consistent with
     * getColumns ignoring its catalog argument.
     */
    @Override public String getCatalogSeparator() throws SQLException { return ""; }
    @Override public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
    @Override public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
    @Override public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
    @Override public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
    @Override public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
    @Override public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
    @Override public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
    @Override public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
    @Override public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
    @Override public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
    /**
     * Subqueries of every kind and both union forms are reported unsupported.
     */
    @Override public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
    @Override public boolean supportsSubqueriesInExists() throws SQLException { return false; }
    @Override public boolean supportsSubqueriesInIns() throws SQLException { return false; }
    @Override public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
    @Override public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
    @Override public boolean supportsUnion() throws SQLException { return false; }
    @Override public boolean supportsUnionAll() throws SQLException { return false; }

    // Limits: 0 means no limit is known.
    @Override public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
    @Override public int getMaxCharLiteralLength() throws SQLException { return 0; }
    @Override public int getMaxColumnNameLength() throws SQLException { return 0; }
    @Override public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
    @Override public int getMaxColumnsInIndex() throws SQLException { return 0; }
    @Override public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
    @Override public int getMaxColumnsInSelect() throws SQLException { return 0; }
    @Override public int getMaxColumnsInTable() throws SQLException { return 0; }
    @Override public int getMaxConnections() throws SQLException { return 0; }
    @Override public int getMaxCursorNameLength() throws SQLException { return 0; }
    @Override public int getMaxIndexLength() throws SQLException { return 0; }
    @Override public int getMaxSchemaNameLength() throws SQLException { return 0; }
    @Override public int getMaxProcedureNameLength() throws SQLException { return 0; }
    @Override public int getMaxCatalogNameLength() throws SQLException { return 0; }
    @Override public int getMaxRowSize() throws SQLException { return 0; }
    /**
     * False, and with getMaxRowSize at 0 there is no row limit for blobs to count toward.
     */
    @Override public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
    @Override public int getMaxStatementLength() throws SQLException { return 0; }
    @Override public int getMaxStatements() throws SQLException { return 0; }
    @Override public int getMaxTableNameLength() throws SQLException { return 0; }
    @Override public int getMaxTablesInSelect() throws SQLException { return 0; }
    @Override public int getMaxUserNameLength() throws SQLException { return 0; }

    // Other result-sets are not supported.
    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
    {
        // SQLFeatureNotSupportedException is a subclass of SQLException, so callers catching
        // SQLException still handle it, while tools can test for the subclass to tell an
        // unsupported lookup from a failed one.
        throw new SQLFeatureNotSupportedException("getProcedures is not supported");
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
                                         String columnNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getProcedureColumns is not supported");
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
    {
        // Table listing throws; a caller can still collect table names from getColumns with null
        // patterns, whose rows carry TABLE_SCHEM and TABLE_NAME for every column.
        throw new SQLFeatureNotSupportedException("getTables is not supported");
    }

    @Override
    public ResultSet getSchemas() throws SQLException
    {
        // Both getSchemas overloads throw, whatever catalog or pattern is given.
        throw new SQLFeatureNotSupportedException("getSchemas is not supported");
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getSchemas is not supported");
    }

    @Override
    public ResultSet getCatalogs() throws SQLException
    {
        // No catalogs are listed, matching the empty catalog separator.
        throw new SQLFeatureNotSupportedException("getCatalogs is not supported");
    }

    @Override
    public ResultSet getTableTypes() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getTableTypes is not supported");
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getColumnPrivileges is not supported");
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getTablePrivileges is not supported");
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getBestRowIdentifier is not supported");
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getVersionColumns is not supported");
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        // Primary, imported, exported and cross-reference key lookups and getIndexInfo all throw,
        // so relationships cannot be read through this metadata.
        throw new SQLFeatureNotSupportedException("getPrimaryKeys is not supported");
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getImportedKeys is not supported");
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getExportedKeys is not supported");
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
                                       String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getCrossReference is not supported");
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException
    {
        // With getTypeInfo unsupported, the only type details available are the DATA_TYPE and
        // TYPE_NAME columns of getColumns rows.
        throw new SQLFeatureNotSupportedException("getTypeInfo is not supported");
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getIndexInfo is not supported");
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getUDTs is not supported");
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getSuperTypes is not supported");
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getSuperTables is not supported");
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
                                   String attributeNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getAttributes is not supported");
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException
    {
        // Client info properties are not listed; ConnectionTest shows that setClientInfo only adds
        // a warning and getClientInfo then returns null.
        throw new SQLFeatureNotSupportedException("getClientInfoProperties is not supported");
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getFunctions is not supported");
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
                                        String columnNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getFunctionColumns is not supported");
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
                                      String columnNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("getPseudoColumns is not supported");
    }

    /**
     * Returns this object when iface is a type it is an instance of, such as Object,
     * DatabaseMetaData or this class; for anything else, for example Connection, it throws
     * SQLException naming the type. A null iface fails with NullPointerException from
     * isAssignableFrom. No other object is consulted.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    /**
     * True exactly when unwrap would return rather than throw: true for DatabaseMetaData, false
     * for ResultSet.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isAssignableFrom(getClass());
    }
}
