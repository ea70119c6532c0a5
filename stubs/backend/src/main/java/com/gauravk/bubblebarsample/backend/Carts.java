package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in REST backend: cart bookkeeping shared by the shop and the seat booking (EventsApi.addToCartSeat): lines, seat holds,
 * delivery choice and totals, and the cart as the app reads it (cart_items plus the fee/total fields).
 * Seats put in a cart are held (seat "reserved" + 1) until the line is removed or the order is completed
 * (then "sold" + 1).
 */
final class Carts {

    /** Delivery keys in the order the app lists them, with the text shown in its picker. */
    static final Map<String, String> DELIVERY_LABELS = new LinkedHashMap<>();

    static {
        DELIVERY_LABELS.put("e-ticket", "E-ticket");
        DELIVERY_LABELS.put("collect", "Collect at the venue");
        DELIVERY_LABELS.put("standard", "Standard delivery");
        DELIVERY_LABELS.put("recorded", "Recorded delivery");
        DELIVERY_LABELS.put("next day", "Next day delivery");
    }

    private final BackendState state;

    Carts(BackendState state) {
        this.state = state;
    }

    /** The cart of that session id, or null. */
    BackendState.Cart find(String sessionId) {
        return sessionId.isEmpty() ? null : state.carts.get(sessionId);
    }

    /** The cart of that session id, created for the user on first use; null when it belongs to another user. */
    BackendState.Cart getOrCreate(String sessionId, BackendState.User user) {
        BackendState.Cart cart = state.carts.get(sessionId);
        if (cart == null) {
            cart = new BackendState.Cart(sessionId, user.id);
            state.carts.put(sessionId, cart);
        }
        return cart.userId.equals(user.id) ? cart : null;
    }

    /** Removes a line, releasing its seat holds. */
    void removeLine(BackendState.Cart cart, BackendState.CartLine line) {
        for (String seatId : line.seatIds) {
            JsonObject seat = seat(seatId);
            if (seat != null) {
                seat.addProperty("reserved", Math.max(0, intOf(seat, "reserved") - 1));
            }
        }
        cart.lines.remove(line);
        cart.verifiedCustomer = null;
    }

    // ---------------------------------------------------------------- seats

    /** The seat object (live, in the seed's seat_facilities) with that id, or null. */
    JsonObject seat(String seatId) {
        JsonObject f = facilityOfSeat(seatId);
        if (f == null) {
            return null;
        }
        for (com.google.gson.JsonElement e : f.getAsJsonArray("seats")) {
            if (seatId.equals(BackendState.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The seat facility holding that seat, or null. */
    JsonObject facilityOfSeat(String seatId) {
        for (com.google.gson.JsonElement fe : state.array("seat_facilities")) {
            JsonObject f = fe.getAsJsonObject();
            if (!f.has("seats")) {
                continue;
            }
            for (com.google.gson.JsonElement e : f.getAsJsonArray("seats")) {
                if (seatId.equals(BackendState.str(e.getAsJsonObject(), "id"))) {
                    return f;
                }
            }
        }
        return null;
    }

    static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? BackendState.parseInt(BackendState.str(o, key), 0) : 0;
    }

    /** A seat can be taken when capacity exceeds both reserved and sold (as the seat picker decides). */
    static boolean seatFree(JsonObject seat) {
        int capacity = intOf(seat, "capacity");
        return capacity > intOf(seat, "reserved") && capacity > intOf(seat, "sold");
    }

    // ---------------------------------------------------------------- totals and JSON

    static final class Totals {
        BigDecimal subTotal = BigDecimal.ZERO;
        BigDecimal vat = BigDecimal.ZERO;
        BigDecimal packageFees = BigDecimal.ZERO;
        BigDecimal includedFees = BigDecimal.ZERO;
        BigDecimal gatewayFees = BigDecimal.ZERO;
        BigDecimal shipping = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
    }

    /** sub_total = prices; total = sub_total + vat + package fees + gateway fee (non-empty cart) + shipping. */
    Totals totals(BackendState.Cart cart) {
        Totals t = new Totals();
        if (cart == null) {
            return t;
        }
        for (BackendState.CartLine l : cart.lines) {
            BigDecimal q = BigDecimal.valueOf(l.qty);
            t.subTotal = t.subTotal.add(l.unitPrice.multiply(q));
            t.vat = t.vat.add(l.unitVat.multiply(q));
            t.packageFees = t.packageFees.add(l.unitFee.multiply(q));
            if (l.selectedDelivery != null && l.deliveryFees.containsKey(l.selectedDelivery)) {
                t.shipping = t.shipping.add(l.deliveryFees.get(l.selectedDelivery));
            }
        }
        if (!cart.lines.isEmpty()) {
            t.gatewayFees = Area.amount(BackendState.str(state.organisation(), "gateway_fee"));
        }
        t.total = t.subTotal.add(t.vat).add(t.packageFees).add(t.includedFees).add(t.gatewayFees).add(t.shipping);
        return t;
    }

    String money(BigDecimal amount) {
        return state.currency() + amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** cart_items as the app reads them. */
    JsonArray items(BackendState.Cart cart) {
        JsonArray items = new JsonArray();
        if (cart == null) {
            return items;
        }
        for (BackendState.CartLine l : cart.lines) {
            JsonObject o = new JsonObject();
            o.addProperty("package_id", l.packageId);
            o.addProperty("package_name", l.packageName);
            o.addProperty("package_qty", String.valueOf(l.qty));
            o.addProperty("package_price", money(l.unitPrice.multiply(BigDecimal.valueOf(l.qty))));
            o.addProperty("unit_price", money(l.unitPrice));
            if (!l.seatIds.isEmpty()) {
                JsonArray ids = new JsonArray();
                JsonArray names = new JsonArray();
                for (String id : l.seatIds) {
                    ids.add(new JsonPrimitive(BackendState.parseInt(id, 0)));
                }
                for (String n : l.seatNames) {
                    names.add(n);
                }
                o.add("seat_ids", ids);
                o.add("seat_names", names);
            }
            if (!l.deliveryFees.isEmpty()) {
                JsonObject options = new JsonObject();
                for (Map.Entry<String, BigDecimal> d : l.deliveryFees.entrySet()) {
                    String label = DELIVERY_LABELS.getOrDefault(d.getKey(), d.getKey());
                    options.addProperty(d.getKey(), d.getValue().signum() == 0
                            ? label + " (free)" : label + " (" + money(d.getValue()) + ")");
                }
                o.add("delivery_options", options);
                o.addProperty("selected_delivery_option", l.selectedDelivery);
            }
            items.add(o);
        }
        return items;
    }

    /** Adds cart_items and the fee/total fields to the answer. */
    JsonObject withCart(JsonObject answer, BackendState.Cart cart) {
        Totals t = totals(cart);
        answer.add("cart_items", items(cart));
        answer.addProperty("vat", money(t.vat));
        answer.addProperty("included_fees", money(t.includedFees));
        answer.addProperty("gateway_fees", money(t.gatewayFees));
        answer.addProperty("custom_package_fees", money(t.packageFees));
        answer.addProperty("shipping_fee", money(t.shipping));
        answer.addProperty("sub_total", money(t.subTotal));
        answer.addProperty("total_order", money(t.total));
        return answer;
    }
}
