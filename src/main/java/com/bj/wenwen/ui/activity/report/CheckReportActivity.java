/*
 * Shows check reports in tabs, one tab per report type from ReportTypeData. initData builds a
 * TabReportFragment for each type with the type's id as its "typeId" argument, and titles each tab
 * with the type's name, so fragment and title share an index. The title bar's right action opens
 * AddCheckReportActivity.
 */
package com.bj.wenwen.ui.activity.report;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bj.wenwen.R;
import com.bj.wenwen.adapter.TabFragmentAdapter;
import com.bj.wenwen.data.ReportTypeData;
import com.bj.wenwen.model.ReportType;
import com.bj.wenwen.ui.fragment.TabReportFragment;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:检查报告
 */
public class CheckReportActivity extends BaseSkinActivity {
    @ViewById(R.id.tablayout)
    private TabLayout mTablayout;
    @ViewById(R.id.viewPager)
    private ViewPager mViewPager;
    private List<ReportType.DataBean> types = new ArrayList<>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_checkreports);
    }

    @Override
    protected void initTitle() {

        new DefaultNavigationBar.Builder(this)
                .setTitle("检查报告")
                .setRightText("添加")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(AddCheckReportActivity.class);
                    }
                })
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .builder();

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Fragments and titles are both built from this same list, so their counts and order
        // match.
        types = ReportTypeData.getAll(this);
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            Fragment fragment = new TabReportFragment();
            Bundle bundle = new Bundle();
            // Each fragment receives only its type id and reads it from the arguments Bundle.
            bundle.putInt("typeId", types.get(i).getId());
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        String[] titles = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            titles[i] = types.get(i).getName();
        }

        // The adapter pairs fragment i with title i.
        mViewPager.setAdapter(new TabFragmentAdapter(fragments, titles, getSupportFragmentManager(), this));
        //将TabLayout和ViewPager关联起来
        mTablayout.setupWithViewPager(mViewPager);
        // Unselected tabs use the gray font color and the selected tab uses the accent color.
        mTablayout.setTabTextColors(getResources().getColor(R.color.font_color_gray), getResources().getColor(R.color.colorAccent));
    }
}
