/*
 * Robolectric tests of the home screen. Most tests call start, which builds a HomeActivity and
 * waits until loaded holds: the goods grid, category grid and carousel have adapters, the platform
 * banner is visible, the first hot slot has text and, when no version time was stored, the update
 * dialog is open. The small helpers all read the current activity a, which each start replaces.
 * Cached data is checked through HomeSqliteHelper, and started intents are read through the
 * activity's shadow.
 */
package com.renrorio.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.ss.activity.CityActivity;
import com.renrorio.ss.activity.GoodsInfoActivity;
import com.renrorio.ss.activity.HomeActivity;
import com.renrorio.ss.activity.MainActivity;
import com.renrorio.ss.activity.MoreGoodsListActivity;
import com.renrorio.ss.activity.MyActivity;
import com.renrorio.ss.activity.SearchActivity;
import com.renrorio.ss.beans.ClassBeans;
import com.renrorio.ss.beans.GoodsListBean;
import com.renrorio.ss.constant.Constant;
import com.renrorio.ss.db.HomeSqliteHelper;
import com.renrorio.ss.utils.SharePerfenceUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends ShopTestBase {
	private HomeActivity a;

	/** Ten recommended goods in the grid, the more row, all eleven cached. */
	@Test
	public void recommendedGoodsShowTenWithMoreRowAndAreCached() throws Exception {
		start();
		Adapter g = adapter(R.id.search_goods_listView);
		// Eleven goods get cached but the grid holds ten, and the more row is shown.
		assertEquals(10, g.getCount());
		assertEquals("坚果礼盒", ((GoodsListBean) g.getItem(0)).getName());
		assertTrue(shown(R.id.home_recommend_moreLayout));
		// Caching may finish after the screen has loaded, so the cache size is polled instead of
		// read once.
		waitFor(() -> new HomeSqliteHelper(a).getGoods().size() == 11);
	}

	/** Ten hot goods fill the seven slots in sales order, no more row, all cached. */
	@Test
	public void hotGoodsFillSevenSlotsInSalesOrderAndAreCached() throws Exception {
		start();
		assertTrue(shown(R.id.hot_seven_layout));
		// Ten hot goods select the seven-slot layout only, and the hot more row stays hidden.
		assertFalse(shown(R.id.hot_three_layout) || shown(R.id.hot_two_layout) || shown(R.id.home_hot_moreLayout));
		String names = "";
		for (int id : new int[] { R.id.hot_seven_oneTv, R.id.hot_seven_twoTv, R.id.hot_seven_threeTv, R.id.hot_seven_fourTv,
				R.id.hot_seven_fiveTv, R.id.hot_seven_sixTv, R.id.hot_seven_sevenTv })
			names += text(id) + " ";
		// Each slot's text is followed by one space, so this string lists the seven names in the
		// expected sales order.
		assertEquals("笔记本 鲜榨橙汁 婴儿湿巾 充电宝 蓝牙耳机 洗面奶 坚果礼盒 ", names);
		waitFor(() -> new HomeSqliteHelper(a).getHotGoods().size() == 10);
	}

	/** A page and a dot per ad, cached; the pager advances; a page tap opens its address. */
	@Test
	public void carouselShowsPagesAndDotsAdvancesAndOpensAddress() throws Exception {
		start();
		ViewPager p = v(R.id.home_goods_viewpager);
		assertEquals(3, p.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) v(R.id.home_goods_viewGroup)).getChildCount());
		int c = p.getCurrentItem();
		// The next page wraps around; for example, from page 2 it expects page 0.
		waitFor(() -> p.getCurrentItem() == (c + 1) % 3);
		waitFor(() -> new HomeSqliteHelper(a).getAd().size() == 3);
		// Jumps to page 0 without animation. ViewPager keeps only the current page and its
		// neighbors as children, so the loop clicks a subset of pages, and only ad/1.html is
		// required among them.
		p.setCurrentItem(0, false);
		String opened = "";
		for (int n = 0; n < p.getChildCount(); n++) {
			p.getChildAt(n).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			opened += i.getDataString() + " ";
		}
		// The trailing space makes the address match end exactly at 1.html.
		assertTrue(opened.contains(app.getString(R.string.ip) + "ad/1.html "));
	}

	/** Eight category cells ending in 全部; a tap fills Constant and starts MainActivity. */
	@Test
	public void categoryTapSetsSelectionAndStartsMain() throws Exception {
		// Cleared first so the assertion below proves the tap set it.
		Constant.fromhome = false;
		start();
		AdapterView<?> g = v(R.id.gridview_class);
		assertEquals(8, g.getAdapter().getCount());
		assertEquals("全部", ((ClassBeans) g.getAdapter().getItem(7)).getName());
		// performItemClick takes the view, position and id; position 0 is 食品生鲜 with id 1.
		g.performItemClick(null, 0, 0);
		started(MainActivity.class);
		assertEquals("1", Constant.id);
		assertEquals("食品生鲜", Constant.name);
		assertEquals(2, Constant.tableindex);
		assertEquals(1, Constant.categoryindex);
		assertTrue(Constant.fromhome);
		// The last cell, 全部, sets categoryindex to 0.
		g.performItemClick(null, 7, 7);
		started(MainActivity.class);
		assertEquals(0, Constant.categoryindex);
	}

	/** The platform banner shows its picture, a tap opens its jump URL, close hides it for its hours. */
	@Test
	public void platformBannerOpensJumpUrlAndCloseHidesIt() throws Exception {
		start();
		ImageView pic = v(R.id.home_showad_ivid);
		assertTrue(pic.isShown());
		// Waits until the banner picture has loaded as a bitmap 60 px wide.
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 60);
		v(R.id.home_showad_rlayid).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// Either p1 or p2 is accepted as the jump address.
		assertTrue(i.getDataString().matches(".*/ad/p[12]\\.html"));
		v(R.id.home_closead_ivid).performClick();
		assertFalse(shown(R.id.home_showad_rlayid));
		// Closing also stores a flag saying the banner should not show.
		assertFalse(SharePerfenceUtil.getShouldAdShow(app));
	}

	/** Offline without cache the no-network panel, its retry reloads online, then offline uses the cache, hot goods too, and retry ends its progress. */
	@Test
	public void offlineShowsPanelRetryReloadsAndCacheFillsNextStart() throws Exception {
		ConnectivityManager c = app.getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager cm = shadowOf(c);
		// Kept so the connection can be restored after the offline start.
		NetworkInfo net = c.getActiveNetworkInfo();
		cm.setActiveNetworkInfo(null);
		// Built directly, because start would wait for loaded and that never holds while offline.
		a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(shown(R.id.show_noNetwork));
		cm.setActiveNetworkInfo(net);
		v(R.id.update_data).performClick();
		// loaded(true) also requires the update dialog, so the retry is expected to redo the
		// version check as well.
		waitFor(() -> loaded(true));
		assertFalse(shown(R.id.show_noNetwork));
		assertEquals(10, adapter(R.id.search_goods_listView).getCount());
		waitFor(() -> !text(R.id.hot_seven_oneTv).isEmpty());
		HomeSqliteHelper db = new HomeSqliteHelper(a);
		waitFor(() -> db.getGoods().size() == 11 && db.getAd().size() == 3 && db.getHotGoods().size() == 10);
		// Second start while offline: the grid, carousel, dots and hot slots must now come from
		// the cache.
		cm.setActiveNetworkInfo(null);
		a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertFalse(shown(R.id.show_noNetwork));
		assertEquals("坚果礼盒", ((GoodsListBean) adapter(R.id.search_goods_listView).getItem(0)).getName());
		assertEquals(3, ((ViewPager) v(R.id.home_goods_viewpager)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) v(R.id.home_goods_viewGroup)).getChildCount());
		assertTrue(shown(R.id.hot_seven_layout));
		assertEquals("笔记本", text(R.id.hot_seven_oneTv));
		v(R.id.update_data).performClick();
		// A retry while offline must not leave a progress dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Enter starts SearchActivity with name and type 0; an empty box gives a toast. */
	@Test
	public void enterSearchesAndEmptyBoxWarns() throws Exception {
		start();
		EditText k = v(R.id.merchant_search_id2);
		k.setText("耳机");
		// Enter is sent as a key-up event, so the search runs on release.
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
		k.dispatchKeyEvent(enter);
		Intent i = started(SearchActivity.class);
		assertEquals("耳机", i.getStringExtra("name"));
		assertEquals("0", i.getStringExtra("type"));
		// The second Enter expects the empty-box toast, which means the first search left the box
		// empty.
		k.dispatchKeyEvent(enter);
		// Runs pending main-thread work so the toast is posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Default city stored; the picked city is stored, shown and kept on the next start. */
	@Test
	public void cityPickedIsStoredShownAndKept() throws Exception {
		start();
		assertEquals("北京", text(R.id.selectCity));
		assertEquals("1", SharePerfenceUtil.getChooseTargetCity(app).getId());
		v(R.id.selectCity).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(1, r.requestCode);
		// The result carries the city name and id that the activity stores.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("city_name", "上海").putExtra("cityId", "3"));
		assertEquals("上海", text(R.id.selectCity));
		ClassBeans city = SharePerfenceUtil.getChooseTargetCity(app);
		assertEquals("上海", city.getName());
		assertEquals("3", city.getId());
		// A new activity built after the choice must read the stored city.
		start();
		assertEquals("上海", text(R.id.selectCity));
	}

	/** A newer server version opens the update dialog; accepting downloads and installs the package. */
	@Test
	public void newVersionDialogDownloadsAndInstallsPackage() throws Exception {
		start();
		// start waited for this dialog, because no version time was stored before it.
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File f = new File(a.getFilesDir(), "update.apk");
		// A one-element array lets the lambda store the intent it polled.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		// The downloaded package is expected to be 4096 bytes.
		assertEquals(4096, f.length());
		assertEquals(Intent.ACTION_VIEW, i[0].getAction());
		assertEquals("application/vnd.android.package-archive", i[0].getType());
		assertEquals(Uri.fromFile(f), i[0].getData());
	}

	/** Hot slot and goods cell start GoodsInfoActivity, more rows MoreGoodsListActivity, the icon MyActivity. */
	@Test
	public void tapsStartGoodsInfoMoreListsAndMy() throws Exception {
		start();
		v(R.id.hot_seven_onelayout).performClick();
		Intent i = started(GoodsInfoActivity.class);
		assertEquals("11", i.getStringExtra("goods_id"));
		assertEquals("1", i.getStringExtra("type"));
		((AdapterView<?>) v(R.id.search_goods_listView)).performItemClick(null, 1, 1);
		i = started(GoodsInfoActivity.class);
		assertEquals("2", i.getStringExtra("goods_id"));
		assertEquals("1", i.getStringExtra("type"));
		v(R.id.home_hot_moreLayout).performClick();
		// The hot more row passes type 1 and the recommended one type 2; the 0 default would show
		// up if the extra were missing.
		assertEquals(1, started(MoreGoodsListActivity.class).getIntExtra("type", 0));
		v(R.id.home_recommend_moreLayout).performClick();
		assertEquals(2, started(MoreGoodsListActivity.class).getIntExtra("type", 0));
		v(R.id.shopcar_ivid).performClick();
		started(MyActivity.class);
	}

	/** Back key-down ends the app (every open screen), key-up does not. */
	@Test
	public void backKeyDownEndsTheApp() throws Exception {
		start();
		HomeActivity first = a;
		start();
		// An ACTION_UP event given to onKeyDown does not finish the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Key-down on the second screen also finishes the first HomeActivity.
		assertTrue(a.isFinishing() && first.isFinishing());
	}

	/** Starts the home screen and waits until every request of the start has been answered. */
	private void start() throws Exception {
		// Read before the activity is built, so it reflects the stored state before this start.
		boolean version = SharePerfenceUtil.getVersionTime(app) == 0;
		a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> loaded(version) && !text(R.id.hot_seven_oneTv).isEmpty());
	}

	/**
	 * With version true, loading also waits for the update dialog; otherwise the dialog is
	 * ignored.
	 */
	private boolean loaded(boolean version) {
		return adapter(R.id.search_goods_listView) != null && adapter(R.id.gridview_class) != null
				&& ((ViewPager) v(R.id.home_goods_viewpager)).getAdapter() != null && shown(R.id.home_showad_rlayid)
				&& (!version || updateDialog() != null);
	}

	private static AlertDialog updateDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Matched by its 发现新版本 title. String.valueOf keeps a null title from failing the
		// comparison.
		return d != null && d.isShowing() && "发现新版本".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	private Intent started(Class<?> c) {
		// Takes the next started intent off the queue, so repeated calls check successive starts
		// in order.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * The generic return lets callers assign to any View subtype without a cast; a wrong type only
	 * fails when it is used.
	 */
	private <T extends View> T v(int id) {
		return a.findViewById(id);
	}

	private boolean shown(int id) {
		return v(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private Adapter adapter(int id) {
		return ((AdapterView<?>) v(id)).getAdapter();
	}
}
