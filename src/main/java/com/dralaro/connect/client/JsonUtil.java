/*
 * Converts between text and Jackson trees, and from trees to plain Java collections, through one
 * shared ObjectMapper. stringToJson parses text, and jsonToMap and jsonToList recurse through
 * jsonToObject into nested maps, lists, Booleans, BigDecimals, Strings and nulls. prettyFormat
 * renders a tree for display.
 */
package com.dralaro.connect.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An internal helper class for converting between {@linkplain JsonNode}s and Java things.
 * 
 */
public class JsonUtil
{
    private static ObjectMapper objectMapper = new ObjectMapper();


    public static JsonNode stringToJson(String s) throws IOException {
        return objectMapper.readTree(s);
    }

    /**
     * Treats both a Java null, such as get returns for an absent field, and a JSON null literal as
     * null.
     */
    public static boolean isNull(JsonNode json) {
        return (json == null) || json.isNull();
    }

    /**
     * Keys keep their JSON names, but HashMap does not preserve the object's field order.
     */
    public static Map<String, Object> jsonToMap(ObjectNode jsonObject) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        Iterator<String> iter = jsonObject.fieldNames();
        while (iter.hasNext()) {
            String key = iter.next();
            result.put(key, jsonToObject(jsonObject.get(key)));
        }
        return result;
    }

    public static List<Object> jsonToList(ArrayNode jsonArray) {
        ArrayList<Object> result = new ArrayList<Object>();
        for (JsonNode jsonNode : jsonArray) {
            result.add(jsonToObject(jsonNode));
        }
        return result;
    }

    private static Object jsonToObject(JsonNode jsonValue) {
        switch (jsonValue.getNodeType()) {
        case ARRAY:
            return jsonToList((ArrayNode)jsonValue);

        case BOOLEAN:
            return jsonValue.booleanValue();

        case NULL:
            return null;

        case NUMBER:
            // Numbers become BigDecimal, so every numeric field has one Java type whether the JSON
            // held an integer or a fraction.
            return jsonValue.decimalValue();

        case OBJECT:
            return jsonToMap((ObjectNode)jsonValue);

        case STRING:
            return jsonValue.textValue();

        // Binary, missing and POJO nodes have no plain-Java counterpart here, so they throw
        // IllegalArgumentException naming the node type.
        case BINARY:
        case MISSING:
        case POJO:
        default:
            throw new IllegalArgumentException("Unrecognized value type " + jsonValue.getNodeType());
        }
    }


    /**
     * Returns the error text instead of throwing, so the result suits logs or messages and is not
     * guaranteed to be valid JSON.
     */
    public static String prettyFormat(JsonNode json) {
        try {
            return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(json);
        } catch (JsonProcessingException je) {
            return "Caught JsonProcessingException:  " + je.getMessage();
        }
    }
}
