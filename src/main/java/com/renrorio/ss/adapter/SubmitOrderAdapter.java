/*
 * Adapter for the order-submission list, with one row per shop. Each bind rebuilds the row's goods
 * views from shop.getOrderList(). The row's remark EditText gets a single TextWatcher when it is
 * inflated. That watcher finds its shop through the row index stored in the EditText's tag, which
 * getView clears while binding. The plus and minus buttons call changeCount, which changes the
 * goods count and the shop total in place and then broadcasts the price difference.
 */
package com.renrorio.ss.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrorio.ss.R;
import com.renrorio.ss.beans.Order;

import java.math.BigDecimal;
import java.util.List;

/**
 * 提交订单：每个店铺一行，列出其商品（图片、名称、价格、数量）和店铺备注。
 * 加减数量（至少1）会更新商品数量和店铺合计，并发送"submitorder_update"广播，
 * type为"1"，money为价格差（如"12.5"、"-12.5"）。备注随输入存入店铺的Order。
 */
public class SubmitOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<Order> list;
	private ImageLoader imageloader;
	private DisplayImageOptions options;

	public SubmitOrderAdapter(Context mContext, List<Order> list,
			ImageLoader imageloader, DisplayImageOptions options) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.imageloader = imageloader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
					R.layout.submitorder_item, null);
			holder.submitorder_shop_name = (TextView) convertView
					.findViewById(R.id.submitorder_shop_name);
			holder.submitorder_goods_layout = (LinearLayout) convertView
					.findViewById(R.id.submitorder_goods_layout);
			holder.submitorder_remark = (EditText) convertView
					.findViewById(R.id.submitorder_remark);
			// A final reference, so the anonymous watcher reads the tag of this row's EditText
			// even after the row is recycled for another position.
			final EditText remark = holder.submitorder_remark;
			// 备注存入当前行的店铺（行号放在tag中，重用行时先清空）
			remark.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// A null tag during binding, or an index no longer inside the list, makes the
					// edit be ignored instead of written to a shop.
					Object tag = remark.getTag();
					if (tag instanceof Integer && (Integer) tag < list.size()
							&& list.get((Integer) tag) != null) {
						list.get((Integer) tag).setRemark(s.toString());
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Order shop = list.get(position);
		// The tag is cleared before setText because setText fires afterTextChanged. With the old
		// index still in place, the new shop's remark would be written into the previously shown
		// shop.
		holder.submitorder_remark.setTag(null);
		// A recycled row may have shown a shop with a different number of goods, so all goods
		// views are removed and rebuilt on every bind.
		holder.submitorder_goods_layout.removeAllViews();
		if (shop != null) {
			/** 店铺名称 **/
			holder.submitorder_shop_name.setText(shop.getName() == null ? ""
					: shop.getName());
			/** 店铺备注 **/
			holder.submitorder_remark.setText(shop.getRemark() == null ? ""
					: shop.getRemark());
			// The index is set only after the text is in place, so from here on only user edits
			// reach the shop's remark.
			holder.submitorder_remark.setTag(position);
			/** 商品 **/
			if (shop.getOrderList() != null) {
				// Each goods view is wired to this shop and goods item, so its buttons change the
				// right total.
				for (Order goods : shop.getOrderList()) {
					holder.submitorder_goods_layout.addView(getGoodsView(shop,
							goods, holder.submitorder_goods_layout));
				}
			}
		}
		return convertView;
	}

	/**
	 * 商品一行：图片、名称、价格、数量和加减按钮
	 */
	private View getGoodsView(final Order shop, final Order goods,
			ViewGroup parent) {
		// Inflating with the parent but without attaching gives the view the LinearLayout's layout
		// parameters. The caller then adds it with addView.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.submitorder_goods_item, parent, false);
		ImageView img = (ImageView) view
				.findViewById(R.id.submitorder_goods_img);
		TextView name = (TextView) view
				.findViewById(R.id.submitorder_goods_name);
		TextView price = (TextView) view
				.findViewById(R.id.submitorder_goods_price);
		final TextView count = (TextView) view
				.findViewById(R.id.submitorder_goods_count);
		View minus = view.findViewById(R.id.submitorder_goods_minus);
		View plus = view.findViewById(R.id.submitorder_goods_plus);
		// A null goods item yields the inflated but unbound view, with no click listeners.
		if (goods == null) {
			return view;
		}
		String icon = goods.getIcon();
		// An empty string or the literal text "null" counts as having no image and shows the local
		// placeholder.
		if (icon != null && !"".equals(icon) && !"null".equals(icon)) {
			imageloader.displayImage(icon, img, options);
		} else {
			img.setImageResource(R.drawable.nopicture);
		}
		name.setText(goods.getGoodsName() == null ? "" : goods.getGoodsName());
		price.setText(goods.getPrice() + mContext.getString(R.string.money_unit));
		// An unparseable or missing count is shown as 1, the same value getNum will use on the
		// first click.
		count.setText(String.valueOf(getNum(goods)));
		minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(shop, goods, count, -1);
			}
		});
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(shop, goods, count, 1);
			}
		});
		return view;
	}

	/**
	 * 数量加减change（至少为1），更新店铺合计并通知提交订单页面
	 */
	private void changeCount(Order shop, Order goods, TextView countView,
			int change) {
		// The count never goes below 1. For example, with a count of "1", minus gives 0 and the
		// method returns with no change and no broadcast.
		int num = getNum(goods) + change;
		if (num < 1) {
			return;
		}
		goods.setCount(String.valueOf(num));
		countView.setText(String.valueOf(num));
		// A worked example: price "12.5", change -1 and shop total "30" give money -12.5. The new
		// total is 17.5, rounded HALF_UP to two places and stored as "17.5" because doubleValue
		// drops trailing zeros.
		double money = toDouble(goods.getPrice()) * change;
		shop.setTotalPrice(String.valueOf(new BigDecimal(toDouble(shop
				.getTotalPrice()) + money).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue()));
		Intent intent = new Intent("submitorder_update");
		// Setting the package limits delivery to receivers in this app.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("type", "1");
		// The delta is not rounded, so it is sent as String.valueOf of the double, for example
		// "-12.5".
		intent.putExtra("money", String.valueOf(money));
		mContext.sendBroadcast(intent);
	}

	/** 商品数量，无法解析时按1 **/
	private int getNum(Order goods) {
		try {
			// Integer.parseInt throws NumberFormatException for both null and non-numeric text, so
			// either case gives 1.
			return Integer.parseInt(goods.getCount());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** 价格，空或无法解析时按0 **/
	private double toDouble(String value) {
		try {
			// Double.parseDouble throws NullPointerException for null and NumberFormatException
			// for bad text. Catching RuntimeException turns both into 0.
			return Double.parseDouble(value);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Caches the shop name, the goods container and the remark field of a row. It is stored in the
	 * row's tag.
	 */
	class ViewHolder {
		private TextView submitorder_shop_name;// 店铺名称
		private LinearLayout submitorder_goods_layout;// 店铺的商品
		private EditText submitorder_remark;// 店铺备注
	}
}
