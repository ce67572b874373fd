/*
 * Supplies one OnlineBgDetailFragment per online background category to a JazzyViewPager and
 * passes each fragment its category id, initWay and album. Page titles follow the device language.
 * instantiateItem registers every page object with the pager by position, and a null category list
 * gives no pages.
 */
package com.ralneza.waller.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.ralneza.waller.bean.OnlineBgClassifyInfo;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.fragment.OnlineBgDetailFragment;

import java.util.ArrayList;
import java.util.Locale;

public class OnlineBgViewPageAdapter extends FragmentPagerAdapter {
    ArrayList<OnlineBgClassifyInfo> classifyInfos;
    private JazzyViewPager viewPager;
    private int initWay;
    private PhotoAlbum album;

    public OnlineBgViewPageAdapter(FragmentManager fm, JazzyViewPager viewPager, int initWay, PhotoAlbum album,
            ArrayList<OnlineBgClassifyInfo> list) {
        super(fm);
        this.viewPager = viewPager;
        this.initWay = initWay;
        this.album = album;
        this.classifyInfos = list;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new OnlineBgDetailFragment();
        Bundle args = new Bundle();
        // The id comes from the list entry at the same position, so the order of the list sets the
        // order of the pages.
        args.putInt("onlinegb_category", classifyInfos.get(position).id);
        args.putInt("init_way", initWay);
        // Passed as a Serializable, so the fragment gets a copy of the album through its
        // arguments.
        args.putSerializable("album", album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String pageTitle = "";
        if (classifyInfos != null) {
            Locale locale = Locale.getDefault();
            // Only an English device language uses ywname; any other language, French for example,
            // gets zwname.
            if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
                pageTitle = classifyInfos.get(position).ywname;
            } else {
                pageTitle = classifyInfos.get(position).zwname;
            }
        }
        return pageTitle;
    }

    @Override
    public int getCount() {
        return classifyInfos == null ? 0 : classifyInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the existing fragment or a newly created one; registering it lets
        // the JazzyViewPager find the page object at each position.
        Object obj = super.instantiateItem(container, position);
        viewPager.setObjectForPosition(obj, position);
        return obj;
    }
}
