/*
 * Final registration step: it fetches the list of diseases, shows them in a list, and after the
 * user picks one it posts that disease's id and opens the main screen. initData starts the GET
 * request, and its success reply goes to parseDiseaseData, which fills datas and creates the
 * adapter. The button handler uses the adapter's selected position as an index into datas and
 * passes a JSON body to doUpdate, whose reply parseData turns into navigation. Both requests send
 * the stored user token as a Bearer Authorization header, and a 401 code in either reply opens the
 * login screen.
 */
package com.bj.wenwen.ui.activity.user;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.bj.wenwen.R;
import com.bj.wenwen.adapter.DiseaseListAdapter;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Disease;
import com.bj.wenwen.ui.activity.MainActivity;
import com.bj.wenwen.view.RecyclerViewDivider;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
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

/**
 * 注册流程界面
 */

public class Register_Step3_Activity extends BaseSkinActivity{
    @ViewById(R.id.recyclerview)
    private RecyclerView mRecyclerview;

    /**
     * Filled only by parseDiseaseData and passed to the adapter; btnGoMainClick indexes it with
     * the adapter's selected position, so its order must match the rows shown.
     */
    private List<Disease> datas=new ArrayList<>();
    /**
     * Stays null until a reply with code 0 arrives, which is why the click handler checks it
     * before asking for a selection.
     */
    private DiseaseListAdapter adapter;

    @ViewById(R.id.btn_go_main)
    private Button mBtnGoMain;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_select_types);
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

    }

    @Override
    protected void initData() {
        String url= UrlConfig.ALLDISEASE;
        // The token is read again on each request rather than cached, so a token saved after this
        // screen opened is still used.
        String token=(String)PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        HttpUtils.with(this).url(url).addHeaders("Authorization","Bearer "+token).execute(new HttpCallBack<String>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The dialog opens before the request and is dismissed in both onError and
                // onSuccess, so it cannot be left showing on either outcome.
                showLoadingDialog();
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showShort(Register_Step3_Activity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(String s) {
                dismissLoadingDialog();
                parseDiseaseData(s);
            }
        });
    }

    @OnClick(R.id.btn_go_main)
    private void btnGoMainClick(){
        // the adapter is missing when the disease list failed to load
        int pos=adapter==null?-1:adapter.getSelectedPos();
        // -1 covers both cases where nothing can be sent: no row chosen, or no list loaded.
        if (pos==-1){
            ToastUtil.showShort(this,"请选择一种患病类型");
        }else{
            int id=-1;
            id=datas.get(pos).getId();
            final JSONObject jsonObject;
            try {
                jsonObject=new JSONObject();
                jsonObject.put("disease_id",id);
                LogUtil.getInstance().error("-------->>"+jsonObject.toString());
                // Example: choosing the row whose Disease has id 3 posts the body
                // {"disease_id":3}.
                doUpdate(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
                ToastUtil.showShort(Register_Step3_Activity.this, "网络异常，请稍后重试");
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
            // A reply with code 0 carries data.lists, an array of objects with id and name; any
            // other code carries a message to show.
            if (jsonObject.getInt("code")==0){
                jsonArray=jsonObject.getJSONObject("data").getJSONArray("lists");
                Disease disease;
                // Rows are appended to datas, which is never cleared, in the order the server sent
                // them.
                for (int i=0;i<jsonArray.length();i++){
                    disease=new Disease();
                    disease.setId(jsonArray.getJSONObject(i).getInt("id"));
                    disease.setName(jsonArray.getJSONObject(i).getString("name"));
                    datas.add(disease);
                }
                adapter=new DiseaseListAdapter(this,datas);
                mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerview.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL,5, ContextCompat.getColor(this,R.color.main_bg)));
                mRecyclerview.setAdapter(adapter);
            }else {
                if (jsonObject.getInt("code")==401){
                    // The message toast below still runs after the login screen is started.
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this,jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseData(String s) {
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject(s);
            if (jsonObject.getInt("code")==0){
                startActivityToTop(MainActivity.class);
                // finish removes this step, so Back from the main screen does not return to
                // disease selection.
                finish();
            }else{
                if (jsonObject.getInt("code")==401){
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this,jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
