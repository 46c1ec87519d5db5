/*
 * Backs a view pager whose pages are added at run time, each given by a fragment class and a
 * title. getItem creates a new fragment of the page's class. instantiateItem records on each page
 * the tag under which the fragment manager keeps its fragment, so callers can look it up later
 * with getTag. Pages can only be appended.
 */
package com.talvolin.connekt.binnenvaart.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DynamicPagerAdapter extends FragmentPagerAdapter {
	private final Context mContext;
    /**
     * The order of this list is the pager's position order.
     */
    protected final List<PageInfo> mPages = new ArrayList<PageInfo>();

    public DynamicPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    public void addPage ( Class<?> clss, String title ) {

        final PageInfo info = new PageInfo(clss, title);

        mPages.add(info);

        // Notifies the pager so that it picks up the new page count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public android.support.v4.app.Fragment getItem(int pos) {

        PageInfo info = mPages.get(pos);

        // Fragment.instantiate builds the fragment by reflection, so each page class needs a
        // public no-argument constructor.
        return android.support.v4.app.Fragment.instantiate(mContext, info.clss.getName());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageInfo info = mPages.get(position);
        return info.title;
    }

    public String getTag(int position) {
        PageInfo info = mPages.get(position);
        // Null until the page at this position has been instantiated.
        return info.getTag();
    }

    /*
	 * Remembers the tag of each page's fragment, so the fragment can later be found by its tag.
	 */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int viewId = container.getId();
        // getItemId is not overridden here, so it returns the position; e.g. position 2 in a
        // container with id 7 gets the tag "android:switcher:7:2".
        long itemId = getItemId(position);
        PageInfo info = mPages.get(position);

        // Same tag format FragmentPagerAdapter uses for its fragments
        String tag = "android:switcher:" + viewId + ":" + itemId;

        // Set before super.instantiateItem, which reuses the fragment with this tag if the manager
        // still has it and otherwise calls getItem.
        info.setTag(tag);

        return super.instantiateItem(container, position);
    }

    static final class PageInfo {
        private final Class<?> clss;
        private final String title;
        private String tag;

        PageInfo(Class<?> aClass, String title) {
            this.clss = aClass;
            this.title = title;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
        public String getTag() {
            return this.tag;
        }
    }
}
