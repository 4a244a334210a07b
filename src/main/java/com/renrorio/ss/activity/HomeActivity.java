/*
 * Drives the home screen of a shopping app. On create it either queues five background requests
 * (recommended goods, hot goods, carousel ads, a platform ad and the category list) with
 * ThreadPoolManager, or, offline, loads goods, ads and hot goods from HomeSqliteHelper. Each
 * request stores its parsed result in a field and posts a what code to handler, which updates
 * views on the main thread and may queue a cache write. The carousel is rebuilt by initviewpage
 * then setPoint, and a scheduled executor started in onStart and shut down in onStop advances it
 * through ScrollTask. Clicks open other activities, passing choices in Intent extras or, for
 * categories, in static Constant fields.
 */
package com.renrorio.ss.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.ss.R;
import com.renrorio.ss.adapter.GoodsListAdapter;
import com.renrorio.ss.adapter.HomeClassAdapter;
import com.renrorio.ss.adapter.MypageAdapter;
import com.renrorio.ss.adapter.RecommendAdapter;
import com.renrorio.ss.beans.AdvertisementBean;
import com.renrorio.ss.beans.ClassBeans;
import com.renrorio.ss.beans.GoodsListBean;
import com.renrorio.ss.beans.PlatformAdBean;
import com.renrorio.ss.beans.SearchList;
import com.renrorio.ss.beans.Version;
import com.renrorio.ss.constant.Constant;
import com.renrorio.ss.db.HomeSqliteHelper;
import com.renrorio.ss.utils.AnimateFirstDisplayListener;
import com.renrorio.ss.utils.HttpUtil;
import com.renrorio.ss.utils.SharePerfenceUtil;
import com.renrorio.ss.utils.ThreadPoolManager;
import com.renrorio.ss.utils.UpdateUtil;
import com.renrorio.ss.utils.Utils;
import com.renrorio.ss.view.MyGridView;
import com.renrorio.ss.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 首页
 */
public class HomeActivity extends StsActivity implements OnClickListener {
	/**
	 * Carousel pager; each initviewpage call gives it a new adapter, and ScrollTask also uses it
	 * as its lock object.
	 */
	MyViewPager goods_viewpager;
	/**
	 * Holds the carousel dots; setPoint empties and refills it, and it is hidden when there is
	 * only one ad.
	 */
	ViewGroup group;
	ImageView pointView;
	/**
	 * One dot per advertisementBeans entry, index for index; null until setPoint first runs, which
	 * ScrollTask checks before it moves.
	 */
	ImageView[] pointViews;
	/**
	 * Animated with select_up when a touch arrives while popupWindow is showing.
	 */
	ViewGroup localViewGroup;
	ArrayList<View> viewlist;
	/**
	 * Cleared by onTouchEvent right after it queues the delayed message 211, so one touch handles
	 * it once.
	 */
	PopupWindow popupWindow;
	ArrayAdapter<CharSequence> adpter;
	ImageView img_person;
	/**
	 * Passed to every HomeClassAdapter built for the category grid.
	 */
	WindowManager wm;
	private EditText keyword;
	private String searchName;
	List<SearchList> searchLists;
	/**
	 * Grid of recommended goods; its positions index goodsListBeans directly.
	 */
	MyGridView listView;
	RecommendAdapter recommendAdapter;
	/**
	 * Small ad slots backed by smallAdBeans entries 0 and 1 respectively.
	 */
	ImageView img_ad1;
	ImageView img_ad2;
	/**
	 * Pool for network requests and cache writes; each fetch returns early and each cache write is
	 * skipped when it is null.
	 */
	ThreadPoolManager manager;
	/**
	 * Last chosen city name; onActivityResult compares the picker's reply with it to decide
	 * whether goods and merchant data must be refreshed.
	 */
	private String cityName;
	private LinearLayout activity_layout;
	private RelativeLayout snape_layout;
	private RelativeLayout tempary_layout;
	private RelativeLayout special_price_layout;
	private ImageView snape_img;
	private ImageView tempary_img;
	private ImageView special_price_img;
	private View activity_vertical_split;

	/**
	 * 首页推荐商品
	 */
	List<GoodsListBean> goodsListBeans = new ArrayList<GoodsListBean>();
	private GoodsListAdapter adapter;
	/**
	 * Its size picks the seven-, three- or two-cell hot layout in initHotGoodsLayout.
	 */
	List<GoodsListBean> hotGoodsList = new ArrayList<GoodsListBean>();

	/**
	 * Name labels of the two-, three- and seven-cell hot layouts; setHotGoodsEvent fills them from
	 * hotGoodsList in index order.
	 */
	private TextView hot_two_oneTv;
	private TextView hot_two_twoTv;
	private TextView hot_seven_oneTv;
	private TextView hot_seven_twoTv;
	private TextView hot_seven_threeTv;
	private TextView hot_seven_fourTv;
	private TextView hot_seven_fiveTv;
	private TextView hot_seven_sixTv;
	private TextView hot_seven_sevenTv;

	/**
	 * Icons for the same hot cells, loaded by imageloader with listItemOptions.
	 */
	private ImageView hot_two_oneImg;
	private ImageView hot_two_twoImg;
	private ImageView hot_seven_oneImg;
	private ImageView hot_seven_twoImg;
	private ImageView hot_seven_threeImg;
	private ImageView hot_seven_fourImg;
	private ImageView hot_seven_fiveImg;
	private ImageView hot_seven_sixImg;
	private ImageView hot_seven_sevenImg;
	private LinearLayout hot_two_layout;
	private LinearLayout home_hot_moreLayout;
	/**
	 * Cell containers; each gets a HotGoodsClickListener carrying its cell index.
	 */
	private RelativeLayout hot_seven_sevenlayout;
	private RelativeLayout hot_seven_sixlayout;
	private RelativeLayout hot_seven_fivelayout;
	private RelativeLayout hot_seven_fourlayout;
	private RelativeLayout hot_seven_threelayout;
	private RelativeLayout hot_seven_twolayout;
	private RelativeLayout hot_seven_onelayout;
	private RelativeLayout hot_two_twolayout;
	private RelativeLayout hot_two_onelayout;

	/**
	 * 通过广告条展示广告图片
	 */
	List<AdvertisementBean> advertisementBeans = new ArrayList<AdvertisementBean>();
	/**
	 * img_ad1 reads entry 0 and img_ad2 entry 1; each click handler checks the size before
	 * reading.
	 */
	List<AdvertisementBean> smallAdBeans = new ArrayList<AdvertisementBean>();

	/**
	 * Platform ad image; setEvent hides it and handler case 900 shows it when an ad is chosen.
	 */
	ImageView home_showad_ivid;
	ImageView home_closead_ivid;
	RelativeLayout home_showad_rlayid;
	/**
	 * Refresh button; its listener reruns all fetches or reloads the cache.
	 */
	TextView update_data;
	/**
	 * Latest parsed carousel list from getImgData; it keeps its previous value when the response
	 * is null, empty or fails to parse.
	 */
	List<AdvertisementBean> adBeans = new ArrayList<AdvertisementBean>();
	/**
	 * 要显示的当前的视图索引，最开始为0
	 */
	int currentItem = 0;
	MyGridView gridview_class;
	/**
	 * Sent as the type extra with every search; no code in this class changes it.
	 */
	String type = "0";
	HomeClassAdapter homeClassAdapter;
	/**
	 * Cells of the category grid, at most eight, rebuilt from goodsClass on each category reply.
	 */
	List<ClassBeans> classBeans = new ArrayList<ClassBeans>();
	LinearLayout home_recommend_moreLayout;
	private ImageView hot_three_oneImg;
	private ImageView hot_three_twoImg;
	private ImageView hot_three_threeImg;
	private TextView hot_three_oneTv;
	private TextView hot_three_twoTv;
	private TextView hot_three_threeTv;
	private LinearLayout hot_three_layout;
	private RelativeLayout hot_three_threelayout;
	private RelativeLayout hot_three_twolayout;
	private RelativeLayout hot_three_onelayout;
	private LinearLayout home_hot_layout;

	private LinearLayout hot_seven_layout;
	/**
	 *  用于统计全部分类是否多余8个
	 */
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();
	/**
	 * True when the list was cut to eight cells with entry 0 last; the grid click then maps that
	 * last cell to categoryindex 0.
	 */
	boolean needMore = false;

	private TextView selectCity;

	/**
	 * 首页分类按钮的点击监听，将获取到的分类名字保存，在Main界面中使用
	 * */
	AdapterView.OnItemClickListener gridView_ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// A null or empty id leaves Constant.id at its previous value, while the name is
			// always overwritten.
			if (!"".equals(classBeans.get(position).getId())
					&& classBeans.get(position).getId() != null) {
				Constant.id = classBeans.get(position).getId();
			}
			Constant.name = classBeans.get(position).getName();
			Constant.tableindex = 2;
			// With needMore the last cell holds goodsClass entry 0, so it maps to 0; every other
			// cell maps to position + 1, its index in goodsClass, so position 2 gives 3.
			if (needMore && position == classBeans.size() - 1) {
				Constant.categoryindex = 0;
			} else {
				Constant.categoryindex = position + 1;
			}
			// A cell named 全部 gets index 0 wherever it sits, overriding the mapping above.
			if ("全部".equals(classBeans.get(position).getName())) {
				Constant.categoryindex = 0;
			}
			Constant.fromhome = true;
			// The selection travels through the static Constant fields set above rather than
			// through extras.
			Intent in = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(in);
		}

	};

	/**
	 * Refreshes the city label on each resume; when no city or an empty name is stored, it shows
	 * and saves the default city from resources so the category request finds one.
	 */
	protected void onResume() {
		super.onResume();
		//设置首页选择城市按钮文本。
		if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) == null || TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName())) {
			selectCity.setText(getString(R.string.uses_city));
			ClassBeans cityBean = new ClassBeans();
			cityBean.setName(getString(R.string.uses_city));
			cityBean.setId(getString(R.string.uses_city_id));
			SharePerfenceUtil.setChooseTargetCity(getApplicationContext(), cityBean);
		} else {
			selectCity.setText(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName());
		}
	}

	protected void onPause() {
		super.onPause();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Cache store; created in init, so onCreate's offline branch may read it only after init has
	 * run.
	 */
	HomeSqliteHelper sqliteHelper;

	/**
	 * manager is fetched before anything queues tasks, and init runs first so the views and
	 * sqliteHelper used below exist. Online, the five fetches run independently and each reports
	 * to handler on its own.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		manager = ThreadPoolManager.getInstance();
		init();
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			getNetData();
			getHotNetData();
			getImgData();
			getGoodsClassList();
			getPlatformAdNetData();
			// 259200000 ms is three days (3 × 86400000), so the version check runs at most once
			// every three days from here.
			if (System.currentTimeMillis()
					- SharePerfenceUtil
							.getVersionTime(getApplicationContext()) > 259200000) {
				versionUpdate();
			}
		} else {// 如果无网络则使用数据库中保存的缓存
			// Offline, the cached lists replace the fields; this first block needs all three lists
			// non-empty and also caps the recommend grid at ten items and lays out hot goods.
			goodsListBeans = sqliteHelper.getGoods();
			advertisementBeans = sqliteHelper.getAd();
			hotGoodsList = sqliteHelper.getHotGoods();
			Log.v("print", "cache_ goods size:" + goodsListBeans.size());
			Log.v("print", "cache_ad size:" + advertisementBeans.size());
			Log.v("print", "cache_hot goods size:" + hotGoodsList.size());
			
			if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0 && hotGoodsList.size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				if (goodsListBeans.size() > 10) {
					home_recommend_moreLayout.setVisibility(View.VISIBLE);
					recommendAdapter = new RecommendAdapter (goodsListBeans.subList(0,10),HomeActivity.this.getApplicationContext());
				} else {
					recommendAdapter = new RecommendAdapter(goodsListBeans, getApplicationContext()); 
				}
				listView.setAdapter(recommendAdapter);

				if (advertisementBeans != null && advertisementBeans.size() != 0) {
					if(advertisementBeans.size() == 1) {
						group.setVisibility(View.GONE);
					}else {
						group.setVisibility(View.VISIBLE);
					}
					initviewpage();
					setPoint();
				}
				initHotGoodsLayout();
			} else
				show_noNetwork.setVisibility(View.VISIBLE);
			// This second pass needs only goods and ads; when it passes, it binds the full goods
			// list without the ten-item cap and rebuilds the carousel again, and its
			// show_noNetwork decision is the one that stays.
			classBeans = new ArrayList<ClassBeans>();
			if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0) {
				show_noNetwork.setVisibility(View.GONE);

				recommendAdapter = new RecommendAdapter(goodsListBeans,
						getApplicationContext());
				listView.setAdapter(recommendAdapter);

				if (advertisementBeans != null && advertisementBeans.size() != 0) {
					if(advertisementBeans.size() == 1) {
						group.setVisibility(View.GONE);
					}else {
						group.setVisibility(View.VISIBLE);
					}
					initviewpage();
					setPoint();
				}
			} else
				show_noNetwork.setVisibility(View.VISIBLE);
			classBeans = new ArrayList<ClassBeans>();

			// goodsClass here is whatever the field holds. 6 to 8 entries give four cells with
			// entry 0 in the fourth; exactly 9 give entries 1 to 8. Other sizes take the needMore
			// path, which reads entries 1 to 8 and then puts entry 0 in cell 7, so with 12 entries
			// the cells are 1 to 7 then 0.
			if (goodsClass.size() > 0) {
				if (goodsClass.size() - 1 < 8 && goodsClass.size() > 5) {
					for (int i = 0; i < 4; i++) {
						classBeans.add(i, goodsClass.get(i + 1));
						needMore = false;
					}
					if (goodsClass.size() > 5)
						classBeans.set(3, goodsClass.get(0));
				} else if (goodsClass.size() - 1 != 8) {
					needMore = true;
					for (int i = 0; i < 8; i++) {
						classBeans.add(i, goodsClass.get(i + 1));
					}
					classBeans.set(7, goodsClass.get(0));
				} else {
					for (int i = 0; i < 8; i++) {
						classBeans.add(i, goodsClass.get(i + 1));
					}
				}
				homeClassAdapter = new HomeClassAdapter(getApplicationContext(),
						classBeans, wm, imageloader, classOptions);
				gridview_class.setAdapter(homeClassAdapter);
				gridview_class.setNumColumns(4);
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init() {

		// Every lookup has to happen before setEvent at the end, which attaches listeners to these
		// views.
		listView = (MyGridView) findViewById(R.id.search_goods_listView);
		keyword = (EditText) findViewById(R.id.merchant_search_id2);
		group = (ViewGroup) findViewById(R.id.home_goods_viewGroup);
		home_recommend_moreLayout = (LinearLayout) findViewById(R.id.home_recommend_moreLayout);
		goods_viewpager = (MyViewPager) findViewById(R.id.home_goods_viewpager);
		selectCity = (TextView) findViewById(R.id.selectCity);
		gridview_class = (MyGridView) findViewById(R.id.gridview_class);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		img_ad1 = (ImageView) findViewById(R.id.img_ad1);
		img_ad2 = (ImageView) findViewById(R.id.img_ad2);
		img_person = (ImageView) findViewById(R.id.shopcar_ivid);
		update_data = (TextView) findViewById(R.id.update_data);
		show_img = (LinearLayout) findViewById(R.id.show_img);
	
		update_data.setOnClickListener(updateOnClickListener);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 平台广告展示
		home_showad_rlayid = (RelativeLayout) findViewById(R.id.home_showad_rlayid);
		home_showad_ivid = (ImageView) findViewById(R.id.home_showad_ivid);
		home_closead_ivid = (ImageView) findViewById(R.id.home_closead_ivid);

		// 热卖
		home_hot_layout = (LinearLayout) findViewById(R.id.home_hot_layout);
		home_hot_moreLayout = (LinearLayout) findViewById(R.id.home_hot_moreLayout);
		hot_seven_layout = (LinearLayout) findViewById(R.id.hot_seven_layout);
		hot_three_layout = (LinearLayout) findViewById(R.id.hot_three_layout);
		hot_two_layout = (LinearLayout) findViewById(R.id.hot_two_layout);
		hot_seven_oneTv = (TextView) findViewById(R.id.hot_seven_oneTv);
		hot_seven_twoTv = (TextView) findViewById(R.id.hot_seven_twoTv);
		hot_seven_threeTv = (TextView) findViewById(R.id.hot_seven_threeTv);
		hot_seven_fourTv = (TextView) findViewById(R.id.hot_seven_fourTv);
		hot_seven_fiveTv = (TextView) findViewById(R.id.hot_seven_fiveTv);
		hot_seven_sixTv = (TextView) findViewById(R.id.hot_seven_sixTv);
		hot_seven_sevenTv = (TextView) findViewById(R.id.hot_seven_sevenTv);
		hot_three_oneTv = (TextView) findViewById(R.id.hot_three_oneTv);
		hot_three_twoTv = (TextView) findViewById(R.id.hot_three_twoTv);
		hot_three_threeTv = (TextView) findViewById(R.id.hot_three_threeTv);
		hot_two_twoTv = (TextView) findViewById(R.id.hot_two_twoTv);
		hot_two_oneTv = (TextView) findViewById(R.id.hot_two_oneTv);
		hot_seven_oneImg = (ImageView) findViewById(R.id.hot_seven_oneImg);
		hot_seven_twoImg = (ImageView) findViewById(R.id.hot_seven_twoImg);
		hot_seven_threeImg = (ImageView) findViewById(R.id.hot_seven_threeImg);
		hot_seven_fourImg = (ImageView) findViewById(R.id.hot_seven_fourImg);
		hot_seven_fiveImg = (ImageView) findViewById(R.id.hot_seven_fiveImg);
		hot_seven_sixImg = (ImageView) findViewById(R.id.hot_seven_sixImg);
		hot_seven_sevenImg = (ImageView) findViewById(R.id.hot_seven_sevenImg);
		hot_three_oneImg = (ImageView) findViewById(R.id.hot_three_oneImg);
		hot_three_twoImg = (ImageView) findViewById(R.id.hot_three_twoImg);
		hot_three_threeImg = (ImageView) findViewById(R.id.hot_three_threeImg);
		hot_two_oneImg = (ImageView) findViewById(R.id.hot_two_oneImg);
		hot_two_twoImg = (ImageView) findViewById(R.id.hot_two_twoImg);

		hot_seven_sevenlayout = (RelativeLayout) findViewById(R.id.hot_seven_sevenlayout);
		hot_seven_sixlayout = (RelativeLayout) findViewById(R.id.hot_seven_sixlayout);
		hot_seven_fivelayout = (RelativeLayout) findViewById(R.id.hot_seven_fivelayout);
		hot_seven_fourlayout = (RelativeLayout) findViewById(R.id.hot_seven_fourlayout);
		hot_seven_threelayout = (RelativeLayout) findViewById(R.id.hot_seven_threelayout);
		hot_seven_twolayout = (RelativeLayout) findViewById(R.id.hot_seven_twolayout);
		hot_seven_onelayout = (RelativeLayout) findViewById(R.id.hot_seven_onelayout);
		hot_three_threelayout = (RelativeLayout) findViewById(R.id.hot_three_threelayout);
		hot_three_twolayout = (RelativeLayout) findViewById(R.id.hot_three_twolayout);
		hot_three_onelayout = (RelativeLayout) findViewById(R.id.hot_three_onelayout);
		hot_two_twolayout = (RelativeLayout) findViewById(R.id.hot_two_twolayout);
		hot_two_onelayout = (RelativeLayout) findViewById(R.id.hot_two_onelayout);



		activity_layout = (LinearLayout) findViewById(R.id.activity_layout);
		
		snape_layout = (RelativeLayout) findViewById(R.id.snape_layout);
		tempary_layout = (RelativeLayout) findViewById(R.id.tempary_layout);
		special_price_layout = (RelativeLayout) findViewById(R.id.special_price_layout);
		
		snape_img = (ImageView) findViewById(R.id.snape_img);
		special_price_img = (ImageView) findViewById(R.id.special_price_img);
		tempary_img = (ImageView) findViewById(R.id.tempary_img);
		
		activity_vertical_split=findViewById(R.id.activity_vertical_split);


		// Created here so both onCreate's offline branch and the handler's cache tasks can use it.
		sqliteHelper = new HomeSqliteHelper(this);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		setEvent();
	}

	/**
	 * Starts the carousel timer each time the activity becomes visible; onStop shuts it down, so
	 * at most one executor is scheduling switches.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		showPictByTurns();
	}

	/**
	 * Shutdown cancels the periodic switch task, so no further pages turn while the activity is
	 * hidden.
	 */
	public void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * 设定监听事件
	 */
	private void setEvent() {
		// The activity itself handles the ad slots, avatar, platform ad and both more links,
		// through onClick's switch on view id.
		listView.setOnItemClickListener(listOnItemClickListener);
		gridview_class.setOnItemClickListener(gridView_ItemClickListener);
		img_ad1.setOnClickListener(this);
		img_ad2.setOnClickListener(this);
		img_person.setOnClickListener(this);
		// 平台广告
		home_showad_ivid.setVisibility(View.GONE);
		home_closead_ivid.setOnClickListener(this);
		home_showad_rlayid.setOnClickListener(this);
		// 更多推荐、热卖商品
		home_recommend_moreLayout.setOnClickListener(this);
		home_hot_moreLayout.setOnClickListener(this);

		selectCity.setVisibility(View.VISIBLE);
		// When the uses_permission resource is "3", the city label is disabled and gets no click
		// listener.
		if (("3").equals(getString(R.string.uses_permission))) {
			selectCity.setEnabled(false);
		} else {
			selectCity.setEnabled(true);
			selectCity.setOnClickListener(selectCityOnClick);
		}

		// A stored city with a null name leaves the label unchanged; with no stored city at all,
		// the call throws and the catch only logs it.
		try {
			cityName = SharePerfenceUtil.getChooseTargetCity(
					getApplicationContext()).getName();
			if (cityName != null)
				selectCity.setText(cityName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Seeds the default city only when none is stored; a stored city with an empty name is
		// left for onResume to replace.
		ClassBeans cityBean = new ClassBeans();
		if(null==SharePerfenceUtil.getChooseTargetCity(this)) {
			cityBean.setName(getString(R.string.uses_city));
			cityBean.setId(getString(R.string.uses_city_id));
			SharePerfenceUtil.setChooseTargetCity(this, cityBean);
		}

		// Built as lon,lat once here and sent by the goods fetches; a later location change does
		// not update it.
		coordinates = (SharePerfenceUtil.getLocationInfo(
				getApplicationContext()).getLon()
				+ "," + SharePerfenceUtil.getLocationInfo(
				getApplicationContext()).getLat());
		revampSoftKeyboardButton();
	}

	/**
	 * Opens CityActivity with request code 1 and the current label; onActivityResult handles the
	 * reply.
	 */
	OnClickListener selectCityOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 当前的网络判断
			if (isNetworkConnected(getApplicationContext())) {
				Intent intent = new Intent();
				// 传入当前显示的城市名
				intent.putExtra(getString(R.string.city_name), selectCity.getText().toString());
				intent.setClass(HomeActivity.this, CityActivity.class);
				startActivityForResult(intent, 1);
			} else {
				showToast(getString(R.string.net_work_not_use));
			}

		}

	};

	String coordinates;
	/**
	 * Parsed platform ads; adindex points into this list once handler case 900 has picked one.
	 */
	ArrayList<PlatformAdBean> PlatformAdBeans = new ArrayList<PlatformAdBean>();

	/**
	 * 获取分类接口的网络数据
	 */
	private void getGoodsClassList() {
		if (manager == null)
			return;
		// Sends business, platform and city, with the same default-city fallback as onResume. The
		// parsed list, or the previous goodsClass on a null, empty or unparsable reply, goes to
		// handler as what 21.
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("business_id", getString(R.string.business_id));
				pram.put("platform_id", getString(R.string.platform_id));
				// 当前的选择城市判断
				if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) == null || TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName())) {
				    pram.put("city", getString(R.string.uses_city));
				} else {
				    pram.put("city", SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName());
				}
				String res = httpUtil.doPost(getString(R.string.ip)
						+ getString(R.string.getGoodsMultilevelClassification_url),
						pram);
				if (res != null) {
					try {
						if (!"".equals(res))
							goodsClass = Utils.analygetInforClassList(res, "getGoodsMultilevelClassification");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = goodsClass;
				msg.what = 21;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 广告图片轮播
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * While the popup shows, a touch plays select_up and a pool task sends message 211 after
	 * sleeping 400 ms; the touch is then handled as usual by the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (popupWindow != null && popupWindow.isShowing()) {
			localViewGroup
					.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.select_up));
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(400L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(211);
				}
			});
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 启动图片的滚动
	 */
	public void showPictByTurns() {
		// The first switch comes after 1 s, then one every 4 s. The executor only posts
		// ScrollTask to the main thread, which hands the page change to the handler as what 100.
		// A refresh starts a new executor, so the old one is shut down first.
		if (scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每4s切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			public void run() {
				runOnUiThread(new ScrollTask());
			}
		}, 1, 4, TimeUnit.SECONDS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the city picker started by selectCityOnClick.
		if (requestCode == 1) {
			if (data != null && !"".equals(data)) {
				// A different city name, or no previous one, flags both goods and merchant data
				// for update before the new city and its cityId extra are saved.
				if (cityName == null
						|| !cityName.equals(data.getStringExtra(getString(R.string.city_name)))) {
					SharePerfenceUtil.setUpdateGoodsData(getApplicationContext());
					SharePerfenceUtil.setUpdateMerchantData(getApplicationContext());
				}
				cityName = data.getStringExtra(getString(R.string.city_name));
				Log.v("print", "cityname:" + cityName);
				ClassBeans cb = new ClassBeans();
				cb.setName(cityName);
				cb.setId(data.getStringExtra("cityId"));
				SharePerfenceUtil.setChooseTargetCity(getApplicationContext(), cb);
				Log.i("msg", "c" + cityName);

				Log.v("print", (cityName == null ? true : false) + "?"
						+ ("".equals(cityName))
						+ SharePerfenceUtil.getChooseTargetCity(this).getName());
				if (cityName != null && !"".equals(cityName))
					selectCity.setText(cityName);
			} else {
				// With no reply data, the label is reset to the stored cityName.
				selectCity.setText(cityName);
			}
		}
	}

	/**
	 * 接口名字getPlatformAd 平台广告信息
	 */
	private void getPlatformAdNetData() {
		// The request result goes into PlatformAdBeans and handler is told with empty message 900,
		// so a failed request keeps the earlier list.
		startProgressDialog();
		// 当网络连接时
		if (isNetworkConnected(getApplicationContext())) {
			if (manager == null)
				return;
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.getPlatformAd_url), pram);
					Log.i("wowo", "x" + res);
					if (res != null) { 
						try {
							if (!"".equals(res))
								PlatformAdBeans = Utils.analyPlatformAdBeanList(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(900);
				}
			});
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * 获取推荐商品
	 */
	private void getRecommendNetData() {
		startProgressDialog();
		// 网络连接是进行判别
		if (isNetworkConnected(getApplicationContext())) {
			if (manager == null)
				return;
			// Same request and what 1000 reply as getNetData.
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("home", "1");
					// coordinates is sent only when non-empty; otherwise a location-failure
					// message is shown and the request goes out without it.
					if (!"".equals(coordinates) && coordinates != null)
						pram.put("coordinates", coordinates);
					else
						showToast("定位当前位置失败");
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.goods_list_url), pram);
					if (res != null) {
						try {
							if (!"".equals(res))
								goodsListBeans = Utils.analyGoodsList(res,
										"goods_list");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = goodsListBeans;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}

	}

	/**
	 * 获取热卖商品接口
	 */
	private void getHotNetData() {
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			if (manager == null)
				return;
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					// Asks for page 1 with 10 hot items, parsed under key remai.
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("home", "1");
					pram.put("pagenum", "1");
					pram.put("number", "10");
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.goods_hot_list_url), pram);
					Log.d("wowo", "home_hot===>>" + res);
					// Starts as null on each call, so a failed request sends null, and case 10001
					// then takes initHotGoodsLayout's empty branch.
					List<GoodsListBean> hotList = null;
					if (res != null) {
						try {
							if (!"".equals(res))
								hotList = Utils.analyGoodsList(res, "remai");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.what = 10001;
					msg.obj = hotList;
					handler.sendMessage(msg);
				}
			});
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	/**
	 * Fetches the home goods list (home=1) for the stored coordinates and posts it as what 1000;
	 * on a null, empty or unparsable reply the previous goodsListBeans is sent again.
	 */
	private void getNetData() {
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			if (manager == null)
				return;
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("home", "1");
					if (!"".equals(coordinates) && coordinates != null)
						pram.put("coordinates", coordinates);
					else
						showToast("定位当前位置失败");
					String res = httpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.goods_list_url), pram);
					if (res != null) {
						try {
							if (!"".equals(res))
								goodsListBeans = Utils.analyGoodsList(res,
										"goods_list");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = goodsListBeans;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	/**
	 * 当软键盘确认键时监听键盘的点击事件，执行搜索
	 */
	private void revampSoftKeyboardButton() {
		// Search fires only on key-up, so one Enter press searches once; returning false leaves
		// the key to the EditText's own handling as well.
		keyword.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						// 隐藏键盘
						colseKey();
						search();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 搜索商品的跳转界面_ 传输参数：商品名字；业务型号
	 */
	private void search() {
		// An empty query shows a toast and opens nothing; either way the field is cleared
		// afterwards.
		searchName = keyword.getText().toString();
		if (searchName == null || "".equals(searchName)) {
			showToast("搜索内容不能为空");
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			intent.putExtra("name", searchName);
			intent.putExtra("type", type);
			startActivity(intent);
		}
		keyword.setText("");
	}

	/**
	 * 设置图片轮播的点，在图片集合中有多少图片就有多少点，最开始是亮点
	 */
	final void setPoint() {
		// The array length is what ScrollTask and the page listener use as the page count. The
		// new pages start at 0, so currentItem does too.
		group.removeAllViews();
		currentItem = 0;
		pointViews = new ImageView[advertisementBeans.size()];
		for (int i = 0; i < advertisementBeans.size(); i++) {
			pointView = new ImageView(this);
			// 设置布局的大小
			pointView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));

			// 设置点和点之间的间距
			pointView.setPadding(0, 0, 8, 0);
			pointViews[i] = pointView;
			// Dot 0 starts lit, matching currentItem 0 and the pager's first page.
			if (i == 0) {
				pointViews[i].setImageResource(R.drawable.home_img_point_yes);
			} else {
				pointViews[i].setImageResource(R.drawable.home_img_point_no);
			}
			group.addView(pointViews[i]);
		}
	}

	/**
	 * 设置轮播的图片
	 */
	final void initviewpage() {
		viewlist = new ArrayList<View>();

		// A null entry gets no page.
		for (int i = 0; i < advertisementBeans.size(); i++) {
			if (advertisementBeans.get(i) != null) {
				ImageView view = new ImageView(getApplicationContext());
				LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				view.setScaleType(ImageView.ScaleType.CENTER);
				view.setLayoutParams(layout);
				String adress = advertisementBeans.get(i).getAdress();
				// Each page opens its ad's address in a browser through pagerOnClick; an empty
				// address sends message 1110 instead.
				view.setOnClickListener(new pagerOnClick(adress));
				// imageloader loads the image into the view with adBigOptions, while the page is
				// added to the list at once.
				imageloader.displayImage(advertisementBeans.get(i).getPath(),
						view, adBigOptions, new AnimateFirstDisplayListener());
				viewlist.add(view);
			}
		}

		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
		goods_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Lights the selected dot and clears the rest; storing the position lets the next
				// ScrollTask tick continue from the page the user swiped to.
				for (int i = 0; i < pointViews.length; i++) {
					pointViews[position].setImageResource(R.drawable.home_img_point_yes);
					if (position != i) {
						pointViews[i].setImageResource(R.drawable.home_img_point_no);
					}
				}
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	private void getImgData() {
		if (manager == null)
			return;
		// Fetches carousel ads; the parsed list, or the previous adBeans on a null, empty or
		// unparsable reply, is posted as what 11.
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("business_id", getString(R.string.business_id));
				pram.put("platform_id", getString(R.string.platform_id));
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.advertisement1_url), pram);
				Log.d("msg", "advertisement===>>" + res);
				
				if (res != null) {
					try {
						if (!"".equals(res)) {
							adBeans = Utils.analyAdvertisement1(res);
							Log.d("msg", "size====>" + adBeans.size());
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = adBeans;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 隐藏键盘
	 */
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
	}

	/**
	 * 版本更新
	 */
	private void versionUpdate() {
		if (manager == null)
			return;
		// Requests the latest version for this app name with apk_type 1 and compares it with the
		// installed versionName: no bean sends 200, the same version 201, a different one 202.
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil req = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", getString(R.string.app_name));
				pram.put("apk_type", "1");
				String result = req.doPost(getString(R.string.ip)
						+ getString(R.string.get_version_url), pram);

				Iterator<Entry<String, String>> i = pram.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry<String, String> post = i.next();
					Log.v("print", post.getKey() + "<--->" + post.getValue());
				}
				try {
					versionBean = Utils.analyversion(result, HomeActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (versionBean == null || "".equals(versionBean)) {
					handler.sendEmptyMessage(200);
				} else if (getClientVersion().equals(versionBean.getVersion())) {
					handler.sendEmptyMessage(201);
				} else {
					handler.sendEmptyMessage(202);
				}
			}
		});
	}

	/**
	 * 获取当前应用的版本名字
	 */
	public String getClientVersion() {
		// Reads versionName from this package's PackageInfo; flags 0 asks for no extra data.
		PackageManager packageManager = getPackageManager();

		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageInfo.versionName;
	}

	/**
	 * 当按下返回键退出应用
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back on key-down exits through exitSystem. The back key is consumed; other keys,
			// such as volume, get their default handling.
			exitSystem();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置本周热卖商品
	 */
	protected void initHotGoodsLayout() {
		// Uses the largest layout the list can fill: 7 or more items use seven cells, 3 to 6 use
		// three, and 2 use two, so 5 items show only the first three. The more link appears only
		// when the size equals the chosen layout exactly, so 8 items show seven cells and no link.
		// Fewer than two items only make home_hot_layout visible.
		if (hotGoodsList != null && !hotGoodsList.isEmpty()) {
			if (hotGoodsList.size() >= 7) {
				setHotGoodsEvent(7);
				if (hotGoodsList.size() == 7) {
					home_hot_moreLayout.setVisibility(View.VISIBLE);
				}
			} else if (hotGoodsList.size() >= 3) {
				setHotGoodsEvent(3);
				if (hotGoodsList.size() == 3) {
					home_hot_moreLayout.setVisibility(View.VISIBLE);
				}
			} else if (hotGoodsList.size() >= 2) {
				setHotGoodsEvent(2);
				if (hotGoodsList.size() == 2) {
					home_hot_moreLayout.setVisibility(View.VISIBLE);
				}
			} else {
				home_hot_layout.setVisibility(View.VISIBLE);
			}
		} else {
			home_hot_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置本周热卖商品布局
	 * 
	 * @param size
	 */
	private void setHotGoodsEvent(int size) {
		// Shows one layout, hides the other two, then fills cells in index order; the caller must
		// supply at least size items, since each cell reads its own index. Sizes other than 2, 3
		// and 7 change nothing.
		switch (size) {
		case 2:
			hot_seven_layout.setVisibility(View.GONE);
			hot_three_layout.setVisibility(View.GONE);
			hot_two_layout.setVisibility(View.VISIBLE);
			hot_two_onelayout.setOnClickListener(new HotGoodsClickListener(0));
			hot_two_twolayout.setOnClickListener(new HotGoodsClickListener(1));

			hot_two_oneTv.setText(hotGoodsList.get(0).getName());
			imageloader.displayImage(hotGoodsList.get(0).getIcon(),
					hot_two_oneImg, listItemOptions,
					new AnimateFirstDisplayListener());
			hot_two_twoTv.setText(hotGoodsList.get(1).getName());
			imageloader.displayImage(hotGoodsList.get(1).getIcon(),
					hot_two_twoImg, listItemOptions,
					new AnimateFirstDisplayListener());
			break;
		case 3:
			hot_seven_layout.setVisibility(View.GONE);
			hot_three_layout.setVisibility(View.VISIBLE);
			hot_two_layout.setVisibility(View.GONE);
			hot_three_onelayout.setOnClickListener(new HotGoodsClickListener(0));
			hot_three_twolayout.setOnClickListener(new HotGoodsClickListener(1));
			hot_three_threelayout.setOnClickListener(new HotGoodsClickListener(
					2));

			hot_three_oneTv.setText(hotGoodsList.get(0).getName());
			imageloader.displayImage(hotGoodsList.get(0).getIcon(),
					hot_three_oneImg, listItemOptions,
					new AnimateFirstDisplayListener());
			hot_three_twoTv.setText(hotGoodsList.get(1).getName());
			imageloader.displayImage(hotGoodsList.get(1).getIcon(),
					hot_three_twoImg, listItemOptions,
					new AnimateFirstDisplayListener());
			hot_three_threeTv.setText(hotGoodsList.get(2).getName());
			imageloader.displayImage(hotGoodsList.get(2).getIcon(),
					hot_three_threeImg, listItemOptions,
					new AnimateFirstDisplayListener());

			break;
		case 7:
			hot_seven_layout.setVisibility(View.VISIBLE);
			hot_three_layout.setVisibility(View.GONE);
			hot_two_layout.setVisibility(View.GONE);
			// Each cell's listener carries its own index, so a click opens that cell's item.
			hot_seven_sevenlayout
					.setOnClickListener(new HotGoodsClickListener(6));
			hot_seven_sixlayout
					.setOnClickListener(new HotGoodsClickListener(5));
			hot_seven_fivelayout
					.setOnClickListener(new HotGoodsClickListener(4));
			hot_seven_fourlayout
					.setOnClickListener(new HotGoodsClickListener(3));
			hot_seven_threelayout
					.setOnClickListener(new HotGoodsClickListener(2));
			hot_seven_twolayout
					.setOnClickListener(new HotGoodsClickListener(1));
			hot_seven_onelayout
					.setOnClickListener(new HotGoodsClickListener(0));

			hot_seven_oneTv.setText(hotGoodsList.get(0).getName());
			imageloader.displayImage(hotGoodsList.get(0).getIcon(),
					hot_seven_oneImg, listItemOptions,
					new AnimateFirstDisplayListener());
			hot_seven_twoTv.setText(hotGoodsList.get(1).getName());
			imageloader.displayImage(hotGoodsList.get(1).getIcon(),
					hot_seven_twoImg, listItemOptions,
					new AnimateFirstDisplayListener());
			hot_seven_threeTv.setText(hotGoodsList.get(2).getName());
			imageloader.displayImage(hotGoodsList.get(2).getIcon(),
					hot_seven_threeImg, listItemOptions,
					new AnimateFirstDisplayListener());
			hot_seven_fourTv.setText(hotGoodsList.get(3).getName());
			imageloader.displayImage(hotGoodsList.get(3).getIcon(),
					hot_seven_fourImg, listItemOptions,
					new AnimateFirstDisplayListener());
			hot_seven_fiveTv.setText(hotGoodsList.get(4).getName());
			imageloader.displayImage(hotGoodsList.get(4).getIcon(),
					hot_seven_fiveImg, listItemOptions,
					new AnimateFirstDisplayListener());
			hot_seven_sixTv.setText(hotGoodsList.get(5).getName());
			imageloader.displayImage(hotGoodsList.get(5).getIcon(),
					hot_seven_sixImg, listItemOptions,
					new AnimateFirstDisplayListener());
			hot_seven_sevenTv.setText(hotGoodsList.get(6).getName());
			imageloader.displayImage(hotGoodsList.get(6).getIcon(),
					hot_seven_sevenImg, listItemOptions,
					new AnimateFirstDisplayListener());

			break;
		}
	}

	/**
	 * 显示是否登录对话框
	 */
	public void loginAlertDialog(final ComponentName cn) {
		// The positive button opens LoginActivity with type extra "1"; the negative one only
		// dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(getApplicationContext(),
								LoginActivity.class);
						it.putExtra("type", "1");
						HomeActivity.this.startActivity(it);
					}
				});
		builder.setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	};

	/**
	 * 监听广告位置的广告是否被点击
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Only the two small-ad branches fill this Intent; the other cases build their own.
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.shopcar_ivid:
			// 跳转到我的视图
			startActivity(new Intent(this, MyActivity.class));
			break;
		case R.id.home_showad_rlayid:
			// 跳转到指定界面
			if (adindex != -1 && PlatformAdBeans != null
					&& PlatformAdBeans.size() > adindex
					&& PlatformAdBeans.get(adindex).getJumpurl() != null
					&& !PlatformAdBeans.get(adindex).getJumpurl().equals("")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri
							.parse(PlatformAdBeans.get(adindex).getJumpurl());
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.home_closead_ivid:
			// Saves the chosen ad's hour value, then hides the ad; with adindex -1 the get throws,
			// the catch skips the save, and the ad is still hidden.
			try {
				SharePerfenceUtil.saveAdTime(getApplicationContext(),PlatformAdBeans.get(adindex).getHour());
			} catch (Exception e) {
				e.printStackTrace();
			}
			home_showad_rlayid.setVisibility(View.GONE);
			break;
		case R.id.img_ad1:
			// A type of "1" opens goods detail; any other or missing type opens information
			// detail, with the id extra only when non-null.
			if (smallAdBeans == null || smallAdBeans.size() <= 0)
				return;
			if (smallAdBeans.get(0)!= null
					&& smallAdBeans.get(0).getType() != null
					&& "1".equals(smallAdBeans.get(0).getType())) {// 商品
				in.setClass(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("type", "1");
				in.putExtra("goods_id", smallAdBeans.get(0).getId());
			} else {// 其他信息
				in.setClass(getApplicationContext(), InformationInfoActivity.class);
				if(smallAdBeans.get(0).getId()!=null)
					in.putExtra("information_id", smallAdBeans.get(0).getId());
			}
			startActivity(in);
			break;
		case R.id.img_ad2:
			if (smallAdBeans == null || smallAdBeans.size() <= 1)
				return;
			if (smallAdBeans.get(1) != null
					&& smallAdBeans.get(1).getType() != null
					&& "1".equals(smallAdBeans.get(1).getType())) {// 商品
				in.setClass(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("type", "1");
				in.putExtra("goods_id", smallAdBeans.get(1).getId());
			} else {// 其他信息
				in.setClass(getApplicationContext(), InformationInfoActivity.class);
				if(smallAdBeans.get(1).getId()!=null)
					in.putExtra("information_id", smallAdBeans.get(1).getId());
			}
			startActivity(in);
			break;
		case R.id.home_hot_moreLayout:
			Intent hot_intent = new Intent();
			hot_intent.setClass(this, MoreGoodsListActivity.class);
			// The hot more link passes int type 1 and the recommend link below passes 2, both to
			// MoreGoodsListActivity.
			hot_intent.putExtra("type", 1);
			startActivity(hot_intent);
			break;
		case R.id.home_recommend_moreLayout:
			Intent recommend_intent = new Intent();
			recommend_intent.setClass(this, MoreGoodsListActivity.class);
			recommend_intent.putExtra("type", 2);
			startActivity(recommend_intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开浏览器
	 */
	protected void openBrower(String url) {
		// ACTION_VIEW on the parsed URL; when no activity can handle it, startActivity throws and
		// the catch shows a toast.
		if (isNetworkConnected(getApplicationContext())) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent();
			intent.setData(uri);
			intent.setAction(Intent.ACTION_VIEW);
			try {
				startActivity(intent);
			} catch (Exception e) {
				showToast("该广告正在建设中");
			}
		} else
			showToast(getString(R.string.net_work_not_use));
	}

	/**
	 * 当前显示的平台广告索引
	 */
	int adindex = -1;

	/**
	 * Created with the main looper during field setup, so every pool result comes back here by
	 * what code and touches views on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// 轮播广告
				adBeans = (List<AdvertisementBean>) msg.obj;
				Log.v("print", "ad-size:" + adBeans.size());
				show_img.setVisibility(View.GONE);
				// A failed reload resends the list that advertisementBeans already is; copying it
				// into itself would never end.
				if (adBeans != null && !adBeans.isEmpty() && adBeans != advertisementBeans) {
					for (int i = 0; i < adBeans.size(); i++) {
						advertisementBeans.add(i, adBeans.get(i));
					}
				}
				// advertisementBeans and adBeans become the same object here, which is why a later
				// failed reload resends this very list.
				advertisementBeans = adBeans;
				show_img.setVisibility(View.GONE);

				advertisementBeans = adBeans;

				if (advertisementBeans != null && advertisementBeans.size() != 0) {
					if(advertisementBeans.size() == 1) {
						group.setVisibility(View.GONE);
					}else {
						group.setVisibility(View.VISIBLE);
					}
					// 写入缓存
					if (!Constant.dbadlocked && manager != null) {
						manager.addTask(new AddAdTask(HomeActivity.this));
					}
					Constant.dbadlocked = true;
				    if(smallAdBeans.size() > 0){
				        String imageUrl = smallAdBeans.get(0).getPath();
	                    imageloader.displayImage(imageUrl, img_ad1, listItemOptions);
	                    
	                    if(smallAdBeans.size() > 1){
	                        String image = smallAdBeans.get(1).getPath();
	                        imageloader.displayImage(image, img_ad2, adSmallOptions);
	                    }
				    }else{
				        show_img.setVisibility(View.GONE);
				    }
					// Pages must be built before the dots. ScrollTask starts moving only once
					// pointViews exists.
					initviewpage();
					setPoint();
				}
				break;
			case 900:
				// Picks a random ad (with 3 ads, nextInt gives 0 to 2); it is shown only when
				// getShouldAdShow allows, its showonce is "2" and it has a path. adindex is set
				// whenever showonce is "2", even without a path.
				if (PlatformAdBeans == null || PlatformAdBeans.size() <= 0)
					return;
				if (PlatformAdBeans != null && PlatformAdBeans.size() > 0
						&& SharePerfenceUtil.getShouldAdShow(HomeActivity.this)) {
					Random rm = new Random();
					int index = rm.nextInt(PlatformAdBeans.size());
					if (PlatformAdBeans.get(index).getShowonce() != null
							&& PlatformAdBeans.get(index).getShowonce().equals("2")) {
						if (PlatformAdBeans.get(index).getPath() != null) {
							Log.i("wowo", "a"
									+ PlatformAdBeans.get(index).getPath());
							home_showad_rlayid.setVisibility(View.VISIBLE);
							home_showad_ivid.setVisibility(View.VISIBLE);
							imageloader.displayImage(PlatformAdBeans.get(index).getPath(), home_showad_ivid, adSmallOptions);
						}
						adindex = index;
					}
				}
				break;
			case 10001:
				// The cache write is gated by dbhotgoodslocked, which this class only reads.
				hotGoodsList = (List<GoodsListBean>) msg.obj;
				initHotGoodsLayout();
				// 写入缓存
				if (!Constant.dbhotgoodslocked && manager != null) {
					manager.addTask(new Runnable() {
						@Override
						public void run() {
							sqliteHelper.addHotGoods( hotGoodsList);
						}
					});
				}
				//写入缓存结束
				stopProgressDialog();
				break;

			case 1000:
				goodsListBeans = (List<GoodsListBean>) msg.obj;
				// A null list shows the no-data view; an empty list takes the else branch and
				// binds an empty grid.
				if (goodsListBeans == null || "".equals(goodsListBeans)) {
					show_noData.setVisibility(View.VISIBLE);
				} else {
					show_noData.setVisibility(View.GONE);
					// More than ten items show only subList(0, 10) and reveal the more link.
					if (goodsListBeans.size() > 10) {
						home_recommend_moreLayout.setVisibility(View.VISIBLE);
						recommendAdapter = new RecommendAdapter (goodsListBeans.subList(0,10),HomeActivity.this.getApplicationContext());
					} else {
						recommendAdapter = new RecommendAdapter (goodsListBeans,HomeActivity.this.getApplicationContext());
					}
					listView.setAdapter(recommendAdapter);

					// 写入缓存
					if (!Constant.dbgoodslocked && manager != null) {
						manager.addTask(new Runnable() {
							@Override
							public void run() {
								sqliteHelper.addGoods(goodsListBeans);
							}
						});
					}
				}
				stopProgressDialog();
				break;

			// 自动刷新
			case 100:
				// ScrollTask has already advanced currentItem, so with three pages the pager shows
				// 1, 2, 0, 1, and so on.
				goods_viewpager.setCurrentItem(currentItem);
				break;
			case 202:
				// A version different from the installed one starts UpdateUtil with the fetched
				// bean. A screen left before the reply shows no dialog.
				if (isFinishing())
					break;
				if ("".equals(versionBean) || versionBean == null) {
					showToast(getString(R.string.version_noupdate));
				} else if (!getClientVersion().equals(versionBean.getVersion())) {
					updateUtil = new UpdateUtil(HomeActivity.this,versionBean);
				} else if (getClientVersion().equals(versionBean.getVersion())) {
					showToast(getString(R.string.version_noupdate));
					if (updateUtil != null)
						UpdateUtil.UserCancleDownload();
				} else {
					showToast(getString(R.string.net_work_not_use));
					stopProgressDialog();
				}
				break;
			case 0:
				// Closes the progress dialog 500 ms later from a Timer thread; sent by the offline
				// refresh when the cache is incomplete.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;
			case 300:
				// A null result shows the no-data hint; the dialog closes in every case.
				searchLists = (List<SearchList>) msg.obj;
				if (searchLists == null || "".equals(searchLists)) {
					showToast(getString(R.string.not_aboat_hint_data));
				}
				stopProgressDialog();
				break;
			case 201:
				// 已经是最新版本
				SharePerfenceUtil
						.saveState(getApplicationContext(), true);
				break;
			case 21:
				// Rebuilt from scratch so a repeated reply does not stack cells onto the old ones.
				classBeans = new ArrayList<ClassBeans>();
				goodsClass = (List<ClassBeans>) msg.obj;
				classBeans = new ArrayList<ClassBeans>();
				if (goodsClass.size() > 0) {
					Log.v("print", "goodclass:" + goodsClass.size());
					// Entry 0 is placed last. 1 to 4 entries give cells 1,2,3,0 as far as they
					// go, and 5 to 8 entries give the same four. Exactly 9 give entries 1 to 8.
					// 10 or more set needMore and give entries 1 to 7, then entry 0.
					if (goodsClass.size() - 1 < 8) {
						if (goodsClass.size() <= 4) {
							for (int i = 0; i < goodsClass.size(); i++) {
								if (i == goodsClass.size() - 1)
									classBeans.add(i, goodsClass.get(0));
								else
									classBeans.add(i, goodsClass.get(i + 1));
								needMore = false;
							}
						} else {
							for (int i = 0; i < 4; i++) {
								classBeans.add(i, goodsClass.get(i + 1));
								needMore = false;
							}
							if (goodsClass.size() > 4)
								classBeans.set(3, goodsClass.get(0));
						}
					} else if (goodsClass.size() - 1 != 8) {
						needMore = true;
						for (int i = 0; i < 8; i++) {
							classBeans.add(i, goodsClass.get(i + 1));
						}
						classBeans.set(7, goodsClass.get(0));
					} else {
						needMore = false;
						for (int i = 0; i < 8; i++) {
							classBeans.add(i, goodsClass.get(i + 1));
						}
					}
					homeClassAdapter = new HomeClassAdapter(
							getApplicationContext(), classBeans, wm,
							imageloader, classOptions);
					for (ClassBeans cl : classBeans) {
						Log.v("Message", cl.getName() + "----" + cl.getId()
								+ "----" + cl.getIcon());
					}
					gridview_class.setAdapter(homeClassAdapter);
					// Four columns, so eight cells fill two rows and four cells one.
					gridview_class.setNumColumns(4);
				} else {
					Log.v("print", "goodclass is null");
				}
				break;
			}
		};
	};
	private String userName;
	private IntentFilter refreshFilter;
	/**
	 * Written on a pool thread by versionUpdate and read by handler case 202.
	 */
	Version versionBean;
	/**
	 * Set by case 202 when the fetched version differs from the installed one.
	 */
	UpdateUtil updateUtil;
	ImageView title_menu_left;
	/**
	 * Hidden on every carousel reply.
	 */
	LinearLayout show_img;
	/**
	 * show_noData marks a null goods reply; show_noNetwork marks offline with an incomplete cache.
	 */
	RelativeLayout show_noData, show_noNetwork;

	/**
	 * 按广告类型跳转的点击监听
	 */
	class ViewOnClick implements OnClickListener {
		/**
		 * Index into advertisementBeans; -1 makes clicks do nothing.
		 */
		int currentId = -1;

		public ViewOnClick(int id) {
			this.currentId = id;
		}

		@Override
		public void onClick(View v) {

			if (this.currentId != -1) {

				Intent in = null;
				// A missing or non-numeric type keeps id 0, which matches no case, so nothing
				// opens; 1 opens goods detail and 2 information detail.
				int id = 0;
				if (advertisementBeans.get(this.currentId).getType() != null) {
					try {
						id = Integer.valueOf(advertisementBeans.get(
								this.currentId).getType());
						Log.i("id", id + "");
					} catch (NumberFormatException e) {
						
						e.printStackTrace();
					}
				}
				switch (id) {
				case 1:// 商品详情
					in = new Intent(HomeActivity.this, GoodsInfoActivity.class);
					in.putExtra("type", "1");
					in.putExtra("goods_id", advertisementBeans.get(currentId)
							.getId());
					break;
				case 2:// 资讯
					in = new Intent(HomeActivity.this,
							InformationInfoActivity.class);
					in.putExtra("information_id", advertisementBeans.get(
							currentId).getId());
					break;

				default:

					break;
				}

				if (in != null) {
					startActivity(in);
				}
			}
		}

	}

	/**
	 * 通过广告条出现的广告图片的点击事件
	 *
	 */
	class pagerOnClick implements OnClickListener {
		/**
		 * The address is captured when the page is built, so later list changes do not affect this
		 * page.
		 */
		String adverAdress = "";

		public pagerOnClick(String adrs) {
			this.adverAdress = adrs;
		}

		@Override
		public void onClick(View arg0) {
			if (TextUtils.isEmpty(adverAdress)) {
				handler.sendEmptyMessage(1110);
			} else {
				openBrower(adverAdress);
			}
		}
	}

	/**
	 * 更新商品数据的按钮的实现类
	 * */
	private OnClickListener updateOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Reruns the same five fetches as onCreate, with a version check threshold of one week
			// instead of three days.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				getNetData();
				getHotNetData();
				getImgData();
				getPlatformAdNetData();
				getGoodsClassList();
				// 604800000 ms is a week since the last check.
				if (System.currentTimeMillis() - SharePerfenceUtil.getVersionTime(getApplicationContext()) > 604800000L) {
					versionUpdate();
				}

				// Rebinds the grid at once with the current classBeans, before the new category
				// reply; case 21 replaces it when that reply arrives.
				if (classBeans != null) {
					homeClassAdapter = new HomeClassAdapter(
							getApplicationContext(), classBeans, wm,
							imageloader, classOptions);
					gridview_class.setAdapter(homeClassAdapter);
					gridview_class.setNumColumns(4);
				}
			} else {
				// Offline: same cache rules as onCreate.
				goodsListBeans = sqliteHelper.getGoods();
				advertisementBeans = sqliteHelper.getAd();
				hotGoodsList = sqliteHelper.getHotGoods();

				if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0 && hotGoodsList.size() > 0) {
					show_noNetwork.setVisibility(View.GONE);
					if (goodsListBeans.size() > 10) {
						home_recommend_moreLayout.setVisibility(View.VISIBLE);
						recommendAdapter = new RecommendAdapter(goodsListBeans.subList(0, 10), HomeActivity.this.getApplicationContext());
					} else {
						recommendAdapter = new RecommendAdapter(goodsListBeans, HomeActivity.this.getApplicationContext());
					}
					listView.setAdapter(recommendAdapter);
					if (advertisementBeans != null && advertisementBeans.size() != 0) {
						if (advertisementBeans.size() == 1) {
							group.setVisibility(View.GONE);
						} else {
							group.setVisibility(View.VISIBLE);
						}
						initviewpage();
						setPoint();
					}
					initHotGoodsLayout();
					// Only this path closes the dialog directly; the incomplete-cache path leaves
					// it to message 0.
					stopProgressDialog();
				} else{
					
					show_noNetwork.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(0);
				}
			}
			
			
			// Restarting makes the first switch come 1 s after the refresh.
			showPictByTurns();
		}
	};

	class HotGoodsClickListener implements OnClickListener {
		/**
		 * Index into hotGoodsList; the range check at click time covers a list that has since been
		 * replaced by a shorter or null one.
		 */
		private int pos;

		public HotGoodsClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View arg0) {
			if (hotGoodsList != null && pos > -1 && pos < hotGoodsList.size()) {
				Intent in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", hotGoodsList.get(pos).getId());
				in.putExtra("type", hotGoodsList.get(pos).getType());
				startActivity(in);
			}
		}
	}
	/**
	 * 定义内部类实现Runnable接口用于Viewpager切换功能
	 * */
	private class ScrollTask implements Runnable {
		public void run() {
			// Runs on the main thread, so the dots and currentItem are changed only there. The page
			// change itself is posted as what 100.
			synchronized (goods_viewpager) {
				// 轮播图片尚未加载时跳过本次切换
				if (pointViews == null) {
					return;
				}
				for (int i = 0; i < pointViews.length; i++) {
					pointViews[currentItem]
							.setImageResource(R.drawable.home_img_point_yes);
					if (currentItem != i) {
						pointViews[i]
								.setImageResource(R.drawable.home_img_point_no);
					}
				}
				// With 3 dots and currentItem 2, dot 2 is lit, currentItem wraps to 0, and message
				// 100 shows page 0.
				if ((pointViews.length - 1) > currentItem) {
					currentItem++;
				} else {
					currentItem = 0;
				}
				handler.sendEmptyMessage(100);
			}
		}
	}

	private OnItemClickListener listOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position indexes goodsListBeans directly. The grid shows at most its first ten items,
			// so positions still match.
			if (goodsListBeans.get(position) != null) {
				Intent in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBeans.get(position).getId());
				Log.v("print", "goods_id:" + goodsListBeans.get(position).getId());
				// The type extra comes from the item itself, while the small ads send a fixed "1".
				in.putExtra("type", goodsListBeans.get(position).getType());
				startActivity(in);
			}
		}

	};
}
