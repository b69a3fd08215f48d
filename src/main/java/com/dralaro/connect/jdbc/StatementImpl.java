package com.dralaro.connect.jdbc;

import com.dralaro.connect.client.ExceptionUtil;
import com.dralaro.connect.client.XCursor;
import com.dralaro.connect.client.XPreparedStatement;

import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

//==================================================================================================
//	☆彡  StatementImpl class
//==================================================================================================
class StatementImpl implements Statement {
	/**
	 * A statement holds at most one prepared XStatement and one result-set at a time. Each execute
	 * replaces both.
	 */
	private Logger logger;
	private ConnectionImpl conn;		// The connection that created this statement
	
	// Once a statement has been closed, we cannot use it anymore:
	protected boolean stmtWasClosed;

	protected XPreparedStatement dralaroStatement;
	
	// Statement-attributes, which get copied into the result-set:
	private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	protected String cursorName = null;
	private int fetchSize = XCursor.DEFAULT_FETCH_SIZE;
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	
	protected int queryTimeout;
	protected int maxRows = 0;		// 0 == unlimited rows
	protected int maxFieldSize = 0;	// 0 == unlimited field-size

	protected boolean poolable = false;
	protected boolean closeStmtOnCompletion = false;
	protected boolean enableEscapeProcessing = false;


	// Statement-execution happens in different phases, and we store intermediate results separately.
	// Important:  these are GUARDED by our monitor.  Care must be taken in ResultSetImpl objects!
	protected volatile  ResultSetImpl currentResultSet;
	/**
	 * getWarnings reports the chain starting after this head, so the head itself is never
	 * returned.
	 */
	protected SQLWarning warnings = new SQLWarning();	// points to an empty warning; never null
	
	private ArrayList<String> statementBatch;





	public StatementImpl(ConnectionImpl conn) {
		if (conn == null) {
			throw new IllegalArgumentException("conn cannot be null");
		}
		this.conn = conn;
		logger = conn.getLogger(getClass().getName());
		
		stmtWasClosed = false;

		statementBatch = new ArrayList<String>();
	}
	
	
	
	//----------------------------------------------------------------------------------------------
	// If this statement has been closed, then a SQLException is generated.
	//----------------------------------------------------------------------------------------------
	protected void verifyIsOpen() throws SQLException {
		if (stmtWasClosed) {
			throw new SQLException("Statement was closed");
		}
	}
	
	
	//----------------------------------------------------------------------------------------------
	// We need to close the current open result-set before we can perform other operations on this
	// statement.  This method is not synchronized.
	//----------------------------------------------------------------------------------------------
	protected void closeCurrentResultSet() {
		// A close failure becomes a chained warning, not an exception. The field is cleared either
		// way so that openResultSet's "already have a result-set" check passes.
		if (currentResultSet != null) {
			// Because the statement is not notified, a statement with closeOnCompletion set is not
			// closed when its own result-set is replaced.
			try {
				// The result-set doesn't notify its statement of this close
				currentResultSet.close(false);
			}
			catch(Exception e) {
				logger.warning(ExceptionUtil.toLogString(e));
				warnings.setNextWarning(new SQLWarning("Couldn't close previously-open result-set", e));
			}
			
			currentResultSet = null;
		}
	}
	
	
	//----------------------------------------------------------------------------------------------
	// Helper-method:  prepares a 'SQL' statement for execution, leaving an 'XStatement' in its
	// place.  Any previously-open 'XStatement' is closed, and any open result-set is terminated.
	//----------------------------------------------------------------------------------------------
	protected void prepareSQL(String sql) throws SQLException {
		// The result-set is closed before the XStatement it reads from.
		closeCurrentResultSet();
		
		if (dralaroStatement != null) {
			// A failure to close the previous XStatement only produces a warning
			try {
				dralaroStatement.close();
			}
			catch(Exception e) {
				logger.warning("Couldn't close XStatement " + dralaroStatement.getID() + ".  Reason:  " + ExceptionUtil.toLogString(e));
				warnings.setNextWarning(new SQLWarning("Couldn't close previous prepared-statement", e));
			}
			dralaroStatement = null;
		}

		try {
			dralaroStatement = new XPreparedStatement(conn.getDralaroConnection(), sql);
			// An insert, update or delete on a read-only connection is closed and discarded before
			// the exception, so no prepared XStatement is left behind.
			if (dralaroStatement.isInsertUpdateDelete() && conn.isReadOnly()) {
				try {
					dralaroStatement.close();
				}
				catch(Exception e) {
					logger.warning("Couldn't close current non-read-only XStatement " + dralaroStatement.getID() + ".  Reason:  " + ExceptionUtil.toLogString(e));
					warnings.setNextWarning(new SQLWarning("Couldn't close current non-read-only prepared-statement", e));
				}
				dralaroStatement = null;
				
				// This exception passes through the catch below, so it is logged before it reaches
				// the caller.
				throw new SQLException("Connection is in read-only mode");
			}
		}
		catch(SQLException se) {
			logger.warning(ExceptionUtil.toLogString(se));
			throw se;
		}
		catch(IOException ioe) {
			logger.warning(ExceptionUtil.toLogString(ioe));
			throw new SQLException(ExceptionUtil.getMessageOrString(ioe), ioe);
		}
	}

	
	//----------------------------------------------------------------------------------------------
	// This method returns our internal 'XStatement' object.  It is intended to be called from within
	// the driver.  We do NOT GUARD this method.
	//----------------------------------------------------------------------------------------------
	XPreparedStatement getDralaroStatement() {
		return dralaroStatement;
	}
	
	
	//----------------------------------------------------------------------------------------------
	// Helper-method:  opens a result-set on our current XStatement; sets our current-result-set.
	// This method is guarded by our monitor, since everyone who calls it is.  This method does
	// NOT set our update-count.
	//----------------------------------------------------------------------------------------------
	private ResultSetImpl openResultSet() throws SQLException {
		// Callers must run prepareSQL first, since it both sets the XStatement and clears the
		// current result-set.
		if (dralaroStatement == null) {
			throw new IllegalStateException("No XStatement is currently prepared.");
		}
		if (currentResultSet != null) {
			throw new IllegalStateException("We shouldn't already have a result-set.");
		}
		
		// A result-set is opened for updates too, because getUpdateCount reads the update count
		// from its "count" column.
		currentResultSet = new ResultSetImpl(this);
		if (cursorName != null) {
			currentResultSet.setCursorName(cursorName);
		}
		currentResultSet.setResultSetType(resultSetType);
		currentResultSet.setFetchDirection(fetchDirection);
		
		return currentResultSet;
	}
	
	
	//----------------------------------------------------------------------------------------------
	// This is called by our ResultSetImpl object, when it's closed
	//----------------------------------------------------------------------------------------------
	void notifyResultSetWasClosed() throws SQLException {
		// A result-set closed by closeCurrentResultSet never reaches here, because it is closed
		// with notification turned off.
		if (closeStmtOnCompletion) {
			close();
		}
	}
	
	
	
	//==============================================================================================
	// IMPLEMENT Statement METHODS
	//==============================================================================================

	@Override
	synchronized public Connection getConnection() throws SQLException {
		verifyIsOpen();
		
		return conn;
	}
	
	
	@Override
	synchronized public boolean isClosed() throws SQLException {
		return stmtWasClosed;
	}
	
	
	@Override
	synchronized public SQLWarning getWarnings() throws SQLException {
		verifyIsOpen();

		// Returns null when nothing has been chained since the last clearWarnings.
		return warnings.getNextWarning();
	}

	

	@Override
	synchronized public void clearWarnings() throws SQLException {
		verifyIsOpen();
		
		warnings = new SQLWarning();
	}


	@Override
	synchronized public void setFetchDirection(int direction) throws SQLException {
		verifyIsOpen();
		
		// Only the three ResultSet.FETCH_* constants are accepted.
		if ((direction != ResultSet.FETCH_FORWARD) && (direction != ResultSet.FETCH_REVERSE) && (direction != ResultSet.FETCH_UNKNOWN)) {
			throw new SQLException("Fetch direction " + direction + " is unrecognized.");
		}
		fetchDirection = direction;
	}

	
	@Override
	synchronized public int getMaxFieldSize() throws SQLException {
		verifyIsOpen();
		
		// 0 means "no field-size limit"
		return maxFieldSize;
	}
	

	@Override
	synchronized public void setMaxFieldSize(int max) throws SQLException {
		verifyIsOpen();
		
		// 0 means "no field-size limit"
		maxFieldSize = max;
	}
	

	@Override
	synchronized public int getMaxRows() throws SQLException {
		verifyIsOpen();
		
		return maxRows;
	}

	
	@Override
	synchronized public void setMaxRows(int max) throws SQLException {
		verifyIsOpen();
		
		// 0 means "unlimited rows"
		if (max < 0) throw new SQLException("max must be at least 0");

		maxRows = max;
	}

	
	@Override
	synchronized public void setEscapeProcessing(boolean enable) throws SQLException {
		verifyIsOpen();
		
		// We don't have a notion of "escape processing", at least not yet
		if (enable) {
			throw new SQLFeatureNotSupportedException("The XJDBC driver does not yet support escape-processing of SQL");
		}
		enableEscapeProcessing = enable;
	}
	
	
	
	@Override
	synchronized public int getQueryTimeout() throws SQLException {
		verifyIsOpen();

		return queryTimeout;
	}

	
	@Override
	synchronized public void setQueryTimeout(int seconds) throws SQLException {
		// The timeout is stored without any validity or open-check
		queryTimeout = seconds;
	}
	

	@Override
	synchronized public boolean execute(String sql) throws SQLException {
		verifyIsOpen();
		
		// Warnings are cleared before prepareSQL, so warnings from closing the previous result-set
		// or XStatement remain visible to the caller.
		clearWarnings();
		prepareSQL(sql);
		openResultSet();
		boolean isQuery = dralaroStatement.isQuery();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Executed SQL \"" + sql + "\"; isQuery = " + isQuery);
		}
		
		return isQuery;
	}
	
	
	@Override
	synchronized public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		verifyIsOpen();
		
		clearWarnings();
		// Only RETURN_GENERATED_KEYS is rejected. Any other value runs exactly like execute(sql).
		if (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS) {
			throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
		}
		return execute(sql);
	}

	
	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		// clearWarnings checks that the statement is open, so a closed statement reports
		// "Statement was closed" instead of this exception.
		clearWarnings();
		throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
	}
	

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		clearWarnings();
		throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
	}
	

	@Override
	synchronized public ResultSet executeQuery(String sql) throws SQLException {
		verifyIsOpen();
		
		clearWarnings();

		prepareSQL(sql);

		return openResultSet();
	}
	

	@Override
	synchronized public int executeUpdate(String sql) throws SQLException {
		verifyIsOpen();
		
		clearWarnings();

		prepareSQL(sql);
		// The check runs after prepareSQL, so by the time a query is rejected the previous
		// result-set is already closed and the query's XStatement stays prepared.
		if (dralaroStatement.isQuery()) {
			throw new SQLException("Can't issue a query through executeUpdate");
		}
		
		openResultSet();
		return getUpdateCount();
	}
	

	@Override
	synchronized public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		verifyIsOpen();
		
		clearWarnings();
		if (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS) {
			throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
		}
		return executeUpdate(sql);
	}
	

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		clearWarnings();
		throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
	}
	

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		clearWarnings();
		throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
	}
	

	@Override
	synchronized public ResultSet getResultSet() throws SQLException {
		verifyIsOpen();

		// Returns null for updates and before any statement. For a query it returns null once
		// getMoreResults has closed the result-set.
		if (dralaroStatement != null && dralaroStatement.isQuery()) {
			return currentResultSet;
		}
		return null;
	}

	
	@Override
	synchronized public int getUpdateCount() throws SQLException {
		verifyIsOpen();

		// -1 means "no update count": no statement, the statement is a query, or no result-set is
		// open.
		if (dralaroStatement == null || dralaroStatement.isQuery()) {
			return -1;
		}
		
		// We can't assume the user hasn't called next() on the result-set and changed the
		// row-position, so we move back to the first row before reading the count.
		if (currentResultSet == null) {
			return -1;
		}
		
		// Moving to row 1 is a side effect: a caller reading this result-set loses its row
		// position. A status result-set whose "count" is 5 yields 5, and one without a "count"
		// column yields 0.
		currentResultSet.absolute(1);
		return (currentResultSet.isStatusResultSet() && currentResultSet.hasColumn("count"))
				? currentResultSet.getInt("count") 
				: 0;
	}
	

	@Override
	public boolean getMoreResults() throws SQLException {
		return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
	}

	
	@Override
	public boolean getMoreResults(int current) throws SQLException {
		verifyIsOpen();
		
		// Only CLOSE_CURRENT_RESULT is accepted. The current result-set is always closed, so a
		// later getResultSet returns null.
		if (current != Statement.CLOSE_CURRENT_RESULT) {
			throw new SQLFeatureNotSupportedException("getMoreResults() doesn't support either KEEP_CURRENT_RESULT or CLOSE_ALL_RESULTS (got " + current + ")");
		}
		
		closeCurrentResultSet();
		
		// There is never more than one result.
		return false;
	}
	

	@Override
	synchronized public void close() throws SQLException {
		// We'll ask the connection that we're part of to remove us from its list of dependents, but
		// if this statement is being closed as a consequence of our connection being closed, we
		// don't need to know about it.
		close(true);
	}
	
	
	// If our connection is closing itself, it will call us with an argument of 'false' -- since
	// the connection already knows about the close, and probably is processing all of its child-objects
	// anyway.  Note that we always want to be guarded by the monitor -- if we're being closed by a
	// user thread, we don't want the connection to also interfere. . .
	synchronized void close(boolean notifyConnection) throws SQLException {
		// A repeated close returns at once, even if the first close threw.
		if (stmtWasClosed) return;
		closeCurrentResultSet();

		// Set this FIRST, so that, even if we get an error, we won't have stale references:
		stmtWasClosed = true;
		
		// This can throw an exception
		try {
			// If closing the XStatement throws, the connection is not notified and the field is
			// not cleared.
			if (dralaroStatement != null) {
				dralaroStatement.close();
				dralaroStatement = null;
			}
			
			if (notifyConnection) {
				conn.notifyStatementWasClosed(this);
			}
		}
		catch(Exception e) {
			logger.warning(ExceptionUtil.toLogString(e));
			throw new SQLException(ExceptionUtil.getMessageOrString(e), e);
		}
	}
	

	@Override
	public void cancel() throws SQLException {
		// Not synchronized, so a cancel does not wait for a thread that holds the monitor inside
		// execute. Any failure becomes a warning rather than an exception.
		try {
			currentResultSet.getDralaroCursor().cancel();
		}
		catch(Exception e) {
			logger.warning(ExceptionUtil.toLogString(e));
			warnings.setNextWarning(new SQLWarning(ExceptionUtil.getMessageOrString(e), e));
		}
	}

	
	@Override
	synchronized public void setCursorName(String name) throws SQLException {
		verifyIsOpen();
		
		// We don't validate or unique-ify the name -- we just set it.
		cursorName = name;
	}
	
	
	@Override
	synchronized public int getFetchDirection() throws SQLException {
		verifyIsOpen();
		
		return fetchDirection;
	}
	

	@Override
	synchronized public void setFetchSize(int rows) throws SQLException {
		verifyIsOpen();
		
		// Zero is accepted.
		if (rows < 0) {
			throw new SQLException("Fetch size must be >= 0.  setFetchSize(" + rows + ")");
		}
		fetchSize = rows;
	}
	

	@Override
	synchronized public int getFetchSize() throws SQLException {
		verifyIsOpen();
		
		return fetchSize;
	}
	

	@Override
	synchronized public int getResultSetConcurrency() throws SQLException {
		verifyIsOpen();
		
		return resultSetConcurrency;
	}
	

	@Override
	synchronized public int getResultSetType() throws SQLException {
		verifyIsOpen();
		
		return resultSetType;
	}
	

	@Override
	synchronized public void addBatch(String sql) throws SQLException { 
		verifyIsOpen();
		
		statementBatch.add(sql);
	}
	

	@Override
	synchronized public void clearBatch() throws SQLException { 
		verifyIsOpen();
		
		statementBatch.clear();
	}
	

	@Override
	synchronized public int[] executeBatch() throws SQLException {
		verifyIsOpen();
		
		// Each execute call clears warnings again, so after the batch only warnings from the last
		// statement remain.
		clearWarnings();
		
		ArrayList<Integer> results = new ArrayList<Integer>();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Executing a batch of " + statementBatch.size() + " statements");
		}

		// The batch stops at the first failure. Its BatchUpdateException carries the counts of the
		// statements before it. For example, if statement 2 of 3 fails, it carries one count.
		// Messages number statements from 1, while log lines number them from 0. The batch list is
		// cleared only when every statement has run.
		for (int i=0; i < statementBatch.size(); i++) {
			try {
				String sql = statementBatch.get(i);
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Executing statement " + i + " in batch:  \"" + sql + "\"");
				}
				boolean isQuery = execute(sql);
				if (isQuery) {
					// BatchUpdateException is a SQLException, so the catch below rewraps it as
					// "reported an error", with this exception as the cause.
					throw new BatchUpdateException("Statements in batches may not produce result-sets; command " + (i+1) + " produces a result-set.", resultsToIntArray(results));
				}
				int updateCount = getUpdateCount();
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Statement " + i + " updated " + updateCount + " rows");
				}
				results.add(updateCount);
			}
			catch(SQLException e) {
				logger.warning(ExceptionUtil.toLogString(e));
				throw new BatchUpdateException("Statement " + (i+1) + " reported an error.", resultsToIntArray(results), e);
			}
		}
		
		statementBatch.clear();
		return resultsToIntArray(results);
	}
	
	private int[] resultsToIntArray(ArrayList<Integer> results) {
		int array[] = new int[results.size()];
		for (int i=0; i < results.size(); i++) {
			array[i] = results.get(i);
		}
		return array;
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		throw new SQLFeatureNotSupportedException("Can't return auto-generated keys");
	}
	

	@Override
	public int getResultSetHoldability() throws SQLException {
		verifyIsOpen();
		
		// Holdability is fixed and cannot be changed through this statement.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}
	

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		verifyIsOpen();
		
		this.poolable = poolable;
	}

	
	@Override
	public boolean isPoolable() throws SQLException {
		verifyIsOpen();

		return poolable;
	}
	

	@Override
	public void closeOnCompletion() throws SQLException {
		verifyIsOpen();
		
		closeStmtOnCompletion = true;
	}
	

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		verifyIsOpen();

		return closeStmtOnCompletion;
	}
	
	
	@Override
	synchronized public long getLargeUpdateCount() throws SQLException {
		// The int count widens unchanged, so -1 stays -1.
		return getUpdateCount();
	}
	
	
	@Override
	synchronized public void setLargeMaxRows(long max) throws SQLException {
		// A negative value passes this check and is rejected by setMaxRows.
		if (max > Integer.MAX_VALUE) {
			throw new SQLFeatureNotSupportedException("Large max-rows larger than Integer.MAX_VALUE is not supported");
		}
		setMaxRows((int)max);
	}
	
	
	@Override
	synchronized public long getLargeMaxRows() throws SQLException {
		return getMaxRows();
	}
	
	
	@Override
	synchronized public long[] executeLargeBatch() throws SQLException {
		int results[] = executeBatch();
		long longResults[] = new long[results.length];
		for (int i=0; i < results.length; i++) {
			longResults[i] = results[i];
		}
		return longResults;
	}
	
	
	@Override
	synchronized public long executeLargeUpdate(String sql) throws SQLException {
		return executeUpdate(sql);
	}
	
	
	@Override
	synchronized public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return executeUpdate(sql, autoGeneratedKeys);
	}
	
	
	@Override
	synchronized public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return executeUpdate(sql, columnIndexes);
	}
	
	
	@Override
	synchronized public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
		return executeUpdate(sql, columnNames);
	}
	

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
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
