/*
 * Tests MoreActivity: the cache-size row, the push switch, the version row and the rows that open
 * other screens. tap clicks a row, idles the main looper and returns the latest toast text, so a
 * check reads what the click reported. The version test waits for the version fetched from the
 * shop server at start, then edits that bean in place to try newer, equal and older versions.
 */
package com.renrorio.ss.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrorio.ss.R;
import com.renrorio.ss.ShopTestBase;
import com.renrorio.ss.utils.SharePerfenceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreActivityTest extends ShopTestBase {

	private static MoreActivity start() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/**
	 * If the click shows no toast, the returned text is from an earlier toast; callers read it
	 * only where a toast is expected.
	 */
	private static String tap(MoreActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The cache size in MB; a tap clears it and reports it, a second finds nothing. */
	@Test
	public void cacheSizeShownThenClearedOnceAndNothingLeft() throws Exception {
		// 3000 × 1024 = 3,072,000 bytes in the cache dir; divided by 1,048,576 that is about 2.93,
		// the size the label is expected to show.
		File f = new File(app.getCacheDir(), "c.bin");
		Files.write(f.toPath(), new byte[3000 * 1024]);
		MoreActivity a = start();
		TextView label = a.findViewById(R.id.showdata);
		assertEquals("2.93MB", label.getText().toString());
		assertEquals("已为您清除缓存2.93MB", tap(a, R.id.layout_more_showdata));
		// The file is expected to be deleted and the label reset to 0.0MB, so a second tap finds
		// nothing to clear.
		assertFalse(f.exists());
		assertEquals("0.0MB", label.getText().toString());
		assertEquals("暂无需要清除的缓存", tap(a, R.id.layout_more_showdata));
	}

	/** The switch shows the saved push state and each tap saves the new one. */
	@Test
	public void pushSwitchRestoresSavedStateAndSavesChanges() {
		// A saved false must show as an unchecked switch; the two taps then toggle the stored
		// value to true and back to false.
		SharePerfenceUtil.savePushState(app, false);
		CompoundButton push = start().findViewById(R.id.set_push);
		assertFalse(push.isChecked());
		push.performClick();
		assertTrue(SharePerfenceUtil.getPushState(app));
		push.performClick();
		assertFalse(SharePerfenceUtil.getPushState(app));
	}

	/** The version fetched on start opens the update dialog only when newer, an added part included. */
	@Test
	public void versionRowOffersUpdateOnlyForNewerServerVersion() throws Exception {
		MoreActivity a = start();
		// versionBean is set when the server reply arrives; the server reports 1.1.
		waitFor(() -> a.versionBean != null);
		assertEquals("1.1", a.versionBean.getVersion());
		tap(a, R.id.layout_more_banben);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertTrue(shadowOf(d).getMessage().toString().contains("1.1"));
		// 1.0.1 has one part more than 1.0 and must still count as newer, since it opens a dialog;
		// the later no-update toast for 1.0 shows the installed version compares equal to 1.0.
		a.versionBean.setVersion("1.0.1");
		tap(a, R.id.layout_more_banben);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("1.0.1"));
		a.versionBean.setVersion("1.0");
		assertEquals(a.getString(R.string.version_noupdate), tap(a, R.id.layout_more_banben));
		// For the older 0.9 the net_work_not_use string is toasted, and assertSame shows no new
		// dialog was opened.
		a.versionBean.setVersion("0.9");
		assertEquals(a.getString(R.string.net_work_not_use), tap(a, R.id.layout_more_banben));
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The rows start their screens; back ends the app. */
	@Test
	public void rowsStartTheirScreensAndBackEndsApp() {
		MoreActivity a = start();
		int[] rows = { R.id.layout_more_leave_message, R.id.layout_more_aboat, R.id.layout_more_erweima,
				R.id.layout_more_set_user };
		Class<?>[] screens = { LeaveMessageActivity.class, AboatWeActivity.class, ErweimaActivity.class,
				MyActivity.class };
		// Rows and target screens are paired by index.
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// onKeyDown is called directly with a back event, and the activity is expected to finish.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
