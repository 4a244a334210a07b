package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment client (com.alipay.sdk.app.PayTask), an outside service that
 * can't be had here. It replaces only the pay call the app makes. It does no real work of that
 * service: it opens no payment screen, contacts nothing and moves no money; it answers a fixed
 * result string, unpaid (resultStatus 6001) by default.
 */
public class PayTask {

	/** Set only by a test's own call; nothing in the app sets it. */
	private static volatile boolean answerPaid = false;

	public PayTask(Activity activity) {
	}

	/**
	 * Answers "resultStatus={6001};memo={...};result={}", or resultStatus 9000 while a test has
	 * asked for it.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** Test hook: true makes pay answer paid (9000), false restores the unpaid answer. */
	public static void setAnswerPaidForTest(boolean paid) {
		answerPaid = paid;
	}
}
