/*
 * Shows a paged list of goods for the hot section (type 1) or the recommended section (type 2), as
 * chosen by the "type" intent extra; both use the same URL, and type 2 adds Products_IsRec=1.
 * getData, onRefresh and onLoadMore fill currentMap and call fullDate with tag 1 for the first
 * load, 2 for refresh and 3 for load-more. fullDate posts on a background task and hands the
 * parsed list and its tag to handler, which replaces the adapter for tags 1 and 2 and appends for
 * tag 3. offset holds the current page number and is shared by all of these paths.
 */
package com.renrorio.ss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.ss.R;
import com.renrorio.ss.adapter.GoodsListAdapter;
import com.renrorio.ss.beans.GoodsListBean;
import com.renrorio.ss.utils.HttpUtil;
import com.renrorio.ss.utils.SharePerfenceUtil;
import com.renrorio.ss.utils.StringUtil;
import com.renrorio.ss.utils.Utils;
import com.renrorio.ss.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 更多商品列表 1.热卖 2.推荐
 * 
 */
public class MoreGoodsListActivity extends StsActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private XListView more_goods_listView;
	private ImageView back_img_id;
	private TextView page_title;

	private String url;

	private int type;

	private String flag;

	private GoodsListAdapter adapter;
	/**
	 * offset is the 1-based page sent as now_page; count is the page size sent as page_num.
	 */
	private int offset = 1;
	private int count = 10;
	TextView update_data;

	RelativeLayout show_noData;// 无数据
	RelativeLayout show_noNetwork;// 网络异常

	/**
	 * Reused between requests: keys put earlier stay in later requests until getData replaces the
	 * map.
	 */
	private Map<String, String> currentMap;

	LinearLayout more_data_listLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_list);
		initWidget();
	}

	/**
	 * 控件初始化
	 */
	private void initWidget() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		more_goods_listView = (XListView) findViewById(R.id.more_goods_listView);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		more_data_listLayout = (LinearLayout) findViewById(R.id.more_data_listLayout);
		// A missing or unknown type shows a toast and calls finish; finish does not return, so the
		// setup below still runs.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 1:
			page_title.setText(getString(R.string.label_hot));
			flag = "remai";
			url = getString(R.string.ip).concat(getString(R.string.getHome_remen_url));
			break;
		case 2:
			page_title.setText(getString(R.string.label_recommend));
			flag = "home_tuijian";
			url = getString(R.string.ip).concat(getString(R.string.getHome_remen_url));
			break;
		default:
			showToast("参数传递错误");
			finish();
			break;
		}
		currentMap = new HashMap<String, String>();
		// When offline, the reload panel appears, and its update_data button is handled in
		// onClick.
		if (isNetworkConnected(getApplicationContext())) {
			getData();
		} else {// 无网络时显示重新加载
			show_noNetwork.setVisibility(View.VISIBLE);
		}
		setEvent();
	}

	private void setEvent() {
		more_goods_listView.setPullLoadEnable(true);
		more_goods_listView.setXListViewListener(this);
		more_goods_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				// Position 0 is skipped, and position p maps to adapter item p-1; tapping position
				// 3 opens item 2.
				if (position - 1 > -1) {
					GoodsListBean goodsListBean = (GoodsListBean) MoreGoodsListActivity.this.adapter
							.getItem(position - 1);
					Intent in = new Intent(getApplicationContext(),
							GoodsInfoActivity.class);
					in.putExtra("goods_id", goodsListBean.getId());
					in.putExtra("type", "1");
					startActivity(in);
				}
			}
		});
		back_img_id.setOnClickListener(this);
		update_data.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		if (isNetworkConnected(getApplicationContext())) {
			// A refresh starts again from page 1, and tag 2 replaces the adapter with the new
			// first page.
			offset = 1;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(offset));
			if (type == 2) {
				currentMap.put("Products_IsRec", "1");
			}
			currentMap.put("page_num", String.valueOf(count));
			fullDate(2, currentMap);
		} else {
			more_goods_listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Stops both indicators and shows the time stored under key "2": a formatted time if it is
	 * more than 180,000 ms (three minutes) old, otherwise "刚刚". It then stores the current time,
	 * so the label always reflects the previous update.
	 */
	private void onLoad() {
		more_goods_listView.stopRefresh();
		more_goods_listView.stopLoadMore();
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "2");
		long nowTime = System.currentTimeMillis();
		if ((nowTime - time) > (1000 * 60 * 3)) {
			more_goods_listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			more_goods_listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(),
				System.currentTimeMillis(), "2");
	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(getApplicationContext())) {
			// The page number advances before the request, and tag 3 appends the results. The
			// handler steps it back when the request fails, so that page is asked for again; an
			// empty page keeps it.
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(offset));
			if (type == 2) {
				currentMap.put("Products_IsRec", "1");
			}
			currentMap.put("page_num", String.valueOf(count));
			fullDate(3, currentMap);
		} else {
			more_goods_listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * 数据交互
	 * 
	 * @param tag
	 * @param map
	 */
	private void fullDate(final int tag, final Map<String, String> map) {
		// Runs on a manager task and parses the reply under "remai_list"; a null or empty reply,
		// or a JSONException, leaves the list null. The handler receives what 1 with the tag in
		// arg1.
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				try {
					HttpUtil httpUtil = new HttpUtil();
					Log.v("postMap", "url:" + url);
					for (Map.Entry<String, String> entry : map.entrySet()) {
						Log.v("postMap", entry.getKey() + " " + entry.getValue());
					}
					String res = httpUtil.doPost(url, map);
					Log.d("wowo", "more_goodsList===>"+res);
					List<GoodsListBean> goodsListBeans = null;
					if (res != null && !"".equals(res)) {
						try {
							goodsListBeans = Utils.analyGoodsList(res,
									"remai_list");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message message = handler.obtainMessage();
					message.what = 1;
					message.arg1 = tag;
					message.obj = goodsListBeans;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 重新加载数据
	 */
	public void getData() {
		// Starts from page 1 with a new map, so keys left in the old map by earlier requests are
		// dropped.
		offset = 1;
		currentMap = new HashMap<String, String>();
		currentMap.put("platform_id", getString(R.string.platform_id));
		currentMap.put("business_id", getString(R.string.business_id));
		currentMap.put("now_page", String.valueOf(offset));
		if (type == 2) {
			currentMap.put("Products_IsRec", "1");
		}
		currentMap.put("page_num", String.valueOf(count));
		fullDate(1, currentMap);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 加载列表页数据
				List<GoodsListBean> result = (List<GoodsListBean>) msg.obj;
				int tag = msg.arg1;
				// A non-empty list with tag 2 or 1 gets a new adapter; tag 3 appends through
				// setMoreMerchantInfo, but only when an adapter already exists.
				if (result != null && result.size() != 0) {
					show_noData.setVisibility(View.GONE);
					more_data_listLayout.setVisibility(View.VISIBLE);
					if (tag == 2) {
						adapter = new GoodsListAdapter(
								MoreGoodsListActivity.this, result,
								imageloader, listItemOptions, false);
						more_goods_listView.setAdapter(adapter);
						onLoad();
						return;
					} else if (tag == 1) {
						if (result.size() != 0 && result != null) {
							adapter = new GoodsListAdapter(
									MoreGoodsListActivity.this, result,
									imageloader, listItemOptions, false);
							more_goods_listView.setAdapter(adapter);
							stopProgressDialog();
							onLoad();
						} else {
							more_goods_listView.setAdapter(null);
						}
						return;
					} else if (tag == 3) {
						if (adapter != null) {
							adapter.setMoreMerchantInfo(result);
							adapter.notifyDataSetChanged();
							onLoad();
							return;
						}
					}
				} else {
					// For an empty or null list, refresh and load-more show a toast and keep the
					// current rows; any other tag shows the no-data panel and removes the adapter.
					if (tag == 2) {
						showToast(getString(R.string.goods_not_data));
						onLoad();
						return;
					} else if (tag == 3) {
						if (result == null)// 请求失败：该页下次重新请求
							offset--;
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
						return;
					} else {
						show_noData.setVisibility(View.VISIBLE);
						more_data_listLayout.setVisibility(View.GONE);
						stopProgressDialog();
						more_goods_listView.setAdapter(null);
					}
				}
				break;
			case 101:
				showToast(getString(R.string.net_work_not_use));
				break;
			case 102:
				showToast("" + getString(R.string.no_data));
				break;
			case 103:
				showToast("服务器连接失败");
				break;
			default:
				break;
			}
			// Reached after every message except the branches above that return early, which
			// dismiss the dialog themselves or skip it.
			stopProgressDialog();
		};
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The retry keeps the current offset rather than resetting it, adds "type" "1", and loads
		// with tag 1 so the result replaces the adapter.
		case R.id.update_data:// 网络无法连接点击刷新
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				currentMap.put("platform_id", getString(R.string.platform_id));
				currentMap.put("type", "1");
				currentMap.put("now_page", String.valueOf(offset));
				if (type == 2) {
					currentMap.put("Products_IsRec", "1");
				}
				currentMap.put("page_num", String.valueOf(count));
				fullDate(1, currentMap);
			} else {
				// Offline, code 103 shows the server-failure toast, and the handler's final
				// stopProgressDialog closes the dialog started above.
				handler.sendEmptyMessage(103);
			}
			break;
		case R.id.back_img_id:
			this.finish();
			break;
		}
	}

}
