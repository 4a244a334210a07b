/*
 * Lists ClassBeans entries as rows with a name and a count, highlights the row chosen through
 * setSelectedPosition, and shows an arrow on rows that have a subclass. setSelectedPosition does
 * not refresh the list, so the highlight moves only when rows are bound again, for example after
 * notifyDataSetChanged.
 */
package com.renrorio.ss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.ss.R;
import com.renrorio.ss.beans.ClassBeans;

import java.util.List;

public class PopAdapter extends BaseAdapter {

	private List<ClassBeans> listTem;

	private Context mContext;

	public PopAdapter(Context mContext, List<ClassBeans> listTem) {
		this.mContext = mContext;
		this.listTem = listTem;
	}

	public int getCount() {
		// A null list reports zero rows, so getView is not reached for it.
		return listTem == null ? 0 : listTem.size();
	}

	public Object getItem(int position) {
		// No item is exposed: getItem always returns null and getItemId always returns 0.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.subclass_popitem, null);
			viewHolder.ClassBeansName = (TextView) convertView
					.findViewById(R.id.name_id);
	
			viewHolder.countText = (TextView) convertView
					.findViewById(R.id.count_id);
			viewHolder.relativeLayout=(RelativeLayout) convertView.findViewById(R.id.colorlayout);
			viewHolder.menu_arrow=(ImageView) convertView.findViewById(R.id.menu_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.ClassBeansName.setText(listTem.get(position).getName());
		// Appending "" turns the count into a String before it reaches setText.
		viewHolder.countText.setText(listTem.get(position).getCount() + "");
		// Background resource 0 clears the highlight, so a recycled row does not keep it.
		if (selectedPosition == position) {
			viewHolder.relativeLayout.setBackgroundResource(R.color.subclass_bg);
		} else {
			viewHolder.relativeLayout.setBackgroundResource(0);
		}
		if(listTem.size()>0){
			// The arrow shows for any non-null subclass value and hides otherwise.
			if(listTem.get(position).getSubclass()!=null){
				viewHolder.menu_arrow.setVisibility(View.VISIBLE);
			}else{
				viewHolder.menu_arrow.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private TextView ClassBeansName;

		private TextView countText;
		private RelativeLayout relativeLayout;
		private ImageView menu_arrow;
	}

	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

}
