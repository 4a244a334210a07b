/*
 * Pager adapter over a list of prebuilt views, where each view is one page. instantiateItem
 * attaches the view for a position to the container and returns it as the page key. destroyItem
 * detaches that view again.
 */
package com.renrorio.ss.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页广告轮播，每个View一页
 */
public class MypageAdapter extends PagerAdapter {
	private List<View> viewlist;

	public MypageAdapter(List<View> viewlist) {
		super();
		this.viewlist = viewlist;
	}

	@Override
	public int getCount() {
		return viewlist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so comparing identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewlist.get(position);
		// A view can have only one parent. destroyItem removes it, so it can be added again when
		// the page comes back.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
