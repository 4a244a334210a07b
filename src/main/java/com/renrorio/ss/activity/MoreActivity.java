/*
 * Runs the "more" settings screen: it wires each row to a listener, shows the cache size in MB,
 * restores the push switch from preferences and, when online, queues a background version check.
 * The check posts to the version URL on a task from manager, parses the reply into versionBean,
 * and reports the outcome to handler with code 200, 201 or 202. versionBean is written on that
 * worker thread and read later on the UI thread by the version row's click, which decides whether
 * to build an UpdateUtil. The cache row clears application data, and onResume recomputes the size
 * label each time the screen returns.
 */
package com.renrorio.ss.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ss.R;
import com.renrorio.ss.beans.Version;
import com.renrorio.ss.switchbutton.SwitchButton;
import com.renrorio.ss.utils.ClearData;
import com.renrorio.ss.utils.HttpUtil;
import com.renrorio.ss.utils.SharePerfenceUtil;
import com.renrorio.ss.utils.UpdateUtil;
import com.renrorio.ss.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * more-setting
 *
 */
public class MoreActivity extends StsActivity {

	private RelativeLayout version;// 版本更新
	private RelativeLayout aboat;// 关于我们
    private RelativeLayout layout_more_set_user;//个人资料设置
	private RelativeLayout layout_more_leave_message;
	private RelativeLayout layout_more_showdata;
    private RelativeLayout layout_more_erweima;//二维码
	TextView showdata;
	private SwitchButton setPush;
	private TextView title;

	RelativeLayout title_btn;

	ImageView back_img_id;

	UpdateUtil updateUtil;

	/**
	 * Stays null until the first version check parses a reply; while null, tapping the version row
	 * only shows the no-update toast.
	 */
	Version versionBean;// 版本升级

	/**
	 * islistening and count bound the repeat loop in logicProgress; handler code 201 clears
	 * islistening so no further checks run.
	 */
	boolean islistening = true;
	int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more);
		init();
		// The check runs only with a network connection; otherwise versionBean stays null.
		if (isNetworkConnected(getApplicationContext())) {
			versionUpdate();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * 控件设置
	 */
	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		title = (TextView) findViewById(R.id.page_title);
		setPush = (SwitchButton) findViewById(R.id.set_push);
		version = (RelativeLayout) findViewById(R.id.layout_more_banben);
		aboat = (RelativeLayout) findViewById(R.id.layout_more_aboat);
		layout_more_leave_message = (RelativeLayout) findViewById(R.id.layout_more_leave_message);
		layout_more_showdata = (RelativeLayout) findViewById(R.id.layout_more_showdata);
        layout_more_erweima = (RelativeLayout) findViewById(R.id.layout_more_erweima);
		showdata = (TextView) findViewById(R.id.showdata);
		title_btn = (RelativeLayout) findViewById(R.id.title_btn);
        layout_more_set_user = (RelativeLayout)findViewById(R.id.layout_more_set_user);

		// setEvent dereferences every view looked up above, so it must come after them.
		setEvent();
	}

	/**
	 * 添加监听
	 */
	private void setEvent() {
		title_btn.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.more_title));
		version.setOnClickListener(versionClick);
		aboat.setOnClickListener(aboatClick);
		layout_more_leave_message.setOnClickListener(leaveClick);
		layout_more_showdata.setOnClickListener(showdataClick);
        layout_more_erweima.setOnClickListener(erweimaSetClick);
        layout_more_set_user.setOnClickListener(userSetClick);

		// The value from ClearData.showLength is divided by 1024 and rounded half-up to two
		// places; 3584 gives 3.5, shown as "3.5MB", since doubleValue drops the trailing zero.
		showdata.setText(new BigDecimal(""
				+ ClearData.showLength(getApplicationContext()).doubleValue()
				/ 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()
				+ "MB");

		// The saved state is applied before the listener is attached, so this setChecked neither
		// re-saves it nor calls JPush.
		boolean checked = SharePerfenceUtil.getPushState(getApplicationContext());
		setPush.setChecked(checked);
		setPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// The preference is saved first and JPush is then resumed or stopped, so the
				// stored state and the push service stay in step.
				SharePerfenceUtil.savePushState(getApplicationContext(), isChecked);
				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext());
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
	}

	/**
	 * 执行任务
	 */
	private void logicProgress() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					// count starts at 1 and the loop stops at 4, so there are at most three
					// passes, each waiting 150,000,000 ms before it checks again.
					while (islistening && count < 4) {
						count++;
						try {
							Thread.sleep(1000 * 150 * 1000);
							if (islistening && count < 4) {
								versionUpdate();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 版本升级检测
	 */

	private void versionUpdate() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {

					// Posts name, business_id and apk_type "1" to ip plus get_version_url, and
					// passes the reply string to Utils.analyversion.
					HttpUtil req = new HttpUtil();

					Map<String, String> pram = new HashMap<String, String>();
					pram.put("name", getString(R.string.app_name));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("apk_type", "1");
					String url = getString(R.string.ip).concat(
							getString(R.string.get_version_url));
					String result = req.doPost(url, pram);
					Log.d("msg", "version====>>" + result);

					// If parsing throws, the assignment never happens and versionBean keeps its
					// earlier value.
					try {
						versionBean = Utils.analyversion(result,
								MoreActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Sends 200 when there is no bean, 201 when the server version string equals
					// the installed versionName, and 202 otherwise; handler was created on the UI
					// thread, so its cases run there.
					if (versionBean == null || "".equals(versionBean)) {
						handler.sendEmptyMessage(200);
					} else {
						if (getClientVersion().equals(versionBean.getVersion())) {
							handler.sendEmptyMessage(201);
						} else {
							handler.sendEmptyMessage(202);
						}
					}
				}
			});
		}
	}

	/**
	 * 获取客户端版本信息
	 * 
	 */
	public String getClientVersion() {
		// Reads versionName for this app's own package from PackageManager.
		PackageManager packageManager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionName;
	}

	/**
	 * Every code dismisses the progress dialog; only 201 also stops the polling loop and stores
	 * true through SharePerfenceUtil.saveState.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				stopProgressDialog();
				break;
			// 没有升级
			case 201:
				islistening = false;
				SharePerfenceUtil.saveState(getApplicationContext(), true);
				stopProgressDialog();
				break;
			// 升级
			case 202:

				stopProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 检测是否更新
	 */
	private boolean canUpdate(String client, String server) {
		// Dot-separated parts are compared as integers from left to right, and the first part that
		// differs decides. "1.2.3" against server "1.10" gives true, since 10 > 2. When one is a
		// prefix of the other, a non-zero extra server part gives true: "1.2" against "1.2.1" is
		// true, against "1.2.0" false. An empty input gives false. A non-numeric part makes
		// parseInt throw NumberFormatException.
		if (!TextUtils.isEmpty(client) && !TextUtils.isEmpty(server)) {
			String[] clients = client.split("\\.");
			String[] servers = server.split("\\.");
			for (int i = 0; i < clients.length && i < servers.length; i++) {
				int c = Integer.parseInt(clients[i]);
				int s = Integer.parseInt(servers[i]);
				if (s > c) {
					return true;
				}
				if (s < c) {
					return false;
				}
			}
			for (int i = clients.length; i < servers.length; i++) {
				if (Integer.parseInt(servers[i]) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 版本升级监听
	 */
	private View.OnClickListener versionClick = new View.OnClickListener() {
		public void onClick(View v) {
			// When offline the click does nothing at all.
			if (isNetworkConnected(getApplicationContext())) {
				if ("".equals(versionBean) || versionBean == null) {
					showToast(getString(R.string.version_noupdate));
				} else {
					// An update starts only when the strings differ and canUpdate finds the server
					// newer: client "1.2" with server "1.3" builds an UpdateUtil. Client "1.3"
					// with server "1.2" differs but fails canUpdate, so it falls to the inner else
					// and shows the network toast.
					if (!getClientVersion().equals(versionBean.getVersion())
							&& canUpdate(getClientVersion(),
									versionBean.getVersion())) {
						updateUtil = new UpdateUtil(MoreActivity.this,
								versionBean);
					} else {
						if (getClientVersion().equals(versionBean.getVersion())) {
							showToast(getString(R.string.version_noupdate));
							// When the versions match and an UpdateUtil was built earlier, the
							// static UserCancleDownload is called.
							if (updateUtil != null) {
								UpdateUtil.UserCancleDownload();
							}
						} else {
							showToast(getString(R.string.net_work_not_use));
							stopProgressDialog();
						}
					}
				}
			}
		}
	};

	/**
	 * 留言监听
	 */
	private View.OnClickListener leaveClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, LeaveMessageActivity.class);
			startActivity(intent);
		}
	};

    /**
     * 设置用户信息
     */
    private View.OnClickListener userSetClick = new View.OnClickListener() {
        public void onClick(View v) {
            SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
            Intent intent = new Intent(getApplicationContext(),MyActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 二维码设置
     */
    private View.OnClickListener erweimaSetClick = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(),ErweimaActivity.class);
            startActivity(intent);
        }
    };

	/**
	 * 清除缓存
	 */
	private View.OnClickListener showdataClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The label text decides the message, and both "0 MB" and "0.0MB" count as empty; the
			// size is read before clearing, so the toast reports what is about to be removed.
			if (!"0 MB".equals(showdata.getText().toString())
					&& !"0.0MB".equals(showdata.getText().toString())) {
				BigDecimal b = new BigDecimal(""
						+ ClearData.showLength(getApplicationContext())
								.doubleValue() / 1024);
				double clearedSize = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				showToast("已为您清除缓存" + clearedSize + "MB");
			} else {
				showToast("暂无需要清除的缓存");
			}
			// Clearing runs in both branches; the label ends as "0.0MB", and onResume replaces it
			// with a freshly computed size.
			ClearData.cleanApplicationData(MoreActivity.this.getApplicationContext(), null);
			showdata.setText(new BigDecimal(""
					+ ClearData.showLength(getApplicationContext())
							.doubleValue() / 1024).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue()
					+ "MB");
			showdata.setText("0.0MB");
			
		};
	};

	/**
	 * 关于我们监听事件
	 */
	private View.OnClickListener aboatClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, AboatWeActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key exits on key-down only and is consumed; other keys, such as volume, get
		// their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume, so changes in cache size made on other screens show here; a
		// size of zero or less shows "0.0MB".
		if (ClearData.showLength(getApplicationContext()) > 0
				&& ! "0.0".equals(new BigDecimal(""
						+ ClearData.showLength(getApplicationContext())
								.doubleValue() / 1024).setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue())) {
			showdata.setText(new BigDecimal(""
					+ ClearData.showLength(getApplicationContext())
							.doubleValue() / 1024).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue()
					+ "MB");
			Log.d("wowo",
					"shuzi===>>>"
							+ new BigDecimal(""
									+ ClearData.showLength(
											getApplicationContext())
											.doubleValue() / 1024).setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue());
		} else {
			showdata.setText("0.0MB");
		}

	}
}
