/*
 * Binds GoodsListBean items to recommendation rows with an image, a name, a price and, when the
 * item is discounted, its original price. Images load through FinalBitmap, with the nopicture
 * drawable when the URL is missing. Both prices get the money_unit string appended.
 */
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

import com.renrorio.ss.R;
import com.renrorio.ss.beans.GoodsListBean;
import com.renrorio.ss.utils.FinalBitmap;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private List<GoodsListBean> goodsList;
	private Context mContext;

	public RecommendAdapter(List<GoodsListBean> goodsList, Context mContext) {
		super();
		this.goodsList = goodsList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// goodsList must not be null; it is used directly here and in getView.
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_recommend_item, null);
			holder.goods_recommend_img = (ImageView) convertView
					.findViewById(R.id.goods_recommend_img);
			holder.goods_recommend_name = (TextView) convertView
					.findViewById(R.id.goods_recommend_name);
			holder.goods_recommend_price = (TextView) convertView
					.findViewById(R.id.goods_recommend_price);
			holder.goods_recommend_oldPrice = (TextView) convertView
					.findViewById(R.id.goods_recommend_oldPrice);
			holder.frame_recommend_oldPrice = (FrameLayout) convertView
					.findViewById(R.id.frame_recommend_oldPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsListBean goods = goodsList.get(position);
		// A null item leaves the recycled row's previous contents in place.
		if (goods != null) {
			/** 商品图片 **/
			String imageUrl = goods.getIcon();
			// A null, empty or literal "null" URL counts as missing; those rows get nopicture
			// instead of a stale image.
			if (imageUrl != null && !"".equals(imageUrl)
					&& !"null".equals(imageUrl)) {
				FinalBitmap.create(mContext).display(
						holder.goods_recommend_img, imageUrl);
			} else {
				holder.goods_recommend_img
						.setImageResource(R.drawable.nopicture);
			}
			/** 商品名称 **/
			if (!TextUtils.isEmpty(goods.getName())
					&& !"null".equals(goods.getName())) {
				// The name follows the same rule: empty, null or the text "null" is shown as
				// blank.
				holder.goods_recommend_name.setText(goods.getName());
			} else {
				holder.goods_recommend_name.setText("");
			}
			/** 商品原始价格 **/
			if (!"10.0".equals(goods.getDiscount())
					&& goods.getDiscount() != null
					&& !"10".equals(goods.getDiscount())) {
				// Reached only when the discount is non-null and is neither "10" nor "10.0", which
				// the code treats as full price; a discount of "8.5", for example, shows the
				// original-price frame.
				holder.frame_recommend_oldPrice.setVisibility(View.VISIBLE);
				holder.goods_recommend_oldPrice.setText(goods
						.getOriginalPrice() + mContext.getString(R.string.money_unit));
			} else {
				// A discount of null, "10" or "10.0" hides the original-price frame.
				holder.frame_recommend_oldPrice.setVisibility(View.GONE);
			}
			/** 商品价格 **/
			if (!"".equals(goods.getPrice()) && goods.getPrice() != null) {
				// A price of "25" shows as "25" followed by money_unit; a null or empty price
				// falls back to the fixed text 面议.
				holder.goods_recommend_price.setText(goods.getPrice()
						.toString()
						+ mContext.getString(R.string.money_unit));
			} else {
				holder.goods_recommend_price.setText("面议");
			}

		}
		return convertView;
	}

	class ViewHolder {
		private ImageView goods_recommend_img;// 商品图片
		private TextView goods_recommend_name;// 商品名
		private TextView goods_recommend_price;// 商品价格
		private TextView goods_recommend_oldPrice;// 商品原价
		private FrameLayout frame_recommend_oldPrice;// 商品原价Framelayout
	}
}
