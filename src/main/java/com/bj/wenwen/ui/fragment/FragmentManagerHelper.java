package com.bj.wenwen.ui.fragment;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tab fragment in the container and hides the other tab fragments it added. Fragments
 * that others put in the same manager (the home pager's pages) are left alone.
 */
public class FragmentManagerHelper {

    private FragmentManager mFragmentManager;

    private int mContainerViewId;

    private List<Fragment> mFragments = new ArrayList<>();

    public FragmentManagerHelper(FragmentManager fragmentManager, @IdRes int containerViewId) {
        this.mFragmentManager = fragmentManager;
        this.mContainerViewId = containerViewId;
    }

    public void add(Fragment fragment) {
        mFragments.add(fragment);
        mFragmentManager.beginTransaction().add(mContainerViewId, fragment).commit();
    }

    // hide/show rather than replace, so the tabs get onHiddenChanged and keep their state
    public void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment added : mFragments) {
            if (added != fragment) {
                transaction.hide(added);
            }
        }
        if (mFragments.contains(fragment)) {
            transaction.show(fragment);
        } else {
            mFragments.add(fragment);
            transaction.add(mContainerViewId, fragment);
        }
        transaction.commit();
    }
}
