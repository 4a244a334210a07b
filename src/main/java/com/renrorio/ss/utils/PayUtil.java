/*
 * Starts a payment for one PayBean through the payment SDK's PayTask. The order string is built on
 * the calling thread, and the blocking pay call runs on a new thread. The outcome is shown as a
 * toast back on the UI thread. Success is decided only by the resultStatus value parsed out of the
 * SDK's reply string.
 */
package com.renrorio.ss.utils;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renrorio.ss.beans.PayBean;

/**
 * 支付宝支付：由 PayBean 拼出订单串，后台线程调用支付客户端，按结果提示
 */
public class PayUtil {

	/** resultStatus 为 9000 表示支付成功 */
	private static final String PAY_SUCCESS = "9000";

	private Activity activity;
	private PayBean payBean;

	public PayUtil(Activity activity, PayBean payBean) {
		this.activity = activity;
		this.payBean = payBean;
	}

	public void zhiFuBaoPay() {
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay 会阻塞到支付结束，所以不能放在界面线程
				String result = new PayTask(activity).pay(orderInfo, true);
				// Any other status counts as failure, including a missing or unparsable one that
				// getResultStatus turns into "".
				final String text = PAY_SUCCESS.equals(getResultStatus(result)) ? "支付成功" : "支付失败";
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * 订单串：subject="名称"&total_fee="总价"&out_trade_no="订单号"
	 */
	private String getOrderInfo() {
		return "subject=\"" + payBean.getName() + "\"&total_fee=\""
				+ payBean.getTotalPrice() + "\"&out_trade_no=\""
				+ payBean.getOrderNum() + "\"";
	}

	/**
	 * 从 resultStatus={9000};memo={...};result={...} 中取出 resultStatus
	 */
	private String getResultStatus(String result) {
		String key = "resultStatus={";
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		// This skips past the key: for "resultStatus={9000};memo={}" start lands on '9', and the
		// next '}' ends the value, giving "9000".
		start += key.length();
		int end = result.indexOf("}", start);
		return end < 0 ? "" : result.substring(start, end);
	}
}
