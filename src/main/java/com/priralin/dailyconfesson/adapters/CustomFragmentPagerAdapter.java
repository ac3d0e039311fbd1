/*
 * Supplies the three tab pages of a view pager. Each position maps to one fragment, and that
 * fragment's factory is given the same position. Titles come from the caller's array by the same
 * index. The page count is fixed at three, so the title array needs at least three entries.
 */
package com.priralin.dailyconfesson.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.priralin.dailyconfesson.fragments.FragmentFavourite;
import com.priralin.dailyconfesson.fragments.FragmentPopular;
import com.priralin.dailyconfesson.fragments.FragmentTodayBlessing;

public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must stay in step with the cases handled in getItem and with the length of the title array.
     */
    private final int TABS_COUNT=3;
    private final int TAB_TODAY_BLESSING=0;
    private final int TAB_POPULAR=1;
    private final int TAB_FAVOURITE=2;

    private String[] tabTitlesArray;


    /**
     * The title array is stored by reference, not copied.
     */
    public CustomFragmentPagerAdapter(FragmentManager fm,String[] tabTitlesArray) {
        super(fm);
        this.tabTitlesArray=tabTitlesArray;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_TODAY_BLESSING:
                return FragmentTodayBlessing.newInstance(position);
            case TAB_POPULAR:
                return FragmentPopular.newInstance(position);
            case TAB_FAVOURITE:
                return FragmentFavourite.newInstance(position);
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitlesArray[position];
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }

}
