/*
 * Supplies three ShopResourceFragment pages to a JazzyViewPager, telling each page its position as
 * the effect type and passing on the shared comeFrom. Titles come from the effectname string
 * array, and each page object is registered with the pager as it is instantiated.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.ralneza.waller.R;
import com.ralneza.waller.fragment.ShopResourceFragment;

public class ShopResViewPageAdapter extends FragmentPagerAdapter {

    /**
     * The page count is fixed and does not depend on the length of the effectname array.
     */
    private static final int PAGE_COUNT = 3;
    private final String[] effectNames;
    private JazzyViewPager viewPager;
    private int comeFrom;

    public ShopResViewPageAdapter(FragmentManager fm, Context context, JazzyViewPager viewPager, int comeFrom) {
        super(fm);
        effectNames = context.getResources().getStringArray(R.array.effectname);
        this.viewPager = viewPager;
        this.comeFrom = comeFrom;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new ShopResourceFragment();
        Bundle args = new Bundle();
        // The page index doubles as the effect type, so the pages get types 0, 1 and 2.
        args.putInt("effect_type", position);
        args.putInt("come_from", comeFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the titles when the array is shorter than three; for example, with two
        // names, page 2 shows the first name.
        return effectNames == null ? "" : effectNames[position % effectNames.length];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Registers each page object with the JazzyViewPager at its position, as the online
        // background adapter does.
        Object obj = super.instantiateItem(container, position);
        viewPager.setObjectForPosition(obj, position);
        return obj;
    }

}
