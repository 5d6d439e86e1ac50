/*
 * Turns channel values into UTF-8 JSON bytes and back. The call and envelope encoders build a map
 * or list and pass it to encodeMessage. Decoding parses the text with JSONTokener, then fromJson
 * turns org.json objects into plain Java maps and lists, recursively. The codec holds no state, so
 * the one INSTANCE is shared.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The channels' method codec: UTF-8 JSON. A call is {"method": name, "args": arguments}; a success
 * reply is [result], an error reply [code, message, details]. Maps decode as HashMap, lists as
 * ArrayList, whole numbers as Integer or Long.
 */
public final class ChannelCodec {
    public static final ChannelCodec INSTANCE = new ChannelCodec();

    private ChannelCodec() {}

    public ByteBuffer encodeMessage(Object value) {
        // A String is quoted here because JSONObject.wrap returns it bare and its toString would
        // write unquoted text. For example, hi is written as "hi", four bytes with the quotes. A
        // null value becomes JSON null.
        Object json = value == null ? JSONObject.NULL : value instanceof String ? JSONObject.quote((String) value) : JSONObject.wrap(value);
        return ByteBuffer.wrap(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public Object decodeMessage(ByteBuffer message) {
        if (message == null) return null;
        byte[] bytes = new byte[message.remaining()];
        // Reading through a duplicate leaves the caller's buffer position where it was, so the
        // message can be read again.
        message.duplicate().get(bytes);
        try {
            return fromJson(new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue());
        } catch (JSONException e) {
            // Malformed text surfaces as an unchecked IllegalArgumentException rather than the
            // checked JSONException.
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i)));
            return list;
        }
        // JSONObject.NULL maps to Java null; strings, numbers and booleans pass through as the
        // tokener parsed them.
        return json == JSONObject.NULL ? null : json;
    }

    public ByteBuffer encodeMethodCall(MethodInvocation call) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", call.method);
        map.put("args", call.arguments);
        return encodeMessage(map);
    }

    public MethodInvocation decodeMethodCall(ByteBuffer message) {
        Object decoded = decodeMessage(message);
        // A call must decode to a map whose "method" is a string; a missing "args" gives null
        // arguments.
        if (decoded instanceof Map && ((Map<?, ?>) decoded).get("method") instanceof String) {
            Map<?, ?> map = (Map<?, ?>) decoded;
            return new MethodInvocation((String) map.get("method"), map.get("args"));
        }
        throw new IllegalArgumentException("Invalid method call: " + decoded);
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        List<Object> envelope = new ArrayList<>();
        // The success envelope is a one-element list, so even a null result reads differently from
        // the three-element error envelope.
        envelope.add(result);
        return encodeMessage(envelope);
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        List<Object> envelope = new ArrayList<>();
        envelope.add(errorCode);
        envelope.add(errorMessage);
        envelope.add(errorDetails);
        return encodeMessage(envelope);
    }
}
