/*
 * Keeps all shop state in the shared Store, so an order moves through its states by call order. An
 * order is created unpaid with a single goods entry. Pay checks stock and coins again before
 * debiting. Cancel marks an unpaid order cancelled and a cancelled one deleted, and the order list
 * then hides it. Receipt confirmation needs a paid, shipped order; when it is refused, the answer
 * is HTTP 200 with code -1 and a messages array rather than an error status. A user's first
 * address becomes the default, and deleting the default passes it to the first remaining address.
 */
package stubserver.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

import static stubserver.routes.Json.bool;
import static stubserver.routes.Json.newestFirst;
import static stubserver.routes.Json.now;

/**
 * Routes of the app API: Mall, a coin shop. Collections: products, skus (productId, price,
 * remainCount, attrSymbol, attrSymbolPath), attributes (categoryId, name, values), balances
 * ({"id": userId, "coins": n}), transactions, addresses, orders (payStatus 0 unpaid / 1 paid /
 * 2 cancelled; logisticsStatus 0 pending / 1 shipped / 2 received). Paying debits the balance,
 * lowers stock and writes a WITHDRAWAL transaction.
 */
public class Mall implements StubServer.Routes {
    private static final String V = StubServer.API;

    @Override
    public void register(StubServer s) {
        final Store st = s.store();
        s.route("GET " + V + "/products", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.all("products")) {
                JsonObject o = p.deepCopy();
                o.addProperty("coverImage", p.getAsJsonArray("coverImages").get(0).getAsString());
                o.addProperty("remainCount", stock(st, p));
                out.add(o);
            }
            q.page(out);
        });
        s.route("GET " + V + "/products/{id}", q -> {
            JsonObject p = st.get("products", q.path("id"));
            if (p == null) { q.error(404, "商品不存在"); return; }
            JsonObject o = p.deepCopy();
            JsonArray skus = new JsonArray();
            for (JsonObject k : st.find("skus", "productId", p.get("id").getAsString())) skus.add(k);
            o.add("goodsSku", skus);
            q.ok(o);
        });
        s.route("GET " + V + "/products/attributes/{cid}", q -> q.list(st.find("attributes", "categoryId", q.path("cid"))));
        s.route("GET " + V + "/products/sku/{id}", q -> {
            JsonObject k = st.get("skus", q.path("id"));
            if (k == null) q.error(404, "not found"); else q.ok(k);
        });

        s.route("GET " + V + "/users/{uid}/balances", q -> q.ok(new com.google.gson.JsonPrimitive(String.valueOf(coins(st, q.path("uid"))))));
        s.route("GET " + V + "/users/{uid}/transactions", q -> q.page(newestFirst(st.find("transactions", "userId", q.path("uid")))));

        s.route("GET " + V + "/users/{uid}/addresses", q -> q.list(st.find("addresses", "userId", q.path("uid"))));
        s.route("POST " + V + "/users/{uid}/addresses", q -> {
            JsonObject a = q.json();
            a.addProperty("userId", q.path("uid"));
            if (st.find("addresses", "userId", q.path("uid")).isEmpty()) a.addProperty("isDefault", true);
            q.ok(setDefault(st, st.create("addresses", a)));
        });
        s.route("PUT " + V + "/users/{uid}/addresses", q -> {
            JsonObject a = q.json();
            JsonObject o = a.has("id") ? st.get("addresses", a.get("id").getAsString()) : null;
            if (o == null || !o.get("userId").getAsString().equals(q.path("uid"))) { q.error(404, "地址不存在"); return; }
            q.ok(setDefault(st, st.update("addresses", o.get("id").getAsString(), a)));
        });
        s.route("DELETE " + V + "/users/{uid}/addresses/{id}", q -> {
            JsonObject o = st.get("addresses", q.path("id"));
            if (o == null || !o.get("userId").getAsString().equals(q.path("uid"))) { q.error(404, "地址不存在"); return; }
            st.delete("addresses", q.path("id"));
            List<JsonObject> left = st.find("addresses", "userId", q.path("uid"));
            if (bool(o, "isDefault") && !left.isEmpty()) left.get(0).addProperty("isDefault", true);
            q.ok(null);
        });

        s.route("GET " + V + "/orders", q -> {
            List<JsonObject> mine = StubServer.filter(st.find("orders", "userId", q.query("user_id")), q.query);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : newestFirst(mine)) if (!bool(o, "deleted")) out.add(o);
            q.page(out);
        });
        s.route("POST " + V + "/orders", q -> {
            JsonObject b = q.json();
            JsonObject sku = st.get("skus", b.get("goods_sku_id").getAsString());
            JsonObject p = sku == null ? null : st.get("products", sku.get("productId").getAsString());
            int count = b.get("count").getAsInt();
            if (p == null || !bool(p, "shelf")) { q.error(400, -1, "商品不存在或已下架"); return; }
            if (count <= 0 || count > sku.get("remainCount").getAsInt()) { q.error(400, -1, "库存不足"); return; }
            JsonObject addr = st.get("addresses", b.get("user_address_id").getAsString());
            if (addr == null) { q.error(400, -1, "请选择收货地址"); return; }
            JsonObject g = new JsonObject();
            g.addProperty("productId", p.get("id").getAsInt());
            g.addProperty("skuId", sku.get("id").getAsInt());
            g.add("name", p.get("name"));
            g.add("coverImage", p.getAsJsonArray("coverImages").get(0));
            g.add("attrSymbol", sku.get("attrSymbol"));
            g.add("unitPrice", sku.get("price"));
            g.addProperty("count", count);
            g.addProperty("shelf", true);
            JsonArray goods = new JsonArray();
            goods.add(g);
            JsonObject o = new JsonObject();
            o.add("userId", b.get("user_id"));
            o.add("addressId", addr.get("id"));
            o.addProperty("payStatus", 0);
            o.addProperty("logisticsStatus", 0);
            o.add("goods", goods);
            o.addProperty("createdTime", now());
            JsonObject r = st.create("orders", o).deepCopy();
            r.addProperty("pay_status", 0);
            q.ok(r);
        });
        s.route("PATCH " + V + "/orders/{id}/pay", q -> {
            JsonObject o = st.get("orders", q.path("id"));
            if (o == null || o.get("payStatus").getAsInt() != 0) { q.error(400, -1, "订单不可支付"); return; }
            JsonObject g = o.getAsJsonArray("goods").get(0).getAsJsonObject();
            JsonObject sku = st.get("skus", g.get("skuId").getAsString());
            int count = g.get("count").getAsInt(), total = count * g.get("unitPrice").getAsInt();
            String uid = o.get("userId").getAsString();
            if (sku == null || sku.get("remainCount").getAsInt() < count) { q.error(400, -1, "库存不足"); return; }
            if (coins(st, uid) < total) { q.error(400, -1, "乐高币不足"); return; }
            st.get("balances", uid).addProperty("coins", coins(st, uid) - total);
            sku.addProperty("remainCount", sku.get("remainCount").getAsInt() - count);
            o.addProperty("payStatus", 1);
            JsonObject t = new JsonObject();
            t.addProperty("userId", uid);
            t.addProperty("type", "WITHDRAWAL");
            t.addProperty("coins_amount", total);
            t.addProperty("remarks", "兑换商品：" + g.get("name").getAsString());
            t.addProperty("createdTime", now());
            t.add("orderId", o.get("id"));
            st.create("transactions", t);
            q.ok(o);
        });
        s.route("PATCH " + V + "/orders/{id}/cancel", q -> {
            JsonObject o = st.get("orders", q.path("id"));
            int ps = o == null ? -1 : o.get("payStatus").getAsInt();
            if (ps == 0) o.addProperty("payStatus", 2);
            else if (ps == 2) o.addProperty("deleted", true);
            else { q.error(400, -1, "订单不可取消"); return; }
            q.ok(o);
        });
        s.route("GET " + V + "/orders/{id}/logisties", q -> {
            JsonObject o = st.get("orders", q.path("id"));
            if (o == null || !o.has("company")) { q.error(404, -1, "暂无物流信息"); return; }
            JsonObject l = new JsonObject();
            l.add("company", o.get("company"));
            l.add("number", o.get("number"));
            q.ok(l);
        });
        s.route("PATCH " + V + "/orders/{id}/receipt-confirm", q -> {
            JsonObject o = st.get("orders", q.path("id"));
            if (o == null || o.get("payStatus").getAsInt() != 1 || o.get("logisticsStatus").getAsInt() != 1) {
                JsonObject e = new JsonObject();
                e.addProperty("code", -1);
                JsonArray m = new JsonArray();
                m.add("订单未发货，不能确认收货");
                e.add("messages", m);
                q.send(200, e);
                return;
            }
            o.addProperty("logisticsStatus", 2);
            q.ok(o);
        });
    }

    /** Total stock over a product's SKUs. */
    static int stock(Store st, JsonObject p) {
        int n = 0;
        for (JsonObject k : st.find("skus", "productId", p.get("id").getAsString())) n += k.get("remainCount").getAsInt();
        return n;
    }

    /** The user's coins; a user without a balance gets one at 0. */
    static int coins(Store st, String uid) {
        JsonObject b = st.get("balances", uid);
        if (b == null) {
            b = new JsonObject();
            b.addProperty("id", uid);
            b.addProperty("coins", 0);
            st.collection("balances").add(b);
        }
        return b.get("coins").getAsInt();
    }

    /** Keeps one default address per user: the given one when it is default. */
    static JsonObject setDefault(Store st, JsonObject a) {
        if (bool(a, "isDefault"))
            for (JsonObject o : st.find("addresses", "userId", a.get("userId").getAsString())) if (o != a) o.addProperty("isDefault", false);
        return a;
    }
}
