package com.bj.wenwen.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页日期翻页：one page per date. The caller gives every tab its own view, so no titles are needed.
 */
public class RecordFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public RecordFragmentAdapter(List<Fragment> fragments, List<String> times, FragmentManager fm, Context context) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
