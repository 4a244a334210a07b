/*
 * Tests SubmitOrderActivity against the shop server, with one shop order placed in
 * Constant.cacheOrderlist before each build. start stores a user with a given id and phone, and
 * the server's answers depend on that id: address, carriers and submit replies differ between
 * users 1, 2 and 9. pay fills the phone field, taps pay and waits for an expected toast. cart
 * inserts shopcar rows from id and uid pairs and marks c1 for deletion, so that tests can count
 * which rows an order removes. The item field keeps the single goods order, so tests can change
 * its gid or read its count.
 */
package com.renrorio.ss.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.ss.R;
import com.renrorio.ss.ShopTestBase;
import com.renrorio.ss.beans.LoginInfo;
import com.renrorio.ss.beans.Order;
import com.renrorio.ss.constant.Constant;
import com.renrorio.ss.db.ShopcarSqliteHelper;
import com.renrorio.ss.utils.SharePerfenceUtil;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

public class SubmitOrderActivityTest extends ShopTestBase {
	/**
	 * Kept so tests can change the goods id sent with the order and read the count that the plus
	 * button changes.
	 */
	private Order item;

	/** Starts with one shop holding one 坚果礼盒 (59.50), for user uid in province prov. */
	private SubmitOrderActivity start(String uid, String prov) {
		// The phone stored here is what the tel field shows by default.
		LoginInfo u = new LoginInfo();
		u.setId(uid);
		u.setTel("13800000001");
		SharePerfenceUtil.setUserInfo(app, u);
		// A null province leaves the carrier to be chosen from the default address's province on
		// first open.
		Constant.provnice = prov;
		item = new Order();
		item.setE_uid("1");
		item.setGid("1");
		item.setGoodsName("坚果礼盒");
		item.setCount("1");
		item.setPrice("59.50");
		Order shop = new Order();
		shop.setId("1");
		shop.setName("人人小店");
		shop.setE_uid("1");
		shop.setTotalPrice("59.50");
		shop.setOrderList(new ArrayList<>());
		shop.getOrderList().add(item);
		// ShopTestBase empties this list before each test, but a second start within the same test
		// appends a second shop to it.
		Constant.cacheOrderlist.add(shop);
		// The totalPrice extra of 59.5 is the base to which carrier fees and count changes are
		// added.
		return Robolectric.buildActivity(SubmitOrderActivity.class,
				new Intent(app, SubmitOrderActivity.class).putExtra("totalPrice", 59.5)).setup().get();
	}

	private static String text(SubmitOrderActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(SubmitOrderActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The first list row holds the shop name, the goods name, the plus button and the remark
	 * field.
	 */
	private static View row(SubmitOrderActivity a) {
		return ((ListView) a.findViewById(R.id.submitorder_lv_id)).getChildAt(0);
	}

	private static void pay(SubmitOrderActivity a, String tel, String toast) throws Exception {
		((TextView) a.findViewById(R.id.tel)).setText(tel);
		a.findViewById(R.id.pay).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Arguments come in pairs, so cart("c1","1","c1","2") inserts goods c1 for user 1 and for user
	 * 2; c1 also goes into Constant.cacheDeletelist.
	 */
	private SQLiteDatabase cart(String... idUid) {
		SQLiteDatabase db = ShopcarSqliteHelper.getInstance(app).getWritableDatabase();
		for (int i = 0; i < idUid.length; i += 2) {
			ContentValues v = new ContentValues();
			v.put("id", idUid[i]);
			v.put("uid", idUid[i + 1]);
			db.insert("shopcar", null, v);
		}
		Constant.cacheDeletelist.add("c1");
		return db;
	}

	/** Shop and items, total, phone and default address; no address shows the add row. */
	@Test
	public void showsCartTotalPhoneAndDefaultAddressOrAddRow() throws Exception {
		SubmitOrderActivity a = start("1", "上海");
		// The default address comes from the server, so the test waits for its view to appear.
		waitFor(() -> shown(a, R.id.show_address));
		assertTrue(text(a, R.id.address_info).contains("张三"));
		assertEquals("13800000001", text(a, R.id.tel));
		assertEquals("59.50", text(a, R.id.totalPrice));
		View row = row(a);
		assertEquals("人人小店", ((TextView) row.findViewById(R.id.submitorder_shop_name)).getText().toString());
		assertEquals("坚果礼盒", ((TextView) row.findViewById(R.id.submitorder_goods_name)).getText().toString());
		// User 9 has no default address, so the add row shows instead.
		SubmitOrderActivity b = start("9", null);
		waitFor(() -> shown(b, R.id.add_address));
		assertFalse(shown(b, R.id.show_address));
	}

	/** On a first open the default address's province gives the first carrier, shown and charged; its row opens the carrier list, or says there is none. */
	@Test
	public void carrierShownAddedToTotalAndRowOpensListOrSaysNone() throws Exception {
		SubmitOrderActivity a = start("1", null);
		waitFor(() -> text(a, R.id.tv_kuaidi).contains("顺丰快递"));
		// 59.50 plus the first carrier's fee of 12.0 gives 71.50, with the fee shown in brackets.
		assertEquals("71.50(含邮费：12.0)", text(a, R.id.totalPrice));
		a.findViewById(R.id.rl_kuaidi).performClick();
		assertEquals(ExpressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Two carriers are expected in Constant.expressList when the carrier screen opens.
		assertEquals(2, Constant.expressList.size());
		// For user 2 a tap on the carrier row is expected to toast that the shop has no carrier.
		SubmitOrderActivity b = start("2", null);
		b.findViewById(R.id.rl_kuaidi).performClick();
		waitFor(() -> "该商家暂未与快递公司合作".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A count change moves the total; the typed remark goes out with the order. */
	@Test
	public void countChangeUpdatesTotalAndRemarkIsSent() throws Exception {
		SubmitOrderActivity a = start("1", "上海");
		waitFor(() -> shown(a, R.id.show_address));
		View row = row(a);
		// One plus tap raises the count to 2, so the total becomes 2 × 59.50 = 119.00.
		row.findViewById(R.id.submitorder_goods_plus).performClick();
		waitFor(() -> "119.00".equals(text(a, R.id.totalPrice)));
		assertEquals("2", item.getCount());
		((TextView) row.findViewById(R.id.submitorder_remark)).setText("尽快发货");
		assertEquals("尽快发货", Constant.cacheOrderlist.get(0).getRemark());
		a.findViewById(R.id.pay).performClick();
		// backOrder shows that the reply arrived, and the re-enabled pay button shows that the
		// submit has finished.
		waitFor(() -> a.backOrder != null && a.pay.isEnabled());
		assertEquals("1", a.backOrder.getState());
		// The remarks are sent keyed by the shop id 1.
		assertEquals("尽快发货", a.remarkjs.getString("1"));
	}

	/** Phone and address checks before anything is sent. */
	@Test
	public void submitNeedsValidPhoneAndAddress() throws Exception {
		SubmitOrderActivity a = start("9", null);
		waitFor(() -> shown(a, R.id.add_address));
		// Each press stops at the first failing check: an empty phone, then a number starting 128
		// that is rejected, then a valid phone with no address.
		pay(a, "", "请填写手机号码");
		pay(a, "12812345678", a.getString(R.string.tel_wrong));
		pay(a, "13800000001", "请填写收货地址");
		// Pay stays enabled after these local checks fail.
		assertTrue(a.pay.isEnabled());
	}

	/** State 1 clears the user's cart items and offers payment, which the billing stand-in declines; a failed reply or a left screen offers none. */
	@Test
	public void acceptedOrderClearsCartAndOffersPayment() throws Exception {
		// The rows are c1 for user 1, c1 for user 2 and c2 for user 1; only the first is expected
		// to be deleted, which leaves two.
		SQLiteDatabase db = cart("c1", "1", "c1", "2", "c2", "1");
		SubmitOrderActivity a = start("1", "上海");
		waitFor(() -> shown(a, R.id.show_address));
		a.findViewById(R.id.pay).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单提交成功，是否立即支付？", shadowOf(d).getMessage().toString());
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "shopcar"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "shopcar", "id='c1' AND uid='1'"));
		// Confirming payment is expected to end in the 支付失败 toast.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the HttpServer out of the object that ShopServer.start returns, so the submit path
		// can be overridden with an HTTP 500 reply.
		Field f = ShopServer.class.getDeclaredField("http");
		f.setAccessible(true);
		HttpServer http = (HttpServer) f.get(ShopServer.start(Uri.parse(app.getString(R.string.ip)).getPort()));
		// The override answers 500 with no body; the pay button is expected to re-enable while
		// backOrder stays null.
		http.createContext("/api/submitOrder", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		a.findViewById(R.id.pay).performClick();
		waitFor(() -> a.pay.isEnabled());
		// Removing the override lets the next submit succeed again, which the final wait requires.
		http.removeContext("/api/submitOrder");
		assertNull(a.backOrder);
		a.findViewById(R.id.pay).performClick();
		// Finishing right after pay means the accepted reply arrives after the screen has been
		// left; assertSame shows that no new payment dialog was opened.
		a.finish();
		waitFor(() -> a.backOrder != null && a.pay.isEnabled());
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Unknown goods, no stock and state 10 (sent through the handler) as the code says. */
	@Test
	public void otherSubmitStatesReportAndTenClosesScreen() throws Exception {
		SQLiteDatabase db = cart("c1", "1");
		SubmitOrderActivity a = start("1", "上海");
		waitFor(() -> shown(a, R.id.show_address));
		// Gid 99 is expected to give the do_fial toast and gid 13 the do_nonum_fial toast, and the
		// cart row survives both.
		item.setGid("99");
		pay(a, "13800000001", a.getString(R.string.do_fial));
		item.setGid("13");
		pay(a, "13800000001", a.getString(R.string.do_nonum_fial));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "shopcar"));
		// State 10 is injected by setting backOrder and sending message 12 straight to the
		// handler; it is expected to toast success, clear the cart row and finish the screen.
		a.backOrder = new Order();
		a.backOrder.setState("10");
		a.handler.sendEmptyMessage(12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.do_dingdanchenggong), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "shopcar"));
		assertTrue(a.isFinishing());
	}

	/** Address results 600 and 601; a row tap opens the goods screen. */
	@Test
	public void addressResultsAndRowTap() throws Exception {
		SubmitOrderActivity a = start("1", "上海");
		waitFor(() -> shown(a, R.id.show_address));
		ShadowActivity s = shadowOf(a);
		a.findViewById(R.id.show_address).performClick();
		Intent req = s.getNextStartedActivityForResult().intent;
		assertEquals(MyAddressActivity.class.getName(), req.getComponent().getClassName());
		// Result code 600 carries the chosen address id and text, which replace the shown address
		// and a.id.
		s.receiveResult(req, 600, new Intent().putExtra("id", "2").putExtra("info", "李四 北京"));
		assertEquals("李四 北京", text(a, R.id.address_info));
		assertEquals("2", a.id);
		a.findViewById(R.id.show_address).performClick();
		// Result 601 without data clears the address, so the next pay stops at the address check.
		s.receiveResult(s.getNextStartedActivityForResult().intent, 601, null);
		pay(a, "13800000001", "请填写收货地址");
		ListView lv = a.findViewById(R.id.submitorder_lv_id);
		// Tapping row 0 is expected to open GoodsInfoActivity with the item's gid 1 as goodsid.
		lv.performItemClick(row(a), 0, 0);
		Intent it = s.getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("goodsid"));
	}
}
