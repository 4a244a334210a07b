/*
 * Shows the member profile screen: avatar, name, a login/logout toggle, and entries to favourites,
 * cart, address and three order lists. Each onResume reads the stored user info in cheakLogin to
 * set the labels, the avatar and tag_num, and onClick then uses tag_num to choose between logging
 * out and logging in. Tapping the avatar opens a crop screen for a result. onActivityResult
 * uploads the returned bitmap on the thread pool, and uploadListener passes the parsed reply
 * through handler to the main thread, which saves and shows the new image. Entries that need an
 * account check the stored id on every click and offer loginAlertDialog when it is absent.
 */
package com.renrorio.ss.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.renrorio.ss.R;
import com.renrorio.ss.beans.LoginInfo;
import com.renrorio.ss.beans.ResultBean;
import com.renrorio.ss.constant.Constant;
import com.renrorio.ss.utils.AnimateFirstDisplayListener;
import com.renrorio.ss.utils.JsonParser;
import com.renrorio.ss.utils.SharePerfenceUtil;
import com.renrorio.ss.utils.ThreadPoolManager;
import com.renrorio.ss.utils.UploadUtil;
import com.renrorio.ss.view.RoundAngleImageView;

public class MyActivity extends StsActivity implements View.OnClickListener{
	
	private ImageView backs_img_id;
	/**
	 * Holds the cropped bitmap so the upload Runnable, which runs later on a pool thread, can read
	 * it.
	 */
	private Bitmap bm = null;
	
	RoundAngleImageView userImg;
	TextView userName;
	TextView userState;
	
	RelativeLayout layout_goods_collect;
	RelativeLayout layout_my_shopcar;
	RelativeLayout layout_nopay_order;
	RelativeLayout layout_nouse_order;
	RelativeLayout layout_use_order;
	RelativeLayout layout_my_address;
	
	LoginInfo loginInfo;
	String memberName;
	Frontia frontia;
	FrontiaAuthorization authorization;
	/**
	 * 1 means cheakLogin found no member name (logged out) and -1 means logged in. It starts at -1
	 * and is set again on every onResume and after a confirmed logout.
	 */
	int tag_num = -1;
	
	ThreadPoolManager manager;
	//设置头像上传线程监听
	UploadUtil.OnUploadProcessListener uploadListener = new UploadUtil.OnUploadProcessListener() {
		@Override
		public void onUploadProcess(int uploadSize) {
		}
		@Override
		public void initUpload(int fileSize) {
		}

		@Override
		public void onUploadDone(int responseCode, String message) {
			// Only an HTTP 200 with a non-empty body is parsed; any other reply sends no message.
			// The message goes through handler so the result is handled on the main thread, where
			// handler was created.
			if(responseCode==200 && !TextUtils.isEmpty(message)){
				ResultBean info = JsonParser.getResult(message);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// Pool singleton that onActivityResult uses to run avatar uploads off the main thread.
		manager = ThreadPoolManager.getInstance();
		init();
		//测试网络有没有连接
		if(!isNetworkConnected(getApplicationContext())){
			showToast(getString(R.string.net_work_not_use));
		}
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		userImg =  (RoundAngleImageView) findViewById(R.id.user_img);
		userName = (TextView) findViewById(R.id.user_name);
		userState = (TextView) findViewById(R.id.user_state);
		
		layout_goods_collect  = (RelativeLayout) findViewById(R.id.layout_goods_collect);
		layout_my_shopcar = (RelativeLayout) findViewById(R.id.layout_my_shopcar);
		layout_nopay_order = (RelativeLayout) findViewById(R.id.layout_nopay_order);
		layout_nouse_order = (RelativeLayout) findViewById(R.id.layout_nouse_order);
		layout_use_order = (RelativeLayout) findViewById(R.id.layout_use_order);
		layout_my_address = (RelativeLayout) findViewById(R.id.layout_my_address);
		backs_img_id = (ImageView) findViewById(R.id.backs_img_id);
		//获得授权、动态获得授权
		Frontia.init(getApplicationContext(), Constant.BAIDU);
		authorization = Frontia.getAuthorization();
		
		setEvent();
	}
	
	private void setEvent(){
		// Read here, and again before an avatar upload, since the user may log in or out while
		// this screen is open.
		loginInfo = SharePerfenceUtil.getUserInfo(getApplicationContext());
		userState.setOnClickListener(this);
		layout_goods_collect.setOnClickListener(this);
		layout_my_shopcar.setOnClickListener(this);
		layout_nopay_order.setOnClickListener(this);
		layout_nouse_order.setOnClickListener(this);
		layout_use_order.setOnClickListener(this);
		layout_my_address.setOnClickListener(this);
		backs_img_id.setOnClickListener(this);
		userImg.setOnClickListener(this);
	}
	
	/**
	 * 检查登录状态
	 */
	private void cheakLogin(){
		memberName = SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
		Log.i("wowo", "memberName" + memberName);
		// An empty or null name both count as logged out; "".equals is checked first, so a null
		// name does not throw.
		if("".equals(memberName) ||  memberName == null){
			tag_num = 1;
			userName.setText(getString(R.string.member_isnot_login));
			userState.setText(getString(R.string.my_order_login));
		}else{
			tag_num = -1;
			userName.setText(memberName);
			userState.setText(getString(R.string.cancel_login));
		}
		//加载头像
		String pics = SharePerfenceUtil.getUserInfo(getApplicationContext()).getImg();
		if(!TextUtils.isEmpty(pics)){
			imageloader.displayImage(pics, userImg, headOptions, new AnimateFirstDisplayListener());
		}
		// When both the user-info image and the head-image preference are set, the head-image
		// value is requested second. After an upload, that preference holds the newest URL.
		if(!TextUtils.isEmpty(SharePerfenceUtil.getheadimg(this))){
			imageloader.displayImage(SharePerfenceUtil.getheadimg(this), userImg, headOptions, new AnimateFirstDisplayListener());
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// what 2 comes from uploadListener. Code "0" saves the pic URL in the head-image
				// preference and on the LoginInfo returned by getUserInfo, then displays it. Code
				// "3" shows a failure toast. A null bean or any other code does nothing.
				case 2:
					ResultBean bean = (ResultBean) msg.obj;
					if (bean != null) {
						if ("0".equals(bean.getCode())) {
							showToast("头像上传成功");
							SharePerfenceUtil.setheadimg(MyActivity.this, bean.getPic());
							SharePerfenceUtil.getUserInfo(MyActivity.this).setImg(bean.getPic()); 
							if(!TextUtils.isEmpty(SharePerfenceUtil.getheadimg(MyActivity.this))){
								imageloader.displayImage(SharePerfenceUtil.getheadimg(MyActivity.this), userImg, headOptions, new AnimateFirstDisplayListener());
							}
						} else if ("3".equals(bean.getCode())) {
							showToast("头像上传失败");
						}
					}
					break;
				case 1000:
					String code = (String) msg.obj;
					// Only the string "1" counts as success. The progress dialog is stopped in
					// either case.
					if ("1".equals(code)) {
						showToast(getString(R.string.update_succeed));
					} else {
						showToast(getString(R.string.update_fial));
					}
					stopProgressDialog();
					break;
				default:
					break;
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	@Override
	protected void onResume() {
		// Resetting to the placeholder before cheakLogin means a user with no stored image, for
		// example after logout, sees the default head instead of the previous avatar.
		userImg.setImageResource(R.drawable.no_head);
		super.onResume();
		cheakLogin();
	}
	
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		// Read fresh on every click, so a login done on another screen is honoured. An empty, null
		// or literal "null" id is treated as not logged in.
		String id = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		switch (v.getId()) {
		case R.id.backs_img_id:
			finish();
			break;
		case R.id.user_img:
			//更换头像
			String loginName = SharePerfenceUtil.getUserInfo(MyActivity.this).getName();
			// Changing the avatar checks the stored name, not the id. Request code 3 is the one
			// matched in onActivityResult.
			if(!TextUtils.isEmpty(loginName)){
				Intent intent = new Intent(MyActivity.this, PortraitClipActivity.class);
				startActivityForResult(intent, 3);
			}else{
				showToast("请先登录");
				return;
			}
			break;
		case R.id.layout_goods_collect:
			if(!TextUtils.isEmpty(id)  && !"null".equals(id)){
				it.setClass(getApplicationContext(), CollectListActivity.class);
				it.putExtra("type", "2");
				it.putExtra("title", getString(R.string.my_collect_goods));
				startActivity(it);
			}else{
				loginAlertDialog();
			}
			break;
		case R.id.layout_my_shopcar://我的购物车
			if(!TextUtils.isEmpty(id) && !"null".equals(id)){
				it.setClass(getApplicationContext(), MyShopCarActivity.class);
				startActivity(it);
			}else{
				loginAlertDialog();
			}
			break;
		case R.id.layout_my_address:
			if(!TextUtils.isEmpty(id) && !"null".equals(id)){
				it.setClass(getApplicationContext(), MyAddressActivity.class);
				it.putExtra("type", "1");
				startActivity(it);
			}else{
				loginAlertDialog();
			}
			break;
		case R.id.layout_nopay_order:
			if(!TextUtils.isEmpty(id) && !"null".equals(id)){
				it.setClass(getApplicationContext(), MyOrderActivity.class);
				it.putExtra("type", "1");
				it.putExtra("name", getString(R.string.nopay_order));
				startActivity(it);
			}else{
				loginAlertDialog();
			}
			break;
		case R.id.layout_nouse_order:
			if(!TextUtils.isEmpty(id) && !"null".equals(id)){
				it.setClass(getApplicationContext(), MyOrderActivity.class);
				it.putExtra("type", "2");
				it.putExtra("name", getString(R.string.nouse_order));
				startActivity(it);
			}else{
				loginAlertDialog();
			}
			break;
		case R.id.layout_use_order:
			if(!TextUtils.isEmpty(id) && !"null".equals(id)){
				it.setClass(getApplicationContext(), MyOrderActivity.class);
				it.putExtra("type", "3");
				it.putExtra("name", getString(R.string.use_order));
				startActivity(it);
			}else{
				loginAlertDialog();
			}
			break;
		case R.id.user_state:
			//用户已登录时确认退出登录
			if(tag_num!=1){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认要退出登录？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						userImg.setImageResource(R.drawable.no_head);
						// Clears the stored user info, flags lists for update, drops the
						// authorizations, resets the labels and empties the head-image preference.
						// tag_num = 1 makes the next tap on the state label take the login branch.
						SharePerfenceUtil.setUserInfo(getApplicationContext(), null);
						SharePerfenceUtil.setListUpdate(true, MyActivity.this);
						authorization.clearAllAuthorizationInfos();
						userName.setText(getString(R.string.member_isnot_login));
						userState.setText(getString(R.string.my_order_login));
						SharePerfenceUtil.setheadimg(MyActivity.this, "");
						tag_num = 1;
					}
					
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				
			}else{
				// The login branch also clears the stored user info and the authorizations, so no
				// leftover account data remains while the login screen is open.
				it.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(it);
				SharePerfenceUtil.setUserInfo(getApplicationContext(), null);
				SharePerfenceUtil.setListUpdate(true, this);
				authorization.clearAllAuthorizationInfos();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3 matches the avatar request; cancelled crops and other request codes are ignored.
		if (resultCode == RESULT_OK && requestCode == 3) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bm = bundle.getParcelable("data");
					// The cropped bitmap is shown at once, before the upload finishes. If the
					// upload fails, it stays until the next onResume resets the image.
					userImg.setImageBitmap(bm);
					
					//上传头像服务器
					final UploadUtil uploadUtil = UploadUtil.getInstance();
					uploadUtil.setOnUploadProcessListener(uploadListener);
					// Refreshed here so the uid in the upload URL belongs to the account logged in
					// now.
					loginInfo = SharePerfenceUtil.getUserInfo(getApplicationContext());
					manager.addTask(new Runnable() {
						@Override
						public void run() {
							// The URL is ip + headPhoto_url + "?uid=" + id + "&platform_id=" +
							// platform_id. For a user id of 42, the query part reads
							// "?uid=42&platform_id=" followed by the platform_id string.
							uploadUtil.toUploadFile2(bm, getResources().getString(R.string.ip).concat(new StringBuilder(getResources().getString(R.string.headPhoto_url).concat("?uid=")).
										append(loginInfo.getId()).append("&platform_id=").toString())
										.concat(getString(R.string.platform_id)));
						}
					});
				}
			}
		}
	}

	public void loginAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(getApplicationContext(), LoginActivity.class);
				// Passes type "1" to LoginActivity, unlike the login branch of user_state, which
				// starts it with no extras.
				it.putExtra("type", "1");
				startActivity(it);
			}
		});
		
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
}
