/*
 * Drives MyActivity under Robolectric against the shop server that ShopTestBase starts, with the
 * login state stored through SharePerfenceUtil before each build. Each test builds the screen with
 * start and clicks views through click, which returns the next intent the activity started, or
 * null when it started none. assertStarted then checks that intent. Dialogs are confirmed through
 * positive, which idles the main looper so that posted work runs before the assertions. Avatar
 * checks compare drawable constant states against the no_head resource, and waitFor polls until
 * the stored avatar replaces the placeholder.
 */
package com.renrorio.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.ss.activity.CollectListActivity;
import com.renrorio.ss.activity.LoginActivity;
import com.renrorio.ss.activity.MyActivity;
import com.renrorio.ss.activity.MyAddressActivity;
import com.renrorio.ss.activity.MyOrderActivity;
import com.renrorio.ss.activity.MyShopCarActivity;
import com.renrorio.ss.activity.PortraitClipActivity;
import com.renrorio.ss.beans.LoginInfo;
import com.renrorio.ss.utils.SharePerfenceUtil;
import com.renrorio.ss.utils.UploadUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyActivityTest extends ShopTestBase {
	/**
	 * The screen built by the latest start call; text, head and click all read from it, so they
	 * always refer to the most recently started activity.
	 */
	private MyActivity a;

	/**
	 * With login true, a user with id 1 and name 小明 is stored before the build, so the screen
	 * finds that user when it is created; with false nothing is stored.
	 */
	private MyActivity start(boolean login) {
		if (login) {
			LoginInfo u = new LoginInfo();
			u.setId("1");
			u.setName("小明");
			SharePerfenceUtil.setUserInfo(app, u);
		}
		return a = Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private ImageView head() {
		return a.findViewById(R.id.user_img);
	}

	/**
	 * True while the avatar view shows the no_head placeholder: drawables loaded from one resource
	 * share a ConstantState, so comparing states rather than Drawable objects detects the
	 * placeholder.
	 */
	private boolean noHead() {
		return head().getDrawable().getConstantState() == app.getDrawable(R.drawable.no_head).getConstantState();
	}

	/**
	 * Pops the next started intent from the shadow after the click; null means the click started
	 * nothing, and the logged-out test relies on that.
	 */
	private Intent click(int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Passing null as type asserts that the intent carries no type extra.
	 */
	private static void assertStarted(Class<?> c, Intent in, String type) {
		assertEquals(c.getName(), in.getComponent().getClassName());
		assertEquals(type, in.getStringExtra("type"));
	}

	/**
	 * Idling after the click runs whatever the button posted before the caller asserts.
	 */
	private static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logged out texts; logged in the name, the logout label and the stored avatar. */
	@Test
	public void showsLoginStateAndStoredAvatar() throws Exception {
		// Logged out, the placeholder avatar is expected even before any head image has been
		// stored.
		start(false);
		assertEquals(app.getString(R.string.member_isnot_login), text(R.id.user_name));
		assertEquals(app.getString(R.string.my_order_login), text(R.id.user_state));
		assertTrue(noHead());
		// The URL is built from the app's ip string, where ShopTestBase started the server, and is
		// stored before the logged-in start so the screen picks it up.
		SharePerfenceUtil.setheadimg(app, app.getString(R.string.ip) + "img/head.png");
		start(true);
		assertEquals("小明", text(R.id.user_name));
		assertEquals(app.getString(R.string.cancel_login), text(R.id.user_state));
		// The avatar arrives asynchronously, so waitFor polls until the placeholder has been
		// replaced.
		waitFor(() -> !noHead());
	}

	/** Logged in each row starts its screen with its extras. */
	@Test
	public void menuRowsStartTheirScreensWhenLoggedIn() {
		start(true);
		// The collect row is expected to send type 2 and a title extra; the shop-car row below
		// sends no type at all.
		Intent in = click(R.id.layout_goods_collect);
		assertStarted(CollectListActivity.class, in, "2");
		assertEquals(app.getString(R.string.my_collect_goods), in.getStringExtra("title"));
		assertStarted(MyShopCarActivity.class, click(R.id.layout_my_shopcar), null);
		assertStarted(MyAddressActivity.class, click(R.id.layout_my_address), "1");
		// The rows and names are paired by index with types 1, 2 and 3, so both arrays must stay
		// in the same order.
		int[] rows = {R.id.layout_nopay_order, R.id.layout_nouse_order, R.id.layout_use_order};
		int[] names = {R.string.nopay_order, R.string.nouse_order, R.string.use_order};
		for (int i = 0; i < 3; i++) {
			in = click(rows[i]);
			assertStarted(MyOrderActivity.class, in, "" + (i + 1));
			assertEquals(app.getString(names[i]), in.getStringExtra("name"));
		}
	}

	/** Logged out every row asks to log in, and the dialog's button starts LoginActivity. */
	@Test
	public void menuRowsAskToLogInWhenLoggedOut() {
		start(false);
		for (int id : new int[] {R.id.layout_goods_collect, R.id.layout_my_shopcar, R.id.layout_my_address,
				R.id.layout_nopay_order, R.id.layout_nouse_order, R.id.layout_use_order}) {
			// Resetting before each click means getLatestAlertDialog can only report the dialog
			// that this click opened, not one left by an earlier row.
			ShadowAlertDialog.reset();
			assertNull(click(id));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
		// Only the dialog from the last row is confirmed; its button is expected to start
		// LoginActivity with type 1.
		positive();
		assertStarted(LoginActivity.class, shadowOf(a).getNextStartedActivity(), "1");
	}

	/** The logout dialog clears the stored user and avatar and shows the logged-out texts. */
	@Test
	public void logoutClearsUserAndAvatar() throws Exception {
		// Waiting for the loaded avatar first means the final noHead check shows that logout
		// reverted the image, not that it never loaded.
		SharePerfenceUtil.setheadimg(app, app.getString(R.string.ip) + "img/head.png");
		start(true);
		waitFor(() -> !noHead());
		// When logged in, the user_state view acts as the logout control, and its click opens the
		// confirmation dialog.
		click(R.id.user_state);
		positive();
		// Logout is expected to leave empty strings, not null, in both stored values.
		assertEquals("", SharePerfenceUtil.getUserInfo(app).getName());
		assertEquals("", SharePerfenceUtil.getheadimg(app));
		assertTrue(noHead());
		assertEquals(app.getString(R.string.member_isnot_login), text(R.id.user_name));
		assertEquals(app.getString(R.string.my_order_login), text(R.id.user_state));
	}

	/** The clipped bitmap is shown and uploaded for the user logged in now, code "0" stores the URL; code "3" toasts, non-200 changes nothing. */
	@Test
	public void avatarUploadStoresPictureUrlAndHandlesFailures() throws Exception {
		start(true);
		// A second user is stored after the screen has started, so the upload has to read the
		// current user: id 2 gives the expected prefix pic/head2_.
		LoginInfo u = new LoginInfo();
		u.setId("2");
		u.setName("小红");
		SharePerfenceUtil.setUserInfo(app, u);
		// Tapping the avatar asks PortraitClipActivity for a result; that request is then answered
		// with RESULT_OK and the bitmap in the data extra.
		a.findViewById(R.id.user_img).performClick();
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PortraitClipActivity.class.getName(), req.getComponent().getClassName());
		Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		// The same Bitmap instance must be shown at once, before the upload finishes.
		assertSame(bm, ((BitmapDrawable) head().getDrawable()).getBitmap());
		String pics = app.getString(R.string.ip) + "pic/head2_";
		waitFor(() -> SharePerfenceUtil.getheadimg(app).startsWith(pics));
		String url = SharePerfenceUtil.getheadimg(app);
		// The listener is a private field, read by reflection so the test can feed it replies of
		// its own choosing.
		Field f = MyActivity.class.getDeclaredField("uploadListener");
		f.setAccessible(true);
		UploadUtil.OnUploadProcessListener l = (UploadUtil.OnUploadProcessListener) f.get(a);
		// HTTP 200 with code 3 is expected to toast the failure text.
		l.onUploadDone(200, "{\"code\":\"3\"}");
		waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
		// The toast count taken before the 500 reply shows that the non-200 branch adds no toast
		// and leaves the stored URL as it was.
		int toasts = ShadowToast.shownToastCount();
		l.onUploadDone(500, "x");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(url, SharePerfenceUtil.getheadimg(app));
	}
}
