/*
 * Shows search results in one of two row layouts, chosen by each item's type. The goods layout has
 * a name, a description and an image, and the other layout shows only the name. Images load
 * through the shared ImageLoader instance with the options passed to the constructor. Each branch
 * sets the visibility of both layouts, so a recycled row never shows the wrong one.
 */
package com.renrorio.ss.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.ss.R;
import com.renrorio.ss.beans.SearchList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索结果适配器
 * */
public class SearchListAdapter extends BaseAdapter {

	private List<SearchList> searchList;

	private Context mContext;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	public SearchListAdapter(Context context, List<SearchList> searchList,DisplayImageOptions options) {
		this.mContext = context;
		this.searchList = searchList;
		this.options = options;
	}

	public int getCount() {
		// searchList must not be null; getCount and getView use it directly.
		return searchList.size();
	}

	public Object getItem(int position) {
		// No item is exposed: getItem always returns null and getItemId always returns 0.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.search_list_item, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.search_content);
			viewHolder.search_goods_content = (TextView) convertView
					.findViewById(R.id.search_goods_content);
			viewHolder.search_goods_icon = (ImageView) convertView
					.findViewById(R.id.search_goods_image_view_id);
			viewHolder.search_goods_name = (TextView) convertView
					.findViewById(R.id.search_goods_name);
			viewHolder.search_layout1=(LinearLayout) convertView
					.findViewById(R.id.search_other);
			viewHolder.search_layout2=(RelativeLayout) convertView
					.findViewById(R.id.search_goods_Rlayout);
			viewHolder.tip=(TextView)convertView.findViewById(R.id.search_content_tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The test is "1".contains(type), so it matches type "1" and also an empty type, because
		// every string contains ""; a null type throws NullPointerException.
		if("1".contains(searchList.get(position).getType())){
			// Types 1, 2 and 3 all show the goods layout and hide the other one; any other type
			// shows the other layout with its name.
			viewHolder.search_layout1.setVisibility(View.GONE);
			viewHolder.search_layout2.setVisibility(View.VISIBLE);
			// Both values go through toString, so any item taking a goods branch needs a non-null
			// name and goods_content.
			viewHolder.search_goods_name.setText(searchList.get(position).getName().toString());
			viewHolder.search_goods_content.setText(searchList.get(position).getGoods_content().toString());
			// The icon is loaded only for a non-empty image URL; otherwise the placeholder replaces a
			// recycled row's picture.
			if (!TextUtils.isEmpty(searchList.get(position).getGoods_image())) {
				ImageLoader.getInstance().displayImage(searchList.get(position).getGoods_image().toString(), viewHolder.search_goods_icon,options);
			} else {
				viewHolder.search_goods_icon.setImageResource(R.drawable.nopicture);
			}
		}else if("2".contains(searchList.get(position).getType())){
			viewHolder.search_layout1.setVisibility(View.GONE);
			viewHolder.search_layout2.setVisibility(View.VISIBLE);
			viewHolder.search_goods_name.setText(searchList.get(position).getName().toString());
			viewHolder.search_goods_content.setText(searchList.get(position).getGoods_content().toString());
			if (!TextUtils.isEmpty(searchList.get(position).getGoods_image())) {
				ImageLoader.getInstance().displayImage(searchList.get(position).getGoods_image().toString(), viewHolder.search_goods_icon,options);
			} else {
				viewHolder.search_goods_icon.setImageResource(R.drawable.nopicture);
			}
		}else if("3".contains(searchList.get(position).getType())){
			viewHolder.search_layout1.setVisibility(View.GONE);
			viewHolder.search_layout2.setVisibility(View.VISIBLE);
			viewHolder.search_goods_name.setText(searchList.get(position).getName().toString());
			viewHolder.search_goods_content.setText(searchList.get(position).getGoods_content().toString());
			if (!TextUtils.isEmpty(searchList.get(position).getGoods_image())) {
				ImageLoader.getInstance().displayImage(searchList.get(position).getGoods_image().toString(), viewHolder.search_goods_icon,options);
			} else {
				viewHolder.search_goods_icon.setImageResource(R.drawable.nopicture);
			}
		}else{
			// Any type other than "1", "2", "3" or empty hides the goods layout and shows only the
			// name.
			viewHolder.search_layout1.setVisibility(View.VISIBLE);
			viewHolder.search_layout2.setVisibility(View.GONE);
			viewHolder.name.setText(searchList.get(position).getName());
		}
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		LinearLayout search_layout1;
		RelativeLayout search_layout2;
		private ImageView search_goods_icon;
		private TextView search_goods_name;
		private TextView search_goods_content;
		private TextView tip;
	}

}
