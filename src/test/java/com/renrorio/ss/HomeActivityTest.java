package com.renrorio.ss;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.renrorio.ss.activity.HomeActivity;
import com.renrorio.ss.db.HomeSqliteHelper;
import com.renrorio.ss.view.MyGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends ShopTestBase {

	@Test
	public void recommendedGoodsShowTenAndMoreRowAndAreCached() throws Exception {
		final HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final MyGridView grid = a.findViewById(R.id.search_goods_listView);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.home_recommend_moreLayout).getVisibility());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("坚果礼盒", ((TextView) cell.findViewById(R.id.goods_recommend_name)).getText().toString());
		waitFor(() -> new HomeSqliteHelper(a).getGoods().size() == 11);
	}
}
