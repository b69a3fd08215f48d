/*
 * Converts JSON values read from the server into Java and JDBC values, and Java values back into
 * Jackson nodes. Each jsonTo method first rejects Java null or a JSON null with
 * IllegalArgumentException, then accepts only the JSON shapes it can read (numbers or numeric text
 * for numeric types, text for date-time types) and throws SQLException for anything else. Methods
 * that take a column index, parameter flag and SQLWarning may append a DataTruncation to that
 * chain when a value loses precision or range instead of failing, so the caller must pass a
 * non-null warning head and inspect it afterwards. The byte, short, int and long conversions share
 * jsonToIntegralValue, and convertTo parses a value's string form by JDBC type code.
 */
package com.dralaro.connect.jdbc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NumericNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.databind.node.ValueNode;
import com.dralaro.connect.client.DateTimeUtil;
import com.dralaro.connect.client.ExceptionUtil;
import com.dralaro.connect.client.JsonUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Collection of static methods for converting XSQL JSON values to JDBC values
 * and back.
 * Note that a JSON value passed to any of the jsonTo methods must be neither Java
 * {@code null} nor a JSON null value.  If this is violated then a {@code
 * java.lang.IllegalArgumentException} will be thrown.
 */
public class TypeConverter {

    /**
     * Conversion failures are logged at warning level here before being rethrown as SQLException
     * or recorded as a truncation warning.
     */
    private static final Logger logger = Logger.getLogger(TypeConverter.class.getName());

    /**
     * Message for the IllegalArgumentException each jsonTo method throws on Java null or a JSON
     * null.
     */
    private static final String NOT_NULL =
        "JSON value (jsonValue) cannot be null nor a JSON null value.";

    /**
     * Used only by jsonToString to serialize arrays and objects to JSON text.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Shared node factory behind the toJson methods.
     */
    private static final JsonNodeFactory nodeFactory = JsonNodeFactory.instance;

    /**
     * Accepts only a JSON boolean; text such as "true" or the number 1 is rejected with
     * SQLException rather than coerced.
     */
    public static boolean jsonToBoolean(JsonNode jsonValue) throws SQLException {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isBoolean())
            return jsonValue.asBoolean();
        else
            throw new SQLException("Cannot convert value \"" + jsonValue + "\" to boolean");
    }

    /**
     * Scalars come back through asText, so the number 42 gives "42" and a boolean gives "true";
     * arrays and objects are serialized to JSON text instead.
     */
    public static String jsonToString(JsonNode jsonValue) throws SQLException {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isValueNode())
            return jsonValue.asText();
        else {
            // The asserts state that only containers reach this branch, and run only when
            // assertions are enabled.
            assert !jsonValue.isMissingNode();
            assert jsonValue.isContainerNode();

            try {
                return objectMapper.writeValueAsString(jsonValue);
            }
            catch (JsonProcessingException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                throw new SQLException("Couldn't convert JSON to string: " + jsonValue, e);
            }
        }
    }

    /**
     * Numbers are taken at their decimal value and text is parsed by the BigDecimal constructor,
     * so "1.50" keeps its scale of 2; booleans, arrays and objects are rejected.
     */
    public static BigDecimal jsonToBigDecimal(JsonNode jsonValue) throws SQLException {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isNumber())
            return jsonValue.decimalValue();
        else if (jsonValue.isTextual()) {
            try {
                return new BigDecimal(jsonValue.asText());
            }
            catch (NumberFormatException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                throw new SQLException("Cannot convert value to BigDecimal: "
                                       + jsonValue);
            }
        }
        else
            throw new SQLException("Cannot convert value to BigDecimal: " + jsonValue);
    }

    /**
     * Only text is accepted; tryParseDuration signals failure with null, which falls through to
     * the SQLException, so a JSON number is never read as a Duration.
     */
    public static Duration jsonToDuration(JsonNode jsonValue) throws SQLException {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isTextual()) {
            String s = jsonValue.asText();
            Duration duration = DateTimeUtil.tryParseDuration(s);
            if (duration != null)
                return duration;
        }

        throw new SQLException("Cannot convert value to Duration");
    }

    /**
     * Same text-only scheme as jsonToDuration: a null from tryParseInstant, or a non-text node,
     * ends in SQLException.
     */
    public static Instant jsonToInstant(JsonNode jsonValue) throws SQLException {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isTextual()) {
            String s = jsonValue.asText();
            Instant instant = DateTimeUtil.tryParseInstant(s);
            if (instant != null)
                return instant;
        }

        throw new SQLException("Cannot convert value to Instant");
    }

    /**
     * Only a JSON object converts; turning its members into Java values is left to
     * JsonUtil.jsonToMap.
     */
    public static Map<String, Object> jsonToMap(JsonNode jsonValue) throws SQLException {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isObject())
            return JsonUtil.jsonToMap((ObjectNode)jsonValue);
        else
            throw new SQLException("Cannot convert a non-object JSON value \""
                                   + jsonValue + "\" to a map.");
    }

    /**
     * Only a JSON array converts; its elements are turned into Java values by JsonUtil.jsonToList.
     */
    public static List<Object> jsonToList(JsonNode jsonValue) throws SQLException {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isArray())
            return JsonUtil.jsonToList((ArrayNode)jsonValue);
        else
            throw new SQLException("Cannot convert a non-array JSON value \""
                                   + jsonValue + "\" to a list.");
    }

    /**
     * Accepts a number or numeric text; an unparsable string or a non-numeric node ends in
     * SQLException, while a fractional value is truncated toward zero with a DataTruncation
     * appended to warnings rather than failing.
     */
    public static BigInteger jsonToBigInteger(int columnIndex, boolean isParameter,
                                              JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        BigDecimal bigDecimal;
        if (jsonValue.isNumber()) {
            bigDecimal = jsonValue.decimalValue();
        }
        else if (jsonValue.isTextual()) {
            try {
                bigDecimal = new BigDecimal(jsonValue.asText());
            }
            catch (NumberFormatException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                throw new SQLException("JSON value \"" + jsonValue
                                       + "\" cannot be converted to a number",
                                       e);
            }
        }
        else {
            throw new SQLException("JSON value \"" + jsonValue
                                   + "\" cannot be converted to a number");
        }
        assert bigDecimal != null;

        // Note: toBigInteger() silently discards any fractional part, so
        // toBigIntegerExact() is used to detect truncation.
        BigInteger val = bigDecimal.toBigInteger();
        // toBigInteger has already truncated toward zero, so 7.9 and -7.9 give 7 and -7 with a
        // warning; 7.0 has no nonzero fraction, so toBigIntegerExact succeeds and no warning is
        // added.
        try {
            val = bigDecimal.toBigIntegerExact();
        }
        catch (ArithmeticException e) {
            warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                       true, 0, 0));
        }
        return val;
    }

    /**
     * Parses the value to a BigDecimal, truncates any fraction toward zero, and fits the result
     * into a long, appending a DataTruncation for each kind of loss; the range check against
     * minValue and maxValue only warns and does not clamp, since the caller narrows the long with
     * a plain cast. A value may collect two warnings, one for its fraction and one for its range.
     * Callers have already rejected null, so this method does not check for it.
     */
    private static long jsonToIntegralValue(JsonNode jsonValue,
                                            long minValue, long maxValue,
                                            SQLWarning warnings,
                                            int columnIndex,
                                            boolean isParameter)
        throws SQLException
    {
        BigDecimal bigDecimal;
        if (jsonValue.isNumber()) {
            bigDecimal = jsonValue.decimalValue();
        }
        else if (jsonValue.isTextual()) {
            try {
                bigDecimal = new BigDecimal(jsonValue.asText());
            }
            catch (NumberFormatException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                throw new SQLException("JSON value \"" + jsonValue
                                       + "\" cannot be converted to a number",
                                       e);
            }
        }
        else {
            throw new SQLException("JSON value \"" + jsonValue
                                   + "\" cannot be converted to a number");
        }
        assert bigDecimal != null;

        // Note: An integral number may still have a positive scale when it
        // carries trailing zeros (e.g. 5.00), so strip them before checking
        // for a fractional part.

        if (bigDecimal.scale() > 0)
            bigDecimal = bigDecimal.stripTrailingZeros();

        // If the resulting scale is still positive then issue a
        // truncation warning and do the conversion to get an exact
        // integral value.
        if (bigDecimal.scale() > 0) {
            // Example: "5.70" strips to 5.7, still scale 1, so it warns and setScale with DOWN
            // yields 5; "-5.7" gives -5 because DOWN moves toward zero. "100.0" strips to 1E+2
            // with scale -2, so it skips this branch and later converts to 100.
            warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                       true, 0, 0));
            bigDecimal = bigDecimal.setScale(0, RoundingMode.DOWN);
        }

        // Note: longValue() silently drops high-order bits, so
        // longValueExact() is used to detect overflow.
        long val = bigDecimal.longValue();
        // longValue has already kept the low-order bits, so a value beyond the long range, such as
        // 1E+20, is returned wrapped, with a warning, rather than failing.
        try {
            val = bigDecimal.longValueExact();
            // For jsonToByte, 300 passes longValueExact but exceeds 127, so a warning is added and
            // the caller's (byte) cast turns it into 44.
            if (val > maxValue || val < minValue)
                warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                           true, 0, 0));
        }
        catch (ArithmeticException e) {
            logger.warning(ExceptionUtil.toLogString(e));
            warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                       true, 0, 0));
        }
        return val;
    }

    /**
     * With the Byte bounds, anything outside -128..127 still returns, wrapped by the cast, with a
     * truncation warning.
     */
    public static byte jsonToByte(int columnIndex, boolean isParameter,
                                  JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);
        return (byte)jsonToIntegralValue(jsonValue,
                                         Byte.MIN_VALUE, Byte.MAX_VALUE,
                                         warnings,
                                         columnIndex, isParameter);
    }

    /**
     * Same path as jsonToByte with the short range -32768..32767.
     */
    public static short jsonToShort(int columnIndex, boolean isParameter,
                                    JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);
        return (short)jsonToIntegralValue(jsonValue,
                                          Short.MIN_VALUE, Short.MAX_VALUE,
                                          warnings,
                                          columnIndex, isParameter);
    }

    /**
     * Same path with the int range; a value beyond it returns wrapped by the (int) cast, with a
     * warning.
     */
    public static int jsonToInteger(int columnIndex, boolean isParameter,
                                    JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);
        return (int)jsonToIntegralValue(jsonValue,
                                        Integer.MIN_VALUE, Integer.MAX_VALUE,
                                        warnings,
                                        columnIndex, isParameter);
    }

    /**
     * After longValueExact succeeds the value can't exceed the long bounds, so for this type only
     * fractions and long overflow produce warnings.
     */
    public static long jsonToLong(int columnIndex, boolean isParameter,
                                  JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);
        return jsonToIntegralValue(jsonValue,
                                   Long.MIN_VALUE, Long.MAX_VALUE,
                                   warnings,
                                   columnIndex, isParameter);
    }

    /**
     * Reads the value as a double, narrows it to float and warns when the narrowing changed it;
     * text and numbers take separate paths with their own checks.
     */
    public static float jsonToFloat(int columnIndex, boolean isParameter,
                                    JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isNumber()) {
            double dblVal = jsonValue.doubleValue();

            // Note: If the magnitude of dblVal is too big to be represented in
            // a float then (float)dblVal will be +/-inf.  If the magnitude of
            // dblVal is too small to be represented in a float then
            // (float)dblVal will be +/-0.0.  In both cases no exception will be
            // thrown.
            float val = (float)dblVal;
            // Widening val back to double for the comparison exposes lost precision: 0.5 survives
            // unchanged, but 0.1 as a float differs from 0.1 as a double, so even that short
            // decimal adds a warning; 1E39 becomes infinity and warns through the first test.
            if (!Float.isFinite(val))
                warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                           true, 0, 0));
            else if (dblVal != val)
                warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                           true, 0, 0));
            return val;
        }
        else if (jsonValue.isTextual()) {
            try {
                // Double.parseDouble accepts forms such as "1e3" and "NaN"; an overflow to
                // infinity differs from the finite double, so the single comparison catches it,
                // and "NaN" also warns because NaN never equals itself.
                double dblVal = Double.parseDouble(jsonValue.asText());

                // Note: If the magnitude of dblVal is too big to be
                // represented in a float then (float)dblVal will be +/-inf.
                // If the magnitude of dblVal is too small to be represented in
                // a float then (float)dblVal will be +/-0.0.
                float val = (float)dblVal;
                if (dblVal != val)
                    warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                               true, 0, 0));
                return val;
            }
            catch (NumberFormatException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                throw new SQLException("Cannot convert value to float: "
                                       + jsonValue);
            }
        }
        else
            throw new SQLException("Cannot convert value to float: " + jsonValue);
    }

    public static double jsonToDouble(int columnIndex, boolean isParameter,
                                      JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        // Only an infinite result adds a warning here; rounding to the nearest double does not.
        if (jsonValue.isNumber()) {
            // Note: If the magnitude of the value is too big to be
            // represented in a double then .doubleValue() will be +/-inf.
            // If the magnitude of the value is too small to be represented in a
            // double then .doubleValue() will be +/-0.0.  In both cases no
            // exception will be thrown.
            double val = jsonValue.doubleValue();
            if (!Double.isFinite(val))
                warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                           true, 0, 0));
            return val;
        }
        else if (jsonValue.isTextual()) {
            try {
                double val = Double.parseDouble(jsonValue.asText());
                // Note: If the magnitude of the value is too big to be
                // represented in a double then Double.parseDouble() will
                // return +/-inf.  If the magnitude of the value is too small to
                // be represented in a double then Double.parseDouble() will
                // return +/-0.0.
                return val;
            }
            catch (NumberFormatException e) {
                logger.warning(ExceptionUtil.toLogString(e));
                throw new SQLException("Cannot convert value to double: "
                                       + jsonValue);
            }
        }
        else
            throw new SQLException("Cannot convert value to double: " + jsonValue);
    }

    /**
     * Tries a plain date first; text that parses only as a date-time yields its date with a
     * DataTruncation for the dropped time, and anything else, including non-text, ends in
     * SQLException.
     */
    public static LocalDate jsonToLocalDate(int columnIndex, boolean isParameter,
                                            JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isTextual()) {
            String s = jsonValue.asText();

            LocalDate localDate = DateTimeUtil.tryParseLocalDate(s);
            if (localDate != null)
                return localDate;
            // Fall back to a date-time, dropping the time part
            LocalDateTime localDateTime = DateTimeUtil.tryParseLocalDateTime(s);
            if (localDateTime != null) {
                warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                           true, 0, 0));
                return localDateTime.toLocalDate();
            }
        }
        throw new SQLException("Cannot convert value to LocalDate: " + jsonValue);
    }

    /**
     * Tries a date-time first, then a plain date placed at midnight; that widening loses nothing,
     * so no warning is added.
     */
    public static LocalDateTime jsonToLocalDateTime(int columnIndex, boolean isParameter,
                                                    JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isTextual()) {
            String s = jsonValue.asText();

            LocalDateTime localDateTime = DateTimeUtil.tryParseLocalDateTime(s);
            if (localDateTime != null)
                return localDateTime;
            // Fall back to a plain date at midnight
            LocalDate localDate = DateTimeUtil.tryParseLocalDate(s);
            if (localDate != null)
                return localDate.atStartOfDay();
        }
        throw new SQLException("Cannot convert value to LocalDateTime: " + jsonValue);
    }

    /**
     * Mirrors jsonToLocalDate: a plain time is returned as is, while a date-time yields its time
     * of day with a truncation warning for the dropped date.
     */
    public static LocalTime jsonToLocalTime(int columnIndex, boolean isParameter,
                                            JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isTextual()) {
            String s = jsonValue.asText();

            LocalTime localTime = DateTimeUtil.tryParseLocalTime(s);
            if (localTime != null)
                return localTime;
            // Fall back to a date-time, dropping the date part
            LocalDateTime localDateTime = DateTimeUtil.tryParseLocalDateTime(s);
            if (localDateTime != null) {
                warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                           true, 0, 0));
                return localDateTime.toLocalTime();
            }
        }
        throw new SQLException("Cannot convert value to LocalTime: " + jsonValue);
    }

    /**
     * Accepts only text that DateTimeUtil reads as an offset date-time; no fallback form is tried.
     */
    public static OffsetDateTime jsonToOffsetDateTime(int columnIndex, boolean isParameter,
                                                      JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isTextual()) {
            String s = jsonValue.asText();

            OffsetDateTime offsetDateTime = DateTimeUtil.tryParseOffsetDateTime(s);
            if (offsetDateTime != null)
                return offsetDateTime;
        }
        throw new SQLException("Cannot convert value to OffsetDateTime: " + jsonValue);
    }

    /**
     * An offset date-time is accepted as a fallback and cut to its time and offset, with a
     * truncation warning for the dropped date.
     */
    public static OffsetTime jsonToOffsetTime(int columnIndex, boolean isParameter,
                                              JsonNode jsonValue, SQLWarning warnings)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isTextual()) {
            String s = jsonValue.asText();

            OffsetTime offsetTime = DateTimeUtil.tryParseOffsetTime(s);
            if (offsetTime != null)
                return offsetTime;
            // Fall back to an offset date-time, dropping the date part
            OffsetDateTime offsetDateTime = DateTimeUtil.tryParseOffsetDateTime(s);
            if (offsetDateTime != null) {
                warnings.setNextWarning(new DataTruncation(columnIndex, isParameter,
                                                           true, 0, 0));
                return offsetDateTime.toOffsetTime();
            }
        }
        throw new SQLException("Cannot convert value to OffsetTime: " + jsonValue);
    }

    /**
     * Only text that tryParsePeriod reads is accepted; anything else ends in SQLException.
     */
    public static Period jsonToPeriod(int columnIndex, JsonNode jsonValue)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isTextual()) {
            String s = jsonValue.asText();

            Period period = DateTimeUtil.tryParsePeriod(s);
            if (period != null)
                return period;
        }
        throw new SQLException("Cannot convert value to Period: " + jsonValue);
    }

    /**
     * Only text that tryParseZonedDateTime reads is accepted; anything else ends in SQLException.
     */
    public static ZonedDateTime jsonToZonedDateTime(int columnIndex, JsonNode jsonValue)
        throws SQLException
    {
        if (JsonUtil.isNull(jsonValue))
            throw new IllegalArgumentException(NOT_NULL);

        if (jsonValue.isTextual()) {
            String s = jsonValue.asText();

            ZonedDateTime zonedDateTime = DateTimeUtil.tryParseZonedDateTime(s);
            if (zonedDateTime != null)
                return zonedDateTime;
        }
        throw new SQLException("Cannot convert value to ZonedDateTime: " + jsonValue);
    }

    /**
     * The numeric toJson methods wrap the value in a Jackson number node of the same Java type, so
     * a float becomes a float node rather than being widened.
     */
    public static NumericNode intToJson(int value) {
        return nodeFactory.numberNode(value);
    }

    public static NumericNode longToJson(long value) {
        return nodeFactory.numberNode(value);
    }

    public static NumericNode floatToJson(float value) {
        return nodeFactory.numberNode(value);
    }

    public static NumericNode doubleToJson(double value) {
        return nodeFactory.numberNode(value);
    }

    /**
     * Sends a decimal as text from BigDecimal.toString, which may use exponent notation: 1E+3
     * gives "1E+3", not "1000".
     */
    public static TextNode bigDecimalToJsonString(BigDecimal value) {
        return nodeFactory.textNode(value.toString());
    }

    /**
     * Keeps the integer as a JSON number node, unlike the text form of bigDecimalToJsonString.
     */
    public static ValueNode bigIntegerToJsonNumber(BigInteger value) {
        return nodeFactory.numberNode(value);
    }

    /**
     * Number-node counterpart of bigDecimalToJsonString.
     */
    public static ValueNode bigDecimalToJsonNumber(BigDecimal value) {
        return nodeFactory.numberNode(value);
    }

    public static TextNode stringToJson(String value) {
        return nodeFactory.textNode(value);
    }

    /**
     * Date-time values travel as ISO-8601 text from toString; LocalTime drops the seconds field
     * when seconds and nanos are zero, giving the HH:mm form.
     */
    public static JsonNode localDateToJson(LocalDate value) {
        return nodeFactory.textNode(value.toString());
    }

    public static JsonNode localTimeToJson(LocalTime value) {
        return nodeFactory.textNode(value.toString());
    }

    public static JsonNode localDateTimeToJson(LocalDateTime value) {
        return nodeFactory.textNode(value.toString());
    }

    /**
     * ZonedDateTime.toString appends the zone id in brackets after the offset when the zone is a
     * region rather than a fixed offset.
     */
    public static JsonNode zonedDateTimeToJson(ZonedDateTime value) {
        return nodeFactory.textNode(value.toString());
    }

    /**
     * Goes through LocalDate, so the text carries no time or zone part.
     */
    public static JsonNode sqlDateToJson(java.sql.Date value) {
        return localDateToJson(value.toLocalDate());
    }

    public static JsonNode sqlTimeToJson(java.sql.Time value) {
        return localTimeToJson(value.toLocalTime());
    }

    /**
     * toLocalDateTime keeps the Timestamp's nanoseconds, which appear as a fractional second in
     * the text.
     */
    public static JsonNode sqlTimestampToJson(java.sql.Timestamp value) {
        return localDateTimeToJson(value.toLocalDateTime());
    }

    /**
     * Parses the value's string form into the Java class for a JDBC type code; null returns null,
     * and character types or any unlisted code return the string itself. Parse failures are not
     * caught: Byte.valueOf("300") throws NumberFormatException, and Date.valueOf throws
     * IllegalArgumentException for text outside yyyy-[m]m-[d]d.
     */
    public static Object convertTo(Object o, int targetType) {

        if (o == null) {
            return null;
        }

        // Going through toString means, for instance, that a Double 5.0 becomes "5.0", which
        // Integer.valueOf rejects.
        String s = o.toString();
        switch (targetType) {
            case Types.TINYINT: return Byte.valueOf(s);
            case Types.SMALLINT: return Short.valueOf(s);
            case Types.INTEGER: return Integer.valueOf(s);
            case Types.BIGINT: return Long.valueOf(s);
            case Types.DECIMAL:
            case Types.NUMERIC: return new BigDecimal(s);
            // Date, Time and Timestamp valueOf each require their own JDBC escape layout, such as
            // hh:mm:ss for TIME.
            case Types.DATE: return Date.valueOf(s);
            case Types.TIME: return Time.valueOf(s);
            case Types.TIMESTAMP: return Timestamp.valueOf(s);
            // Boolean.valueOf yields true only for "true" in any letter case, so "1" or "yes"
            // becomes false.
            case Types.BOOLEAN: return Boolean.valueOf(s);
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NCLOB:
            case Types.CHAR:
            case Types.CLOB:
            default:
                return s;
        }

    }  
}
