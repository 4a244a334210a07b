package com.renrorio.ss;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.renrorio.ss.constant.Constant;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ShopServer;

/**
 * Starts the shop server from stubs/ at the app's ip, and resets the shared Constant state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected Application app;

	@Before
	public void setUpShop() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShopServer.start(Uri.parse(app.getString(R.string.ip)).getPort());
		Constant.dbadlocked = false;
		Constant.cacheOrderlist = new ArrayList<>();
		Constant.cacheDeletelist = new ArrayList<>();
		Constant.ADRESSID = null;
		Constant.address = "";
		Constant.provnice = null;
		Constant.express_index = 0;
		Constant.price_fornum = 0;
	}

	/** Runs the main looper, letting pool threads answer, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			Thread.sleep(20);
		}
	}
}
