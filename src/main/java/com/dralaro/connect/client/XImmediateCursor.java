package com.dralaro.connect.client;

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
import org.apache.http.client.methods.HttpPost;

/**
 * Implements a cursor over an Dralaro Connect result-set that is
 * returned in full by the single request made in {@link #open(List)}.
 *
 * @see XRemoteCursor
 */
public class XImmediateCursor extends XCursor {
    private Logger logger;
    
    /**
     * Connection to the Dralaro Connect server.
     */
    private XConnection conn;

    /** The SQL command executed by this cursor. */
    private String sql;

    /**
     * Create the cursor for the given SQL command.
     *
     * @param conn Connection to Dralaro Connect that is used
     *	to execute the command.  <i>conn</i> cannot be
     *	<code>null</code>.
     * @param sql The SQL command.  Cannot be
     *	<code>null</code>.
     *
     * @throws DralaroConnectException if <i>sql</i> is empty.
     */
    public XImmediateCursor(XConnection conn, String sql)
            throws DralaroConnectException
    {
        // The superclass constructor dereferences conn before the null check below can run.
        super(conn);
        if (conn == null) {
            throw new IllegalArgumentException("conn cannot be null");
        }
        if (sql == null) {
            throw new IllegalArgumentException("sql cannot be null");
        }
        this.conn = conn;
        logger = conn.getLogger(this.getClass().getName());
        // Example: "  select 1 " is stored as "select 1;". A string that is only whitespace is
        // rejected as empty.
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
    }

    /**
     * Perform the query submitted by the constructor.
     *
     * @param positionalParameters Must be <code>null</code> or empty:
     * this type of query may not have any arguments.  All necessary
     * information must already be textually embedded in the query.
     * @throws DralaroConnectException
     */
    @Override
    public void open(List<ArrayNode> positionalParameters) throws DralaroConnectException {
        // One cursor instance runs its query only once. cursorWasOpened is set only after a
        // successful response.
        if (cursorWasOpened) {
            throw new IllegalStateException("Cursor can only be opened once");
        }
        // Parameters must already be embedded in the SQL text.
        if (positionalParameters != null && !positionalParameters.isEmpty()) {
            throw new IllegalArgumentException("This operation does not yet support positional parameters.");
        }
        URI uri = conn.buildURI("xdbc");
        HttpPost request = new HttpPost(uri);

        // Build the JSON content of the POST request.
        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode jsonObject = factory.objectNode();
        jsonObject.put("command", sql);

        // Applied to the connection before the request is sent, so it governs this request's
        // response.
        conn.setResponseTimeout(getTimeoutInSeconds());
        conn.setRequestBodyJson(request, jsonObject);
        // Published so that cancel() can abort the request. It is cleared in finally on every exit
        // path.
        this.request = request; // So we can abort this by cancelling a statement.
        try (CloseableHttpResponse response = conn.performHttpRequest(request, 0)) {
            StatusLine statusLine = response.getStatusLine();

            int statusCode = statusLine.getStatusCode();
            switch (statusCode) {
                // A 207 response is accepted here so that its body can be read and the server's
                // exception message rethrown below.
                case HttpStatus.SC_OK:
                case HttpStatus.SC_MULTI_STATUS:
                    break;
                default:
                    logger.warning(String.format("Unexpected response status \"%s\" when executing SQL", statusLine));
                    throw new DralaroConnectException(String.format("Couldn't execute SQL \"%s\", response was \"%s\"",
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

            // JsonNode.at returns a missing node for an absent path, so a response without these
            // fields fails on the casts.
            ObjectNode schema = (ObjectNode)jsonObject.at("/data/schema");
            ArrayNode rows = (ArrayNode)jsonObject.at("/data/rows");
            setSchema(schema);
            // The whole result arrives in one rowset that starts at row 0, so no later load is
            // needed.
            setRowsetData(0, rows);

            // availableRows copies the raw server total before both are clamped. Example: a server
            // total of 500 with a limit of 100 leaves both at 100.
            totalRows = jsonObject.at("/data/totalRows").asInt();
            availableRows = totalRows;
            totalRows = Math.min(totalRows, maxRowLimit);
            availableRows = Math.min(availableRows, maxRowLimit);

            setResultType(jsonObject.at("/data/resultType").asInt());
            
            // Valid because setRowsetData has just set the start index to 0.
            setRowIndexInRowset(-1);	// Places cursor before the first row.
            cursorWasOpened = true;
            // Set last, so isOpen() becomes true only after every step above has succeeded. The
            // name is this object's identity hash in hexadecimal.
            setCursorName(Integer.toHexString(System.identityHashCode(this)));
        } catch (IOException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            throw new DralaroConnectException(e);
        } finally {
            this.request = null;
        }
    }

    // Nothing to load: open() receives the whole result-set.
    @Override
    protected void loadSchema() throws DralaroConnectException {
    }

    /**
     * The rowset from open() is the only one, so a request for a row outside it leaves the cursor
     * state unchanged.
     */
    @Override
    protected void loadRowset(int row) throws DralaroConnectException {
    }

    @Override
    protected void loadTotalRows() throws DralaroConnectException {
    }

    /**
     * Holds no server-side resource, and the cursor name is left set.
     */
    @Override
    public void close() {
    }
}
