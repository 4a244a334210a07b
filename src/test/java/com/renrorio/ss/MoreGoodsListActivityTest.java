package com.renrorio.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

	/** L1: hot goods ten a page, recommended goods only, an unknown type toasts and finishes. */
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

	/** L2: load more appends the next page, then an empty page toasts; refresh replaces with page 1 and shows the refresh time. */
	@Test
	public void loadMoreAppendsAndRefreshReplacesWithRefreshTime() throws Exception {
		start(1);
		waitRows(10);
		a.onLoadMore();
		waitRows(13);
		a.onLoadMore();
		String none = app.getString(R.string.goods_not_more_data);
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		long old = System.currentTimeMillis() - 3600000;
		SharePerfenceUtil.setUpdateTime(app, old, "2");
		a.onRefresh();
		waitRows(10);
		assertEquals("最后更新：" + StringUtil.pareHMSData(old), headerTime());
		ListAdapter before = lv.getAdapter();
		a.onRefresh();
		waitFor(() -> lv.getAdapter() != before);
		assertEquals("最后更新：刚刚", headerTime());
	}

	/** L3: a row tap opens the goods, the retry row reloads (past the end: no-data panel), back finishes. */
	@Test
	public void rowTapOpensGoodsRetryReloadsAndBackFinishes() throws Exception {
		start(1);
		waitRows(10);
		lv.performItemClick(null, 1, 0);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("11", in.getStringExtra("goods_id"));
		ListAdapter before = lv.getAdapter();
		a.findViewById(R.id.update_data).performClick();
		waitFor(() -> lv.getAdapter() != before && rows() == 10);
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
