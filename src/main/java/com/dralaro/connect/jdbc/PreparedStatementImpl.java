/*
 * Collects the positional parameters of one prepared SQL statement as JSON values and hands them,
 * alone or as a batch, to a new result set. The constructor prepares the SQL through the inherited
 * statement support. From then on, each supported setter checks that the statement is open and
 * that the 1-based index fits the prepared parameter count, then writes a JSON node into the
 * matching slot of a shared array. addBatch queues deep copies of that array, and the execute
 * methods pass either the current array or the queued list to openResultSet, which records the new
 * result set as the current one. executeBatch then reads per-statement counts back from that
 * result set and resets both the parameters and the queue.
 */
package com.dralaro.connect.jdbc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.dralaro.connect.client.ExceptionUtil;
import com.dralaro.connect.client.JsonUtil;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of JDBC PreparedStatement. All properties of the statement are inherited from
 * StatementImpl.
 *
 */
@SuppressWarnings({"RedundantThrows", "UnusedDeclaration"})
class PreparedStatementImpl extends StatementImpl implements PreparedStatement {

  private Logger logger;

  // Holds one JSON value per positional placeholder, at slot index parameterIndex - 1; the setters
  // replace entries in place rather than building a new array.
  private ArrayNode parameters;
  // Parameter rows queued by addBatch, each an independent deep copy, sent together by
  // executeBatch.
  private ArrayList<ArrayNode> parameterBatches;
  // Created on first request by getParameterMetaData and then reused.
  private ParameterMetaDataImpl parameterMetadata;

  /**
   * Constructs a PreparedStatement with the given connection and SQL string
   *
   * @param conn The live connection that was originally requested from the driver
   * @param sql  The SQL string to prepare.
   * @throws SQLException if there are errors preparing the statement
   */
  public PreparedStatementImpl(ConnectionImpl conn, String sql) throws SQLException {
    super(conn);
    this.logger = conn.getLogger(this.getClass().getName());
    // clearParameters below reads the parameter count from the prepared statement object, so
    // preparation has to happen first.
    prepareSQL(sql);

    // Sizes the parameter list from the prepared statement.
    clearParameters();

    // Set up separately because clearParameters only rebuilds the parameter array and leaves
    // queued batches alone.
    parameterBatches = new ArrayList<>();
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    // The SQL text is fixed when the statement is constructed, so this and the three overrides
    // below refuse every Statement method that takes new SQL.
    throw new SQLException("This method cannot be called on a prepared statement or callable statement");
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    throw new SQLException("This method cannot be called on a prepared statement or callable statement");
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    throw new SQLException("This method cannot be called on a prepared statement or callable statement");
  }

  @Override
  public void addBatch(String sql) throws SQLException {
    throw new SQLException("This method cannot be called on a prepared statement or callable statement");
  }

  // Creates the result set from a list of parameter arrays, one ArrayNode per execution, and
  // stores it in currentResultSet so later reads, such as those in executeBatch, work on it. A
  // cursor name set on the statement is copied onto it.
  private ResultSetImpl openResultSet(ArrayList<ArrayNode> paramBatches) throws SQLException {
    if (dralaroStatement == null) {
      throw new IllegalStateException("No XStatement is currently prepared");
    }
    if (logger.isLoggable(Level.INFO) && paramBatches != null) {
      logger.info("Count of parameter batches:  " + paramBatches.size());
    }
    currentResultSet = new ResultSetImpl(this, paramBatches);
    if (cursorName != null) {
      currentResultSet.setCursorName(cursorName);
    }
    return currentResultSet;
  }

  @Override
  public boolean execute() throws SQLException {
    verifyIsOpen();

    if (dralaroStatement == null) {
      throw new IllegalStateException("Statement should already be prepared at this point.");
    }
    // A single execution is sent as a one-element list, so openResultSet treats single and batched
    // runs the same way.
    ArrayList<ArrayNode> params = new ArrayList<>();
    params.add(parameters);

    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Parameters:  " + JsonUtil.prettyFormat(parameters));
    }
    openResultSet(params);
    // Returns true when the prepared statement is a query and false otherwise, as JDBC's execute
    // reports whether a result set was produced.
    return dralaroStatement.isQuery();
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    verifyIsOpen();

    if (dralaroStatement == null) {
      throw new IllegalStateException("Statement should already be prepared at this point.");
    }

    ArrayList<ArrayNode> params = new ArrayList<>();
    params.add(parameters);

    // Unlike executeUpdate, no check rejects a non-query statement here.
    return openResultSet(params);
  }

  @Override
  public int executeUpdate() throws SQLException {
    verifyIsOpen();

    // Checked before anything is opened, so a query never runs through this path.
    if (dralaroStatement.isQuery()) {
      throw new SQLException("Can't issue a query through executeUpdate");
    }

    ArrayList<ArrayNode> params = new ArrayList<>();
    params.add(parameters);

    openResultSet(params);

    return getUpdateCount();
  }

  @Override
  public int[] executeBatch() throws SQLException {
    verifyIsOpen();

    if (logger.isLoggable(Level.FINE)) {
      StringBuilder buf = new StringBuilder();
      buf.append("Parameter batches:\n");
      for (ArrayNode params : parameterBatches) {
        buf.append("  * ").append(JsonUtil.prettyFormat(params));
      }
      logger.fine(buf.toString());
    }
    // An empty queue returns an empty array without opening a result set.
    if (parameterBatches == null || parameterBatches.size() == 0) {
      return new int[0];
    }
    openResultSet(parameterBatches);

    // Moves to the first row, where the per-statement counts are read from the value column.
    currentResultSet.absolute(1);

    try {
      JsonNode jsonValue = currentResultSet.getObject("value", JsonNode.class);

      int[] results = null;
      // With no value, each statement counts as one updated row and the array is as long as the
      // update count; a count of 3 gives [1, 1, 1].
      if (jsonValue == null) {
        results = getIntArray(getUpdateCount());
      } else if (jsonValue.isArray()) {
        ArrayNode jsonArray = (ArrayNode) jsonValue;

        results = new int[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
          results[i] = jsonArray.get(i).asInt();
        }
      } else if (jsonValue.isObject()) {
        // Object keys are statement indexes, values are their update counts
        results = getIntArray(getUpdateCount());
        // Starts from all ones and overwrites only the listed 0-based positions; with an update
        // count of 3 and {"1": 5} the result is [1, 5, 1].
        Iterator<Map.Entry<String, JsonNode>> it = jsonValue.fields();
        while (it.hasNext()) {
          Map.Entry<String, JsonNode> entry = it.next();
          results[Integer.parseInt(entry.getKey())] = entry.getValue().asInt();
        }
      } else {
        // Any other scalar value falls back to the all-ones array.
        results = getIntArray(getUpdateCount());
      }
      // The reset happens only after the counts are read, so an exception before this point leaves
      // the queued batches and current parameters in place.
      clearParameters();
      parameterBatches = new ArrayList<>();
      return results;
    } catch (ClassCastException e) {
      logger.warning(ExceptionUtil.toLogString(e));
      throw new SQLException("Cannot retrieve status indicators of update-counts", e);
    }
  }

  private int[] getIntArray(int count) {
    // One entry per statement, each counted as a single updated row
    int[] arr = new int[count];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = 1;
    }
    return arr;
  }

  @Override
  public void clearParameters() throws SQLException {
    verifyIsOpen();

    // Every slot starts as JSON null, so a parameter that is never set is sent as null; with 3
    // placeholders the array becomes [null, null, null].
    int numParams = dralaroStatement.getPositionalParameterCount();

    // A new array replaces the old one instead of clearing it in place.
    this.parameters = JsonNodeFactory.instance.arrayNode();
    for (int i = 0; i < numParams; i++) {
      this.parameters.addNull();
    }
  }

  @Override
  public void addBatch() throws SQLException {
    verifyIsOpen();

    // A deep copy is queued because the setters change parameters in place; without it, values set
    // for the next row would also change every queued row. The current values stay set, so the
    // next row starts from them.
    this.parameterBatches.add(this.parameters.deepCopy());
  }

  // A prepared statement's batch is its queued parameter sets.
  @Override
  public void clearBatch() throws SQLException {
    verifyIsOpen();

    this.parameterBatches = new ArrayList<>();
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    verifyIsOpen();
    // Always throws once the open check passes.
    throw new SQLFeatureNotSupportedException("Cannot get metadata from a statement before it is executed.");
  }

  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    verifyIsOpen();

    if (parameterMetadata == null) {
      parameterMetadata = new ParameterMetaDataImpl(this);
    }

    return parameterMetadata;
  }

  // JDBC indexes start at 1 while the slots start at 0, which is why each setter writes to
  // parameterIndex - 1; with 2 placeholders, 1 and 2 pass while 0 or 3 throw.
  void verifyParameterIndex(int parameterIndex) throws SQLException {
    int numParams = dralaroStatement.getPositionalParameterCount();

    if (parameterIndex < 1 || parameterIndex > (numParams)) {
      throw new SQLException("Parameter index must be in range [1, " + numParams + "]; got " + parameterIndex);
    }
  }

  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);
    // sqlType is not used and the slot simply becomes JSON null, which is why the other setters
    // pass 0 for it.
    parameters.set(parameterIndex - 1, NullNode.instance);
  }

  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);
    parameters.set(parameterIndex - 1, NullNode.instance);
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);
    parameters.set(parameterIndex - 1, (x ? BooleanNode.TRUE : BooleanNode.FALSE));
  }

  @Override
  public void setByte(int parameterIndex, byte x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);
    // The byte is widened to int before conversion, as is the short in setShort.
    parameters.set(parameterIndex - 1, TypeConverter.intToJson(x));
  }

  @Override
  public void setShort(int parameterIndex, short x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);
    parameters.set(parameterIndex - 1, TypeConverter.intToJson(x));
  }

  @Override
  public void setInt(int parameterIndex, int x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);
    parameters.set(parameterIndex - 1, TypeConverter.intToJson(x));
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);
    parameters.set(parameterIndex - 1, TypeConverter.longToJson(x));
  }

  @Override
  public void setFloat(int parameterIndex, float x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);
    parameters.set(parameterIndex - 1, TypeConverter.floatToJson(x));
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);
    parameters.set(parameterIndex - 1, TypeConverter.doubleToJson(x));
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    // A null object is routed to setNull, as in each reference-typed setter below.
    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }
    parameters.set(parameterIndex - 1, TypeConverter.bigDecimalToJsonString(x));
  }

  // Private, and reachable only through setObject when it is given a BigInteger.
  private void setBigInteger(int parameterIndex, BigInteger x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }
    parameters.set(parameterIndex - 1, TypeConverter.bigIntegerToJsonNumber(x));
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }
    parameters.set(parameterIndex - 1, TypeConverter.stringToJson(x));
  }

  // Only null is accepted, and it clears the slot; any non-null array, even an empty one, ends in
  // SQLFeatureNotSupportedException.
  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    // Need to work this one out. Are we base64 encoding here? Are we
    // assuming something about the string encoding (e.g. UTF-8)?
    throw new SQLFeatureNotSupportedException("The setBytes(int parameterIndex, byte[] x) is not supported.");
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    parameters.set(parameterIndex - 1, TypeConverter.sqlDateToJson(x));
  }

  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    // The calendar's zone decides which calendar day the instant falls on: 02:00 UTC read in a
    // zone five hours behind UTC is still the previous day, and only that local date is stored.
    if (cal != null) {
      TimeZone tz = cal.getTimeZone();
      // A calendar that reports no zone falls back to the JVM default zone, here and in the time
      // and timestamp forms.
      if (tz == null) {
        tz = TimeZone.getDefault();
      }
      Instant inst = Instant.ofEpochMilli(x.getTime());
      ZonedDateTime zdt = ZonedDateTime.ofInstant(inst, tz.toZoneId());
      parameters.set(parameterIndex - 1, TypeConverter.localDateToJson(zdt.toLocalDate()));
    } else {
      // Without a calendar, this behaves exactly like the two-argument form.
      setDate(parameterIndex, x);
    }
  }

  @Override
  public void setTime(int parameterIndex, Time x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    parameters.set(parameterIndex - 1, TypeConverter.sqlTimeToJson(x));

  }

  @Override
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    if (cal != null) {
      TimeZone tz = cal.getTimeZone();
      if (tz == null) {
        tz = TimeZone.getDefault();
      }
      // Only the wall-clock time in the calendar's zone is kept; 12:00 UTC in a zone two hours
      // ahead is stored as 14:00.
      Instant inst = Instant.ofEpochMilli(x.getTime());
      ZonedDateTime zdt = ZonedDateTime.ofInstant(inst, tz.toZoneId());
      parameters.set(parameterIndex - 1, TypeConverter.localTimeToJson(zdt.toLocalTime()));
    } else {
      setTime(parameterIndex, x);
    }
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    parameters.set(parameterIndex - 1, TypeConverter.sqlTimestampToJson(x));

  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    if (cal != null) {
      TimeZone tz = cal.getTimeZone();
      if (tz == null) {
        tz = TimeZone.getDefault();
      }
      Instant inst = Instant.ofEpochMilli(x.getTime());
      ZonedDateTime zdt = ZonedDateTime.ofInstant(inst, tz.toZoneId());
      // Unlike the date and time forms, the whole zoned date-time, zone included, goes to the
      // converter.
      parameters.set(parameterIndex - 1, TypeConverter.zonedDateTimeToJson(zdt));
    } else {
      setTimestamp(parameterIndex, x);
    }
  }

  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    // Date here is java.sql.Date; Time and Timestamp are not subclasses of it, so each reaches its
    // own branch despite the order of tests.
    if (x instanceof String) {
      setString(parameterIndex, (String) x);
    } else if (x instanceof Byte) {
      setByte(parameterIndex, (Byte) x);
    } else if (x instanceof Short) {
      setShort(parameterIndex, (Short) x);
    } else if (x instanceof Integer) {
      setInt(parameterIndex, (Integer) x);
    } else if (x instanceof Long) {
      setLong(parameterIndex, (Long) x);
    } else if (x instanceof Float) {
      setFloat(parameterIndex, (Float) x);
    } else if (x instanceof Double) {
      setDouble(parameterIndex, (Double) x);
    } else if (x instanceof BigDecimal) {
      setBigDecimal(parameterIndex, (BigDecimal) x);
    } else if (x instanceof BigInteger) {
      setBigInteger(parameterIndex, (BigInteger) x);
    } else if (x instanceof Boolean) {
      setBoolean(parameterIndex, (Boolean) x);
    } else if (x instanceof List) {
      // A List becomes a varchar array created by the connection, which setArray then serializes.
      setArray(parameterIndex, getConnection().createArrayOf("varchar", ((List) x).toArray(new Object[((List) x).size()])));
    } else if (x instanceof Map) {
      // For a Map, only the values are kept, in the map's iteration order, and the keys are
      // dropped.
      setArray(parameterIndex, getConnection().createArrayOf("varchar", ((Map) x).values().toArray()));
    } else if (x instanceof Duration) {
      // java.time values are sent as their ISO-8601 text; a Duration of 90 seconds becomes
      // PT1M30S.
      setString(parameterIndex, x.toString());
    } else if (x instanceof Instant) {
      setString(parameterIndex, x.toString());
    } else if (x instanceof LocalDate) {
      setString(parameterIndex, x.toString());
    } else if (x instanceof LocalDateTime) {
      setString(parameterIndex, x.toString());
    } else if (x instanceof LocalTime) {
      setString(parameterIndex, x.toString());
    } else if (x instanceof OffsetDateTime) {
      setString(parameterIndex, x.toString());
    } else if (x instanceof OffsetTime) {
      setString(parameterIndex, x.toString());
    } else if (x instanceof Period) {
      setString(parameterIndex, x.toString());
    } else if (x instanceof ZonedDateTime) {
      setString(parameterIndex, x.toString());
    } else if (x instanceof JsonNode) {
      // A JsonNode goes into the slot without conversion; addBatch later deep-copies it with the
      // rest of the row.
      parameters.set(parameterIndex - 1, (JsonNode) x);
    } else if (x instanceof byte[]) {
      // x is non-null here, so setBytes rejects it.
      setBytes(parameterIndex, (byte[]) x);
    } else if (x instanceof Date) {
      // The JDBC date and time classes, which convertTo gives for DATE, TIME and TIMESTAMP.
      setDate(parameterIndex, (Date) x);
    } else if (x instanceof Time) {
      setTime(parameterIndex, (Time) x);
    } else if (x instanceof Timestamp) {
      setTimestamp(parameterIndex, (Timestamp) x);
    } else {
      // Any type not listed, java.util.Date included, is refused.
      throw new SQLException("Cannot handle value of type " + x.getClass().getName());
    }
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    // convertTo maps the value toward the requested java.sql.Types code, and the result is then
    // dispatched by its runtime type through setObject.
    x = TypeConverter.convertTo(x, targetSqlType);

    setObject(parameterIndex, x);
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    // scaleOrLength is not used, so this behaves like the three-argument form.
    x = TypeConverter.convertTo(x, targetSqlType);

    setObject(parameterIndex, x);
  }

  @Override
  public void setArray(int parameterIndex, Array x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    // Jackson turns the Array object into a JSON tree, and that tree fills the slot.
    ObjectMapper mapper = new ObjectMapper();

    JsonNode json = mapper.valueToTree(x);
    parameters.set(parameterIndex - 1, json);
  }

  @Override
  public void setURL(int parameterIndex, URL x) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    // Sent as the URL's string form through setString.
    setString(parameterIndex, x.toString());
  }

  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    // Thrown before the open and index checks, as in every unsupported setter in this class.
    throw new SQLFeatureNotSupportedException("The RowId type is not supported");
  }

  @Override
  public void setNString(int parameterIndex, String value) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    // Handled exactly as setString, where the open and index checks run again.
    setString(parameterIndex, value);
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    // The int length is widened and passed on; the long form reads the stream to its end without
    // consulting it.
    setAsciiStream(parameterIndex, x, (long) length);
  }

  @Override
  @Deprecated
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBinaryStream is not supported");
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    // TODO:  Should be support base64 encoded strings internally?
    throw new SQLFeatureNotSupportedException("setBinaryStream is not supported");
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    setCharacterStream(parameterIndex, reader, (long) length);
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    // N-prefixed character streams are read as ordinary character streams.
    setCharacterStream(parameterIndex, reader, length);
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (x == null) {
      setNull(parameterIndex, 0);
      return;
    }

    try {
      StringBuilder sb = new StringBuilder();
      int ch;
      // Each byte read is cast straight to a char, so byte values 0 to 255 map to the same code
      // points; reading stops only at end of stream, whatever length was given.
      while ((ch = x.read()) != -1) {
        sb.append((char) ch);
      }
      setString(parameterIndex, sb.toString());
    } catch (Exception e) {
      logger.warning(ExceptionUtil.toLogString(e));
      throw new SQLException(ExceptionUtil.getMessageOrString(e), e);
    }
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    // TODO:  Should be support base64 encoded strings internally?
    throw new SQLFeatureNotSupportedException("setBinaryStream is not supported");
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    this.verifyIsOpen();
    this.verifyParameterIndex(parameterIndex);

    if (reader == null) {
      setNull(parameterIndex, 0);
      return;
    }

    try {
      StringBuilder sb = new StringBuilder();
      int ch;
      // Characters are appended one at a time until end of stream; length does not cap the read.
      while ((ch = reader.read()) != -1) {
        sb.append((char) ch);
      }
      setString(parameterIndex, sb.toString());
    } catch (Exception e) {
      logger.warning(ExceptionUtil.toLogString(e));
      throw new SQLException(ExceptionUtil.getMessageOrString(e), e);
    }
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    // Short.MAX_VALUE is passed as the length, but because the long form never reads its length,
    // the whole stream is still consumed.
    setAsciiStream(parameterIndex, x, Short.MAX_VALUE);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    // TODO:  Should be support base64 encoded strings internally?
    throw new SQLFeatureNotSupportedException("setBinaryStream is not supported");
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, Short.MAX_VALUE);
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    // Goes through the long form of setNCharacterStream and on to setCharacterStream.
    setNCharacterStream(parameterIndex, reader, Short.MAX_VALUE);
  }

  @Override
  public void setRef(int parameterIndex, Ref x) throws SQLException {
    // Ref, Blob, Clob, NClob and SQLXML parameters are refused in every overload here and below.
    throw new SQLFeatureNotSupportedException("The Ref type is not supported");
  }

  @Override
  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    throw new SQLFeatureNotSupportedException("The Blob type is not supported");
  }

  @Override
  public void setClob(int parameterIndex, Clob x) throws SQLException {
    throw new SQLFeatureNotSupportedException("The Clob type is not supported");
  }

  @Override
  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    throw new SQLFeatureNotSupportedException("The NClob type is not supported");
  }

  @Override
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("The Clob type is not supported");
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    // TODO:  Should be support base64 encoded strings internally?
    throw new SQLFeatureNotSupportedException("The Blob type is not supported");
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw new SQLFeatureNotSupportedException("The Nlob type is not supported");
  }

  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    throw new SQLFeatureNotSupportedException("The SQLXML type is not supported");
  }

  @Override
  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("The Clob type is not supported");
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    // TODO:  Should be support base64 encoded strings internally?
    throw new SQLFeatureNotSupportedException("The Blob type is not supported");
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    throw new SQLFeatureNotSupportedException("The NClob type is not supported");
  }
}
