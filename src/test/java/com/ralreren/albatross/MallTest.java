/*
 * Robolectric tests cover the coin shop: the goods list, a good's attribute picker, exchanging
 * through order confirmation, the orders list, addresses and the coin history. They run against a
 * StubServer whose store the tests seed and read directly. Every test starts signed in with 5000
 * coins for user "1". The wait helper polls while advancing the main looper clock, and row, tag
 * and text find views by their shown text. Coin and stock checks compare store values before and
 * after the UI acts, so they depend on the server writing through to the same store.
 */
package com.ralreren.albatross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.MainActivity;
import com.ralreren.albatross.activity.WebViewActivity;
import com.ralreren.albatross.activity.mall.address.AddressListActivity;
import com.ralreren.albatross.activity.mall.address.AddressManageActivity;
import com.ralreren.albatross.activity.mall.coin.CoinsDetailsActivity;
import com.ralreren.albatross.activity.mall.goods.GoodsDetailActivity;
import com.ralreren.albatross.activity.mall.goods.GoodsListActivity;
import com.ralreren.albatross.activity.mall.order.OrderConfirmActivity;
import com.ralreren.albatross.activity.mall.order.OrdersListActivity;
import com.ralreren.albatross.custom.address.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/** The coin shop: goods, a good, exchanging it, orders, addresses and coins, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MallTest {
    /**
     * The server started for this test instance.
     */
    private final StubServer server = StubServerRule.start();
    /**
     * The server's store, through which the tests set balances and seed or inspect orders, SKUs,
     * addresses and transactions.
     */
    private final Store st = server.store();

    /**
     * Runs before each test: signs in through StubServerRule, then writes the balance, so every
     * test starts from 5000 coins unless it resets them.
     */
    @Before
    public void signIn() {
        StubServerRule.signIn();
        setCoins(5000);
    }

    @Test
    public void goodsFromTheMeTabPageAndOpenOnlyGoodsOnShelfInStock() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine_id).performClick();
        // Lets the Me tab's views appear before the mall entry is clicked.
        idle();
        main.findViewById(R.id.layout_mall).performClick();
        // Builds the goods list from the intent MainActivity started, so any extras it set are
        // kept.
        GoodsListActivity a = Robolectric.buildActivity(GoodsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = a.findViewById(R.id.products);
        // The first page must hold at least 20 goods before more are loaded.
        wait(() -> count(list) >= 20);
        // Calls load-more directly instead of scrolling.
        a.onLoadMoreRequested();
        // Loading is done when the adapter holds as many goods as the store's products collection.
        wait(() -> count(list) == st.all("products").size());
        idle();
        // An off-shelf good must show the no-stock toast and start nothing.
        click(row(list, R.id.product_description, "限量签名球帽"), R.id.linerlay_parent); // off shelf
        assertEquals("商品不存在或无库存", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(row(list, R.id.product_description, "高尔夫Polo衫"), R.id.linerlay_parent);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The on-shelf good opens its detail with id "1" as a string extra.
        assertEquals("1", next.getStringExtra("id"));
    }

    @Test
    public void exchangingAGoodPaysTheOrderFromCoinsAndStock() throws Exception {
        GoodsDetailActivity d = detail("1", "红色", "M");
        // Stock and order count are taken before the exchange, so the later checks are relative.
        int stock = sku(1).get("remainCount").getAsInt(), orders = st.all("orders").size();
        d.findViewById(R.id.exchange).performClick();
        // The confirm screen is started for a result, and it carries the chosen SKU's id as an int
        // extra.
        Intent next = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(1, next.getIntExtra("goodsSkuId", 0));
        OrderConfirmActivity o = Robolectric.buildActivity(OrderConfirmActivity.class, next).setup().get();
        TextView exchange = o.findViewById(R.id.exchange);
        // The button text and the hidden add-address layout together show that the order data and
        // the default address have both loaded.
        wait(() -> "立即兑换".equals(exchange.getText().toString())
                && o.findViewById(R.id.address_add_layout).getVisibility() == View.GONE);   // the address has come
        // One item at 300 coins gives a total of 300.
        assertEquals("共1件商品 合计：300乐高币", text(o, R.id.total_explain));
        exchange.performClick();
        // Waits for a new order whose payStatus has become 1.
        wait(() -> st.all("orders").size() > orders && last("orders").get("payStatus").getAsInt() == 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the countdown
        // 5000 − 300 = 4700 coins left.
        assertEquals(4700, coins());
        assertEquals(stock - 1, sku(1).get("remainCount").getAsInt());
        JsonObject t = last("transactions");
        assertEquals("WITHDRAWAL", t.get("type").getAsString());
        assertEquals(300, t.get("coins_amount").getAsInt());
        // The dialog's countdown, run by the advancing looper clock in wait, finishes the screen
        // and starts the orders list.
        wait(o::isFinishing); // the countdown ends on the orders list
        assertEquals(OrdersListActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A count typed into the field, not only one set with buttons, must be the count ordered.
     */
    @Test
    public void aTypedCountIsTheCountExchanged() throws Exception {
        GoodsDetailActivity d = detail("1", "红色", "M");
        d.findViewById(R.id.exchange).performClick();
        OrderConfirmActivity o = Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
        TextView exchange = o.findViewById(R.id.exchange);
        wait(() -> "立即兑换".equals(exchange.getText().toString())
                && o.findViewById(R.id.address_add_layout).getVisibility() == View.GONE);
        int orders = st.all("orders").size();
        ((EditText) o.findViewById(R.id.product_count)).setText("2");
        // 2 × 300 = 600 in the total line.
        assertEquals("共2件商品 合计：600乐高币", text(o, R.id.total_explain));
        exchange.performClick();
        wait(() -> st.all("orders").size() > orders && last("orders").get("payStatus").getAsInt() == 1);
        // The order's first goods entry must carry count 2.
        assertEquals(2, last("orders").getAsJsonArray("goods").get(0).getAsJsonObject().get("count").getAsInt());
        wait(o::isFinishing); // the countdown ends on the orders list
    }

    /**
     * Closing the confirm screen right after the click must not stop the payment. The screen being
     * gone must not lead to the failure toast.
     */
    @Test
    public void leavingBeforeThePaymentAnswersStillPaysAndShowsNoFailure() throws Exception {
        GoodsDetailActivity d = detail("1", "红色", "M");
        d.findViewById(R.id.exchange).performClick();
        ActivityController<OrderConfirmActivity> c = Robolectric.buildActivity(OrderConfirmActivity.class, shadowOf(d).getNextStartedActivityForResult().intent).setup();
        TextView exchange = c.get().findViewById(R.id.exchange);
        wait(() -> "立即兑换".equals(exchange.getText().toString())
                && c.get().findViewById(R.id.address_add_layout).getVisibility() == View.GONE);
        int orders = st.all("orders").size();
        exchange.performClick();
        // finish and the destroy steps run before any server answer is processed.
        c.get().finish();
        c.pause().stop().destroy();
        wait(() -> st.all("orders").size() > orders && last("orders").get("payStatus").getAsInt() == 1);
        wait(() -> ShadowToast.showedToast("兑换成功"));
        // Gives any late callback time to post a failure toast before the check.
        idle();
        assertFalse(ShadowToast.showedToast("兑换失败"));    // no countdown on the closed screen
    }

    /**
     * With 100 coins the detail shows the insufficient label, and exchange must open the web view
     * screen, not create an order.
     */
    @Test
    public void tooFewCoinsSendsToTheTaskScreen() throws Exception {
        setCoins(100);
        GoodsDetailActivity d = detail("2", "标准");
        // Waits for the label that says the balance is too low, since the balance arrives by its
        // own request.
        wait(() -> text(d, R.id.personal_coins_count).equals(d.getString(R.string.coins_personal_insufficient)));
        int orders = st.all("orders").size();
        d.findViewById(R.id.exchange).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orders, st.all("orders").size());
    }

    /**
     * Picking values must pick the SKU with those values, and the add button must stop at that
     * SKU's stock.
     */
    @Test
    public void skuMatchesTheChosenValuesAndCountStaysWithinStock() throws Exception {
        GoodsDetailActivity d = detail("1", "白色", "L"); // 白色,L has no stock: L stays unchosen
        assertTrue(text(d, R.id.product_sku_selected).startsWith("请选择"));
        // Choosing red first lets L be chosen next, where white left it unchosen.
        tag(tags(d, "颜色"), "红色").performClick();
        // Lets the size row rebind after the colour change before its tag is looked up.
        idle();
        tag(tags(d, "尺码"), "L").performClick();
        assertEquals("红色,L", text(d, R.id.product_sku_selected));
        assertEquals("300", text(d, R.id.product_price));
        // Three presses leave the count at 2, and the latest toast is the over-stock one.
        for (int i = 0; i < 3; i++) d.findViewById(R.id.product_add).performClick();
        assertEquals("2", ((EditText) d.findViewById(R.id.product_count)).getText().toString());
        assertEquals("超出库存", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Seeds two unpaid orders and one shipped one. It then pays, cancels, shows logistics and
     * confirms receipt from the list, checking the store after each step.
     */
    @Test
    public void ordersPayCancelShowLogisticsAndConfirmReceipt() throws Exception {
        String unpaid = order(0, 0, false), cancelMe = order(0, 0, false), shipped = order(1, 1, true);
        OrdersListActivity a = Robolectric.buildActivity(OrdersListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.orders);
        wait(() -> row(list, R.id.order_id, "订单号：" + unpaid) != null);

        // Paying the 120-coin gloves order leaves 5000 − 120 = 4880 coins.
        confirm(row(list, R.id.order_id, "订单号：" + unpaid), R.id.orders_item_paying);
        wait(() -> st.get("orders", unpaid).get("payStatus").getAsInt() == 1);
        assertEquals(5000 - 120, coins());
        wait(() -> "待发货".equals(text(row(list, R.id.order_id, "订单号：" + unpaid), R.id.order_status)));
        // Rebinding must keep the pay button hidden, so the row's state comes from the data and
        // not only from the click.
        list.getAdapter().notifyDataSetChanged();                 // bound again, as when scrolled back
        idle();
        assertNotEquals(View.VISIBLE, row(list, R.id.order_id, "订单号：" + unpaid).findViewById(R.id.orders_item_paying).getVisibility());

        idle();
        confirm(row(list, R.id.order_id, "订单号：" + cancelMe), R.id.orders_item_delete);
        wait(() -> row(list, R.id.order_id, "订单号：" + cancelMe) == null);
        // A cancelled order leaves the list but stays in the store with payStatus 2.
        assertEquals(2, st.get("orders", cancelMe).get("payStatus").getAsInt());

        idle();
        View r = row(list, R.id.order_id, "订单号：" + shipped);
        r.findViewById(R.id.orders_item_logisties).performClick();
        wait(() -> r.findViewById(R.id.orders_logisties_detail).getVisibility() == View.VISIBLE);
        // The company and the tracking number are shown separated by a space.
        assertEquals("顺丰速运 SF0001", text(r, R.id.orders_logisties_detail));
        confirm(r, R.id.orders_item_receipt_confirm);
        // Confirming receipt sets logisticsStatus to 2 in the store.
        wait(() -> st.get("orders", shipped).get("logisticsStatus").getAsInt() == 2);
        wait(() -> {                                          // the answer reaches the list after the server
            View done = row(list, R.id.order_id, "订单号：" + shipped);
            return done != null && "已完成".equals(text(done, R.id.order_status));
        });
        list.getAdapter().notifyDataSetChanged();
        idle();
        // After rebinding, the confirm-receipt button must stay hidden on the completed order.
        assertNotEquals(View.VISIBLE, row(list, R.id.order_id, "订单号：" + shipped).findViewById(R.id.orders_item_receipt_confirm).getVisibility());
    }

    /**
     * A new address is rejected with a short phone number and saved with an 11-digit one. The list
     * shows it once the result is handed back.
     */
    @Test
    public void addressFormChecksThePhoneThenListsTheNewAddress() throws Exception {
        ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class).setup();
        AddressListActivity list = c.get();
        RecyclerView rv = list.findViewById(R.id.address_list);
        wait(() -> count(rv) > 0);
        list.findViewById(R.id.address_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        AddressManageActivity m = Robolectric.buildActivity(AddressManageActivity.class, add).setup().get();
        ((EditText) m.findViewById(R.id.addressee_name)).setText("赵六");
        ((EditText) m.findViewById(R.id.addressee_phone)).setText("1380013");
        ((EditText) m.findViewById(R.id.address_detail)).setText("西湖区文三路90号");
        m.findViewById(R.id.address).performClick();
        wait(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        // Collects the wheels' items depth first, so the list reads provinces, then cities, then
        // districts.
        wheels(picker.getWindow().getDecorView(), shown);
        assertEquals("[北京市, 上海市, 广东省, 浙江省, 北京市, 东城区, 西城区, 朝阳区, 海淀区]", shown.toString());
        // Confirming the picker without turning the wheels fills the address field with province,
        // city and district joined by spaces.
        clickText(picker.getWindow().getDecorView(), "确定");
        assertEquals("北京市 北京市 朝阳区", text(m, R.id.address));
        m.findViewById(R.id.right).performClick();
        // A 7-digit phone number is refused with a toast and nothing is saved.
        assertEquals("请输入正确手机号码格式", ShadowToast.getTextOfLatestToast());
        int before = st.find("addresses", "userId", "1").size();
        ((EditText) m.findViewById(R.id.addressee_phone)).setText("13812345678");
        m.findViewById(R.id.right).performClick();
        wait(m::isFinishing);
        assertEquals(before + 1, st.find("addresses", "userId", "1").size());
        // The two activities were built separately, so the result is delivered by hand between a
        // pause and a resume of the list.
        c.pause();
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        c.resume();
        wait(() -> row(rv, R.id.address_username, "赵六") != null);
    }

    @Test
    public void deletingTheDefaultAddressMakesTheFirstLeftDefault() throws Exception {
        JsonObject a = address("2", true), b = address("2", false);
        UserCenterPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId("2");
        // The loop compares references, so it keeps a and b only if find returns the same objects
        // that create returned.
        for (JsonObject o : st.find("addresses", "userId", "2")) if (o != a && o != b) st.delete("addresses", o.get("id").getAsString());
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.address_list);
        wait(() -> count(rv) == 2);
        rv.getChildAt(0).findViewById(R.id.address_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        AddressManageActivity m = Robolectric.buildActivity(AddressManageActivity.class, edit).setup().get();
        m.findViewById(R.id.address_delete).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_ok).performClick();
        wait(m::isFinishing);
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        wait(() -> count(rv) == 1);
        assertNull(st.get("addresses", a.get("id").getAsString()));
        // b itself is read, so this sees the server's change only because the store hands back the
        // same object.
        assertTrue(b.get("isDefault").getAsBoolean());
    }

    /**
     * Seeds a 250-coin deposit and checks that the coin screen shows the balance, the signed
     * amount and a shortened time.
     */
    @Test
    public void coinsShowBalanceAndTransactions() throws Exception {
        JsonObject t = new JsonObject();
        t.addProperty("userId", "1");
        t.addProperty("type", "DEPOSIT");
        t.addProperty("coins_amount", 250);
        t.addProperty("remarks", "竞猜获胜");
        t.addProperty("createdTime", "2019-06-01 12:30:00");
        st.create("transactions", t);
        CoinsDetailsActivity a = Robolectric.buildActivity(CoinsDetailsActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.conis_details);
        wait(() -> rv.getAdapter() != null && row(rv, R.id.coins_minus_content, "竞猜获胜") != null
                && !text(a, R.id.personal_coins_count).isEmpty());   // the balance is a request of its own
        assertEquals("5000", text(a, R.id.personal_coins_count));
        View r = row(rv, R.id.coins_minus_content, "竞猜获胜");
        // A DEPOSIT is shown with a plus sign.
        assertEquals("+250", text(r, R.id.coins_amount));
        // The stored time is shown as month-day hour:minute, without the year or seconds.
        assertEquals("06-01 12:30", text(r, R.id.transaction_time));
        // Expects a row reading -120 among the store's existing transactions.
        assertNotNull(row(rv, R.id.coins_amount, "-120"));
    }

    // ---- helpers ----

    /** Opens a good, shows its attribute panel and picks the given values, row by row. */
    private GoodsDetailActivity detail(String id, String... values) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", id);
        GoodsDetailActivity d = Robolectric.buildActivity(GoodsDetailActivity.class, i).setup().get();
        // More than two SKU rows in the adapter means the good's attributes have loaded.
        wait(() -> ((RecyclerView) d.findViewById(R.id.product_sku)).getAdapter().getItemCount() > 2);
        d.findViewById(R.id.product_category).performClick();
        RecyclerView rows = d.findViewById(R.id.product_sku);
        for (String v : values) {
            // Lets the rows rebind after the previous pick, since a pick can change which values
            // are offered.
            idle();
            View tag = null;
            // Searches each attribute row for a tag with this value. An unknown value leaves tag
            // null and the click throws.
            for (int r = 0; r < rows.getChildCount() && tag == null; r++) tag = tag(rows.getChildAt(r), v);
            tag.performClick();
        }
        return d;
    }

    /**
     * The attribute row whose name label equals name.
     */
    private static View tags(Activity d, String name) { return row(d.findViewById(R.id.product_sku), R.id.product_sku_name, name); }

    /**
     * Returns the first TextView child of the row's value container whose text equals value. It
     * returns null when the container is missing, is not a ViewGroup, or has no match.
     */
    private static View tag(View row, String value) {
        View f = row.findViewById(R.id.product_sku_values);
        if (!(f instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) f;
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof TextView && value.equals(((TextView) g.getChildAt(i)).getText().toString())) return g.getChildAt(i);
        return null;
    }

    /**
     * Searches only the RecyclerView's attached children, so a row that is not laid out is not
     * found. The class's 2000dp-tall screen lets more rows be attached at once.
     */
    private static View row(View rv, int id, String text) {
        RecyclerView r = (RecyclerView) rv;
        for (int i = 0; i < r.getChildCount(); i++) {
            View v = r.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return r.getChildAt(i);
        }
        return null;
    }

    /**
     * Counts the adapter's data, not the attached views, so it includes rows that are off screen.
     */
    private static int count(RecyclerView rv) {
        return ((BaseQuickAdapter) rv.getAdapter()).getData().size();
    }

    private static void click(View row, int id) { row.findViewById(id).performClick(); }

    /** Clicks a row's button and the OK of the confirm dialog it opens. */
    private static void confirm(View row, int id) {
        click(row, id);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** The items of each wheel, in order (the wheels draw them, so they are read from the view). */
    @SuppressWarnings("unchecked")
    private static void wheels(View v, List<String> out) throws Exception {
        if (v instanceof WheelView) {
            java.lang.reflect.Field f = WheelView.class.getDeclaredField("items");
            f.setAccessible(true);
            out.addAll((List<String>) f.get(v));
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Depth-first search that clicks the first TextView with exactly this text. It returns the
     * result of performClick, and false when nothing matches.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Advances the main looper clock by 100 ms, running anything posted within that time.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    /** Runs the main looper (its clock too, for posted delays) until done holds. */
    private static void wait(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out; " + StubServerRule.start().requests() + " toast " + ShadowToast.getTextOfLatestToast(),
                StubServerRule.idleUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); return done.getAsBoolean(); }));
    }

    /**
     * Writes straight into user "1"'s balance record, which the app reads back.
     */
    private void setCoins(int n) { st.get("balances", "1").addProperty("coins", n); }

    private int coins() { return st.get("balances", "1").get("coins").getAsInt(); }

    private JsonObject sku(int id) { return st.get("skus", id); }

    /**
     * The last record of a collection. It throws if the collection is empty.
     */
    private JsonObject last(String c) { List<JsonObject> l = st.all(c); return l.get(l.size() - 1); }

    /** A new order of user 1 for one pair of gloves (120 coins, SKU 10). */
    private String order(int pay, int logistics, boolean shipped) {
        JsonObject o = new JsonParser().parse("{\"userId\":\"1\",\"addressId\":1,\"goods\":[{\"productId\":6,\"skuId\":10,"
                + "\"name\":\"高尔夫手套\",\"coverImage\":\"img/goods6-1.png\",\"attrSymbol\":\"标准\",\"unitPrice\":120,\"count\":1,\"shelf\":true}]}").getAsJsonObject();
        o.addProperty("payStatus", pay);
        o.addProperty("logisticsStatus", logistics);
        if (shipped) { o.addProperty("company", "顺丰速运"); o.addProperty("number", "SF0001"); }
        return st.create("orders", o).get("id").getAsString();
    }

    /**
     * Creates a Beijing mall address for uid, marked default or not, and returns the stored
     * record.
     */
    private JsonObject address(String uid, boolean def) {
        JsonObject a = new JsonParser().parse("{\"type\":\"MALL\",\"country\":\"中国\",\"province\":\"北京市\",\"city\":\"北京市\","
                + "\"district\":\"海淀区\",\"fullName\":\"钱七\",\"contactMobile\":\"13600136000\",\"detailAddress\":\"中关村大街1号\"}").getAsJsonObject();
        a.addProperty("userId", uid);
        a.addProperty("isDefault", def);
        return st.create("addresses", a);
    }
}
