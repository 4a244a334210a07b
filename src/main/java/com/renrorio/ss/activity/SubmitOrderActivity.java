/*
 * Shows the cached cart order list, lets the user pick a delivery address and an express carrier,
 * checks the phone number and posts the order, then offers immediate payment. Every network call
 * runs as a ThreadPoolManager task. Each task posts its result to `handler` on the main thread
 * under a code: 11 for the default address, 12 for the submit reply and 13 for the carrier list.
 * State is shared with other screens through static `Constant` fields such as `cacheOrderlist`,
 * `ADRESSID`, `address`, `provnice`, `express_index` and `price_fornum`. The address and carriers
 * are loaded in `onResume`, and a pay click runs `setJS` and then `submitOrderInfo`.
 */
package com.renrorio.ss.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.ss.R;
import com.renrorio.ss.adapter.SubmitOrderAdapter;
import com.renrorio.ss.beans.Address;
import com.renrorio.ss.beans.ExpressBean;
import com.renrorio.ss.beans.Order;
import com.renrorio.ss.beans.PayBean;
import com.renrorio.ss.constant.Constant;
import com.renrorio.ss.db.ShopcarSqliteHelper;
import com.renrorio.ss.utils.HttpUtil;
import com.renrorio.ss.utils.PayUtil;
import com.renrorio.ss.utils.SharePerfenceUtil;
import com.renrorio.ss.utils.ThreadPoolManager;
import com.renrorio.ss.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends StsActivity implements View.OnClickListener {
	TextView submitorder_totalprice,
					 address_info, page_title, tv_kuaidi,show_postage;
	ImageView back_img_id;
	List<Order> list = new ArrayList<Order>();
	/**
	 * Item array sent as `orderInfo`. `setJS` appends to it, and handler case 12 replaces it with
	 * an empty array after each reply, so a later submit starts fresh.
	 */
	JSONArray js = new JSONArray();
	/**
	 * Maps each shop's `e_uid` to its remark. `put` replaces an existing key, so submitting again
	 * overwrites remarks instead of duplicating them.
	 */
	JSONObject remarkjs= new JSONObject();
	String usertel = "";
	ListView submitorder_lv_id;
	SubmitOrderAdapter adapter;
	LinearLayout pay;
	/**
	 * Static, so the total is shared by every instance. It is set from the intent and raised by
	 * the `submitorder_update` broadcast.
	 */
	static Double totalPrice;
	String kuaidi = "";
	EditText tel;
	/**
	 * `id` is the chosen address id. When `claim` is "2", the address views are hidden and pay
	 * skips the address check.
	 */
	String id, ida,fromCart,claim,result,callback;
	String info;
	Order backOrder;
	PayBean payBean = null;
	RelativeLayout add_address, show_address,rl_kuaidi;
	ThreadPoolManager manager;
	/**
	 * Postage of the chosen carrier. It is added to the displayed total only when it is nonzero.
	 */
	double yunfei = 0.0;
	ArrayList<ExpressBean> expressBeans = null;
	static  List<Address> addressList;
	String out_trade_no;
	String address = "";

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before `onResume`, because `getDefAddress` and `getExpress` queue nothing
		// while `manager` is null.
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_submitorder);
		// Runs first because `findViewById` immediately displays `totalPrice` from the intent.
		getIntentData();
		findViewById();
		setEvent();
		registerBoradcastReceiver();
		initlistener();

	}

	/**
	 * Registers two receivers, one for price changes and one for cart updates. Both are
	 * unregistered in `onDestroy`.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("submitorder_update");
		// 注册广播
		registerAppReceiver(mBroadcastReceiver, myIntentFilter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_cart");
		registerAppReceiver(broadcastReceiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Android 13 (API 33) added the flag overload. `RECEIVER_NOT_EXPORTED` limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		pay.setOnClickListener(this);
		add_address.setOnClickListener(this);
		show_address.setOnClickListener(this);
		submitorder_lv_id.setOnItemClickListener(listViewOnItemClickListener);
	}

	private void findViewById() {
		rl_kuaidi = (RelativeLayout) findViewById(R.id.rl_kuaidi);
		tv_kuaidi = (TextView) findViewById(R.id.tv_kuaidi);
		submitorder_lv_id = (ListView) findViewById(R.id.submitorder_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		submitorder_totalprice = (TextView) findViewById(R.id.totalPrice);
		pay = (LinearLayout) findViewById(R.id.pay);
		add_address = (RelativeLayout) findViewById(R.id.add_address);
		show_address = (RelativeLayout) findViewById(R.id.show_address);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.submitorder_title);
		address_info = (TextView) findViewById(R.id.address_info);
		submitorder_totalprice.setText(""+subTwoNum(totalPrice));
		show_postage = (TextView) findViewById(R.id.show_postage);
		tel = (EditText) findViewById(R.id.tel);
	}

	private void setEvent() {
		rl_kuaidi.setOnClickListener(this);
		usertel = SharePerfenceUtil.getUserInfo(getApplicationContext())
				.getTel();
		// An empty or null stored phone number leaves the field blank for the user to fill in.
		if (!"".equals(usertel) && usertel !=null) {
			tel.setText(usertel);
		}else{
			tel.setText("");
		}
		// Reads `Constant.cacheOrderlist` directly, so that list must be non-null by the time the
		// screen is created.
		showTotalPrice();
		// `list` aliases the static cache, and the adapter holds the same list. Edits made to it
		// elsewhere appear when `update_cart` rebuilds the adapter.
		list = Constant.cacheOrderlist;
		if (list != null && list.size() > 0) {
			adapter = new SubmitOrderAdapter(SubmitOrderActivity.this, list,
					imageloader, listItemOptions);
			submitorder_lv_id.setAdapter(adapter);
		}

	}

	/**
	 * Requests the user's default address (`def`=1). Message 11 is posted even when the reply is
	 * empty or fails to parse. It then carries the empty list that `onResume` assigned, so the
	 * "add address" view is shown.
	 */
	private void getDefAddress() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("def", "1");
					pram.put("uid", SharePerfenceUtil.getUserInfo(
							getApplicationContext()).getId());
					String res = httpUtil
							.doPost(getString(R.string.ip)
									+ getString(R.string.getAddressList_url),
									pram);
					if (res != null && !"".equals(res))
						try {
							addressList = Utils.analyAddress(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					Message msg = Message.obtain();
					msg.obj = addressList;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty `Constant.ADRESSID` means an address was already chosen, so it is shown
		// without a request. Otherwise the default address is fetched.
		id = Constant.ADRESSID;
		if (!"".equals(id ) && id !=null){
			if ("2".equals(claim)){
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.GONE);
			}else{
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.VISIBLE);
				// An empty `Constant.address` keeps whatever `info` came from the intent or
				// `onActivityResult`.
				if (!"".equals(Constant.address)){
					info = Constant.address;
				}
				address_info.setText(""+info);
			}
		}else{
			addressList = new ArrayList<Address>();
			getDefAddress();
		}
		// Carriers are re-fetched on every resume for the current `Constant.provnice`, which the
		// address screens may have changed.
		getExpress();
	}
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				addressList = (ArrayList<Address>) msg.obj;
				if (addressList != null
						&& addressList.size() > 0) {
					// Formats the first returned address. A non-empty `Constant.address` takes
					// precedence over it.
					info = addressList.get(0).getContact() + "   "
							+ addressList.get(0).getTel() + "   "
							+ addressList.get(0).getArea() + "   "
							+ addressList.get(0).getAddress();
					if (!"".equals(Constant.address)){
						info = Constant.address;
					}
					// The province is unknown until the default address arrives, so carriers are
					// requested again. `getExpress` drops any reply for the earlier, empty
					// province.
					if (TextUtils.isEmpty(Constant.provnice)){
						Constant.provnice = addressList.get(0).getProvince();
						// 省份刚从默认地址得到，重新获取该省的快递
						getExpress();
					}
					address_info.setText("" + info);
					// Records the default address id so the address check on pay passes.
					id = addressList.get(0).getId();
					add_address.setVisibility(View.GONE);
					show_address.setVisibility(View.VISIBLE);
					
				}else{
					add_address.setVisibility(View.VISIBLE);
					show_address.setVisibility(View.GONE);
				}
				stopProgressDialog();
				break;
			case 12:
				// Pay was disabled by `submitOrderInfo`. It is re-enabled here whatever the
				// outcome.
				pay.setEnabled(true);
				js = new JSONArray();
				// Only a non-null reply is handled. A failed request just re-enables pay.
				if (!"".equals(backOrder) && backOrder != null) {
					// State "1" means the order was created. The submitted items
					// (`Constant.cacheDeletelist`) are removed from this user's local cart before
					// payment is offered.
					if ("1".equals(backOrder.getState())) {
						ShopcarSqliteHelper.getInstance(
								SubmitOrderActivity.this)
								.deleteOrderItem(Constant.cacheDeletelist,
										SharePerfenceUtil
												.getUserInfo(
														getApplicationContext())
												.getId());
						if (isNetworkConnected(getApplicationContext())) {
							if (!"".equals(backOrder.getTotalPrice())
									&& !"".equals(backOrder.getOrderNum())) {
								// The product name falls back to the first cached order. If both
								// are missing, `payBean` keeps its earlier value, which is null on
								// a first submit, and the pay button then shows the
								// parameter-error toast.
								if (!"".equals(backOrder.getName())
										&& backOrder.getName() != null) {
								payBean = new PayBean(backOrder.getName(),backOrder.getTotalPrice(), backOrder.getOrderNum());
								}else{
									if (Constant.cacheOrderlist.size() != 0) {
									payBean = new PayBean(Constant.cacheOrderlist.get(0).getName(),backOrder.getTotalPrice(), backOrder.getOrderNum());}
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(SubmitOrderActivity.this); 
								builder.setMessage("订单提交成功，是否立即支付？"); 
								builder.setPositiveButton("马上支付", new DialogInterface.OnClickListener() { 

								@Override 
								public void onClick(DialogInterface dialog, int which) { 
									if (payBean != null){
									new PayUtil(SubmitOrderActivity.this,payBean).zhiFuBaoPay();
									}else{
										showToast("参数错误");
									}
									dialog.dismiss(); 
								} 
								}); 
								builder.setNegativeButton("稍后支付", 
								new android.content.DialogInterface.OnClickListener() { 
								@Override 
								public void onClick(DialogInterface dialog, int which) { 
									showToast("订单已提交，请尽快支付额！");
									dialog.dismiss(); 
								} 
								}); 
								// A screen left before the reply shows no dialog.
								if (!isFinishing())
									builder.create().show(); 
							}else{
								showToast(getString(R.string.order_wrong));
							}
						} else {
							showToast(getString(R.string.net_work_not_use));
						}

					} else if ("2".equals(backOrder.getState())) {
						showToast(getString(R.string.do_fial));
					} else if ("3".equals(backOrder.getState())) {
						showToast(getString(R.string.do_nonum_fial));
					} else if ("10".equals(backOrder.getState())) {
						showToast(getString(R.string.do_dingdanchenggong));
						ShopcarSqliteHelper.getInstance(
								SubmitOrderActivity.this)
								.deleteOrderItem(Constant.cacheDeletelist,
										SharePerfenceUtil
												.getUserInfo(
														getApplicationContext())
												.getId());
						finish();
					} else {
						showToast(getString(R.string.do_fial));
					}
				}
				break;
			case 13:
				// `Constant.express_index` selects the chosen carrier. For example, a price string
				// "8" gives `yunfei` 8.0, and the label reads "<carrier>  ￥8   ".
				if (expressBeans != null) {
					yunfei = Double
							.parseDouble(expressBeans
									.get(Constant.express_index)
									.getPrice());
					kuaidi = expressBeans.get(Constant.express_index)
							.getExpress();
					tv_kuaidi.setText(expressBeans.get(Constant.express_index)
							.getExpress()
							+ "  "
							+ "￥"
							+ expressBeans.get(Constant.express_index)
									.getPrice() + "   ");
					showTotalPrice();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the goods detail page for the tapped row. The size check ignores positions beyond the
	 * list.
	 */
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pontion, long itemId) {
			Intent intent = new Intent(SubmitOrderActivity.this, GoodsInfoActivity.class);
			if (isNetworkConnected(getApplicationContext())) {
				if (list != null && list.size() > pontion) {
					intent.putExtra("goodsid", list.get(pontion).getId());
					startActivity(intent);
				}
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};

	/**
	 * Flattens each shop-level order's nested items into `{e_uid, gid, number}` objects. Two shops
	 * holding 2 and 1 items add 3 objects to `js`. The remark is stored per shop.
	 */
	private void setJS() {
		List<Order> orderlist = Constant.cacheOrderlist;
		for (int i = 0; i < orderlist.size(); i++) {
			List<Order> itemOrderlist = orderlist.get(i).getOrderList();
			if (itemOrderlist.size() > 0) {
				for (int j = 0; j < itemOrderlist.size(); j++) {
					JSONObject jso = new JSONObject();
					Double.parseDouble(itemOrderlist.get(j)
							.getPrice().toString());
					try {
						jso.put("e_uid", itemOrderlist.get(j).getE_uid());
						jso.put("gid", itemOrderlist.get(j).getGid());
						jso.put("number", itemOrderlist.get(j).getCount());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					js.put(jso);
				}
			}
			if (orderlist.get(i) != null
					&& orderlist.get(i).getE_uid() != null
					&& orderlist.get(i).getRemark() != null) {
				try {
					remarkjs.put(orderlist.get(i).getE_uid(), orderlist.get(i).getRemark());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Disables pay so the order cannot be sent twice while a request is pending. Handler case 12
	 * re-enables it.
	 */
	private void submitOrderInfo() {
		pay.setEnabled(false);
		manager.addTask(new Runnable() {
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(
						getApplicationContext()).getId());
				// `remark` is sent only when at least one shop has a remark.
				if (remarkjs.length() >0){
					pram.put("remark",remarkjs.toString());
				}
				pram.put("fromCart", fromCart);
				pram.put("Express", kuaidi);
				// Postage is sent as a double string, so 8 becomes "8.0".
				pram.put("Price", yunfei + "");
				pram.put("orderInfo", js.toString());
				// A client `claim` of "1" is sent as claim "2" with an address, preferring
				// `Constant.dftaddress_id`. For example, with that field empty and `id` "57", the
				// request sends `address`=57. Any other claim sends "1" with no address.
				if ("1".equals(claim)){
					pram.put("claim", "2");
					// 没有默认地址id时用当前选择的地址id
					if (TextUtils.isEmpty(Constant.dftaddress_id)){
						pram.put("address", id);
					}else{
						pram.put("address", Constant.dftaddress_id);
					}
				}else{
					pram.put("claim", "1");
				}
				pram.put("tel", usertel);
				String res = httpUtil.doPost(getString(R.string.ip)
						+ getString(R.string.submitOrder_url), pram);
				// A failed reply leaves no order, so an earlier one's result is not shown again.
				backOrder = null;
				if (res != null && !"".equals(res))
					try {
						backOrder = Utils.analySubmitOrder(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				// Message 12 is posted even when `backOrder` is null, so pay is always re-enabled.
				Message msg = Message.obtain();
				msg.obj = backOrder;
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Type "1" adds the `money` extra to `totalPrice` and stores the result in
	 * `Constant.price_fornum`, which `showTotalPrice` then prefers. For example, 50 plus "5" gives
	 * 55, shown as `subTwoNum(63.0)` when postage is 8. A missing or non-numeric amount becomes an
	 * unparsable string, and the receiver returns with nothing changed.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context match_context,
				android.content.Intent intent) {
			if (intent.getAction().equals("submitorder_update")) {
				String type = intent.getStringExtra("type");
				if ("1".equals(type)) {
					String tempprice = intent.getStringExtra("money");
					try {
						totalPrice += Double.parseDouble(String.valueOf(tempprice));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return;
					}
					Constant.price_fornum = totalPrice;
					if (yunfei != 0){
						submitorder_totalprice.setText(""+subTwoNum(totalPrice+yunfei)+"(含邮费："+yunfei+")");
					}else{
						submitorder_totalprice.setText(""+subTwoNum(totalPrice));
					}
				} else if ("2".equals(type)) {

				}
			}
		}
	};

	/**
	 * Each field is overwritten only when its extra is present, so absent extras keep their
	 * defaults.
	 */
	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("id")) {
			id = getIntent().getStringExtra("id");
		}
		if (in.hasExtra("totalPrice")) {
			totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		}
		if (in.hasExtra("info")) {
			info = getIntent().getStringExtra("info");
		}
		if (in.hasExtra("fromCart")) {
			fromCart = getIntent().getStringExtra("fromCart");
		}
		if (in.hasExtra("claim")) {
			claim = getIntent().getStringExtra("claim");
		}

	}

	/**
	 * Rebuilds the adapter over the same `list`, so changes made to the shared order list are
	 * redrawn.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context match_context,
				android.content.Intent intent) {
			if (intent.getAction().equals("update_cart")) {
				intent.getStringExtra("type");
				adapter = new SubmitOrderAdapter(SubmitOrderActivity.this,
						list, imageloader, listItemOptions);
				submitorder_lv_id.setAdapter(adapter);
			}
		}
	};

	/**
	 * Resets the cart screen's static selection flags and nulls `manager`, so later `getExpress`
	 * and `getDefAddress` calls queue nothing. Tasks already queued can still post to `handler`.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(broadcastReceiver);
		MyShopCarActivity.flag = false;
		MyShopCarActivity.isSelect = false;
		MyShopCarActivity.isAllSelect = false;
		manager = null;
	}

	/**
	 * Captures the province on the main thread before the request. After the reply it compares
	 * that value with the current one and drops a stale reply, so an older province cannot
	 * overwrite newer carriers. A parse failure keeps the previous `expressBeans` but still posts
	 * message 13.
	 */
	private void getExpress(){
		if (manager != null) {
			// 回复回来时省份已变（默认地址刚给出省份），这次回复作废，以新省份的为准
			final String province = Constant.provnice;
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("pid", getString(R.string.platform_id));
					pram.put("province", province);
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.getExprss_url), pram);
					if (!TextUtils.equals(province, Constant.provnice))
						return;
					try {
						expressBeans = Utils.getExpress(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = Message.obtain();
					msg.obj = expressBeans;
					msg.what = 13;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Sums the parseable `totalPrice` strings in the cache, but a nonzero `Constant.price_fornum`
	 * replaces that sum. For example, orders "30" and "20.5" give 50.5, and with postage 8 the
	 * label reads `subTwoNum(58.5)` followed by "(含邮费：8.0)".
	 */
	private void showTotalPrice(){
		double totalPrice = 0;
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			if (Constant.cacheOrderlist.get(i) != null
					&& Constant.cacheOrderlist.get(i).getTotalPrice() != null
					&& !"".equals(Constant.cacheOrderlist.get(i).getTotalPrice())) {
				totalPrice += Double.parseDouble(Constant.cacheOrderlist
						.get(i).getTotalPrice());
			}
		}
		if (Constant.price_fornum != 0) {
			totalPrice = Constant.price_fornum;
		}
		if (yunfei != 0){
			submitorder_totalprice.setText(subTwoNum(totalPrice+yunfei)+"(含邮费："+yunfei+")");
		}else{
			submitorder_totalprice.setText(""+subTwoNum(totalPrice));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.add_address:
			// "Add address" starts the address screen without expecting a result. "Show address"
			// waits for request 100, and both paths rely on `onResume` reading `Constant.ADRESSID`
			// afterwards.
			Constant.cacheOrderlist = list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			startActivity(it);
			break;
		case R.id.show_address:
			Constant.cacheOrderlist = list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			startActivityForResult(it, 100);
			break;
		case R.id.rl_kuaidi:
			// A null `expressBeans` means no carrier list has loaded. The list reaches
			// `ExpressActivity` through `Constant.expressList`.
			if (expressBeans == null){
				showToast("该商家暂未与快递公司合作");
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, ExpressActivity.class);
			Constant.expressList = expressBeans;
			startActivity(intent);
			break;
		case R.id.pay:
			usertel = tel.getText().toString();
			if (!TextUtils.isEmpty(tel.getText())){
				// Accepts exactly 11 digits starting with 1 and then 3, 4, 5, 7 or 8.
				// "13812345678" passes and "12812345678" fails.
				Pattern p = Pattern.compile("^[1][34578]\\d{9}$");// 正则表达式
				Matcher matcher = p.matcher(usertel);// 操作的字符串
				if (matcher.find()){
					if (claim != null && "2".equals(claim)){
						setJS();
						submitOrderInfo();
					}else{
						// Requires the label to hold a real address rather than the "添加地址"
						// placeholder, and requires a non-empty address id.
						if (!TextUtils.isEmpty(address_info.getText()) && !address_info.getText().toString().equals("添加地址") && id != null && !id.equals("") ) {
							setJS();
							submitOrderInfo();
						}else{
							showToast("请填写收货地址");
						}
					}
				}else{
					showToast(getString(R.string.tel_wrong));
				}
			}else{
				showToast("请填写手机号码");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 600 carries the new address id and text, with `Constant.address` taking
		// precedence for display. Result 601 clears `id`, so pay asks for an address again.
		if (resultCode == 600) {
			if (data != null) {
				if (data.hasExtra("id")) {
					id = data.getStringExtra("id");
				}
				if (data.hasExtra("info")) {
					info = data.getStringExtra("info");
					if (address_info != null) {
						if (!"".equals(Constant.address)){
							info = Constant.address;
						}
						address_info.setText("" + info);
					}
				}
			}
		}else if (resultCode == 601) {
			id = "";
		}
	}
}
