package com.renrorio.ss;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.renrorio.ss.utils.JsonParser;
import com.renrorio.ss.utils.Utils;

import org.json.JSONException;
import org.junit.Test;

public class ParsersTest extends ShopTestBase {

	/** Malformed replies throw JSONException, as the screens' catch blocks expect. */
	@Test
	public void malformedListRepliesThrowJsonException() {
		assertThrows(JSONException.class, () -> Utils.analyGoodsList("<html>", "goods_list"));
		assertThrows(JSONException.class, () -> Utils.analyAdvertisement1("{\"advertisement\":["));
		assertThrows(JSONException.class, () -> Utils.analyPlatformAdBeanList("busy"));
	}

	/** No version and no carriers (or no reply) give null. */
	@Test
	public void emptyVersionAndCarrierRepliesGiveNull() throws Exception {
		assertNull(Utils.analyversion("{}", app));
		assertNull(Utils.analyversion(null, app));
		assertNull(Utils.getExpress("{\"express\":[]}"));
		assertNull(Utils.getExpress(null));
	}

	/** An unparsable upload reply gives null. */
	@Test
	public void malformedUploadReplyGivesNullResult() {
		assertNull(JsonParser.getResult("<html>"));
	}
}
