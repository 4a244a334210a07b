/*
 * Checks rules of HomeActivity: how the category grid is arranged, the ad carousel after reloads,
 * the hot-goods slots, the offline cache and the closed platform ad. start can clear the active
 * network before the build, so the screen falls back to its SQLite cache. send posts a message
 * straight into the activity's private handler and idles the main looper, which lets tests inject
 * lists of chosen sizes. grid and hot build numbered beans, push them in, and read back the grid
 * names or the visibility of the slot layouts.
 */
package com.renrorio.ss.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrorio.ss.R;
import com.renrorio.ss.ShopTestBase;
import com.renrorio.ss.beans.AdvertisementBean;
import com.renrorio.ss.beans.ClassBeans;
import com.renrorio.ss.beans.GoodsListBean;
import com.renrorio.ss.constant.Constant;
import com.renrorio.ss.db.HomeSqliteHelper;
import com.renrorio.ss.utils.SharePerfenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeRulesTest extends ShopTestBase {

	/**
	 * Offline is set on the ConnectivityManager shadow before the build, so the screen sees no
	 * network from the start; online leaves the default network in place.
	 */
	private HomeActivity start(boolean online) {
		if (!online) {
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * The handler is a private field reached by reflection; idling the looper runs the message at
	 * once so the caller can assert straight away.
	 */
	private static void send(HomeActivity a, int what, Object obj) throws Exception {
		java.lang.reflect.Field f = HomeActivity.class.getDeclaredField("handler");
		f.setAccessible(true);
		((Handler) f.get(a)).obtainMessage(what, obj).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int vis(HomeActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Ids and names come from the index (g0, g1, ...), so tests can tell which item a slot shows.
	 */
	private static List<GoodsListBean> goods(int n) {
		List<GoodsListBean> l = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			GoodsListBean g = new GoodsListBean();
			g.setId("" + i);
			g.setName("g" + i);
			l.add(g);
		}
		return l;
	}

	/** Sends n categories (entry 0 named zero) as what 21; returns the grid's names. */
	private static String grid(HomeActivity a, int n, String zero) throws Exception {
		// Only entry 0 gets the given name, so the test can see where the screen moves it; the
		// others are c1, c2 and so on, with ids i0, i1 and so on.
		List<ClassBeans> l = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			ClassBeans c = new ClassBeans();
			c.setId("i" + i);
			c.setName(i == 0 ? zero : "c" + i);
			l.add(c);
		}
		send(a, 21, l);
		// Names are read back from the adapter, so the order checked is the order the screen
		// chose.
		Adapter ad = ((AdapterView<?>) a.findViewById(R.id.gridview_class)).getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) {
			s.append(((ClassBeans) ad.getItem(i)).getName()).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * Clicks a grid position without a view and returns the index the click stored in
	 * Constant.categoryindex.
	 */
	private static int tap(HomeActivity a, int position) {
		AdapterView<?> g = a.findViewById(R.id.gridview_class);
		g.performItemClick(null, position, position);
		return Constant.categoryindex;
	}

	/** Category grid: entry 0 goes last for 1–4, 5–8 and 10+, is left out for 9; taps map to position+1 or 0. */
	@Test
	public void categoryGridArrangementAndTapIndex() throws Exception {
		HomeActivity a = start(false);
		// With twelve categories the grid holds eight cells, c1 to c7 and then c0, so entries 8 to
		// 11 are left out.
		assertEquals("c1 c2 c3 c4 c5 c6 c7 c0", grid(a, 12, "c0"));
		// Position 7 holds entry 0, so the index is 0 and Constant.id becomes i0; position 2 holds
		// c3, which gives 2+1=3.
		assertEquals(0, tap(a, 7));
		assertEquals("i0", Constant.id);
		assertEquals(3, tap(a, 2));
		// With nine categories entry 0 is dropped and c1 to c8 fill the eight cells; position 7
		// gives 7+1=8.
		assertEquals("c1 c2 c3 c4 c5 c6 c7 c8", grid(a, 9, "全部"));
		assertEquals(8, tap(a, 7));
		// With six categories only four cells show, c1 to c3 and then entry 0, so c4 and c5 are
		// dropped; position 3 is entry 0 and gives 0, and position 0 gives 1.
		assertEquals("c1 c2 c3 全部", grid(a, 6, "全部"));
		assertEquals(0, tap(a, 3));
		assertEquals(1, tap(a, 0));
		// With four or three categories every entry is kept, and entry 0 moves to the end.
		assertEquals("c1 c2 c3 全部", grid(a, 4, "全部"));
		assertEquals("c1 c2 全部", grid(a, 3, "全部"));
	}

	/** Carousel: fewer ads restart the pages and dots at 0 and keep advancing; a failed reload changes nothing; a refresh stops the old scroller. */
	@Test
	public void carouselReloadsKeepAdvancingAndRefreshStopsOldScroller() throws Exception {
		HomeActivity a = start(true);
		// The server supplies three ads; the carousel is ready once the dot array has three
		// entries.
		waitFor(() -> a.pointViews != null && a.pointViews.length == 3);
		ViewPager p = a.findViewById(R.id.home_goods_viewpager);
		// Starting from page 2 means a reload with only two ads has to bring the position back
		// into range.
		p.setCurrentItem(2, false);
		List<AdvertisementBean> two = new ArrayList<>(a.advertisementBeans.subList(0, 2));
		// Sending the two ads twice checks the dot row after consecutive reloads: two dots must
		// remain, not four.
		send(a, 11, two);
		send(a, 11, two);
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.home_goods_viewGroup)).getChildCount());
		// Reaching page 1 shows that the auto-scroll kept advancing after the reload restarted at
		// page 0.
		waitFor(() -> p.getCurrentItem() == 1);
		// The old executor is captured before the refresh so the test can check afterwards that it
		// was shut down.
		java.lang.reflect.Field f = HomeActivity.class.getDeclaredField("scheduledExecutorService");
		f.setAccessible(true);
		ExecutorService old = (ExecutorService) f.get(a);
		a.findViewById(R.id.update_data).performClick();
		assertTrue(old.isShutdown());
	}

	/**
	 * Hiding the more row first means a VISIBLE result can only come from initHotGoodsLayout; a
	 * shown value of 0 matches no layout id, so every slot layout is expected to be GONE.
	 */
	private static void hot(HomeActivity a, int n, int shown, int more) {
		a.findViewById(R.id.home_hot_moreLayout).setVisibility(View.GONE);
		a.hotGoodsList = goods(n);
		a.initHotGoodsLayout();
		for (int id : new int[] { R.id.hot_two_layout, R.id.hot_three_layout, R.id.hot_seven_layout }) {
			assertEquals(id == shown ? View.VISIBLE : View.GONE, vis(a, id));
		}
		assertEquals(more, vis(a, R.id.home_hot_moreLayout));
	}

	/** Hot goods: two, three or seven slots by count; the more row only when the count equals the slots. */
	@Test
	public void hotGoodsSlotsAndMoreRowByCount() throws Exception {
		HomeActivity a = start(false);
		// One item fits no layout; two, three and seven fill their layouts and show the more row,
		// while six and ten use the three and seven layouts without it.
		hot(a, 1, 0, View.GONE);
		hot(a, 2, R.id.hot_two_layout, View.VISIBLE);
		assertEquals("g1", ((TextView) a.findViewById(R.id.hot_two_twoTv)).getText().toString());
		hot(a, 3, R.id.hot_three_layout, View.VISIBLE);
		hot(a, 6, R.id.hot_three_layout, View.GONE);
		hot(a, 7, R.id.hot_seven_layout, View.VISIBLE);
		hot(a, 10, R.id.hot_seven_layout, View.GONE);
		// With ten items the seventh slot shows g6, the seventh item, so items after the seventh
		// are not displayed.
		assertEquals("g6", ((TextView) a.findViewById(R.id.hot_seven_sevenTv)).getText().toString());
	}

	/** Offline: goods alone give the no-network panel; goods and ads without hot goods still fill the screen. */
	@Test
	public void offlineHomeWithPartialCache() throws Exception {
		// The goods and ads are written to the home cache before an offline start, so that the
		// screen has data to load.
		HomeSqliteHelper db = new HomeSqliteHelper(app);
		db.addGoods(goods(2));
		// Two cached goods without ads still leave the no-network panel visible.
		assertEquals(View.VISIBLE, vis(start(false), R.id.show_noNetwork));
		List<AdvertisementBean> ads = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			ads.add(new AdvertisementBean());
		}
		db.addAd(ads);
		// Once three ads are cached as well, the panel hides and the screen shows the two cached
		// goods and three carousel dots.
		HomeActivity a = start(false);
		assertEquals(View.GONE, vis(a, R.id.show_noNetwork));
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.search_goods_listView)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.home_goods_viewGroup)).getChildCount());
	}

	/** Platform ad: closed, it stays hidden on the next start until its stored time has passed. */
	@Test
	public void platformAdStaysHiddenAfterCloseUntilItsTimePasses() throws Exception {
		// The first online start shows the platform ad once the server answers; closing it clears
		// the flag that getShouldAdShow reads.
		HomeActivity a = start(true);
		waitFor(() -> vis(a, R.id.home_showad_rlayid) == View.VISIBLE);
		a.findViewById(R.id.home_closead_ivid).performClick();
		assertEquals(View.GONE, vis(a, R.id.home_showad_rlayid));
		assertFalse(SharePerfenceUtil.getShouldAdShow(app));
		HomeActivity b = start(true);
		// The second start waits for the ad list so that message 900 has ads to work on; while the
		// stored time has not passed, the ad stays hidden.
		waitFor(() -> !b.PlatformAdBeans.isEmpty());
		send(b, 900, null);
		assertEquals(View.GONE, vis(b, R.id.home_showad_rlayid));
		// A stored time of -1 is expected to count as passed, so the same message now shows the
		// ad.
		SharePerfenceUtil.saveAdTime(app, "-1");
		send(b, 900, null);
		assertEquals(View.VISIBLE, vis(b, R.id.home_showad_rlayid));
	}
}
