/*
 * Shows one report's detail: its title, date, type name and a four-column grid of its images,
 * where tapping an image opens a full-screen pager. initView reads the Report and type id from the
 * launching Intent and fills the text views. initData then builds the grid from that same report,
 * so initView must run before initData. The report's image names are turned into full file-server
 * URLs in two places: once into list for the pager, and once per cell for Glide.
 */
package com.bj.wenwen.ui.activity.report;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.data.ReportTypeData;
import com.bj.wenwen.model.Report;
import com.bumptech.glide.Glide;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.pictureviewer.config.PictureConfig;
import com.zalderix.baselibrary.pictureviewer.ui.activityorfragment.ImagePagerActivity;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ReportDesActivity extends BaseSkinActivity {

    @ViewById(R.id.tv_title)
    private TextView mTvTitle;
    @ViewById(R.id.tv_date)
    private TextView mTvDate;
    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;
    @ViewById(R.id.tv_type)
    private TextView mTvType;

    /**
     * Null when the Intent carries no "report" extra; initView and initData then both leave the
     * screen unfilled.
     */
    private Report report;
    /**
     * -1 is the default when no type was passed, and in that case the type view keeps its layout
     * text.
     */
    private int typeId;
    /**
     * Holds full image URLs in the same order as report.getImages(), so an adapter position picks
     * the matching pager entry. It is created as an ArrayList, so the cast in the click handler
     * holds.
     */
    private List<String> list = new ArrayList<>();
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_report_des);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("报告详情")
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
        report = (Report) getIntent().getSerializableExtra("report");
        typeId = getIntent().getIntExtra("typeId", -1);

        if(report != null) {
            if(!TextUtils.isEmpty(report.getTitle())){
                mTvTitle.setText(report.getTitle());
            } else {
                // An empty or null title hides the view instead of leaving a blank line.
                mTvTitle.setVisibility(View.GONE);
            }
            // Formats the timestamp through DateUtil with a Chinese year-month-day pattern.
            mTvDate.setText(DateUtil.stampToDate(report.getTime(), "yyyy年MM月dd日"));
            if(typeId != -1) {
                String typeName = ReportTypeData.getTypeName(this, typeId);
                mTvType.setText(typeName);
            }
        }
    }

    @Override
    protected void initData() {
        if(report != null) {
            GridLayoutManager layoutManager = new GridLayoutManager(this,4);
            mRecyclerview.setLayoutManager(layoutManager);
            for (String s : report.getImages()) {
                // Each name s becomes FileServer + "/" + s; for example, "a.jpg" becomes the
                // server root followed by "/a.jpg".
                list.add(UrlConfig.FileServer + "/" + s);
            }
            // The adapter gets the raw names, not list, so convert builds the URL again for each
            // cell.
            mRecyclerview.setAdapter(new CommonRecyclerAdapter<String>(this, report.getImages(), R.layout.item_pic_report) {
                @Override
                public void convert(final ViewHolder holder, String s) {
                    ImageView img = holder.getView(R.id.iv_img);
                    String url = UrlConfig.FileServer + "/" + s;
                    Glide.with(ReportDesActivity.this).load(url).placeholder(R.drawable.ic_default_image).into(img);
                    LogUtil.getInstance().error("--->>>" + url);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PictureConfig config = new PictureConfig.Builder()
                                    .setListData((ArrayList<String>) list)
                                    .setPosition(holder.getAdapterPosition())
                                    .setDownloadPath("")
                                    .setIsShowNumber(true)
                                    .needDownload(false)
                                    .setPlacrHolder(R.drawable.quan)
                                    .build();
                            ImagePagerActivity.startActivity(ReportDesActivity.this, config);
                        }
                    });
                }
            });
        }
    }
}
