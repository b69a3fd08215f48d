package com.dralaro.connect.jdbc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.dralaro.connect.client.ExceptionUtil;
import com.dralaro.connect.client.JsonUtil;
import com.dralaro.connect.client.XCursor;
import com.dralaro.connect.client.XImmediateCursor;
import com.dralaro.connect.client.XRemoteCursor;
import com.dralaro.connect.client.DralaroConnectException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dralaro Connect Result-Set implementation.
 */
class ResultSetImpl implements ResultSet {
    /** Result-set logging utility */
    private Logger logger;

    /** Result-set time formatting utility without time-zone */
    private SimpleDateFormat dfTimeNone = new SimpleDateFormat("HH:mm:ss");

    /** Result-set time formatting utility with time-zone */
    private SimpleDateFormat dfTimeZone = new SimpleDateFormat("HH:mm:ss z");

    /** Connection associated with this result-set (never {@code null}) */
    private ConnectionImpl conn;

    /** Statement associated with this result-set (null if constructed from connection) */
    private StatementImpl stmt;

    /** Result-set metadata object */
    private ResultSetMetaDataImpl metadata;
    
    /**
     * Verify that desired result-set type is supported and throw exception if it is not.
     * @param resultSetType desired scrollability and cursor-sensitivity
     * @throws SQLException if desired type is invalid or ResultSet.TYPE_SCROLL_SENSITIVE
     */
    static void verifyResultSetType(int resultSetType) throws SQLException {
        // This is a two-stage check. A value that is not a ResultSet type constant gets a plain
        // SQLException. TYPE_SCROLL_SENSITIVE is valid but unsupported, so it gets
        // SQLFeatureNotSupportedException, letting callers tell the two cases apart. Only
        // TYPE_FORWARD_ONLY and TYPE_SCROLL_INSENSITIVE pass.
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY &&
            resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE &&
            resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE) {
            String msg = "Invalid result-set type " + resultSetType;
            throw new SQLException(msg);
        }

        if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
            String msg = "ResultSet.TYPE_SCROLL_SENSITIVE type is not supported";
            throw new SQLFeatureNotSupportedException(msg);
        }
    }

    /**
     * Verify that desired result-set concurrency is supported and throw exception if it is not.
     * @param resultSetConcurrency desired concurrency type
     * @throws SQLException if desired type is not ResultSet.CONCUR_READ_ONLY
     */
    static void verifyResultSetConcurrency(int resultSetConcurrency) throws SQLException {
        // This is the same two-stage check; only CONCUR_READ_ONLY passes, matching
        // getConcurrency().
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY &&
            resultSetConcurrency != ResultSet.CONCUR_UPDATABLE) {
            String msg = "Invalid result-set concurrency " + resultSetConcurrency;
            throw new SQLException(msg);
        }

        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
            String msg = "ResultSet.CONCUR_UPDATABLE concurrency is not supported";
            throw new SQLFeatureNotSupportedException(msg);
        }
    }

    /**
     * Verify that desired result-set holdability is supported and throw exception if it is not.
     * @param resultSetHoldability desired holdability type
     * @throws SQLException if desired type is not ResultSet.CLOSE_CURSORS_AT_COMMIT
     */
    static void verifyResultSetHoldability(int resultSetHoldability) throws SQLException {
        // This is the same two-stage check; only CLOSE_CURSORS_AT_COMMIT passes, matching
        // getHoldability().
        if (resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT
            && resultSetHoldability != ResultSet.HOLD_CURSORS_OVER_COMMIT) {
            String msg = "Invalid result-set holdability " + resultSetHoldability;
            throw new SQLException(msg);
        }

        if (resultSetHoldability == ResultSet.HOLD_CURSORS_OVER_COMMIT) {
            String msg = "ResultSet.HOLD_CURSORS_OVER_COMMIT holdability is not supported";
            throw new SQLFeatureNotSupportedException(msg);
        }
    }

    /**
     * Timeout for any outstanding operation on this result-set (seconds).
     * This is used for on-demand queries to prevent infinite hangs.
     */
    private int timeout = 0;

    /** Low-level Dralaro cursor object */
    private XCursor dralaroCursor;

    /** Accumulator for any warnings (truncations, etc.) in this result-set */
    private SQLWarning warnings = new SQLWarning();

    /** Scrollability and cursor-sensitivity of this result-set */
    private int resultSetType;

    /** Direction in which rows will be pulled from data store */
    private int fetchDirection;

    /** Whether the most-recently accessed value was 'null' */
    private boolean valueWasNull;

    /**
     * Construct a new execution response stream
     * 
     * @param stmt statement that created this result-set
     * @throws SQLException if response cannot be processed
     */
    ResultSetImpl(StatementImpl stmt, ArrayList<ArrayNode> parameterBatches) throws SQLException {
        if (stmt == null)
            throw new IllegalArgumentException("stmt cannot be null");

        this.stmt = stmt;
        // getConnection() must return a ConnectionImpl, or this cast throws ClassCastException.
        conn = (ConnectionImpl)stmt.getConnection();

        // Set up default modes and a log-name for this result-set right away
        resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
        this.fetchDirection = ResultSet.FETCH_FORWARD;
        // The logger comes from the connection, so conn must be assigned first.
        this.logger = conn.getLogger(this.getClass().getName());

        if (logger.isLoggable(Level.INFO)) {
            logger.info("ResultSet Constructed Statement Id: " + stmt.getDralaroStatement().getID());
        }

        // Initialize the Dralaro Cursor now to get the underlying cursor ready
        // to start (don't wait until someone requests a row)
        try {
            dralaroCursor = new XRemoteCursor(stmt.getDralaroStatement());
            // The row limit is set before open() so it is in place when the cursor starts.
            dralaroCursor.setMaxRowLimit(stmt.getMaxRows());
            // parameterBatches is null when the set is built through the single-argument
            // constructor.
            dralaroCursor.open(parameterBatches);
        } catch (Exception x) {
            // Any failure, checked or not, is logged and rethrown as a SQLException with the
            // original as its cause. The constructor then throws, so no result-set is returned.
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * Construct a new execution response stream
     * 
     * @param stmt statement that created this result-set
     * @throws SQLException if response cannot be processed
     */
    public ResultSetImpl(StatementImpl stmt) throws SQLException {
        // No parameter batches are passed to open().
        this(stmt, null);
    }

    /**
     * Construct a new execution response stream (no statement, just immediate SQL)
     * 
     * @param conn connection over which the query will be executed
     * @param sql immediate SQL query
     * @throws SQLException if response cannot be processed
     */
    public ResultSetImpl(ConnectionImpl conn, String sql, int timeout) throws SQLException {
        if (conn == null)
            throw new IllegalArgumentException("connection cannot be null");

        if (sql == null)
            throw new IllegalArgumentException("sql cannot be null");

        // Set up a log-name for this result-set right away
        this.logger = conn.getLogger(this.getClass().getName());

        if (logger.isLoggable(Level.FINE)) {
            logger.info("ResultSet SQL: " + sql);
        }

        // Indicate that this timeout must be set on the cursor
        this.timeout = timeout;

        // Indicate that no statement exists for this result-set
        this.stmt = null;
        this.conn = conn;

        // Set up default modes for this result-set
        resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
        this.fetchDirection = ResultSet.FETCH_FORWARD;

        // Initialize the Dralaro Cursor now to get the underlying cursor ready
        // to start (don't wait until someone requests a row)
        try {
            dralaroCursor = new XImmediateCursor(conn.getDralaroConnection(), sql);
            // The timeout reaches the cursor only here, before open(). A later setTimeout()
            // changes only the field.
            dralaroCursor.setTimeout(timeout);
            dralaroCursor.open();
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * Construct a new execution response stream (no statement, just immediate SQL)
     * 
     * @param conn connection over which the query will be executed
     * @param sql immediate SQL query
     * @throws SQLException if response cannot be processed
     */
    public ResultSetImpl(ConnectionImpl conn, String sql) throws SQLException {
        this(conn, sql, 0);
    }

    /**
     * Returns the low-level Dralaro Cursor object associated with this Result-Set.
     * @return Dralaro Cursor object ({@code null} once closed)
     */
    XCursor getDralaroCursor() {
        return dralaroCursor;
    }

    /*
     * Methods associated with query execution
     */
    @Override
    public Statement getStatement() throws SQLException {
        verifyIsOpen();
        // This is null for result-sets built from a connection and SQL.
        return stmt;
    }

    /*
     * Privileged Methods
     */
    /**
     * Get the Connection associated with this ResultSet.
     * @return connection that created this object
     */
    public ConnectionImpl getConnection() {
        return conn;
    }

    /**
     * Set a new result-set type on this object.
     * @param resultSetType result-set type to set
     */
    void setResultSetType(int resultSetType) {
        // The value is not validated; getType() returns whatever is set here.
        this.resultSetType = resultSetType;
    }
    
    /**
     * Get the timeout for any outstanding operation.
     * @return timeout in seconds
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Set the timeout for any outstanding operation.
     * @param timeout new timeout in seconds
     */
    public void setTimeout(int timeout) {
        // This updates only the field; the cursor is not told.
        this.timeout = timeout;
    }

    /*
     * Methods from ResultSet
     */
    /**
     * @see java.sql.ResultSet#close()
     */
    @Override
    public synchronized void close() throws SQLException {
        close(true);
    }

    /**
     * @see java.sql.ResultSet#close()
     * @param notify whether or not the statement that created this response needs to be notified
     *            that the result-set was just closed
     */
    synchronized void close(boolean notify) throws SQLException {
        // If this result-set wasn't open, nothing more to do
        if (dralaroCursor == null) {
            // Closing an already-closed result-set does nothing.
            return;
        }

        // If there was an open cursor, close it
        try {
            // The field is nulled only after the cursor closes successfully. If close() throws,
            // the result-set still reports open and a later close() tries again. A failure in
            // notifyResultSetWasClosed() happens after the null, so the set is closed even though
            // the exception is thrown. notify=false skips the statement callback, and result-sets
            // built from SQL have no statement to notify.
            dralaroCursor.close();
            dralaroCursor = null;

            // Notify the statement that one of the result-sets is now closed
            if (notify && stmt != null)
                stmt.notifyResultSetWasClosed();
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * Set the name of this result-set to the provided name.
     * @param cursorName cursor-name to set
     */
    synchronized void setCursorName(String cursorName) {
        // Call this only while open: the cursor field is null after close().
        dralaroCursor.setCursorName(cursorName);
    }

    /**
     * @see java.sql.ResultSet#getCursorName()
     */
    @Override
    public synchronized String getCursorName() throws SQLException {
        verifyIsOpen();
        return dralaroCursor.getCursorName();
    }

    /**
     * @see java.sql.ResultSet#getMetaData()
     */
    @Override
    public synchronized ResultSetMetaData getMetaData() throws SQLException {
        verifyIsOpen();
        // The metadata is built once and cached, so later calls return the same instance.
        if (metadata == null) {
            metadata = new ResultSetMetaDataImpl(this);
        }
        return metadata;
    }

    /**
     * @see java.sql.ResultSet#findColumn(java.lang.String)
     */
    @Override
    public synchronized int findColumn(String columnLabel) throws SQLException {
        verifyIsOpen();

        int index;
        try {
            // getColumnByName() returns a 0-based index, or -1 when the name is absent. The
            // SQLException thrown for -1 is caught by the catch below and rewrapped, so the caller
            // sees it as the cause. Index 0 is returned as column 1.
            index = dralaroCursor.getColumnByName(columnLabel);

            if (index == -1) {
                throw new SQLException("No column named \"" + columnLabel + "\" in result-set schema");
            }
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
                    
        // JDBC columns are 1-based in number
        return index + 1;
    }

    /**
     * @see java.sql.ResultSet#getHoldability()
     * @return {@link ResultSet#CLOSE_CURSORS_AT_COMMIT}
     */
    @Override
    public synchronized int getHoldability() throws SQLException {
        // This is a fixed value and is returned even after close().
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /*
     * Methods associated with result-set navigation
     */
    /**
     * @see java.sql.ResultSet#isClosed()
     */
    @Override
    public synchronized boolean isClosed() throws SQLException {
        // Open state is defined only by the cursor field, which the constructors set and close()
        // nulls.
        return (dralaroCursor == null);
    }

    /**
     * Verify that this result-set hasn't been closed, throwing an exception if so.
     * @throws SQLException if this result-set has been closed
     */
    void verifyIsOpen() throws SQLException {
        if (isClosed())
            throw new SQLException("ResultSet is closed");
    }

    /**
     * Verify that the provided column index is valid for this result-set.
     * @param column column index to verify
     * @throws SQLException if column is outside valid range
     */
    void verifyColumnIndex(int column) throws SQLException {
        try {
            // Valid columns run from 1 to getNumColumns(); with 5 columns, both 0 and 6 fail. The
            // out-of-range SQLException is itself caught below and rewrapped.
            if (column < 1 || column > dralaroCursor.getNumColumns())
                throw new SQLException("Column must be in range [1, " + dralaroCursor.getNumColumns() + "]; got " + column);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * Does this result-set have the provided column name?
     * @param colName column name to search for
     * @return true if the column exists, false if it doesn't or the lookup failed
     */
    boolean hasColumn(String colName) throws SQLException {
        try {
            // A failed lookup is logged and reported as "no such column" instead of being thrown.
            return (dralaroCursor.getColumnByName(colName) != -1);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            return false;
        }
    }

    /**
     * Is this result-set just a status-response from the on-demand result-set?
     * When this query is run over a concurrent connection, no meaningful data is returned
     * aside from the status response if it succeeded (an exception is thrown if it failed). 
     * @return true if this result-set is just a status-response.
     * @throws SQLException if the result type cannot be retrieved
     */
    boolean isStatusResultSet() throws SQLException {
        // 101 is the cursor's status-response result type
        return (dralaroCursor.getResultType() == XCursor.STATUS_RESULT_SET);
    }

    /*
     * Indexing methods
     */
    /**
     * Get a reference to a column JSON value by index.
     * This method verifies that the provided column index was valid.
     * @param column column index to retrieve
     * @return column value object (possibly {@code null})
     * @throws SQLException if provided column index is invalid
     */
    private JsonNode getColumnJsonValue(int column) throws SQLException {
        // This is the same range check as verifyColumnIndex(), so every typed getter rejects bad
        // indices before reading.
        try {
            if (column < 1 || column > dralaroCursor.getNumColumns())
                throw new SQLException("Column must be in range [1, " + dralaroCursor.getNumColumns() + "]; got " + column);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }

        // Find the column value to use
        valueWasNull = false;
        try {
            // valueWasNull was cleared before this fetch, so a failed fetch leaves it false rather
            // than carrying over the previous column's state. JDBC column 3 is cursor column 2.
            JsonNode json = dralaroCursor.getColumnValue(column - 1);
            // Anything JsonUtil.isNull() accepts is reported as SQL NULL: null is returned and
            // wasNull() becomes true.
            if (!JsonUtil.isNull(json))
                return json;
    
            // 'Null' value; return immediately
            valueWasNull = true;
            return null;
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("Couldn't retrieve value for column " + column + ": " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /*
     * Methods from SQLWarnings
     */
    /**
     * @see java.sql.ResultSet#getWarnings()
     */
    @Override
    public synchronized SQLWarning getWarnings() throws SQLException {
        verifyIsOpen();
        // The warnings field is a bare head node, and real warnings are chained after it. The
        // first real warning is therefore its next warning, or null when none were added.
        return warnings.getNextWarning();
    }

    /**
     * @see java.sql.ResultSet#clearWarnings()
     */
    @Override
    public synchronized void clearWarnings() throws SQLException {
        verifyIsOpen();
        // Replacing the head drops the whole chain at once. Converters called later chain onto the
        // new head.
        warnings = new SQLWarning();
    }

    /*
     * Methods associated with scroll-able cursors
     */
    /**
     * @see java.sql.ResultSet#isBeforeFirst()
     */
    @Override
    public synchronized boolean isBeforeFirst() throws SQLException {
        verifyIsOpen();
        try {
            // An empty result-set reports false here even though its index is -1.
            return dralaroCursor.hasRows()  && dralaroCursor.getRowIndex() == -1;
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("Couldn't determine if result-set has rows: " + ExceptionUtil.getMessageOrString(x), x);
        }
    }
    
    /**
     * @see java.sql.ResultSet#isAfterLast()
     */
    @Override
    public synchronized boolean isAfterLast() throws SQLException {
        verifyIsOpen();
        try {
            // An empty result-set is never after-last, whatever its index.
            if (!dralaroCursor.hasRows())
                return false;

            int totalRows = dralaroCursor.getTotalRows();
            // Rows sit at indices 0 to totalRows-1, so an index equal to totalRows is the
            // after-last position. With 3 rows, that is index 3.
            return dralaroCursor.getRowIndex() == totalRows;
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("Couldn't retrieve total number of rows: " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#isFirst()
     */
    @Override
    public synchronized boolean isFirst() throws SQLException {
        verifyIsOpen();
        return dralaroCursor.getRowIndex() == 0;
    }

    /**
     * @see java.sql.ResultSet#isLast()
     */
    @Override
    public synchronized boolean isLast() throws SQLException {
        verifyIsOpen();
        try {
            int totalRows = dralaroCursor.getTotalRows();
            // The last row's index is totalRows-1; with 3 rows, that is index 2. An empty
            // result-set has no last row.
            return totalRows > 0 && dralaroCursor.getRowIndex() ==  totalRows - 1;
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("Couldn't retrieve total number of rows: " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#beforeFirst()
     */
    @Override
    public synchronized void beforeFirst() throws SQLException {
        verifyIsOpen();
        try {
            dralaroCursor.moveBeforeFirst();
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("beforeFirst() " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#afterLast()
     */
    @Override
    public synchronized void afterLast() throws SQLException {
        verifyIsOpen();
        try {
            dralaroCursor.moveAfterLast();
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("afterLast() " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#getRow()
     */
    @Override
    public synchronized int getRow() throws SQLException {
        // getRow() is 1-based, so index 4 is reported as row 5. 0 means the cursor is not on a
        // row.
        verifyIsOpen();

        // If cursor is before first or after last, there is no row-index
        if (dralaroCursor.cursorReferencesARow())
            return (1 + dralaroCursor.getRowIndex());
    
        return 0;
    }

    /**
     * @see java.sql.ResultSet#first()
     */
    @Override
    public synchronized boolean first() throws SQLException {
        verifyIsOpen();
        try {
            return dralaroCursor.moveToFirst();
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("first() " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#last()
     */
    @Override
    public synchronized boolean last() throws SQLException {
        verifyIsOpen();
        try {
            return dralaroCursor.moveToLast();
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("last() " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#next()
     */
    @Override
    public synchronized boolean next() throws SQLException {
        verifyIsOpen();
        try {
            // Only DralaroConnectException is translated here; runtime exceptions from the cursor
            // pass through unwrapped.
            return dralaroCursor.moveForward();
        } catch (DralaroConnectException x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("next() " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#previous()
     */
    @Override
    public synchronized boolean previous() throws SQLException {
        verifyIsOpen();
        try {
            return dralaroCursor.moveBackward();
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("previous() " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#absolute(int)
     */
    @Override
    public synchronized boolean absolute(int row) throws SQLException {
        verifyIsOpen();
        try {
            if (row < 0) {
                // Negative rows count back from the end. With 10 rows, -1 becomes 10 (the last
                // row), -10 becomes 1, and -11 becomes 0. Row 0 is not converted and reaches
                // moveToRow(-1), the index that isBeforeFirst() treats as before-first.
                row = dralaroCursor.getTotalRows() + row + 1;
            }
            // Dralaro uses 0-based rows while JDBC is 1-based
            return dralaroCursor.moveToRow(row - 1);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("absolute() " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#relative(int)
     */
    @Override
    public synchronized boolean relative(int rows) throws SQLException {
        verifyIsOpen();
        try {
            // Relative moves work on the 0-based index. From before-first (-1), relative(1) asks
            // for index 0, the first row; relative(0) asks for the current index again.
            int current = dralaroCursor.getRowIndex();
            int newIndex = current + rows;

            return dralaroCursor.moveToRow(newIndex);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("relative() " + ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#setFetchDirection(int)
     */
    @Override
    public synchronized void setFetchDirection(int direction) throws SQLException {
        verifyIsOpen();

        // If the direction is an invalid value, throw an exception
        if (direction != ResultSet.FETCH_UNKNOWN && direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE) {
            // Any of the three FETCH_ constants is accepted and only stored. It is reported back
            // by getFetchDirection() and never passed to the cursor.
            String msg = "Fetch direction " + direction + " is unrecognized";
            logger.warning(msg);
            throw new SQLException("Fetch direction " + direction + " is unrecognized");
        }

        // Otherwise, just remember it
        fetchDirection = direction;
    }

    /**
     * @see java.sql.ResultSet#getFetchDirection()
     */
    @Override
    public synchronized int getFetchDirection() throws SQLException {
        verifyIsOpen();
        return fetchDirection;
    }

    /**
     * @see java.sql.ResultSet#setFetchSize(int)
     */
    @Override
    public synchronized void setFetchSize(int rows) throws SQLException {
        verifyIsOpen();
        // There is no range check here; the value goes to the cursor as given.
        dralaroCursor.setFetchSize(rows);
    }

    /**
     * @see java.sql.ResultSet#getFetchSize()
     */
    @Override
    public synchronized int getFetchSize() throws SQLException {
        verifyIsOpen();
        return dralaroCursor.getFetchSize();
    }

    /**
     * @see java.sql.ResultSet#getType()
     */
    @Override
    public synchronized int getType() throws SQLException {
        verifyIsOpen();
        return resultSetType;
    }

    /**
     * @see java.sql.ResultSet#getConcurrency()
     */
    @Override
    public synchronized int getConcurrency() throws SQLException {
        verifyIsOpen();
        // The concurrency is always read-only, matching verifyResultSetConcurrency().
        return ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * @see java.sql.ResultSet#rowUpdated()
     */
    @Override
    public boolean rowUpdated() throws SQLException {
        throw new SQLFeatureNotSupportedException("Detecting concurrent changes is not yet supported");
    }

    /**
     * @see java.sql.ResultSet#rowInserted()
     */
    @Override
    public boolean rowInserted() throws SQLException {
        throw new SQLFeatureNotSupportedException("Detecting concurrent changes is not yet supported");
    }

    /**
     * @see java.sql.ResultSet#rowDeleted()
     */
    @Override
    public boolean rowDeleted() throws SQLException {
        throw new SQLFeatureNotSupportedException("Detecting concurrent changes is not yet supported");
    }

    /**
     * @see java.sql.ResultSet#insertRow()
     */
    @Override
    public void insertRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Insert not yet supported");
    }

    /**
     * @see java.sql.ResultSet#updateRow()
     */
    @Override
    public void updateRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Update not yet supported");
    }

    /**
     * @see java.sql.ResultSet#deleteRow()
     */
    @Override
    public void deleteRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Delete not yet supported");
    }

    /**
     * @see java.sql.ResultSet#refreshRow()
     */
    @Override
    public void refreshRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Refresh not yet supported");
    }

    /**
     * @see java.sql.ResultSet#cancelRowUpdates()
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
        throw new SQLFeatureNotSupportedException("Row-updates not yet supported");
    }

    /**
     * @see java.sql.ResultSet#moveToInsertRow()
     */
    @Override
    public void moveToInsertRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("Insert-row not yet supported");
    }

    /**
     * @see java.sql.ResultSet#moveToCurrentRow()
     */
    @Override
    public void moveToCurrentRow() throws SQLException {
        // Nothing to do, but best to verify first
        verifyIsOpen();
    }

    /*
     * Methods associated with data retrieval.
     * Note that the 'valueWasNull' field (set in 'getColumnJsonValue()') is used by all
     * of these methods to report when a legitimate SQL 'null' was returned in a particular
     * column.
     */
    /**
     * Determine if the last-retrieved value was 'NULL'.
     * @return true if the last-retrieved value was NULL
     */
    @Override
    public synchronized boolean wasNull() throws SQLException {
        verifyIsOpen();
        // This reflects the most recent getColumnJsonValue() call, including calls made
        // internally. For example, getObject(int, Class) for String reads the column twice, and
        // both reads set the flag the same way.
        return valueWasNull;
    }

    /**
     * @see java.sql.ResultSet#getString(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized String getString(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return null;
        }
        return TypeConverter.jsonToString(json);
    }

    /**
     * @see java.sql.ResultSet#getBoolean(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized boolean getBoolean(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        // SQL NULL reads as false; wasNull() tells it apart from a stored false.
        return (json != null && TypeConverter.jsonToBoolean(json));
    }

    /**
     * @see java.sql.ResultSet#getByte(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized byte getByte(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            // Every numeric getter reads SQL NULL as 0. Callers can tell it apart from a stored 0
            // only through wasNull().
            return 0;
        }
        try {
            // warnings is passed so the converter can chain onto the list that getWarnings()
            // returns. Conversion failures that are thrown are logged and wrapped.
            return TypeConverter.jsonToByte(columnIndex, false, json, warnings);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#getShort(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized short getShort(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return 0;
        }
        try {
            return TypeConverter.jsonToShort(columnIndex, false, json, warnings);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#getInt(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized int getInt(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return 0;
        }
        try {
            return TypeConverter.jsonToInteger(columnIndex, false, json, warnings);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#getLong(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized long getLong(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return 0;
        }

        try {
            return TypeConverter.jsonToLong(columnIndex, false, json, warnings);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#getFloat(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized float getFloat(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return 0;
        }
        try {
            return TypeConverter.jsonToFloat(columnIndex, false, json, warnings);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#getDouble(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized double getDouble(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return 0;
        }
        try {
            return TypeConverter.jsonToDouble(columnIndex, false, json, warnings);
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException(ExceptionUtil.getMessageOrString(x), x);
        }
    }

    /**
     * @see java.sql.ResultSet#getBigDecimal(int, int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Deprecated
    @Override
    public synchronized BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return null;
        }

        // Get a non-scaled version of the decimal, then scale it
        BigDecimal value = TypeConverter.jsonToBigDecimal(json);
        // ROUND_HALF_UP rounds ties away from zero: at scale 2, 2.345 becomes 2.35, -2.345 becomes
        // -2.35 and 2.344 becomes 2.34. A scale larger than the value's own pads with zeros, so
        // 2.3 at scale 3 becomes 2.300.
        return value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * @see java.sql.ResultSet#getBytes(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     * All values are first turned into a string, and then that string is returned as bytes.
     */
    @Override
    public synchronized byte[] getBytes(int columnIndex) throws SQLException {
        verifyIsOpen();
        String s = getString(columnIndex);
        // String.getBytes() uses the JVM default charset, so non-ASCII text yields different bytes
        // on differently configured platforms. A NULL column gives null, and wasNull() is set by
        // the getString() call.
        return (s == null ? null : s.getBytes());
    }

    /**
     * @see java.sql.ResultSet#getDate(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized java.sql.Date getDate(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return null;
        }
        // Date.valueOf(LocalDate) gives midnight of that date in the JVM default zone.
        return Date.valueOf(TypeConverter.jsonToLocalDate(columnIndex, false, json, warnings));
    }

    /**
     * @see java.sql.ResultSet#getTime(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized java.sql.Time getTime(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return null;
        }
        return Time.valueOf(TypeConverter.jsonToLocalTime(columnIndex, false, json, warnings));
    }

    /**
     * @see java.sql.ResultSet#getTimestamp(int)
     * This method supports type conversion for booleans, numerics, dates, and timestamps.
     */
    @Override
    public synchronized java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return null;
        }
        // Timestamp.valueOf(LocalDateTime) takes the reading in the JVM default zone. The Calendar
        // overload relies on that same reading when it reformats the value.
        return Timestamp.valueOf(TypeConverter.jsonToLocalDateTime(columnIndex, false, json, warnings));
    }

    /*
     * Methods returning various stream types.
     * Streams are built in memory from the column's string value.
     */
    /**
     * @see java.sql.ResultSet#getAsciiStream(int)
     */
    @Override
    public synchronized InputStream getAsciiStream(int columnIndex) throws SQLException {
        verifyIsOpen();
        // The index is checked here before getBytes(), which checks it again through
        // getColumnJsonValue().
        verifyColumnIndex(columnIndex);
        byte[] bytes = getBytes(columnIndex);
        if (bytes == null)
            return null;
        return new ByteArrayInputStream(bytes);
    }

    /**
     * @see java.sql.ResultSet#getUnicodeStream(int)
     * Not yet implemented; always returns {@code null}.
     */
    @Deprecated
    @Override
    public synchronized InputStream getUnicodeStream(int columnIndex) throws SQLException {
        verifyIsOpen();
        verifyColumnIndex(columnIndex);
        return null;
    }

    /**
     * @see java.sql.ResultSet#getBinaryStream(int)
     */
    @Override
    public synchronized InputStream getBinaryStream(int columnIndex) throws SQLException {
        verifyIsOpen();
        verifyColumnIndex(columnIndex);
        byte[] bytes = getBytes(columnIndex);
        if (bytes == null)
            return null;
        return new ByteArrayInputStream(bytes);
    }

    /**
     * @see java.sql.ResultSet#getCharacterStream(int)
     */
    @Override
    public synchronized Reader getCharacterStream(int columnIndex) throws SQLException {
        verifyIsOpen();
        String value = getString(columnIndex);
        if (value == null)
            return null;
        return new StringReader(value);
    }

    /**
     * @see java.sql.ResultSet#getBigDecimal(int)
     */
    @Override
    public synchronized BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        verifyIsOpen();
        JsonNode json = getColumnJsonValue(columnIndex);
        if (json == null) {
            return null;
        }
        return TypeConverter.jsonToBigDecimal(json);
    }

    /**
     * Not supported by Dralaro Connect.
     */
    @Override
    public synchronized Array getArray(int columnIndex) throws SQLException {
        verifyIsOpen();
        return null;
    }

    /**
     * Method to compute the local date corresponding to an uncorrected Zulu date.
     * @param columnIndex column holding a date represented in Zulu time
     * @param cal object that specifies the current time-zone
     * @return same date represented in the local-corrected Zulu time
     */
    @Override
    public synchronized java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
        verifyIsOpen();

        // Get the Zulu-based date
        java.sql.Date date = this.getDate(columnIndex);
        if (date == null)
            return null;
            
        // Take the reading in the JVM default zone as local to cal's zone
        try {
            // The same wall-clock reading is taken as local to cal, at the offset cal's zone has
            // on that date, summer time included. For example, with a UTC default zone and a cal
            // zone two hours ahead, a reading of 12:00:00 becomes the instant 10:00:00 UTC.
            // getDate() returns a date-only value, so the time of day being shifted is midnight.
            return new java.sql.Date(date.toLocalDate().atStartOfDay(cal.getTimeZone().toZoneId()).toInstant().toEpochMilli());
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("Could not convert date object: " + date, x);
        }
    }

    /**
     * Method to compute the local time corresponding to an uncorrected Zulu time.
     * @param columnIndex column holding a time represented in Zulu time
     * @param cal object that specifies the current time-zone
     * @return same time represented in the local-corrected Zulu time
     */
    @Override
    public synchronized java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException {
        verifyIsOpen();

        // Get the Zulu-based time
        java.sql.Time time = this.getTime(columnIndex);
        if (time == null)
            return null;
            
        // Format the string without a time-zone, then add the time-zone and reparse
        try {
            String stamp = dfTimeNone.format(time);
            // Only HH:mm:ss is parsed, so the date part of the result comes from the parser's
            // defaults. The appended zone name must be one the z pattern can parse; otherwise
            // parse() throws and the catch below wraps it.
            java.util.Date dZulu  = dfTimeZone.parse(stamp + " " + cal.getTimeZone().getDisplayName());
            return new java.sql.Time(dZulu.getTime());
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("Could not convert time sobject: " + time, x);
        }
    }

    /**
     * Method to compute the local timestamp corresponding to an uncorrected Zulu timestamp.
     * @param columnIndex column holding a timestamp represented in Zulu time
     * @param cal object that specifies the current time-zone
     * @return same timestamp represented in the local-corrected Zulu time
     */
    @Override
    public synchronized java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        verifyIsOpen();

        // Get the Zulu-based timestamp
        java.sql.Timestamp ts = this.getTimestamp(columnIndex);
        if (ts == null)
            return null;
            
        // Take the reading in the JVM default zone as local to cal's zone, at the offset the zone
        // has on that date, keeping the fractional seconds
        try {
            return Timestamp.from(ts.toLocalDateTime().atZone(cal.getTimeZone().toZoneId()).toInstant());
        } catch (Exception x) {
            logger.warning(ExceptionUtil.toLogString(x));
            throw new SQLException("Could not convert timestamp object: " + ts, x);
        }
    }

    /**
     * Not supported by Dralaro Connect.
     */
    @Override
    public synchronized URL getURL(int columnIndex) throws SQLException {
        verifyIsOpen();
        return null;
    }

    /**
     * Not supported by Dralaro Connect.
     */
    @Override
    public synchronized RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("RowId types are not supported");
    }

    /**
     * NString values are retrieved as regular strings.
     */
    @Override
    public synchronized String getNString(int columnIndex) throws SQLException {
        verifyIsOpen();
        return getString(columnIndex);
    }

    /**
     * A character stream is implemented as a String-based reader.
     */
    @Override
    public synchronized Reader getNCharacterStream(int columnIndex) throws SQLException {
        // The text comes from getObject(), that is, from toString() of the class the metadata
        // reports, not from getString(). It can therefore differ from getCharacterStream() for
        // non-string columns.
        verifyIsOpen();
        
        // Null value?  Return immediately
        Object value = getObject(columnIndex);
        if (value == null)
            return null;

        // String value
        return new StringReader(value.toString());
    }

    /**
     * @see java.sql.ResultSet#getObject(int)
     * The value is converted to the class reported by the result-set metadata.
     */
    @Override
    public synchronized Object getObject(int columnIndex) throws SQLException {
        verifyIsOpen();
        // The index is checked before the metadata lookup, so a bad index fails with the range
        // message rather than inside the metadata.
        verifyColumnIndex(columnIndex);

        // Retrieve metadata to find column class-name, throwing exception if Not Found
        if (metadata == null)
            getMetaData();

        assert metadata != null;
        String className = metadata.getColumnClassName(columnIndex);
        Class<?> type;
        
        // The metadata class name must be fully qualified and visible to the thread's context
        // class loader; otherwise a SQLException is thrown.
        try {
            // Class names returned by metadata contain package info
            type = Thread.currentThread().getContextClassLoader().loadClass(className);
        } catch (ClassNotFoundException x) {
            throw new SQLException("Couldn't load class " + className, x);
        }

        assert type != null;
        // Any class the typed overload does not handle ends in its "Cannot convert" exception.
        return getObject(columnIndex, type);
    }

    /**
     * @see java.sql.ResultSet#getObject(int, java.lang.Class)
     */
    @Override
    public synchronized <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        verifyIsOpen();

        // Verify a type was actually requested
        if (type == null) {
            throw new SQLException("type cannot be null");
        }

        JsonNode json = getColumnJsonValue(columnIndex);
        // A SQL NULL returns null for every requested type, so wrapper types such as Integer come
        // back as null rather than 0.
        if (json == null) {
            return null;
        }

        // Perform controlled type conversion
        if (String.class.equals(type))
            return (T)getString(columnIndex);

        // Wrapper and scalar types are matched by exact class. Any other class falls through to
        // the later checks and to the exception at the end.
        if (Byte.class.equals(type))
            return (T)Byte.valueOf(getByte(columnIndex));

        if (Short.class.equals(type))
            return (T)Short.valueOf(getShort(columnIndex));

        if (Integer.class.equals(type))
            return (T)Integer.valueOf(getInt(columnIndex));

        if (Long.class.equals(type))
            return (T)Long.valueOf(getLong(columnIndex));

        if (BigInteger.class.equals(type))
            return (T)TypeConverter.jsonToBigInteger(columnIndex, false, json, warnings);

        if (Float.class.equals(type))
            return (T)new Float(getFloat(columnIndex));

        if (Double.class.equals(type))
            return (T)new Double(getDouble(columnIndex));

        if (BigDecimal.class.equals(type))
            return (T)getBigDecimal(columnIndex);

        if (Boolean.class.equals(type))
            return (T)Boolean.valueOf(getBoolean(columnIndex));

        // List and Map also accept any requested type that implements them, such as ArrayList.
        if (List.class.isAssignableFrom(type))
            return (T)TypeConverter.jsonToList(json);

        if (Map.class.isAssignableFrom(type))
            return (T)TypeConverter.jsonToMap(json);

        // isAssignableFrom here accepts java.sql.Date and its subclasses only. A request for
        // java.util.Date matches none of the branches and ends in the exception at the end.
        if (java.sql.Date.class.isAssignableFrom(type)) {
            LocalDate val = TypeConverter.jsonToLocalDate(columnIndex, false, json, warnings);
            return (T)java.sql.Date.valueOf(val);
        }

        if (java.sql.Time.class.isAssignableFrom(type)) {
            LocalTime val = TypeConverter.jsonToLocalTime(columnIndex, false, json, warnings);
            return (T)java.sql.Time.valueOf(val);
        }

        if (java.sql.Timestamp.class.isAssignableFrom(type)) {
            LocalDateTime val = TypeConverter.jsonToLocalDateTime(columnIndex, false, json, warnings);
            return (T)java.sql.Timestamp.valueOf(val);
        }

        if (Duration.class.equals(type))
            return (T)TypeConverter.jsonToDuration(json);

        if (Instant.class.equals(type))
            return (T)TypeConverter.jsonToInstant(json);

        if (LocalDate.class.equals(type))
            return (T)TypeConverter.jsonToLocalDate(columnIndex, false, json, warnings);
        
        if (LocalDateTime.class.equals(type))
            return (T)TypeConverter.jsonToLocalDateTime(columnIndex, false, json, warnings);

        if (LocalTime.class.equals(type))
            return (T)TypeConverter.jsonToLocalTime(columnIndex, false, json, warnings);

        if (OffsetDateTime.class.equals(type))
            return (T)TypeConverter.jsonToOffsetDateTime(columnIndex, false, json, warnings);

        if (OffsetTime.class.equals(type))
            return (T)TypeConverter.jsonToOffsetTime(columnIndex, false, json, warnings);

        if (Period.class.equals(type))
            return (T)TypeConverter.jsonToPeriod(columnIndex, json);

        if (ZonedDateTime.class.equals(type))
            return (T)TypeConverter.jsonToZonedDateTime(columnIndex, json);

        // A request for JsonNode gets the raw node with no conversion.
        if (JsonNode.class.isAssignableFrom(type))
            return (T)json;

        // byte[] is the only array type handled. It goes through getBytes(), so it is the string
        // form encoded in the default charset.
        if (type.isArray() && byte.class.equals(type.getComponentType()))
            return (T)getBytes(columnIndex);

        throw new SQLException("Cannot convert column " + columnIndex + " value " + json + " to " + type.getName());
    }

    /**
     * Not supported by Dralaro Connect.  Types cannot be mapped.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException("This operation is not yet supported");
    }

    @Override
    public synchronized String getString(String columnLabel) throws SQLException {
        // Label-based getters resolve through findColumn(), which checks that the set is open and
        // throws for unknown labels, then call the index overloads.
        return getString(findColumn(columnLabel));
    }

    @Override
    public synchronized boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public synchronized byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public synchronized short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public synchronized int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public synchronized long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public synchronized float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public synchronized double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Deprecated
    @Override
    public synchronized BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public synchronized byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public synchronized java.sql.Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public synchronized java.sql.Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public synchronized java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public synchronized InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Deprecated
    @Override
    public synchronized InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    public synchronized InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public synchronized Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public synchronized BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    /**
     * Unsupported by Dralaro Connect.
     */
    @Override
    public Array getArray(String columnLabel) throws SQLException {
        return null;
    }

    @Override
    public synchronized java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    @Override
    public synchronized Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    @Override
    public synchronized Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    /**
     * Unsupported by Dralaro Connect.
     */
    @Override
    public synchronized URL getURL(String columnLabel) throws SQLException {
        return getURL(findColumn(columnLabel));
    }

    /**
     * Unsupported by Dralaro Connect.
     */
    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return null;
    }

    /**
     * NString values are retrieved as regular strings.
     */
    @Override
    public synchronized String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    @Override
    public synchronized Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    @Override
    public synchronized Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public synchronized <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    /**
     * Unsupported by Dralaro Connect.
     */
    @Override
    public synchronized Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        // The label is resolved first, so an unknown label fails with findColumn()'s message
        // before the unsupported-feature exception.
        return getObject(findColumn(columnLabel), map);
    }

    /**
     * @see java.sql.ResultSet#updateNString(int, java.lang.String)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateNString(java.lang.String, java.lang.String)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object, java.sql.SQLType, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, java.sql.SQLType, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateObject(String columnLabel, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object, java.sql.SQLType)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, java.sql.SQLType)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateObject(String columnLabel, Object x, SQLType targetSqlType) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateArray(int, java.sql.Array)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateArray(String, java.sql.Array)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateRowId(int, java.sql.RowId)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateRowId(String, java.sql.RowId)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateNull(int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBoolean(int, boolean)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateByte(int, byte)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateShort(int, short)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateInt(int, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateLong(int, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateFloat(int, float)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateDouble(int, double)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBigDecimal(int, java.math.BigDecimal)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateString(int, java.lang.String)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBytes(int, byte[])
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateDate(int, java.sql.Date)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateTime(int, java.sql.Time)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateTimestamp(int, java.sql.Timestamp)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateNull(java.lang.String)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateNull(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBoolean(java.lang.String, boolean)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateByte(java.lang.String, byte)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateShort(java.lang.String, short)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateInt(java.lang.String, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateLong(java.lang.String, long)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateFloat(java.lang.String, float)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateDouble(java.lang.String, double)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBigDecimal(java.lang.String, java.math.BigDecimal)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateString(java.lang.String, java.lang.String)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBytes(java.lang.String, byte[])
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateDate(java.lang.String, java.sql.Date)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateTime(java.lang.String, java.sql.Time)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateTimestamp(java.lang.String, java.sql.Timestamp)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object)
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Updatable result-sets are not yet supported.");
    }

    /**
     * @see java.sql.ResultSet#getBlob(int)
     * XXX: Dralaro Connect BLOB is not supported.
     */
    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Blob type is not supported");
    }

    /**
     * @see java.sql.ResultSet#getClob(int)
     * XXX: Dralaro Connect CLOB is not supported.
     */
    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Clob type is not supported");
    }

    /**
     * XXX: Dralaro Connect BLOB is not supported.
     */
    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Blob type is not supported");
    }

    /**
     * XXX: Dralaro Connect CLOB is not supported.
     */
    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Clob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Blob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Blob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Clob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Clob type is not supported");
    }

    /**
     * XXX: Dralaro Connect NCLob is not supported.
     */
    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw new SQLFeatureNotSupportedException("The NClob type is not supported");
    }

    /**
     * XXX: Dralaro Connect NCLob is not supported.
     */
    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        throw new SQLFeatureNotSupportedException("The NClob type is not supported");
    }

    /**
     * XXX: Dralaro Connect NCLob is not supported.
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("The NClob type is not supported");
    }

    /**
     * XXX: Dralaro Connect NCLob is not supported.
     */
    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("The NClob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Blob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Blob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Clob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Clob type is not supported");
    }

    /**
     * XXX: Dralaro Connect NCLob is not supported.
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("The NClob type is not supported");
    }

    /**
     * XXX: Dralaro Connect NCLob is not supported.
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("The NClob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Blob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Blob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Clob type is not supported");
    }

    /**
     * XXX: Dralaro Connect result-sets currently DO NOT support any update operations
     */
    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Clob type is not supported");
    }

    /**
     * XXX: Dralaro Connect NCLob is not supported.
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("The NClob type is not supported");
    }

    /**
     * XXX: Dralaro Connect NCLob is not supported.
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("The NClob type is not supported");
    }

    /**
     * XXX: Dralaro Connect REF types are not supported.
     */
    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Ref type is not supported");
    }

    /**
     * XXX: Dralaro Connect REF types are not supported.
     */
    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Ref type is not supported");
    }

    /**
     * XXX: Dralaro Connect REF types are not supported.
     */
    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Ref type is not supported");
    }

    /**
     * XXX: Dralaro Connect REF types are not supported.
     */
    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException("The Ref type is not supported");
    }

    /**
     * XXX: Dralaro Connect XML is not supported.
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("The SQLXML type is not supported");
    }

    /**
     * XXX: Dralaro Connect XML is not supported.
     */
    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new SQLFeatureNotSupportedException("The SQLXML type is not supported");
    }

    /**
     * XXX: Dralaro Connect XML is not supported.
     */
    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException("The SQLXML type is not supported");
    }

    /**
     * XXX: Dralaro Connect XML is not supported.
     */
    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException("The SQLXML type is not supported");
    }

    /*
     * Methods from java.sql.Wrapper
     */
    /**
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this class and its supertypes can be unwrapped; nothing is delegated to the cursor
        // or the connection.
        if (iface.isAssignableFrom(getClass()))
            return iface.cast(this);

        throw new SQLException("Cannot unwrap to " + iface.getName());
    }

    /**
     * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isAssignableFrom(getClass());
    }
}
