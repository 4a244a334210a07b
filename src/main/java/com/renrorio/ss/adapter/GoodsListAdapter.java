/*
 * Uses the parent RecommendAdapter's row rendering over a list of goods. The constructor hands the
 * same list instance to the parent and keeps it here, so setMoreMerchantInfo grows the list the
 * parent displays.
 */
package com.renrorio.ss.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrorio.ss.beans.GoodsListBean;

import java.util.List;

/**
 * 更多商品列表：每行与首页推荐商品相同（图片、名称、价格，打折时显示原价），setMoreMerchantInfo 追加下一页
 */
public class GoodsListAdapter extends RecommendAdapter {
	private List<GoodsListBean> goodsList;

	public GoodsListAdapter(Context mContext, List<GoodsListBean> goodsList,
			ImageLoader imageloader, DisplayImageOptions options, boolean flag) {
		super(goodsList, mContext);
		this.goodsList = goodsList;
	}

	/**
	 * 追加加载的一页
	 */
	public void setMoreMerchantInfo(List<GoodsListBean> moreList) {
		// Appends in place to the shared list. A null moreList makes addAll throw
		// NullPointerException.
		goodsList.addAll(moreList);
	}
}
