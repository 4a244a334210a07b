/*
 * goods and classes return the adapters of the recommended list and the category grid; they stay
 * null until the screen sets them, which the first waitFor checks along with the first hot label.
 * After the output is printed, the decor view is drawn into a bitmap the size of its layout and
 * written as PNG. The NATIVE graphics mode and the fixed qualifier let the window draw real pixels
 * at a known size.
 */
package com.renrorio.ss;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrorio.ss.activity.HomeActivity;
import com.renrorio.ss.beans.ClassBeans;
import com.renrorio.ss.beans.GoodsListBean;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the launcher against the shop server, prints what the home
 * screen shows and writes target/home.png. Not part of the test run (no Test suffix).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp-mdpi")
public class StartHome extends ShopTestBase {

	@Test
	public void start() throws Exception {
		// visible() attaches the window so the decor view gets a width and height; with zero
		// sizes, Bitmap.createBitmap below would throw.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		// The condition is checked anew on each poll, so it holds only once both adapters exist
		// and the first hot label has text.
		waitFor(() -> goods(home) != null && classes(home) != null
				&& ((TextView) home.findViewById(R.id.hot_seven_oneTv)).length() > 0);
		// The sleep and the trivially true waitFor let late replies arrive and then run their
		// main-looper work once more before anything is read or drawn.
		Thread.sleep(1500);
		waitFor(() -> true);
		System.out.println("城市: " + ((TextView) home.findViewById(R.id.selectCity)).getText());
		for (int i = 0; i < classes(home).getCount(); i++) {
			System.out.println("分类: " + ((ClassBeans) classes(home).getItem(i)).getName());
		}
		for (int i = 0; i < goods(home).getCount(); i++) {
			GoodsListBean g = (GoodsListBean) goods(home).getItem(i);
			System.out.println("推荐: " + g.getName() + " " + g.getPrice() + "元");
		}
		int[] hot = { R.id.hot_seven_oneTv, R.id.hot_seven_twoTv, R.id.hot_seven_threeTv, R.id.hot_seven_fourTv,
				R.id.hot_seven_fiveTv, R.id.hot_seven_sixTv, R.id.hot_seven_sevenTv };
		for (int id : hot) {
			System.out.println("热卖: " + ((TextView) home.findViewById(id)).getText());
		}
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; at mdpi one dp is one pixel, so the
		// qualifier fixes the screen at 360 by 1200 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so target/ must exist there or
		// the stream constructor throws.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: target/home.png");
	}

	private static Adapter goods(HomeActivity home) {
		return ((AdapterView<?>) home.findViewById(R.id.search_goods_listView)).getAdapter();
	}

	private static Adapter classes(HomeActivity home) {
		return ((AdapterView<?>) home.findViewById(R.id.gridview_class)).getAdapter();
	}
}
