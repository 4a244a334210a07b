package com.renrorio.ss.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrorio.ss.R;
import com.renrorio.ss.beans.GoodsListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表：图片、名称、价格，打折时显示原价。setMoreMerchantInfo追加下一页。
 */
public class GoodsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<GoodsListBean> goodsList;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	/** Kept as given. Callers pass false and nothing reads it. **/
	private boolean flag;

	public GoodsListAdapter(Context mContext, List<GoodsListBean> goodsList,
			ImageLoader imageloader, DisplayImageOptions options, boolean flag) {
		super();
		this.mContext = mContext;
		this.goodsList = new ArrayList<GoodsListBean>(goodsList);
		this.imageloader = imageloader;
		this.options = options;
		this.flag = flag;
	}

	/**
	 * 追加加载的一页
	 */
	public void setMoreMerchantInfo(List<GoodsListBean> moreList) {
		if (moreList != null) {
			goodsList.addAll(moreList);
		}
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_list_item, null);
			holder.goods_list_img = (ImageView) convertView
					.findViewById(R.id.goods_list_img);
			holder.goods_list_name = (TextView) convertView
					.findViewById(R.id.goods_list_name);
			holder.goods_list_price = (TextView) convertView
					.findViewById(R.id.goods_list_price);
			holder.goods_list_oldPrice = (TextView) convertView
					.findViewById(R.id.goods_list_oldPrice);
			holder.frame_list_oldPrice = (FrameLayout) convertView
					.findViewById(R.id.frame_list_oldPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsListBean goods = goodsList.get(position);
		if (goods != null) {
			/** 商品图片 **/
			String imageUrl = goods.getIcon();
			if (imageUrl != null && !"".equals(imageUrl)
					&& !"null".equals(imageUrl)) {
				imageloader.displayImage(imageUrl, holder.goods_list_img,
						options);
			} else {
				holder.goods_list_img.setImageResource(R.drawable.nopicture);
			}
			/** 商品名称 **/
			if (!TextUtils.isEmpty(goods.getName())
					&& !"null".equals(goods.getName())) {
				holder.goods_list_name.setText(goods.getName());
			} else {
				holder.goods_list_name.setText("");
			}
			/** 商品原始价格 **/
			if (!"10.0".equals(goods.getDiscount())
					&& goods.getDiscount() != null
					&& !"10".equals(goods.getDiscount())) {
				holder.frame_list_oldPrice.setVisibility(View.VISIBLE);
				holder.goods_list_oldPrice.setText(goods.getOriginalPrice()
						+ mContext.getString(R.string.money_unit));
			} else {
				holder.frame_list_oldPrice.setVisibility(View.GONE);
			}
			/** 商品价格 **/
			if (!"".equals(goods.getPrice()) && goods.getPrice() != null) {
				holder.goods_list_price.setText(goods.getPrice()
						+ mContext.getString(R.string.money_unit));
			} else {
				holder.goods_list_price.setText("面议");
			}
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView goods_list_img;// 商品图片
		private TextView goods_list_name;// 商品名
		private TextView goods_list_price;// 商品价格
		private TextView goods_list_oldPrice;// 商品原价
		private FrameLayout frame_list_oldPrice;// 商品原价Framelayout
	}
}
