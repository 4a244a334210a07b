package com.renrorio.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renrorio.ss.activity.GoodsInfoActivity;
import com.renrorio.ss.activity.MoreGoodsListActivity;
import com.renrorio.ss.beans.GoodsListBean;
import com.renrorio.ss.utils.SharePerfenceUtil;
import com.renrorio.ss.utils.StringUtil;
import com.renrorio.ss.xlistview.XListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MoreGoodsListActivityTest extends ShopTestBase {
	private MoreGoodsListActivity a;
	private XListView lv;

	private MoreGoodsListActivity start(int type) {
		a = Robolectric.buildActivity(MoreGoodsListActivity.class,
				new Intent(app, MoreGoodsListActivity.class).putExtra("type", type)).setup().get();
		lv = a.findViewById(R.id.more_goods_listView);
		return a;
	}

	/** Goods rows shown, without the header and footer rows. */
	private int rows() {
		ListAdapter ad = lv.getAdapter();
		return ad == null ? -1 : ad.getCount() - 2;
	}

	private void waitRows(int n) throws Exception {
		waitFor(() -> rows() == n);
	}

	private String headerTime() {
		ViewGroup h = (ViewGroup) lv.getAdapter().getView(0, null, lv);
		return ((TextView) ((ViewGroup) ((ViewGroup) h.getChildAt(0)).getChildAt(0)).getChildAt(1)).getText().toString();
	}

	/** Hot goods ten a page, recommended goods only, an unknown type toasts and finishes. */
	@Test
	public void listsHotOrRecommendedGoodsAndRejectsUnknownType() throws Exception {
		start(1);
		waitRows(10);
		assertEquals("笔记本", ((GoodsListBean) lv.getAdapter().getItem(1)).getName());
		start(2);
		waitRows(6);
		start(3);
		assertEquals("参数传递错误", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/** Lays the list out, pulls it down by touch from its first goods row past the header's height, lets a tap run. */
	private void pull() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View row = lv.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 8; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + i * 20, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + 160, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A pull refreshes page 1 with the refresh time and opens no goods; load more appends, then an empty page toasts; refresh replaces. */
	@Test
	public void pullRefreshesWithRefreshTimeAndLoadMoreAppends() throws Exception {
		start(1);
		waitRows(10);
		long old = System.currentTimeMillis() - 3600000;
		SharePerfenceUtil.setUpdateTime(app, old, "2");
		ListAdapter first = lv.getAdapter();
		pull();
		assertNull(shadowOf(a).getNextStartedActivity());
		waitFor(() -> lv.getAdapter() != first && rows() == 10);
		assertEquals("最后更新：" + StringUtil.pareHMSData(old), headerTime());
		a.onLoadMore();
		waitRows(13);
		a.onLoadMore();
		String none = app.getString(R.string.goods_not_more_data);
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		a.onRefresh();
		waitRows(10);
		assertEquals("最后更新：刚刚", headerTime());
	}

	/** Offline the retry panel shows and its tap online loads the list (past the end: no-data panel); a row tap opens the goods, back finishes. */
	@Test
	public void offlineRetryLoadsListRowTapOpensGoodsAndBackFinishes() throws Exception {
		ConnectivityManager c = app.getSystemService(ConnectivityManager.class);
		NetworkInfo net = c.getActiveNetworkInfo();
		shadowOf(c).setActiveNetworkInfo(null);
		start(1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_noNetwork).getVisibility());
		shadowOf(c).setActiveNetworkInfo(net);
		a.findViewById(R.id.update_data).performClick();
		waitRows(10);
		assertEquals(View.GONE, a.findViewById(R.id.show_noNetwork).getVisibility());
		lv.performItemClick(null, 1, 0);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("11", in.getStringExtra("goods_id"));
		a.onLoadMore();
		waitRows(13);
		a.onLoadMore();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		a.findViewById(R.id.update_data).performClick();
		waitFor(() -> a.findViewById(R.id.show_noData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.more_data_listLayout).getVisibility());
		a.findViewById(R.id.back_img_id).performClick();
		assertTrue(a.isFinishing());
	}
}
