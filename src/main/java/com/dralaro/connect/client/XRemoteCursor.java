package com.dralaro.connect.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * A Remote cursor describes a result set held by the server. A cursor's result set resides
 * in the server, and rows are loaded into the cursor in rowsets from the server.
 * The cursor belongs to an {@link XPreparedStatement}; opening it creates the cursor on the server
 * and registers it with the statement.
 */

public class XRemoteCursor extends XCursor {
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a cursor. This initializes the cursor, but doesn't load any
	 * data. To load: open the cursor with {@link #open(List)}.
	 * @param stmt a {@link XPreparedStatement} object the cursor belongs to.
	 */
	public XRemoteCursor(XPreparedStatement stmt) {
		super(stmt.getConnection());
		this.stmt = stmt;
		logger = stmt.getConnection().getLogger(getClass().getName());
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets this cursor's ID. Valid only after cursor is open.
	 */
	public String getID() {
		return cursorID;
	}

	@Override
	public boolean isOpen() {
		return (cursorID != null);
	}

	@Override
	public void open(List<ArrayNode> positionalParameters) throws DralaroConnectException {
		// cursorWasOpened is set only after a successful open, so an open that throws leaves it
		// false and open may be called again.
		if (cursorWasOpened) {
			throw new IllegalStateException("Cursor can only be opened once");
		}
		clearCursorState();
		
		XConnection conn = stmt.getConnection();
		URI uri = conn.buildURI(DralaroConnectEndpoints.XDBC_SERVICE, "prepared", stmt.getID(), "cursors");
		HttpPost request = new HttpPost(uri);
	    
	    // create request body
		JsonNodeFactory factory = JsonNodeFactory.instance;
	    ObjectNode jsonObject = factory.objectNode();
	    // A null or empty list sends no parameters, only the options. One element goes out as
	    // {"positionalParameters":[1,"a"]}. Two or more become
	    // {"parameterSets":[{"positionalParameters":[1]},{"positionalParameters":[2]}]}.
	    if (positionalParameters != null && !positionalParameters.isEmpty()) {

	    	// If positionalParameters contains a single element, which is an array of individual values
	    	// (vs. an array of arrays, where each is a set of position parameters, i.e. a row)
	    	// then it is a single array of parameter values, so set property "positionalParameters" to that value.
	    	if (positionalParameters.size() == 1) {
	    		jsonObject.set("positionalParameters", positionalParameters.get(0));
	    		
	    	// Otherwise set property "parameterSets", where each array of parameters is under property "positionalParameters" in the array.
	    	} else {
	    		ArrayNode parameterSets = factory.arrayNode();
	    		for (ArrayNode paramArray : positionalParameters) {
	    			ObjectNode paramObj = factory.objectNode();
	    			paramObj.set("positionalParameters", paramArray);
	    			parameterSets.add(paramObj);
	    		}
	    		jsonObject.set("parameterSets", parameterSets);
	    	}
	    }

	    // Ask the server to return the status map; the cursor ID is read from it.
	    ObjectNode options = factory.objectNode();
	    // The flag is sent as the text "true", not as a JSON boolean.
	    options.set("ReturnStatusMap", factory.textNode("true"));
	    jsonObject.set("options", options);
	    
	    if (logger.isLoggable(Level.FINE)) {
	    	logger.fine("Request body:\n" + JsonUtil.prettyFormat(jsonObject));
	    }

        conn.setRequestBodyJson(request, jsonObject);
	    
	    // The request is kept in this.request only while the call is in flight; the finally block
	    // clears it on every exit path.
	    this.request = request;
	    try (CloseableHttpResponse response = conn.performHttpRequest(request, getTimeoutInSeconds())) {
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_MULTI_STATUS) {
				jsonObject = (ObjectNode)conn.getResponseBodyJson(response);
				if (logger.isLoggable(Level.FINE)) {
			    	logger.fine("Response body:\n" + JsonUtil.prettyFormat(jsonObject));
			    }
				// A 207 response carries an error body. Its exceptionMessage is thrown, cursorID
				// stays null, and the cursor is neither marked opened nor registered.
				if (statusCode == HttpStatus.SC_MULTI_STATUS) {
					String message = jsonObject.get("exceptionMessage").asText();
					throw new ConnectServerException(message);
				}

				// The ID is read from the first status row at column index 5, and it also becomes
				// the cursor name.
				cursorID = jsonObject.at("/data/rows/0/5").asText();
				setCursorName(cursorID);
	    	} else {
	    		logger.warning(String.format("Unexpected response status \"%s\" when executing SQL", statusLine));
	    		throw new DralaroConnectException(String.format("Couldn't execute prepared SQL, response was \"%s\"", statusLine));
	    	}
	    } catch (IOException e) {
	    	logger.warning(ExceptionUtil.toLogString(e));
	    	throw new DralaroConnectException(e);
	    } finally {
	    	this.request = null;
	    }
	    // This is reached only when the ID was read; registration comes after cursorWasOpened is
	    // set.
	    cursorWasOpened = true;
	    stmt.registerCursor(this);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Loading a rowset
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Ensures the cursor has a rowset that has row <code>row</code> within it, and sets the row index within the rowset
	 * to reflect <code>row</code>.
	 * Near the end of the results the rowset start is moved back so that a full rowset is fetched;
	 * if <code>row</code> is just before the current rowset, it becomes the last row of the new rowset.
	 * Retries while the server returns no rows.
	 * @param row index in full rowset - i.e. row overall for entire cursor, not just current loaded block of rows.
	 * Valid values are {@literal >= -1}; other values will cause an {@link IllegalArgumentException}.
	 * @throws DralaroConnectException if an error occurred.
	 */
	@Override
	protected void loadRowset(int row) throws DralaroConnectException {
		if (row < -1) {
			throw new IllegalArgumentException("row must be >= -1; got " + row);
		}
		while (true) {
			int startRow = row;
			logger.fine(String.format("row = %d, startRow = %d, totalRows = %d, fetchSize = %d", row, startRow, totalRows, fetchSize));
			// Near the end, a full rowset is fetched: with totalRows=100, fetchSize=20 and row=95,
			// startRow=80, so rows 80-99 load and the index in the rowset is 15. If row is just
			// before the current rowset (start 40, row 39), startRow=20, and row 39 is the last of
			// rows 20-39.
			if (totalRows != -1 && startRow > totalRows - fetchSize) {
				startRow = totalRows - fetchSize;
			} else if (startRow == getRowsetStartIndex() - 1) {
				startRow = startRow - fetchSize + 1;
			}
			
			// Results shorter than fetchSize and row -1 both clamp to 0; row -1 then gets index
			// -1, before the first row.
			if (startRow < 0) {
				startRow = 0;
			}
			
			XConnection conn = stmt.getConnection();
			URI uri = conn.buildURI(DralaroConnectEndpoints.XDBC_SERVICE, "prepared", stmt.getID(), "cursors", cursorID);
			// The schema is requested only while the cursor has none, so later fetches don't carry
			// it again.
			String params = String.format("start=%d&size=%d&wait=%d&schema=%b", startRow, fetchSize, getTimeout(), !hasSchema());
			uri = conn.addQueryToURI(uri, params);

			if (logger.isLoggable(Level.FINE)) {
		    	logger.fine(String.format("Fetching %d-row rowset starting at index %d; using URL %s", fetchSize, startRow, uri));
		    }
		    HttpGet request = new HttpGet(uri);
		    this.request = request;
		    try (CloseableHttpResponse response = conn.performHttpRequest(request, getTimeoutInSeconds())) {
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_MULTI_STATUS) {
					ObjectNode jsonObject = (ObjectNode)conn.getResponseBodyJson(response);
			    	if (logger.isLoggable(Level.FINE)) {
				    	logger.fine("Fetched results:\n" + JsonUtil.prettyFormat(jsonObject));
				    }
			    	if (statusCode == HttpStatus.SC_MULTI_STATUS) {
						String message = jsonObject.get("exceptionMessage").asText();
						throw new ConnectServerException(message);
					} else {
						if (!hasSchema()) {
					    	JsonNode schemaVal = jsonObject.at("/data/schema");
					    	if (!JsonUtil.isNull(schemaVal)) {
					    		setSchema((ObjectNode)schemaVal);
					    	}
						}
						
						// totalRows is taken from the first response that reports it and is capped
						// at maxRowLimit. availableRows is refreshed on every fetch; -1 is kept
						// uncapped, and a missing field reads as 0.
						if (totalRows == -1) {
			    			int n = jsonObject.at("/data/totalRows").asInt(-1);
			    			if (n != -1) {
				    			totalRows = n;
				    			totalRows = Math.min(totalRows, maxRowLimit);
			    			}
						}				
				    	availableRows = jsonObject.at("/data/availableRows").asInt();
				    	if (availableRows != -1) {
				    		availableRows = Math.min(availableRows, maxRowLimit);
				    	}
						// resultType 0 means not yet known; it is read from each response until
						// nonzero.
						if (resultType == 0) {
				    		resultType = jsonObject.at("/data/resultType").asInt();
						}

						ArrayNode rows = (ArrayNode)jsonObject.at("/data/rows");
						// An empty rowset is accepted only when totalRows is 0. Otherwise the same
						// request is repeated every 2 seconds until rows arrive or an exception is
						// thrown. An interrupt ends the retries, and the thread keeps its
						// interrupted status.
						if (rows.size() == 0 && totalRows != 0) {
					    	if (logger.isLoggable(Level.FINE)) {
						    	logger.fine("Didn't retrieve any rows; retrying.");
						    }
					    	
							try {Thread.sleep(SERVER_POLL_TIME);} catch (InterruptedException e) {
						    	logger.warning("Interrupted during sleep");
						    	Thread.currentThread().interrupt();
						    	throw new DralaroConnectException("Interrupted while waiting for rows", e);
							}
					    	// Retry.
						} else {
					    	setRowsetData(startRow, rows);
					    	// This index is relative to startRow, for example 95 - 80 = 15.
					    	setRowIndexInRowset(row - startRow);
							return;
						}
					}
		    	} else {
		    		logger.warning(String.format("Unexpected response status \"%s\" when fetching data", statusLine));
		    		throw new DralaroConnectException(String.format("Couldn't fetch data, response was \"%s\"", statusLine));
		    	}
		    } catch (IOException e) {
		    	logger.warning(ExceptionUtil.toLogString(e));
		    	throw new DralaroConnectException(e);
		    } finally {
		    	this.request = null;
		    }
		}
	}

	/**
	 * Loads schema into the cursor, fetching rowsets until the server has returned it.
	 * @throws DralaroConnectException if a database error occurred.
	 */
	@Override
	protected void loadSchema() throws DralaroConnectException {
		if (!isOpen()) {
			throw new DralaroConnectException("Cursor isn't open");
		}

		// Fetching at the current row reloads the rowset; each fetch asks for the schema while
		// none is held. Attempts repeat every 2 seconds with no limit, until interrupted.
		int rowIndex = this.getRowIndex();
		while (!hasSchema()) {
			loadRowset(rowIndex);
			if (!hasSchema()) {
				try {Thread.sleep(SERVER_POLL_TIME);} catch (InterruptedException e) {
			    	logger.warning("Interrupted during sleep");
			    	Thread.currentThread().interrupt();
			    	throw new DralaroConnectException("Interrupted while waiting for the result", e);
				}
			}
		}
	}

	/**
	 * Loads the total row count, fetching rowsets until the server reports it.
	 * @throws DralaroConnectException if a database error occurred.
	 */
	@Override
	protected void loadTotalRows() throws DralaroConnectException {
		if (!isOpen()) {
			throw new DralaroConnectException("Cursor isn't open");
		}
		
		// This loops the same way as loadSchema, until a response reports totalRows.
		int rowIndex = this.getRowIndex();
		while (totalRows == -1) {
			loadRowset(rowIndex);
			if (totalRows == -1) {
				try {Thread.sleep(SERVER_POLL_TIME);} catch (InterruptedException e) {
			    	logger.warning("Interrupted during sleep");
			    	Thread.currentThread().interrupt();
			    	throw new DralaroConnectException("Interrupted while waiting for the result", e);
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Controlling
	///////////////////////////////////////////////////////////////////////////////////////////////

	private void releaseCursor() throws DralaroConnectException {
		// This is a no-op for a cursor that was never opened or is already released.
		if (cursorID == null) {
			return;
		}

		XConnection conn = stmt.getConnection();
	    URI uri = conn.buildURI(DralaroConnectEndpoints.XDBC_SERVICE, "prepared", stmt.getID(), "cursors", cursorID);
	    HttpDelete request = new HttpDelete(uri);
	    
	    try (CloseableHttpResponse response = conn.performHttpRequest(request, getTimeoutInSeconds())) {
			int statusCode = response.getStatusLine().getStatusCode();
			// A status other than 204 is only logged, and the cursor is still unregistered and
			// cleared. An IOException throws before that point, leaving cursorID set, so close can
			// be retried.
			if (statusCode != HttpStatus.SC_NO_CONTENT) {
				logger.warning(String.format("Unexpected response status \"%s\" when closing cursor", response.getStatusLine()));
			}
		} catch (IOException e) {
			logger.warning(ExceptionUtil.toLogString(e));
			throw new DralaroConnectException(e);
		}
	    
	    stmt.unregisterCursor(this);
	    cursorID = null;
	    clearCursorState();
	}
	
	@Override
	public void close() throws Exception {
		// Closing an unopened or already closed cursor does nothing.
		if (cursorID != null) {
			releaseCursor();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////////////////////////////////////////////////////

	private Logger logger;
	private XPreparedStatement stmt;

	// Server-assigned cursor ID; null while the cursor isn't open.
	private String cursorID;
}
