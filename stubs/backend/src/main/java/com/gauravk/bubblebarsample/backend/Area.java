package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * Base of one area of the stand-in backend (account, content, campaigns, events, tickets, cards, shop).
 * An area registers its endpoints by name (the path after /api/) and computes each answer from {@link BackendState}.
 * Answers are always HTTP 200; the endpoint's own error_code/error tell success from failure.
 */
public abstract class Area {
    protected final BackendState state;

    protected Area(BackendState state) {
        this.state = state;
    }

    /** Adds this area's endpoints: name (path after /api/) -> handler. */
    public abstract void register(Map<String, Endpoint> routes);

    // ---------------------------------------------------------------- token checks

    /**
     * The user for the call's api_token, or null when the token is unknown or, if the call also sends user_id,
     * the token was not handed to that user.
     */
    protected BackendState.User caller(ApiRequest r) {
        BackendState.User u = state.userForToken(r.trimmed("api_token"));
        if (u == null) {
            return null;
        }
        if (r.has("user_id") && !u.id.equals(r.trimmed("user_id"))) {
            return null;
        }
        return u;
    }

    /** {"error_code": failCode, "error": "Invalid token"}. */
    protected static JsonObject invalidToken(int failCode) {
        return reply(failCode, "Invalid token");
    }

    // ---------------------------------------------------------------- waiting queue

    /**
     * The waiting-queue gate of the event and shop lists. When the queue is off (seed "queue.enabled", or
     * {@link BackendState#queueEnabled}) or the sent queue_id has reached the front, null (go on). Otherwise
     * {"error_code":50,"is_queue":true,"queue_id","q_image","q_text"}, putting a caller without a known queue_id
     * at the back of a new queue of seed "queue.length" places (counted down by checkDeviceQueue).
     */
    protected JsonObject queueGate(ApiRequest r) {
        if (!state.queueEnabled) {
            return null;
        }
        String queueId = r.trimmed("queue_id");
        Integer left = queueId.isEmpty() ? null : state.queues.get(queueId);
        if (left != null && left <= 0) {
            return null;
        }
        JsonObject q = state.object("queue");
        if (left == null) {
            queueId = "Q" + state.randomHex(12);
            state.queues.put(queueId, Math.max(1, BackendState.parseInt(str(q, "length"), 3)));
        }
        return obj("error_code", 50, "error", "You are in the queue", "is_queue", true, "queue_id", queueId,
                "q_image", str(q, "q_image"), "q_text", str(q, "q_text"));
    }

    // ---------------------------------------------------------------- JSON building

    /** {"error_code": code, "error": message}. */
    protected static JsonObject reply(int code, String message) {
        return obj("error_code", code, "error", message);
    }

    /** An object from name/value pairs; values may be String, Number, Boolean, JsonElement or null (JSON null). */
    protected static JsonObject obj(Object... nameValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            o.add((String) nameValues[i], value(nameValues[i + 1]));
        }
        return o;
    }

    protected static JsonElement value(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** A copy of the object holding only the named fields (absent ones as ""). */
    protected static JsonObject pick(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            JsonElement e = from.get(f);
            o.add(f, e == null ? new JsonPrimitive("") : e.deepCopy());
        }
        return o;
    }

    protected static String str(JsonObject o, String key) {
        return BackendState.str(o, key);
    }

    protected static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ---------------------------------------------------------------- money

    /** "£12.50" style text: the organisation's currency symbol and a plain two-decimal number. */
    protected String money(BigDecimal amount) {
        return state.currency() + amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Parses "12.50", "£12.50" or "" (= 0). */
    protected static BigDecimal amount(String text) {
        String t = text == null ? "" : text.trim().replaceAll("[^0-9.\\-]", "");
        if (t.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(t);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
