/*
 * Robolectric tests of three list adapters. Rows are built with getView against a MyOrderActivity
 * that is set up before every test. OrderItemAdapter rows are checked for texts, comment-button
 * states, the confirm-receipt dialog and the start of SendCommentActivity. PopAdapter is checked
 * for highlight and arrow on a reused row, and SearchListAdapter for which of two layouts shows by
 * type. Some rows are built fresh; others are passed back as convertView to exercise recycling.
 */
package com.renrorio.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrorio.ss.activity.MyOrderActivity;
import com.renrorio.ss.activity.SendCommentActivity;
import com.renrorio.ss.adapter.OrderItemAdapter;
import com.renrorio.ss.adapter.PopAdapter;
import com.renrorio.ss.adapter.SearchListAdapter;
import com.renrorio.ss.beans.ClassBeans;
import com.renrorio.ss.beans.LoginInfo;
import com.renrorio.ss.beans.Order;
import com.renrorio.ss.beans.SearchList;
import com.renrorio.ss.utils.SharePerfenceUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AdaptersTest extends ShopTestBase {
	private MyOrderActivity a;

	@Before
	public void start() {
		a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
	}

	/**
	 * An order with a fixed name, count 2, price 59.50 and gid/infoId 1/9. Only its used and
	 * comment values vary between tests.
	 */
	private static Order item(String used, String comment) {
		Order o = new Order();
		o.setGoodsName("坚果礼盒");
		o.setCount("2");
		o.setPrice("59.50");
		o.setIcon("");
		o.setPay("1");
		o.setUsed(used);
		o.setComment(comment);
		o.setGid("1");
		o.setInfoId("9");
		return o;
	}

	/**
	 * Builds a new adapter for this single order and returns its only row, with no convertView or
	 * parent. pay and used are given to the constructor separately from the order's own fields.
	 */
	private View row(String pay, String used, Order o) {
		return new OrderItemAdapter(a, Arrays.asList(o), pay, used, "1", "SS0001", ImageLoader.getInstance(), null).getView(0, null, null);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row texts and the comment button: 去评论, 已评论, hidden when unpaid. */
	@Test
	public void orderItemRowShowsTextsAndCommentButtonByState() {
		// Paid, not used, and not commented shows 去评论; the count is shown with an x prefix.
		View v = row("1", "0", item("1", "0"));
		assertEquals("坚果礼盒", text(v, R.id.goods_name));
		assertEquals("x2", text(v, R.id.goods_count));
		assertEquals("59.50", text(v, R.id.goods_price));
		assertEquals(View.VISIBLE, v.findViewById(R.id.go_comment).getVisibility());
		assertEquals("去评论", text(v, R.id.go_comment));
		// The same states with comment "1" switch the button text to 已评论.
		assertEquals("已评论", text(row("1", "0", item("1", "1")), R.id.go_comment));
		// A pay value of "0" for the adapter hides the button altogether.
		assertEquals(View.GONE, row("0", "0", item("1", "0")).findViewById(R.id.go_comment).getVisibility());
	}

	/** Confirm receipt posts the order, broadcasts gain_success once; a second confirm fails. */
	@Test
	public void confirmReceiptPostsOrderAndBroadcastsThenRejectsRepeat() throws Exception {
		LoginInfo u = new LoginInfo();
		u.setId("1");
		// Stores a logged-in user with id "1" before the confirm runs.
		SharePerfenceUtil.setUserInfo(app, u);
		confirm();
		waitFor(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "gain_success".equals(i.getAction())));
		// Confirming the same order again is expected to end in the busy toast instead of 确认成功.
		confirm();
		waitFor(() -> "系统繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	private void confirm() {
		row("1", "0", item("1", "0")).findViewById(R.id.go_comment).performClick();
		// The most recent alert must be the confirm-receipt prompt; its positive button sends the
		// confirmation.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.dia_Confirmreceipt), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A used, uncommented item's tap starts SendCommentActivity with gid and infoId. */
	@Test
	public void usedUncommentedItemTapStartsSendComment() {
		// With used "1" the same button opens the comment screen rather than the confirm dialog.
		row("1", "1", item("1", "0")).findViewById(R.id.go_comment).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(SendCommentActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("gid"));
		assertEquals("9", it.getStringExtra("infoId"));
	}

	/** Name and count, highlight moving with a recycled row, arrow only with a subclass. */
	@Test
	public void popAdapterHighlightsSelectedRowAndShowsArrowForSubclass() {
		ClassBeans c0 = new ClassBeans(), c1 = new ClassBeans();
		c0.setName("食品生鲜");
		c0.setCount("5");
		c0.setSubclass(new ArrayList<>());
		c1.setName("家用电器");
		PopAdapter p = new PopAdapter(a, Arrays.asList(c0, c1));
		// Selecting row 1 and then rendering it with no convertView gives the highlighted
		// background.
		p.setSelectedPosition(1);
		View v = p.getView(1, null, null);
		assertEquals(a.getColor(R.color.subclass_bg), ((ColorDrawable) v.findViewById(R.id.colorlayout).getBackground()).getColor());
		// c1 has no subclass list set, so no arrow is shown.
		assertEquals(View.GONE, v.findViewById(R.id.menu_arrow).getVisibility());
		// v goes back in as convertView for row 0, so the assertions below show that the highlight
		// is cleared (null background) and the arrow appears. c0's subclass list is set, even
		// though it is empty.
		p.getView(0, v, null);
		assertEquals("食品生鲜", text(v, R.id.name_id));
		assertEquals("5", text(v, R.id.count_id));
		assertNull(v.findViewById(R.id.colorlayout).getBackground());
		assertEquals(View.VISIBLE, v.findViewById(R.id.menu_arrow).getVisibility());
	}

	/** Types 1, 2 and 3 show the goods layout with name, content and, without an image, the placeholder in a recycled row; another type shows the other layout. */
	@Test
	public void searchRowsOfTypesOneToThreeShowGoodsLayout() {
		View v = null;
		SearchList s = new SearchList();
		// The same SearchList is changed and a new adapter is built on each pass, while the row
		// from the previous pass is reused as convertView.
		for (String t : new String[] {"1", "2", "3"}) {
			s.setType(t);
			s.setName("名" + t);
			s.setGoods_content("内容" + t);
			s.setGoods_image("");
			v = new SearchListAdapter(a, Arrays.asList(s), null).getView(0, v, null);
			assertEquals(View.VISIBLE, v.findViewById(R.id.search_goods_Rlayout).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.search_other).getVisibility());
			assertEquals("名" + t, text(v, R.id.search_goods_name));
			assertEquals("内容" + t, text(v, R.id.search_goods_content));
			ImageView icon = v.findViewById(R.id.search_goods_image_view_id);
			assertEquals(a.getDrawable(R.drawable.nopicture).getConstantState(), icon.getDrawable().getConstantState());
			// Replaces the image so the next pass can only succeed if the adapter sets the
			// placeholder again.
			icon.setImageDrawable(new ColorDrawable(0));
		}
		// Any other type, such as 4, switches to the other layout, which shows the name left over
		// from the last pass, 名3, in search_content.
		s.setType("4");
		new SearchListAdapter(a, Arrays.asList(s), null).getView(0, v, null);
		assertEquals(View.GONE, v.findViewById(R.id.search_goods_Rlayout).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.search_other).getVisibility());
		assertEquals("名3", text(v, R.id.search_content));
	}
}
