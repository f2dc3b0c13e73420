/*
 * Lets an existing user change their disease type. It loads all diseases, marks the one the caller
 * passed in, and saves each tap to the server right away. initView reads the caller's current id
 * into diseaseId, and parseDiseaseData builds the adapter, applies that mark and installs the tap
 * listener. A tap marks the row and calls setDiseaseId, which builds the JSON body for doUpdate. A
 * failed request moves the mark back to diseaseId, and a reply with code 0 returns the marked id
 * to the caller with RESULT_OK and closes the screen.
 */
package com.bj.wenwen.ui.activity.user;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bj.wenwen.R;
import com.bj.wenwen.adapter.OnItemClickLitener;
import com.bj.wenwen.adapter.SingleDiseaseAdapter;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Disease;
import com.bj.wenwen.view.RecyclerViewDivider;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Select_Disease_Activity extends BaseSkinActivity{
    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;

    /**
     * Null until the list loads. Its selection holds a disease id taken from datas, not a row
     * position.
     */
    private SingleDiseaseAdapter adapter;
    private List<Disease> datas=new ArrayList<>();

    //已有的要选中
    private int diseaseId=-1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_select_diseases);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this).setTitle("选择患病类型")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).builder();
    }

    @Override
    protected void initView() {
        // The value is -1 when the caller sends no "diseaseId" extra.
        diseaseId=getIntent().getIntExtra("diseaseId",-1);
        LogUtil.getInstance().error("--------diseaseId--->>>"+diseaseId);
    }

    @Override
    protected void initData() {
        String url= UrlConfig.ALLDISEASE;
        String token=(String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        HttpUtils.with(this).url(url).addHeaders("Authorization","Bearer "+token).execute(new HttpCallBack<String>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(Select_Disease_Activity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(String s) {
                dismissLoadingDialog();
                parseDiseaseData(s);
            }
        });
    }

    private void setDiseaseId(int disId){
        final JSONObject jsonObject;
        try {
            jsonObject=new JSONObject();
            // Example: tapping the disease with id 7 posts {"disease_id":7}.
            jsonObject.put("disease_id",disId);
            LogUtil.getInstance().error("-------->>"+jsonObject.toString());
            doUpdate(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doUpdate(String s) {
        String url= UrlConfig.SELECTDISEASETYPE;
        String token=(String)PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        HttpUtils.with(this).url(url).postjson(s).addHeaders("Authorization","Bearer "+token).execute(new HttpCallBack<String>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(Select_Disease_Activity.this, "网络异常，请稍后重试");
                // The tapped row was marked before the request; the saved disease is marked again.
                adapter.setSelection(diseaseId);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(String s) {
                dismissLoadingDialog();
                parseData(s);
            }
        });
    }

    private void parseDiseaseData(String s) {
        JSONObject jsonObject=null;
        JSONArray jsonArray=null;
        try {
            jsonObject=new JSONObject(s);
            if (jsonObject.getInt("code")==0){
                jsonArray=jsonObject.getJSONObject("data").getJSONArray("lists");
                Disease disease;
                for (int i=0;i<jsonArray.length();i++){
                    disease=new Disease();
                    disease.setId(jsonArray.getJSONObject(i).getInt("id"));
                    disease.setName(jsonArray.getJSONObject(i).getString("name"));
                    datas.add(disease);
                }
                adapter=new SingleDiseaseAdapter(this,datas);
                // The current disease is marked before the adapter is attached, so the first draw
                // already shows it.
                adapter.setSelection(diseaseId);
                mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerview.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL,5, ContextCompat.getColor(this,R.color.main_bg)));
                mRecyclerview.setAdapter(adapter);
                adapter.setOnItemClickLitener(new OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The row is marked before the server confirms. notifyDataSetChanged then
                        // redraws every row, so the earlier mark disappears.
                        adapter.setSelection(datas.get(position).getId());
                        setDiseaseId(datas.get(position).getId());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });
            }else {
                if (jsonObject.getInt("code")==401){
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this,jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            // If parsing fails, adapter stays null and no listener is set, so no tap can reach
            // doUpdate.
            e.printStackTrace();
        }
    }

    private void parseData(String s) {
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject(s);
            if (jsonObject.getInt("code")==0){
                ToastUtil.showShort(this,"修改成功");
                Intent intent=new Intent();
                // Example: after a tap on id 7 and a reply with code 0, the caller receives
                // diseaseId 7. Only onError moves the selection back, so the tapped id is still
                // selected here.
                intent.putExtra("diseaseId",adapter.getSelection());
                setResult(RESULT_OK,intent);
                finish();
            }else{
                if (jsonObject.getInt("code")==401){
                    Intent intent=new Intent(this,LoginActivity.class);
                    // If a LoginActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes
                    // the activities above it and brings that instance forward instead of stacking
                    // a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // The server's message is shown for every non-zero code, including 401 after the
                // login screen is started.
                ToastUtil.showShort(this,jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
