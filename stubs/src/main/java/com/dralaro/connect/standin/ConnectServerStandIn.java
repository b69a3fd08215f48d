/*
 * A stand-in for the Dralaro Connect server, for tests and tries. It speaks the JSON-over-HTTP(S)
 * protocol the driver sends and reads (sessions, prepared statements, cursors and the immediate
 * "xdbc" call), and hands every SQL statement to an embedded H2 database, so results are computed
 * by a real database. Sign-in is plain: users and passwords come from the settings, and session
 * tokens from other sign-in services are accepted as given.
 */
package com.dralaro.connect.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConnectServerStandIn {

    public static final String DEFAULT_H2_URL = "jdbc:h2:mem:connect;DATABASE_TO_LOWER=TRUE";

    private static final int RESULT_SET = 100;
    private static final int STATUS_RESULT_SET = 101;

    /** XSQL's "(show types)" and "(show columns)" read the views of the same name in schema xsql. */
    private static final Pattern SHOW_FORM = Pattern.compile("\\(\\s*show\\s+(\\w+)\\s*\\)", Pattern.CASE_INSENSITIVE);
    /** XSQL's one-row table Empty(). */
    private static final Pattern EMPTY_FORM = Pattern.compile("\\bEmpty\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);

    /**
     * The types this server reports: H2's type name (lower case), then the XSQL type number and name, the
     * java.sql.Types code and the Java class the driver's getObject returns for it.
     */
    private static final Object[][] TYPES = {
        {"character varying", 1, "string", Types.VARCHAR, "java.lang.String"},
        {"character", 1, "string", Types.VARCHAR, "java.lang.String"},
        {"character large object", 1, "string", Types.VARCHAR, "java.lang.String"},
        {"tinyint", 11, "byte", Types.TINYINT, "java.lang.Byte"},
        {"smallint", 12, "short", Types.SMALLINT, "java.lang.Short"},
        {"integer", 13, "integer", Types.INTEGER, "java.lang.Integer"},
        {"bigint", 14, "long", Types.BIGINT, "java.lang.Long"},
        {"real", 15, "float", Types.FLOAT, "java.lang.Float"},
        {"double precision", 16, "double", Types.DOUBLE, "java.lang.Double"},
        {"numeric", 17, "decimal", Types.DECIMAL, "java.math.BigDecimal"},
        {"decimal", 17, "decimal", Types.DECIMAL, "java.math.BigDecimal"},
        {"decfloat", 17, "decimal", Types.DECIMAL, "java.math.BigDecimal"},
        {"boolean", 18, "boolean", Types.BOOLEAN, "java.lang.Boolean"},
        {"date", 21, "date", Types.DATE, "java.sql.Date"},
        {"time", 22, "time", Types.TIME, "java.sql.Time"},
        {"timestamp", 23, "date_time", Types.TIMESTAMP, "java.sql.Timestamp"},
        {"time with time zone", 24, "offset_time", Types.TIME_WITH_TIMEZONE, "java.time.OffsetTime"},
        {"timestamp with time zone", 25, "offset_date_time", Types.TIMESTAMP_WITH_TIMEZONE, "java.time.OffsetDateTime"},
        {"json", 54, "json", Types.JAVA_OBJECT, "com.fasterxml.jackson.databind.JsonNode"},
        {"java_object", 0, "any", Types.OTHER, "com.fasterxml.jackson.databind.JsonNode"},
    };

    private static final String[] CATALOG_SQL = {
        "create schema if not exists xsql",
        "create table if not exists xsql.types (h2_type varchar primary key, data_type int, type_name varchar,"
            + " jdbc_data_type int, jdbc_java_class varchar)",
        "create or replace view xsql.show_types as"
            + " select distinct data_type, type_name, jdbc_data_type, jdbc_java_class from xsql.types",
        "create or replace view xsql.empty as select 0 as x",
        "create or replace view xsql.show_columns as select cast(null as varchar) as table_cat,"
            + " c.table_schema as table_schem, c.table_name, c.column_name, t.jdbc_data_type as data_type,"
            + " coalesce(t.type_name, 'any') as type_name,"
            + " cast(coalesce(c.character_maximum_length, c.numeric_precision, c.datetime_precision) as int) as column_size,"
            + " cast(null as int) as buffer_length, c.numeric_scale as decimal_digits,"
            + " c.numeric_precision_radix as num_prec_radix,"
            + " case c.is_nullable when 'YES' then 1 else 0 end as nullable, c.remarks, c.column_default as column_def,"
            + " cast(null as int) as sql_data_type, cast(null as int) as sql_datetime_sub,"
            + " cast(c.character_octet_length as int) as char_octet_length, c.ordinal_position, c.is_nullable,"
            + " cast(null as varchar) as scope_catalog, cast(null as varchar) as scope_schema,"
            + " cast(null as varchar) as scope_table, cast(null as smallint) as source_data_type,"
            + " c.is_identity as is_autoincrement,"
            + " case c.is_generated when 'ALWAYS' then 'YES' else 'NO' end as is_generatedcolumn"
            + " from information_schema.columns c left join xsql.types t on t.h2_type = lower(c.data_type)"
            + " where c.table_schema not in ('information_schema', 'xsql')",
    };

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final JsonNodeFactory factory = JsonNodeFactory.instance;
    private final Map<String, String> users;
    private final String h2Url;
    private final Map<String, String> xsqlTypeNames = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Keeps an in-memory database alive while the server runs. */
    private final Connection catalogConnection;
    private final HttpServer server;

    /** One signed-in session: its own H2 connection and the statements prepared on it. */
    private static class Session {
        final Connection h2;
        final Map<String, Prepared> prepared = new ConcurrentHashMap<>();

        Session(Connection h2) {
            this.h2 = h2;
        }
    }

    private static class Prepared {
        final PreparedStatement statement;
        final int commandType;
        final Map<String, ObjectNode> cursors = new ConcurrentHashMap<>();

        Prepared(PreparedStatement statement, int commandType) {
            this.statement = statement;
            this.commandType = commandType;
        }
    }

    /** An HTTP status with the JSON or text body that goes with it. */
    private static class Reply extends Exception {
        final int status;
        final ObjectNode body;
        final String text;

        Reply(int status, ObjectNode body) {
            this(status, body, null);
        }

        Reply(int status, ObjectNode body, String text) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
            this.text = text;
        }
    }

    /**
     * Starts the server on the given port (0 for a free one).
     *
     * @param users    accepted user names and their passwords
     * @param h2Url    the database every session connects to
     * @param keystore a key store to serve HTTPS from, or null for HTTP
     */
    public ConnectServerStandIn(int port, Map<String, String> users, String h2Url,
                                String keystore, String storePassword) throws Exception {
        this.users = users;
        this.h2Url = h2Url;
        catalogConnection = DriverManager.getConnection(h2Url);
        try (Statement stmt = catalogConnection.createStatement()) {
            for (String sql : CATALOG_SQL) {
                stmt.execute(sql);
            }
        }
        try (PreparedStatement ps = catalogConnection.prepareStatement("merge into xsql.types key (h2_type) values (?, ?, ?, ?, ?)")) {
            for (Object[] type : TYPES) {
                for (int i = 0; i < type.length; i++) {
                    ps.setObject(i + 1, type[i]);
                }
                ps.executeUpdate();
                xsqlTypeNames.put((String) type[0], (String) type[2]);
            }
        }

        if (keystore == null) {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } else {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, storePassword.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, storePassword.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
            HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(port), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server = httpsServer;
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // ---------------------------------------------------------------------------------------------
    // Routing
    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] body;
        try {
            ObjectNode reply = route(exchange);
            status = reply == null ? 204 : 200;
            body = reply == null ? null : objectMapper.writeValueAsBytes(reply);
        } catch (Reply r) {
            status = r.status;
            body = r.body == null ? null : objectMapper.writeValueAsBytes(r.body);
            if (r.text != null) {
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
                send(exchange, status, r.text.getBytes(StandardCharsets.UTF_8));
                return;
            }
        } catch (SQLException e) {
            // The driver reads a statement the server rejects from a 207 reply.
            status = 207;
            body = objectMapper.writeValueAsBytes(factory.objectNode().put("exceptionMessage", e.getMessage()));
        } catch (Exception e) {
            status = 400;
            body = objectMapper.writeValueAsBytes(factory.objectNode().put("message", String.valueOf(e)));
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, status, body);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private ObjectNode route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        // API gateway: the token endpoint, and the service under an "/api" prefix.
        if (path.equals("/api/oauth2/token") && method.equals("POST")) {
            String id = signIn(readBody(exchange));
            return factory.objectNode().put("access_token", id);
        }
        if (path.startsWith("/api/oauth2/token/") && method.equals("DELETE")) {
            closeSession(authenticate(exchange));
            return null;
        }
        if (path.startsWith("/api/")) {
            path = path.substring("/api".length());
        }
        if (!path.startsWith("/connect/v1/")) {
            throw new Reply(404, null);
        }
        String rest = path.substring("/connect/v1/".length());
        String route = method + " " + rest.replaceAll("^(sessions|xdbc/prepared)/[^/]+", "$1/*")
            .replaceAll("^(xdbc/prepared/\\*/cursors)/[^/]+$", "$1/*");
        String[] parts = rest.split("/");

        switch (route) {
        case "POST authentication": {
            ObjectNode body = readBody(exchange);
            if (body.has("catalogObjId") && body.has("schemaObjId")) {
                // A Marlin session: the whole reply body is the token.
                throw new Reply(200, null, newSession());
            }
            throw created(exchange, signIn(body));
        }
        case "POST authentication/xsession":
            if (!readBody(exchange).hasNonNull("xSessionId")) {
                throw new Reply(400, factory.objectNode().put("message", "Missing xSessionId"));
            }
            throw created(exchange, newSession());
        case "DELETE sessions/*":
            closeSession(authenticate(exchange));
            return null;
        case "POST xdbc":
            return immediate(authenticate(exchange), readBody(exchange));
        case "POST xdbc/prepared":
            return prepare(authenticate(exchange), readBody(exchange));
        case "DELETE xdbc/prepared/*":
            closePrepared(authenticate(exchange), parts[2]);
            return null;
        case "POST xdbc/prepared/*/cursors":
            return openCursor(authenticate(exchange), parts[2], readBody(exchange));
        case "GET xdbc/prepared/*/cursors/*":
            return fetch(prepared(authenticate(exchange), parts[2]), parts[4], query);
        case "DELETE xdbc/prepared/*/cursors/*":
            prepared(authenticate(exchange), parts[2]).cursors.remove(parts[4]);
            return null;
        default:
            throw new Reply(404, null);
        }
    }

    private ObjectNode readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return (ObjectNode) objectMapper.readTree(in);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int idx = pair.indexOf('=');
                query.put(idx == -1 ? pair : pair.substring(0, idx), idx == -1 ? "" : pair.substring(idx + 1));
            }
        }
        return query;
    }

    // ---------------------------------------------------------------------------------------------
    // Sessions
    // ---------------------------------------------------------------------------------------------

    private String signIn(ObjectNode body) throws Exception {
        String username = body.path("username").asText(null);
        String password = body.path("password").asText(null);
        if (username == null || password == null || !password.equals(users.get(username))) {
            throw new Reply(403, factory.objectNode().put("message", "Invalid user name or password"));
        }
        return newSession();
    }

    private String newSession() throws SQLException {
        String id = UUID.randomUUID().toString();
        sessions.put(id, new Session(DriverManager.getConnection(h2Url)));
        return id;
    }

    /** The reply to a sign-in: the new session is the last piece of its Location. */
    private Reply created(HttpExchange exchange, String id) {
        exchange.getResponseHeaders().set("Location", "/connect/v1/sessions/" + id);
        return new Reply(201, null);
    }

    /** The session named by the request's bearer token or Marlin session token. */
    private Session authenticate(HttpExchange exchange) throws Reply {
        String token = exchange.getRequestHeaders().getFirst("MarlinSessionToken");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null && authorization != null && authorization.startsWith("Bearer ")) {
            token = authorization.substring("Bearer ".length());
        }
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new Reply(401, factory.objectNode().put("message", "Unknown session"));
        }
        return session;
    }

    private void closeSession(Session session) throws SQLException {
        sessions.values().remove(session);
        session.h2.close();
    }

    // ---------------------------------------------------------------------------------------------
    // SQL
    // ---------------------------------------------------------------------------------------------

    /** Turns the XSQL forms the driver itself sends into H2's SQL. */
    static String toH2(String command) {
        String sql = command.trim();
        if (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1);
        }
        sql = SHOW_FORM.matcher(sql).replaceAll("xsql.show_$1");
        return EMPTY_FORM.matcher(sql).replaceAll("xsql.empty");
    }

    /** The CommandType code of a statement, from its first word. */
    static int commandType(String command) {
        String[] words = command.trim().toLowerCase().split("[\\s(;]+", 2);
        switch (words[0]) {
        case "select":
        case "with":
            return 1;
        case "insert":
            return 2;
        case "update":
            return 3;
        case "delete":
            return 4;
        case "call":
            return 101;
        case "values":
            return 103;
        case "create":
            return 1001;
        case "alter":
            return 1002;
        case "drop":
            return 1003;
        case "show":
            return 1006;
        case "set":
            return 1007;
        default:
            return 0;
        }
    }

    private ObjectNode immediate(Session session, ObjectNode body) throws Exception {
        String command = body.get("command").asText();
        synchronized (session) {
            try (Statement stmt = session.h2.createStatement()) {
                if (stmt.execute(toH2(command))) {
                    return factory.objectNode().set("data", result(stmt.getResultSet()));
                }
                ArrayNode counts = factory.arrayNode().add(stmt.getUpdateCount());
                return factory.objectNode().set("data", status(commandType(command), stmt.getUpdateCount(), counts));
            }
        }
    }

    private ObjectNode prepare(Session session, ObjectNode body) throws Exception {
        String command = body.get("command").asText();
        JsonNode defaultSchema = body.path("defaultSchema");
        synchronized (session) {
            session.h2.setSchema(defaultSchema.isTextual() ? defaultSchema.asText() : "public");
            PreparedStatement ps = session.h2.prepareStatement(toH2(command));
            String id = UUID.randomUUID().toString();
            Prepared prepared = new Prepared(ps, commandType(command));
            session.prepared.put(id, prepared);
            ObjectNode info = factory.objectNode()
                .put("preparedId", id)
                .put("positionalParameterCount", ps.getParameterMetaData().getParameterCount())
                .put("commandType", prepared.commandType);
            return factory.objectNode().set("data", status(prepared.commandType, 0, info));
        }
    }

    private Prepared prepared(Session session, String id) throws Reply {
        Prepared prepared = session.prepared.get(id);
        if (prepared == null) {
            throw new Reply(404, factory.objectNode().put("message", "Unknown prepared statement " + id));
        }
        return prepared;
    }

    private void closePrepared(Session session, String id) throws Exception {
        prepared(session, id).statement.close();
        session.prepared.remove(id);
    }

    /** Runs the statement once for each parameter set; the result waits for the fetches. */
    private ObjectNode openCursor(Session session, String id, ObjectNode body) throws Exception {
        Prepared prepared = prepared(session, id);
        List<JsonNode> sets = new ArrayList<>();
        if (body.has("parameterSets")) {
            for (JsonNode set : body.get("parameterSets")) {
                sets.add(set.get("positionalParameters"));
            }
        } else {
            sets.add(body.path("positionalParameters"));
        }

        ObjectNode result = null;
        ArrayNode counts = factory.arrayNode();
        long count = 0;
        synchronized (session) {
            PreparedStatement ps = prepared.statement;
            for (JsonNode set : sets) {
                ps.clearParameters();
                for (int i = 0; i < set.size(); i++) {
                    ps.setObject(i + 1, toJava(set.get(i)));
                }
                if (ps.execute()) {
                    result = result(ps.getResultSet());
                } else {
                    counts.add(ps.getUpdateCount());
                    count += ps.getUpdateCount();
                }
            }
        }
        if (result == null) {
            result = status(prepared.commandType, count, counts);
        }
        String cursorId = UUID.randomUUID().toString();
        prepared.cursors.put(cursorId, result);
        return factory.objectNode().set("data", status(prepared.commandType, 0, factory.textNode(cursorId)));
    }

    private ObjectNode fetch(Prepared prepared, String cursorId, Map<String, String> query) throws Reply {
        ObjectNode result = prepared.cursors.get(cursorId);
        if (result == null) {
            throw new Reply(404, factory.objectNode().put("message", "Unknown cursor " + cursorId));
        }
        int start = Integer.parseInt(query.getOrDefault("start", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "100"));
        ArrayNode rows = (ArrayNode) result.get("rows");
        ArrayNode page = factory.arrayNode();
        for (int i = Math.max(start, 0); i < rows.size() && i < start + size; i++) {
            page.add(rows.get(i));
        }
        ObjectNode data = factory.objectNode();
        if (Boolean.parseBoolean(query.get("schema"))) {
            data.set("schema", result.get("schema"));
        }
        data.put("totalRows", rows.size()).put("availableRows", rows.size())
            .put("resultType", result.get("resultType").asInt()).set("rows", page);
        return factory.objectNode().set("data", data);
    }

    private static Object toJava(JsonNode value) {
        if (value.isNull()) {
            return null;
        } else if (value.isBoolean()) {
            return value.booleanValue();
        } else if (value.isIntegralNumber()) {
            return value.canConvertToLong() ? (Object) value.longValue() : value.bigIntegerValue();
        } else if (value.isNumber()) {
            return value.doubleValue();
        } else if (value.isTextual() && value.textValue().endsWith("]")) {
            // A date-time with its zone, as the driver sends a Timestamp set with a Calendar.
            return ZonedDateTime.parse(value.textValue()).toOffsetDateTime();
        } else if (value.isTextual()) {
            return value.textValue();
        }
        return value.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Results
    // ---------------------------------------------------------------------------------------------

    /** A status result: one row whose "count" is the rows affected and whose "value" is column 5. */
    private ObjectNode status(int commandType, long count, JsonNode value) {
        ArrayNode columns = factory.arrayNode()
            .add(column("status", "string", true, null))
            .add(column("commandType", "integer", false, null))
            .add(column("count", "long", false, null))
            .add(column("message", "string", true, null))
            .add(column("id", "string", true, null))
            .add(column("value", "json", true, null));
        ArrayNode row = factory.arrayNode().add("OK").add(commandType).add(count).addNull().addNull().add(value);
        ObjectNode result = factory.objectNode();
        result.set("schema", factory.objectNode().set("columns", columns));
        result.set("rows", factory.arrayNode().add(row));
        return result.put("totalRows", 1).put("resultType", STATUS_RESULT_SET);
    }

    private ObjectNode column(String name, String type, boolean nullable, String tableName) {
        ObjectNode column = factory.objectNode().put("name", name).put("nullable", nullable);
        if (tableName != null) {
            column.put("tableName", tableName);
        }
        column.set("dataType", factory.objectNode().put("type", type).put("size", 0).put("scale", 0));
        return column;
    }

    /** The whole result of a query: schema, rows, totalRows and resultType. */
    private ObjectNode result(ResultSet rs) throws Exception {
        ResultSetMetaData md = rs.getMetaData();
        String[] types = new String[md.getColumnCount()];
        ArrayNode columns = factory.arrayNode();
        for (int i = 1; i <= types.length; i++) {
            types[i - 1] = xsqlTypeNames.getOrDefault(md.getColumnTypeName(i).toLowerCase(), "any");
            String table = md.getTableName(i);
            ObjectNode column = column(md.getColumnLabel(i), types[i - 1],
                md.isNullable(i) != ResultSetMetaData.columnNoNulls,
                table == null || table.isEmpty() ? null : md.getSchemaName(i) + "." + table);
            ((ObjectNode) column.get("dataType")).put("size", md.getPrecision(i)).put("scale", md.getScale(i));
            columns.add(column);
        }
        ArrayNode rows = factory.arrayNode();
        while (rs.next()) {
            ArrayNode row = factory.arrayNode();
            for (int i = 1; i <= types.length; i++) {
                row.add(value(rs, i, types[i - 1]));
            }
            rows.add(row);
        }
        rs.close();
        ObjectNode result = factory.objectNode();
        result.set("schema", factory.objectNode().set("columns", columns));
        result.set("rows", rows);
        return result.put("totalRows", rows.size()).put("resultType", RESULT_SET);
    }

    /** A column value as JSON: dates and times as ISO-8601 text. */
    private JsonNode value(ResultSet rs, int i, String type) throws Exception {
        if (rs.getObject(i) == null) {
            return factory.nullNode();
        }
        switch (type) {
        case "date":
            return factory.textNode(rs.getObject(i, LocalDate.class).toString());
        case "time":
            return factory.textNode(rs.getObject(i, LocalTime.class).toString());
        case "date_time":
            return factory.textNode(rs.getObject(i, LocalDateTime.class).toString());
        case "offset_time":
            return factory.textNode(rs.getObject(i, OffsetTime.class).toString());
        case "offset_date_time":
            return factory.textNode(rs.getObject(i, OffsetDateTime.class).toString());
        case "json":
            return objectMapper.readTree(rs.getBytes(i));
        default:
            Object o = rs.getObject(i);
            return o instanceof Number || o instanceof Boolean ? objectMapper.valueToTree(o) : factory.textNode(o.toString());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Starting by hand
    // ---------------------------------------------------------------------------------------------

    /**
     * Options: --port N (default 8080), --user name:password (repeatable), --h2 URL (default an
     * in-memory database), --keystore FILE and --storepass PASSWORD to serve HTTPS.
     */
    public static void main(String[] args) throws Exception {
        int port = 8080;
        Map<String, String> users = new HashMap<>();
        String h2Url = DEFAULT_H2_URL;
        String keystore = null;
        String storePassword = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
            case "--port":
                port = Integer.parseInt(args[i + 1]);
                break;
            case "--user":
                String[] user = args[i + 1].split(":", 2);
                users.put(user[0], user[1]);
                break;
            case "--h2":
                h2Url = args[i + 1];
                break;
            case "--keystore":
                keystore = args[i + 1];
                break;
            case "--storepass":
                storePassword = args[i + 1];
                break;
            default:
                throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        ConnectServerStandIn server = new ConnectServerStandIn(port, users, h2Url, keystore, storePassword);
        System.out.println("Dralaro Connect stand-in serving " + (keystore == null ? "HTTP" : "HTTPS")
            + " on port " + server.getPort() + " over " + h2Url);
    }
}
