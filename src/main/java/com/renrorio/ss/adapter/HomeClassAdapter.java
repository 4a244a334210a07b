/*
 * Adapter for the grid of home-page categories. The cell width is computed once in the constructor
 * as a quarter of the display width, so four cells fit in a row. getView inflates a cell only when
 * no recycled view is available, caches its views in a ViewHolder tag, and binds the icon through
 * the shared ImageLoader and the name as text.
 */
package com.renrorio.ss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrorio.ss.R;
import com.renrorio.ss.beans.ClassBeans;

import java.util.List;

/**
 * 首页分类格子：图标和名称，每格宽为屏幕宽度的四分之一
 */
public class HomeClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassBeans> classList;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	private int itemWidth;// 格子宽度

	public HomeClassAdapter(Context mContext, List<ClassBeans> classList,
			WindowManager wm, ImageLoader imageloader,
			DisplayImageOptions options) {
		super();
		this.mContext = mContext;
		this.classList = classList;
		this.imageloader = imageloader;
		this.options = options;
		// Integer division. For example, a 1080-pixel-wide display gives 270-pixel cells. The
		// value is not recomputed later, even if the display width changes.
		this.itemWidth = wm.getDefaultDisplay().getWidth() / 4;
	}

	@Override
	public int getCount() {
		return classList.size();
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated and its holder stored in the tag. A recycled cell reuses the
		// holder found in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_class_item, null);
			holder.home_class_img = (ImageView) convertView
					.findViewById(R.id.home_class_img);
			holder.home_class_name = (TextView) convertView
					.findViewById(R.id.home_class_name);
			// Inflating with a null parent drops the layout root's own layout parameters, so the
			// width is set explicitly here.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassBeans classBean = classList.get(position);
		// For a null entry the cell is returned unchanged, so a recycled cell keeps whatever it
		// showed before.
		if (classBean != null) {
			/** 分类图标 **/
			imageloader.displayImage(classBean.getIcon(),
					holder.home_class_img, options);
			/** 分类名称 **/
			holder.home_class_name.setText(classBean.getName());
		}
		return convertView;
	}

	/**
	 * Caches the two child views of a cell, so findViewById runs only once per inflated cell.
	 */
	class ViewHolder {
		private ImageView home_class_img;// 分类图标
		private TextView home_class_name;// 分类名称
	}
}
