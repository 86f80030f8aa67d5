package com.tech.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs (title with an icon) over a ViewPager of fragments. A tap on a tab opens its page,
 * and the tab of the shown page takes the select colour and its selected icon. The row scrolls
 * sideways when the tabs do not fit, while the pager below it stays put. The context must be a
 * FragmentActivity.
 */
public class SlidingTabView extends LinearLayout {
	private HorizontalScrollView m_scrollTabs;
	private LinearLayout m_layoutTabs;
	private ViewPager m_viewPager;
	private List<TextView> m_listTabs = new ArrayList<TextView>();
	/** Per tab: normal icon, then selected icon. */
	private List<Drawable> m_listDrawables;
	private int m_s32TextColor = 0xff585858;
	private int m_s32SelectColor = 0xff16a8ff;
	private int[] m_arrayPadding = new int[4];

	public SlidingTabView(Context context) {
		super(context);
		init(context);
	}

	public SlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		m_scrollTabs = new HorizontalScrollView(context);
		m_scrollTabs.setFillViewport(true);
		m_scrollTabs.setHorizontalScrollBarEnabled(false);
		m_layoutTabs = new LinearLayout(context);
		m_layoutTabs.setOrientation(LinearLayout.HORIZONTAL);
		m_scrollTabs.addView(m_layoutTabs, new HorizontalScrollView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(m_scrollTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		m_viewPager = new ViewPager(context);
		m_viewPager.setId(View.generateViewId());
		addView(m_viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	public ViewPager getViewPager() {
		return m_viewPager;
	}

	public void setTabTextColor(int color) {
		m_s32TextColor = color;
		selectTab(m_viewPager.getCurrentItem());
	}

	public void setTabSelectColor(int color) {
		m_s32SelectColor = color;
		selectTab(m_viewPager.getCurrentItem());
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		m_arrayPadding = new int[] { left, top, right, bottom };
		for (TextView tab : m_listTabs) {
			tab.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * One tab per title, each showing the fragment at the same index; drawables holds two icons per
	 * tab (normal, selected) and may be null or short.
	 */
	public void addItemViews(List<String> titles, final List<Fragment> fragments, List<Drawable> drawables) {
		m_listDrawables = drawables;
		m_layoutTabs.removeAllViews();
		m_listTabs.clear();
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(m_arrayPadding[0], m_arrayPadding[1], m_arrayPadding[2], m_arrayPadding[3]);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_viewPager.setCurrentItem(position);
				}
			});
			m_layoutTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			m_listTabs.add(tab);
		}

		m_viewPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		selectTab(m_viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < m_listTabs.size(); i++) {
			TextView tab = m_listTabs.get(i);
			boolean bSelected = i == position;
			tab.setTextColor(bSelected ? m_s32SelectColor : m_s32TextColor);
			int s32Icon = i * 2 + (bSelected ? 1 : 0);
			if (m_listDrawables != null && s32Icon < m_listDrawables.size()) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, m_listDrawables.get(s32Icon), null, null);
			}
		}
		if (position < m_listTabs.size()) {
			TextView tab = m_listTabs.get(position);
			m_scrollTabs.smoothScrollTo(tab.getLeft() - (m_scrollTabs.getWidth() - tab.getWidth()) / 2, 0);
		}
	}
}
