package com.dralaro.connect.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Abstract base for classes that define cursors over Dralaro Connect
 * result-sets.
 * Subclasses must implement these member functions
 * (all of which are <code>protected</code>)<pre>
 *     {@link #loadSchema()}
 *     {@link #loadRowset(int)}
 *     {@link #loadTotalRows()}</pre>
 */
public abstract class XCursor implements AutoCloseable {

    /**
     * Setting this through setFetchSize maps 0 to DEFAULT_FETCH_SIZE, so a value set that way is
     * always at least 1.
     */
    protected int fetchSize = DEFAULT_FETCH_SIZE;

    /**
     * Milliseconds. getTimeoutInSeconds converts this for the connection's response timeout.
     */
    private int timeout = DEFAULT_TIMEOUT_IN_MILLIS;
    /**
     * Volatile so that cancel() on another thread sees the request that open() is running. It is
     * null whenever no request is in progress.
     */
    protected volatile HttpRequestBase request;

    private Logger logger;

    /**
     * The schema in JSON format.  The schema is a Json
     * object containing a field<pre>
     *     &quot;columns&quot; : &lt;Array of column specifications&gt;</pre>
     */
    private ObjectNode schema;

    /**
     * Mapping from lowercase column-name (as a key) to
     * column-index in the rowset;
     */
    private HashMap<String, Integer> columnNameMapping;

    /**
     * The name of the cursor; non-<code>null</code> while the cursor is open.
     */
    private String cursorName;

    /** Maximum number of rows that can be accessed; {@link Integer#MAX_VALUE}
     * when there is no limit.
     */
    protected int maxRowLimit = Integer.MAX_VALUE;

    /**
     * Current rowset of the cursor (a segment of the result-set rows).
     */
    private ArrayNode rowset;

    /** Cached size of {@link #rowset}, which need not be
     * the same as fetchSize.  The last rowset may be smaller.
     */
    private int rowsetSize;

    /** Zero-based index of the first row in {@link #rowset} with
     * respect to the entire result-set managed by this object's
     * cursor.
     */
    private int rowsetStartIndex;

    /**
     * Current row being processed within the rowset of this
     * cursor.  Must be in the range [-1, <code>rowsetSize</code>];
     */
    private int rowIndexInRowset;

    /**
     * -1 means the total is not known yet. clearCursorState sets it, and the move methods test for
     * it before calling loadTotalRows.
     */
    protected int totalRows;
    /**
     * -1 means not known yet. hasRows keeps polling while this is at most 0 and totalRows is still
     * -1.
     */
    protected int availableRows;

    /** How long to wait for a query to complete (in milliseconds). */
    public static final int DEFAULT_TIMEOUT_IN_MILLIS = 600000;		// 10 minutes

    /** Status value for a result set. */
    public static final int STATUS_RESULT_SET = 101;
    
    /** The number of rows to obtain from the server at a time. */
    public static final int DEFAULT_FETCH_SIZE = 100;

    /** How long to wait to poll the server when it indicates that
     * a result set will be available soon.
     */
    public static final int SERVER_POLL_TIME = 2000;		// 2 seconds

    /**
     * Indicates whether or not the cursor has been opened.
     */
    protected boolean cursorWasOpened = false;

    /**
     * 0 until a subclass stores the result type reported by the server.
     */
    protected int resultType = 0;

    /**
     * conn must not be null, because it is used here before any subclass constructor can check it.
     */
    public XCursor(XConnection conn) {
        logger = conn.getLogger(XCursor.class.getName());
    }

    /**
     * Open the cursor with positional parameters.  Exactly one of the
     * <code>open</code> methods must be called before any resource
     * managed by this cursor is released, otherwise, there might be
     * orphan cursors on the Dralaro Connect server.  A call to
     * {@link #close()} <b>must</b> be made, but it can be delayed
     * until all processing on the cursor is complete.
     *
     * @param positionalParameters List of query parameters, each
     *  parameter being an array.
     *  Pass <code>null</code> or an empty list if there are no
     *  positional parameters.
     * @throws DralaroConnectException
     */
    public abstract void open(List<ArrayNode> positionalParameters)  throws DralaroConnectException;

    /** Convenience method to open a query that doesn't have positional
     * parameters, i.e., calls
     * <code>open(null)</code>.
     * @throws DralaroConnectException
     */
    public void open() throws DralaroConnectException {
        // Null counts as "no positional parameters", the same as an empty list.
        open(null);
    }

    /**
     * Returns the open-status of the cursor as a Boolean.
     * Is equivalent to <code>cursorName != null;</code>.
     *
     * @return <code>true</code> if the cursor is open, <code>false</code>
     *	otherwise
     */
    public boolean isOpen()
    {
        // cursorName is the only open flag. setCursorName rejects null, so only clearCursorState
        // closes the cursor.
        return cursorName != null;
    }

    /** Resets each value that is cached since open(). */
    protected void clearCursorState() {
        // After this, totalRows and availableRows are -1 (unknown) and the position is before the
        // first row (start 0, index -1). That is the only state where -1 is accepted.
        cursorName = null;
        schema = null;
        rowset = null;
        rowsetSize = 0;
        totalRows = -1;
        availableRows = -1;
        rowsetStartIndex = 0;
        rowIndexInRowset = -1;
    }

    /**
     * Set the maximum number of rows allowed in a result-set.  Must
     * be called before {@link #open()} can be called, and is a read-only
     * value after the cursor was opened. Must be &ge; 0 (default =
     * {@link Integer#MAX_VALUE}); a 0 is interpreted to mean
     * &quot;as many rows as the result-set has&quot;.
     *
     * @param limit Integer value &ge; 0.
     * @throws IllegalArgumentException if <i>limit</i> is &lt; 0.
     * @throws IllegalStateException if the cursor is currently open.
     */
    public void setMaxRowLimit(int limit) {
        // The limit is fixed once the cursor is open, so this check comes before the argument
        // check.
        if (isOpen()) {
            throw new IllegalStateException("Cannot set max row limit once the cursor is open");
        } else if (limit < 0) {
            throw new IllegalArgumentException("maxRowLimit must be at least zero (got "
                    + limit + ")");
        } else if (limit == 0) {
            // 0 becomes Integer.MAX_VALUE, so every later comparison against maxRowLimit treats it
            // as "no limit" without a special case.
            limit = Integer.MAX_VALUE;
        }
        maxRowLimit = limit;
    }

    /** Returns the maximum number of rows that can be accessed in the
     * Cursor object, not the {@linkplain #fetchSize} of a rowset.
     *
     * @return Integer value &gt; 0;
     *
     * @see #setMaxRowLimit(int)
     */
    public int getMaxRowLimit() {
        return maxRowLimit;
    }

    /**
     * Convenience method to get the cursor's name.
     */
    public String getCursorName()
    {
        return cursorName;
    }

    /**
     * For internal use.  Apps must not call this method.
     *
     * @param cursorName
     */
    public void setCursorName(String cursorName) {
        // Null is rejected because a null name is what marks the cursor as closed.
        if (cursorName == null) {
            throw new IllegalArgumentException("cursorName cannot be null");
        }
        this.cursorName = cursorName;
    }

    /**
     * Returns the currently configured fetch size.
     *
     * @return fetch size in the range [1, {@link Integer#MAX_VALUE}].
     *
     * @see #setFetchSize(int)
     */
    public int getFetchSize() {
        return fetchSize;
    }

    /**
     * Sets the fetch size, the number of rows that are requested
     * from the server for each request.
     *
     * @param fetchSize must be >= 0; a value of 0 means use
     *	{@link XCursor#DEFAULT_FETCH_SIZE}.
     *
     * @see #getFetchSize()
     */
    public void setFetchSize(int fetchSize)
    {
        if (fetchSize < 0) {
            throw new IllegalArgumentException("fetchSize must be >= 0; got " + fetchSize);
        } else if (fetchSize > 0) {
            this.fetchSize = fetchSize;
        } else {
            this.fetchSize = XCursor.DEFAULT_FETCH_SIZE;
        }
    }

    /**
     * Load the schema from Dralaro Connect.  The schema <b>must</b>
     * be a Json Object containing a &quot;columns&quot; array of
     * column information objects, each having a &quot;name&quot;.
     *
     * @throws DralaroConnectException if the schema cannot be loaded.
     */
    protected abstract void loadSchema() throws DralaroConnectException;

    /**
     * Make the <i>row</i>-th row of the remote result-set
     * available to this cursor.
     *
     * @param row Non-negative index of the row to load in the
     *  result-set.
     * @throws DralaroConnectException if the Rowset at starting
     *  index <i>row</i> cannot be loaded from a HTTP request.
     */
    protected abstract void loadRowset(int row) throws DralaroConnectException;

    /**
     * Load the total number of rows in the result-set into
     * {@link #totalRows}.
     *
     * @throws DralaroConnectException
     */
    protected abstract void loadTotalRows() throws DralaroConnectException;

    /**
     * For use by subclasses.
     *
     * @param rowIndex Index value of the first row in the
     *	<i>rows</i> ArrayNode.
     * @param rows A Json Array of Json Arrays.  Each member of
     *	<i>rows</i> is a Json Array.
     */
    protected void setRowsetData(int rowIndex, ArrayNode rows) {
        // rows must not be null, because its size is read below. The pretty-print is guarded so
        // the formatting is done only when FINER logging is on.
        rowset = rows;
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Rowset is:\n" + JsonUtil.prettyFormat(rowset));
        }
        // Cached because the move methods compare against it on every step. The last rowset may be
        // shorter than fetchSize.
        rowsetSize = rowset.size();
        rowsetStartIndex = rowIndex;
    }

    /**
     * Get method for use by subclasses.
     * @return {@link #rowsetStartIndex}
     */
    protected int getRowsetStartIndex() {
        return rowsetStartIndex;
    }

    /**
     * For use by subclasses.
     * @param n {@link #rowIndexInRowset} New value for
     *	{@link #rowIndexInRowset}.  Must be &ge; -1
     *
     * @throws IllegalArgumentException if <i>n</i> is &lt; -1,
     *	if n == -1 but {@link #rowsetStartIndex} is &ne; 0,
     *	if n &gt; rowsetSize, or if n == rowsetSize while the
     *	total row count is unknown or the rowset isn't the last one.
     */
    protected void setRowIndexInRowset(int n) {
        // Example: with rowsetStartIndex 200 and rowsetSize 50, n = 50 is accepted only if
        // totalRows is 250. With totalRows 260 or -1 it is rejected, because position 50 would lie
        // in a rowset that has not been loaded.
        if (n < -1) {
            throw new IllegalArgumentException("rowIndexInRowset "
                    + "cannot be < -1 (got " + n + ")");
        } else if (n == -1 && rowsetStartIndex != 0) {
            throw new IllegalArgumentException("rowIndexInRowset "
                    + "can only be -1 if rowsetStartIndex == 0 (is "
                    + rowsetStartIndex + ")");
        } else if (n > rowsetSize) {
            throw new IllegalArgumentException("rowIndexInRowset ("
                    + n + ") cannot be > rowsetSize (" + rowsetSize
                    + ")");
        } else if (n == rowsetSize) {
            if (totalRows == -1) {
                throw new IllegalArgumentException("rowIndexInRowset ("
                        + n + ") cannot be == rowsetSize before "
                        + "result-set size is known");
            }
            if (rowsetStartIndex + n != totalRows)
            {
                throw new IllegalArgumentException("rowIndexInRowset ("
                        + n + ") can only be == rowsetSize ("
                        + rowsetSize + ") if rowsetStartIndex "
                        + "+ rowsetSize == totalRows ("
                        + totalRows + ")");
            }
        }
        rowIndexInRowset = n;
    }

    /**
     * Indicates whether or not the cursor has a schema
     * @return <code>true</code> if {@link #schema} != <code>null</code>.
     */
    protected boolean hasSchema() {
        return schema != null;
    }

    /**
     * For use by subclass.
     *
     * @param schema Json Object containing the schema information.
     *	<i>schema</i> must be a non-<code>null</code>
     *	instance of {@link ObjectNode}.
     */
    protected void setSchema(ObjectNode schema) {
        // Requires a "columns" array whose elements are objects, each with a "name". Otherwise the
        // casts or get("name") fail with a runtime exception.
        this.schema = schema;
        columnNameMapping = new HashMap<String, Integer>();

        /* Now that we have the schema info, populate
           the data structure for column-to-name mapping so that
           getColumnByName(String name) can be implemented quickly.
         */
        ArrayNode columns = (ArrayNode) schema.get("columns");
        for (int i = 0; i < columns.size(); ++i)
        {
            ObjectNode colInfo = (ObjectNode) columns.get(i);
            String colName = colInfo.get("name").asText();
            // Keys are lowercase so that getColumnByName can match names case-insensitively. If
            // two names differ only in case, the later column's index overwrites the earlier one.
            colName = colName.toLowerCase();
            columnNameMapping.put(colName, i);
        }
    }

    /**
     * For use by subclasses.
     *
     * @param rowIndex Zero or positive index value of the row to
     *	be accessed.
     * @throws DralaroConnectException if an error occurred while
     *	fetching a new rowset starting at index <i>rowIndex</i>.
     *
     * @throws IllegalStateException if <i>rowIndex</i> is greater
     *  than {@link #maxRowLimit}.
     */
    protected void verifyHasRow(int rowIndex) throws DralaroConnectException {
        // An index equal to maxRowLimit still passes, because it is the "after last" position.
        // Example: with a limit of 100, indices 0..100 pass and 101 throws.
        if (rowIndex > maxRowLimit) {
            throw new IllegalStateException("rowIndex " + rowIndex
                    + " exceeded maxRowLimit " + maxRowLimit);
        }
        /* First make sure that we've got the requested rowset (which
           might be rows 4000...4099 out of a 10000 row result-set).
         */
        if (rowIndex < rowsetStartIndex
                || rowIndex >= rowsetStartIndex + rowsetSize) {
            // A new rowset is loaded only when the row lies outside [rowsetStartIndex,
            // rowsetStartIndex + rowsetSize). Example: with start 4000 and size 100, rows
            // 4000..4099 are served from memory.
            loadRowset(rowIndex);
        }
    }

    /**
     * Returns the number of columns for this result-set.
     *
     * @return <i>int</i> &ge; 0
     *
     * @throws DralaroConnectException if there was an error when
     *  fetching the schema for this result-set.
     */
    public int getNumColumns() throws DralaroConnectException
    {
        // The schema is loaded lazily. loadSchema must end by calling setSchema, otherwise the
        // next line dereferences null.
        if (schema == null) {
            loadSchema();
        }
        return schema.get("columns").size();
    }

    /**
     * <p> Obtains the column index of the named column, the call
     * is case-insensitive.
     *
     * <p> Note that column indexes are zero-based.
     *
     * @param name Name of the column whose index is needed.
     * @return Int &ge; 0 if <i>name</i> matches the name of a column
     * returned by the query, -1 otherwise.
     *
     * @throws DralaroConnectException if there was an error when
     *  fetching the schema for this result-set.
     */
    public int getColumnByName(String name) throws DralaroConnectException {
        if (schema == null)
            loadSchema();
        // Lowercased to match the keys built in setSchema.
        name = name.toLowerCase();
        Integer colIndex = columnNameMapping.get(name);
        return colIndex != null ? colIndex.intValue() : -1;
    }

    /**
     * Return the column information object for the zero-based
     * column index <i>columnIndex</i>.
     *
     * @param columnIndex Index of the column whose information
     *	is being returned.  The argument must be in the range
     *	[0, <code>numColumns</code>).
     *
     * @throws DralaroConnectException if there was an error when
     *  fetching the schema for this result-set.
     * @throws IllegalArgumentException if <i>columnIndex</i>
     *  is not in the range [0, <code>numColumns</code>).
     */
    public ObjectNode getColumnInfo(int columnIndex)  throws DralaroConnectException {
        if (schema == null)
            loadSchema();
        // getNumColumns loads the schema again if needed, so the range check never uses a stale
        // count.
        if (columnIndex < 0 || columnIndex >= getNumColumns()) {
            throw new IllegalArgumentException("columnIndex "
                    + "must be in the range [0, "
                    + getNumColumns() + "); got "
                    + columnIndex);
        }
        return (ObjectNode) schema.get("columns")
                .get(columnIndex);
    }

    /**
     * Moves the current row to before the first row of this
     * result-set.
     *
     * @throws DralaroConnectException
     *
     * @see #moveToFirst()
     */
    public void moveBeforeFirst() throws DralaroConnectException {
        // Loading rowset 0 first guarantees rowsetStartIndex == 0, which is the only start at
        // which -1 is a valid index.
        verifyHasRow(0);
        rowIndexInRowset = -1;
    }

    /**
     * Move to the first row in the result-set.
     *
     * @return <code>true</code> if the cursor references a
     *  valid result-set row.
     * @throws DralaroConnectException
     *
     * @see #moveBeforeFirst()
     */
    public boolean moveToFirst() throws DralaroConnectException {
        verifyHasRow(0);
        rowIndexInRowset = 0;
        return cursorReferencesARow();
    }

    /**
     * Position the cursor to a specific row in this
     * result-set.
     * @param row The new cursor position.  A value of -1
     *  positions the cursor before the first row in the
     *  result-set.  Must be &ge; -1.
     * @return <code>true</code> if the cursor references a
     *  valid result-set row.
     * @throws DralaroConnectException
     * @throws IllegalArgumentException if <i>row</i> &lt; -1.
     */
    public boolean moveToRow(int row) throws DralaroConnectException {
        if (row < -1) {
            throw new IllegalArgumentException("row must be at "
                    + "least -1; got " + row);
        }
        // -1 is clamped to 0 only for loading. The index computed below still becomes -1 because
        // the loaded rowset starts at 0.
        int first = row;
        if (first < 0) {
            first = 0;
        }
        verifyHasRow(first);
        // Example: row 4050 in a rowset starting at 4000 gives index 50.
        rowIndexInRowset = row - rowsetStartIndex;
        return cursorReferencesARow();
    }

    /**
     * Move to the last valid row in the current result-set.
     * <code>getRowIndex()</code> is then equal
     * to <code>getTotalRows() - 1</code>.
     *
     * @return <code>true</code> if the cursor references a
     *  valid result-set row.
     * @throws DralaroConnectException
     *
     * @see #moveAfterLast()
     * @see #moveToFirst()
     * @see #moveToRow(int)
     */
    public boolean moveToLast() throws DralaroConnectException {
        // The total must be known before the last row can be located.
        if (totalRows == -1) {
            loadTotalRows();
        }
        assert totalRows >= 0;
        // With an empty result nothing is loaded. rowsetSize is then expected to be 0, so the
        // index becomes -1 and false is returned.
        if (totalRows > 0) {
            verifyHasRow(totalRows - 1);
        }
        // The rowset may run past totalRows when maxRowLimit cuts the result short.
        rowIndexInRowset = totalRows - 1 - rowsetStartIndex;
        return cursorReferencesARow();
    }

    /**
     * Move to the first row after the end of the result-set.
     * <code>getRowIndex()</code> is then equal
     * to <code>getTotalRows()</code>.
     *
     * @throws DralaroConnectException
     *
     * @see #moveToLast()
     */
    public void moveAfterLast() throws DralaroConnectException {
        if (totalRows == -1) {
            loadTotalRows();
        }
        assert totalRows >= 0;
        if (totalRows > 0) {
            verifyHasRow(totalRows - 1);
        }
        // Example: totalRows 250 and a last rowset starting at 200 give index 50, equal to
        // rowsetSize. This is the after-last position that setRowIndexInRowset permits.
        rowIndexInRowset = totalRows - rowsetStartIndex;
    }

    /**
     * Move backward by one row in this result-set.
     *
     * @return <code>true</code> if the cursor references a
     *  valid result-set row.
     * @throws DralaroConnectException
     */
    public boolean moveBackward() throws DralaroConnectException {
        // Already before the first row, so the position stays unchanged.
        if (rowIndexInRowset == -1) {
            assert (rowsetStartIndex == 0);
            return false;
        }

        --rowIndexInRowset;
        assert rowIndexInRowset > -2;
        // Example: with start 100 and the index falling to -1, the rowset holding row 99 is
        // loaded. An index of -1 is valid only in the first rowset.
        if (rowIndexInRowset == -1 && rowsetStartIndex > 0) {
            /* Moved before the first row of this rowset, which
               isn't the first one: load the rowset holding the
               previous row.
             */
            loadRowset(rowsetStartIndex - 1);
        }
        return cursorReferencesARow();
    }

    /**
     * Move forward by one row in this result-set.  If the current
     * location of this cursor is before-the-first row, then a call
     * to this method is equivalent to moveToFirst().
     *
     * @return <code>true</code> if the cursor references a
     *  valid result-set row.
     * @throws IllegalStateException if the current row-index
     *  exceeds {@link #maxRowLimit}
     * @throws DralaroConnectException if one is thrown by
     *	{@link #loadRowset(int)}.
     */
    public boolean moveForward() throws DralaroConnectException {
        // This is -1 before the first row, which skips the end-of-data check below.
        int rowIndexInResultSet = this.getRowIndex();
        if (rowIndexInResultSet >= 0) {
            /* Already past the last row: there's nothing to move to.
             */
            if (!cursorReferencesARow()) {
                return false;
            }
        }

        // Reaching maxRowLimit means the cursor is at the after-last position of the limited
        // range. Example: with a limit of 100, index 99 may still advance to 100, and index 100
        // returns false.
        if (rowIndexInResultSet > maxRowLimit) {
            throw new IllegalStateException("Current row-index "
                    + rowIndexInResultSet
                    + " exceeded maxRowLimit " + maxRowLimit);
        } else if (rowIndexInResultSet == maxRowLimit) {
            return false;
        }

        assert totalRows == -1
                || this.getRowIndex() < totalRows;

        ++rowIndexInRowset;
        assert rowIndexInRowset <= rowsetSize;
        // While totalRows is -1, getRowIndex() is never -1 here, so stepping off the end of any
        // rowset triggers a load. Example: with start 0 and size 100, the index becomes 100 and
        // the rowset starting at row 100 is loaded.
        if (rowIndexInRowset == rowsetSize
                && getRowIndex() != totalRows) {
            /* Moved past the end of the current rowset but not
             * past the end of the result-set: load the next rowset.
             */
            int nextRowIndex = rowsetStartIndex + rowsetSize;

            loadRowset(nextRowIndex);
        }

        return cursorReferencesARow();
    }

    /**
     * Returns the zero-based index of the current row.
     *
     * @return <code>currentRowIndexInRowset + rowsetStartIndex</code>.
     */
    public int getRowIndex() {
        return rowsetStartIndex + rowIndexInRowset;
    }

    /**
     * <p>Returns the total number of rows for this result-set,
     * loading it first if it isn't known yet.
     *
     * @return <i>int</i> &le; {@link Integer#MAX_VALUE}
     * @throws DralaroConnectException
     */
    public int getTotalRows() throws DralaroConnectException {
        if (totalRows == -1) {
            loadTotalRows();
        }
        return totalRows;
    }

    /**
     * Determine whether or not more rows are available in the
     * remote result-set.
     *
     * @return <code>true</code> if more remote rows are available,
     *	(i.e., <i>availableRows</i> &gt; 0 || <i>totalRows</i> &gt; 0),
     *	<code>false</code> otherwise.
     *
     * @throws DralaroConnectException
     */
    public boolean hasRows() throws DralaroConnectException {
        // Blocks until loadRowset reports available rows or a known total. It polls every
        // SERVER_POLL_TIME ms with no upper bound on the number of attempts, until interrupted.
        while (availableRows <= 0 && totalRows == -1) {
            loadRowset(getRowIndex());
            if (availableRows <= 0 && totalRows == -1) {
                try {
                    // Result set not ready yet; poll again later.
                    Thread.sleep(SERVER_POLL_TIME);
                } catch (InterruptedException e) {
                    // An interrupt ends the polling, and the thread keeps its interrupted status.
                    logger.warning("Interrupted during sleep.  " + ExceptionUtil.toLogString(e));
                    Thread.currentThread().interrupt();
                    throw new DralaroConnectException("Interrupted while waiting for rows", e);
                }
            }
        }
        // With a known total of 0 this returns false. Otherwise it returns true once rows or a
        // positive total are reported.
        return availableRows > 0 || totalRows > 0;
    }

    /**
     * Indicates whether or not the current state of this
     * cursor references a result-set row.
     *
     * @return <code>true</code> if this cursor's resource
     *	has data, but <code>false</code> if getRowIndex() doesn't
     *  reference a result-set row.
     */
    public boolean cursorReferencesARow() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("Total rows = " + totalRows
                    + "; Rowset start index = " + rowsetStartIndex
                    + "; Row-index in rowset = " + rowIndexInRowset);
        }
        /* While the total is unknown, any row below maxRowLimit
         * counts as referenced; otherwise the row must lie within
         * the result-set.
         */
        int rowIndex = getRowIndex();
        // Example: with totalRows 250, index 249 gives true and 250 gives false. With the total
        // unknown and no limit, every index counts as a row.
        return (totalRows == -1 && rowIndex < maxRowLimit)
                || (rowIndex >= 0
                && rowIndex < totalRows);
    }

    /**
     * Returns the data for the row at index
     * <code>rowIndexInRowset</code> of the current rowset.
     *
     * @return The current row as a Json array, or <code>null</code>
     *	if the cursor doesn't reference a row.
     *
     * @see #getColumnValue(int)
     */
    public ArrayNode getRowData() {
        if (logger.isLoggable(Level.FINEST))
        {
            logger.finest("Rowset start index = " + rowsetStartIndex
                    + "; row-index in rowset = " + rowIndexInRowset);
        }
        // -1 is the before-first position, which has no row data.
        if (rowIndexInRowset == -1) {
            if (rowsetStartIndex != 0) {
                /* Sanity check: -1 is only valid within
                         * the first rowset.
                         */
                throw new IllegalStateException("rowIndexInRowset can"
                        + " only be -1 for rowsetStartIndex == 0"
                        + "; start index is " + rowsetStartIndex);
            }
            return null;
        }
        // Past the known end the index may equal rowsetSize, so it is not used on the rowset.
        if (totalRows != -1 && rowsetStartIndex + rowIndexInRowset >= totalRows) {
            return null;
        }
        // Each row must be a JSON array, as described in setRowsetData.
        return (ArrayNode) rowset.get(rowIndexInRowset);
    }

    /**
     * Returns the data for the <i>currentRowIndexInRowset</i>-th
     * row at <i>columnIndex</i>.
     *
     * @param columnIndex Zero-based column index.  Must be in
     *	the range defined by <code>numColumns</code>.
     *
     * @see #getNumColumns()
     * @see #getRowData()
     */
    public JsonNode getColumnValue(int columnIndex) throws DralaroConnectException {
        // Checked first, so a bad index is reported as IllegalArgumentException even when the
        // cursor is positioned on no row.
        if (columnIndex < 0 || columnIndex >= getNumColumns())
        {
            throw new IllegalArgumentException("columnIndex "
                    + "must be in the range [0, "
                    + getNumColumns() + "); got "
                    + columnIndex);
        }
        ArrayNode rowData = getRowData();
        if (rowData == null)
        {
            throw new DralaroConnectException("The cursor doesn't "
                    + "currently reference a row (zero-based row "
                    + "index = " + getRowIndex() + ")");
        }
        return rowData.get(columnIndex);
    }

    /**
     * Abort the HTTP request currently in progress, if any.
     */
    public void cancel()
    {
        try {
            // When no request is in progress, request is null. The resulting exception is logged
            // like any other failure and is not thrown.
            request.abort();
        } catch (Exception e) {
            logger.warning("Exception cancel().  "
                    + ExceptionUtil.toLogString(e));
        }
    }

    public int getTimeout() {
        return timeout;
    }

    // Whole seconds, rounded up; 0 means no timeout.
    public int getTimeoutInSeconds() {
        // Example: 600000 ms gives 601 s, and 1500 ms gives 2 s. An exact multiple such as 1000 ms
        // also gives one extra second (2 s). Negative values give 0.
        return timeout > 0 ? timeout / 1000 + 1 : 0;
    }

    public void setTimeout(int timeout) {
        // Milliseconds, and not validated. Values of 0 or less make getTimeoutInSeconds return 0.
        this.timeout = timeout;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
}
