package com.dralaro.connect.client;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;

/** Prepared statement on an Dralaro Connect server.
 * */
public class XPreparedStatement implements AutoCloseable {
	private Logger logger;
	
	private XConnection conn;
	
	private String sql;

	/** Identifier assigned by the Dralaro Connect server. */
	private String preparedID;
	
	/** Statement information for the &quot;prepared&quot; command,
	 * such as its ID, command type and positional parameter count, as
	 * returned by the Dralaro Connect server.
	 */
	private ObjectNode statementInfo;
	
	/**
	 * -1 both before preparation and after releasePreparedSQL.
	 */
	private int positionalParameterCount = -1;
	
	/**
	 * Keyed by cursor ID. Concurrent because cursors may register or unregister while close() is
	 * iterating.
	 */
	private ConcurrentHashMap<String, XRemoteCursor> cursors
			= new ConcurrentHashMap<String, XRemoteCursor>();
	
	/**
	 * Create and prepare the command.
	 * @param conn Connection on which the command is
	 *		registered by this instance.
	 * @param sql SQL command to &quot;prepare&quot;.
	 * @throws IOException
	 * @throws DralaroConnectException if the SQL is empty or cannot
	 *		be prepared by the server.  
	 */
	public XPreparedStatement(XConnection conn, String sql)
			throws IOException, DralaroConnectException {
		if (conn == null) {
			throw new IllegalArgumentException("conn cannot be null");
		} else if (sql == null) {
			throw new IllegalArgumentException("sql cannot be null");
		}
		this.conn = conn;
		logger = conn.getLogger(this.getClass().getName());
		// Example: "  select 1 " is prepared as "select 1;". A string that is only whitespace is
		// rejected.
		sql = sql.trim();
		if (sql.length() == 0)
		{
			throw new DralaroConnectException("SQL command "
					+ "cannot be an empty string");
		}
		
		if (sql.charAt(sql.length() - 1) != ';')
		{
			sql += ';';
		}
		this.sql = sql;
		prepareSQL();
	}
	
	private void prepareSQL() throws IOException, DralaroConnectException {
		URI uri = conn.buildURI("xdbc", "prepared");
		HttpPost request =  new HttpPost(uri);
		
		JsonNodeFactory factory = JsonNodeFactory.instance;
		ObjectNode jsonObject = factory.objectNode();
		jsonObject.put("command", sql);
		// The server resolves unqualified names against the connection's schema.
		jsonObject.put("defaultSchema", conn.getSchema());
		conn.setRequestBodyJson(request, jsonObject);
		
		try (CloseableHttpResponse response = conn.performHttpRequest(request, 0))
		{
			StatusLine statusLine = response.getStatusLine();

			int statusCode = statusLine.getStatusCode();
			switch (statusCode) {
			case HttpStatus.SC_OK:
			case HttpStatus.SC_MULTI_STATUS:
				break;
			default:
				logger.warning(String.format("Unexpected response status \"%s\" when preparing SQL", statusLine));
				throw new DralaroConnectException(String.format("Couldn't prepare SQL \"%s\", response was \"%s\"",
						sql, statusLine));
			}

			jsonObject = (ObjectNode)conn.getResponseBodyJson(response);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Response body:\n" + JsonUtil.prettyFormat(jsonObject));
			}
			if (statusCode == HttpStatus.SC_MULTI_STATUS) {
				// A 207 status means the server reported an exception;
				// rethrow its message.
				String message = jsonObject.get("exceptionMessage").asText();
				throw new ConnectServerException(message);
			}
			// The statement information is the object in column 5 of the first result row.
			statementInfo = (ObjectNode)jsonObject.at("/data/rows/0/5");
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Statement information:\n" + JsonUtil.prettyFormat(statementInfo));
			}
			
			preparedID = statementInfo.path("preparedId").asText(null);
			if (preparedID == null) {
				preparedID = statementInfo.get("id").asText();
			}
			// Stays -1 if any step above throws.
			positionalParameterCount = statementInfo.get("positionalParameterCount").asInt();
			
			// Registered with the connection only after every field has been filled.
			conn.registerStatement(this);
		} catch (Exception e) {
			logger.warning(ExceptionUtil.toLogString(e));
			// A precise rethrow: only IOException and DralaroConnectException can leave here, as
			// the signature declares.
			throw e;
		}
	}
	
	public boolean isPrepared() {
		return preparedID != null;
	}

	/** Returns the ID assigned by the server to the prepared statement.
	 * @return The ID, or <code>null</code> if the statement isn't prepared.
	 */
	public String getID() {
		return preparedID;
	}

	/** Get the number of positional parameters of the statement,
	 * or -1 if it isn't prepared.
	 */
	public int getPositionalParameterCount() {
		return positionalParameterCount;
	}

	/** Get the command type (defined in {@link CommandType}) of this
	 * prepared statement.
	 * @return The command type, or 0 if the statement isn't prepared.
	 * @see CommandType
	 */
	public int getCommandType() {
		// Reads the server's value each time. 0 stands for "not prepared".
		if (statementInfo != null) {
			return statementInfo.get("commandType").asInt();
		}
		return 0;
	}

	/**
	 * Return <code>true</code> if the command is a query.
	 */
	public boolean isQuery() {
		return CommandType.isQuery(getCommandType());
	}

	/**
	 * Return <code>true</code> if the command is an INSERT, UPDATE
	 * or DELETE.
	 */
	public boolean isInsertUpdateDelete() {
		int cmdType = getCommandType();
		return (CommandType.isInsert(cmdType)
				|| CommandType.isUpdate(cmdType)
				|| CommandType.isDelete(cmdType));
	}

	/** Get the connection on which this prepared statement was created. */
	public XConnection getConnection() {
		return conn;
	}
	
	/** Register the given cursor.
	 * @param cursor Must have non-<code>null</code> cursor ID.
	 * @see #unregisterCursor(XRemoteCursor)
	 */
	void registerCursor(XRemoteCursor cursor) {
		// The cursor ID is the map key, so a closed cursor cannot be registered or removed.
		if (cursor.getID() == null) {
			throw new IllegalArgumentException("Cursor must be open");
		}
		cursors.put(cursor.getID(), cursor);
	}
	
	/** Unregister the given cursor.
	 * @param cursor Must have non-<code>null</code> cursor ID.
	 * @see #registerCursor(XRemoteCursor)
	 */
	void unregisterCursor(XRemoteCursor cursor) {
		if (cursor.getID() == null) {
			throw new IllegalArgumentException("Cursor must be open");
		}
		cursors.remove(cursor.getID());
	}

	/** Release the prepared statement on the server and reset the
	 * local statement state.
	 */
	private void releasePreparedSQL() throws IOException, DralaroConnectException {
		// A second call returns here, so the DELETE is sent at most once per preparation.
		if (preparedID == null) {
			return;
		}
		
		URI uri = conn.buildURI("xdbc", "prepared", preparedID);
		HttpDelete request =  new HttpDelete(uri);
		
		try (CloseableHttpResponse response = conn.performHttpRequest(request, 0))
		{
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 204 is only logged. The local state is still reset below.
			if (statusCode != HttpStatus.SC_NO_CONTENT) {
				logger.warning(String.format("Unexpected response status \"%s\" when closing statement",
						response.getStatusLine()));
			}
		} catch (Exception e) {
			logger.warning(ExceptionUtil.toLogString(e));
			throw e;
		} finally {
			// Runs even if the DELETE fails, so the statement is always unregistered from the
			// connection and reads as not prepared.
			conn.unregisterStatement(this);
			preparedID = null;
			statementInfo = null;
			positionalParameterCount = -1;
		}
	}

	@Override
	public void close() throws Exception {
		/* copying the key-set protects us from other threads that
		 * simultaneously change the cursor list via registerCursor(XRemoteCursor)
		 * or unregisterCursor(XRemoteCursor).
		 */
		ArrayList<String> cursorIDs = new ArrayList<String>(cursors.keySet());
		for (String cursorID : cursorIDs) {
			// A cursor removed after the snapshot gives null here. The resulting exception is
			// caught and logged like a close failure.
			XRemoteCursor cursor = cursors.get(cursorID);
			try {
				cursor.close();
			} catch (Exception e) {
				logger.warning(ExceptionUtil.toLogString(e));
			}
		}
		// Cursors are closed first, and a failure in one does not stop the others or the release.
		releasePreparedSQL();
	}
}
