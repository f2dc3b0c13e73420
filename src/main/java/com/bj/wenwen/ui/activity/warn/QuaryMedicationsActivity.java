/*
 * Lets the user pick a drug name, either typed and confirmed or chosen from matches, and returns
 * it to the calling screen as the "drugName" extra with RESULT_OK. On start it fetches the drug
 * catalogue from the server, sending an updateTime read from preferences. It stores the returned
 * rows in a local table through the DaoSupport layer once storage permissions are granted. Each
 * edit of the search box queries that table by name substring and rebuilds the result list, so the
 * search sees only rows stored so far.
 */
package com.bj.wenwen.ui.activity.warn;

import android.Manifest;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.Medication;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.view.RecyclerViewDivider;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.recyclerview.adapter.CommonRecyclerAdapter;
import com.zalderix.baselibrary.recyclerview.adapter.ViewHolder;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.db.DaoSupportFactory;
import com.zalderix.framelibrary.db.IDaoSupport;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuaryMedicationsActivity extends BaseSkinActivity {
    @ViewById(R.id.et_key)
    private EditText mEtKey;
    @ViewById(R.id.recycler_drugs)
    private RecyclerView mRecyclerDrugs;
    @ViewById(R.id.ll_noreult)
    private LinearLayout mLlNoreult;
    private RxPermissions rxPermissions;
    /**
     * Rows from the latest successful reply; cleared and refilled on each parse, then inserted as
     * one batch.
     */
    List<Medication> medications=new ArrayList<>();
    /**
     * Results of the latest search; each search replaces it with the list returned by the query.
     */
    List<Medication> tempMedications=new ArrayList<>();
    // 分割线只添加一次
    private boolean isDividerAdded = false;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_quary_medication);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("药品查询")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).builder();
    }

    @Override
    protected void initView() {
        // Created here so parseData can request storage permissions when a batch arrives.
        rxPermissions = new RxPermissions(this);
        mEtKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Each change runs a database search, so every keystroke re-queries and rebuilds the
            // list.
            quaryAction();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
    @Override
    protected void initData() {
            // Until a batch is stored, runs send updateTime 0; later runs send the time saved when
            // the last batch was stored. The default for the time is only read when the key is missing.
            boolean isFirstRequest = (boolean) PreferencesUtil.getInstance().getParam(PreferencesConfig.ISFIRSTREQUEST, true);
            long requestTime = (long) PreferencesUtil.getInstance().getParam(PreferencesConfig.REQUESTTIME, DateUtil.dateToStamp(DateUtil.getTime("yyyy-MM-dd HH:mm"),"yyyy-MM-dd HH:mm"));
            if(isFirstRequest){
                getDrugsData("0");
            }else {
                getDrugsData(requestTime+"");
            }
    }

    private void getDrugsData(String updateTime) {
        // updateTime is sent as a query parameter: "0" until a batch is stored, later the saved
        // stamp.
        String url= UrlConfig.DRUGS+"?updateTime="+updateTime;
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this).url(url)
                .addHeaders("Authorization","Bearer "+token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        // A network error only hides the dialog; preferences stay unchanged, so
                        // the next start sends the same updateTime.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String object) {
                        dismissLoadingDialog();
                        parseData(object);
                    }
                });
    }

    private void parseData(String data) {

        // Taken when the reply arrives but saved only once its drugs are stored, so a non-zero
        // code, bad JSON or refused permissions leave the next updateTime where it was.
        // The current time is formatted to the minute and parsed back, so seconds are dropped,
        // e.g. 10:15:42 is saved as the stamp of 10:15:00.
        long requestTime = DateUtil.dateToStamp(DateUtil.getTime("yyyy-MM-dd HH:mm"),"yyyy-MM-dd HH:mm");
        try {
            JSONObject jsonObject =new JSONObject(data);
            if(jsonObject.getInt("code")==0){
                // Each item needs id, drug_name and status; a missing key jumps to the catch and
                // nothing is stored.
                JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("lists");
                medications.clear();
                for (int i=0;i<dataArray.length();i++){
                    Medication medication=new Medication();
                    medication.setDrug_id(dataArray.getJSONObject(i).getInt("id"));
                    medication.setDrug_name(dataArray.getJSONObject(i).getString("drug_name"));
                    medication.setStatus(dataArray.getJSONObject(i).getInt("status"));
                    medications.add(medication);
                }
                // An empty batch stores nothing and leaves the saved time alone, so the same
                // updateTime is sent again next time.
                if(medications.size()>0){
                    // Rows are written only after both storage permissions are granted. If they
                    // are refused, this batch is not stored and is asked for again next time.
                    rxPermissions
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe( (Boolean granted)-> {
                              if(granted){
                                  IDaoSupport<Medication> daoSupport = DaoSupportFactory.getFactory().getDao(Medication.class);
                                  // Inserts the field list. The local list declared below
                                  // shadows it and is only used for the log.
                                  daoSupport.insert(this.medications);
                                  // Both preferences are saved only after the insert, so later
                                  // runs send this reply's time.
                                  PreferencesUtil.getInstance().saveParam(PreferencesConfig.ISFIRSTREQUEST,false);
                                  PreferencesUtil.getInstance().saveParam(PreferencesConfig.REQUESTTIME,requestTime);
                                  List<Medication> medications = daoSupport.querySupport().queryAll();
                                  LogUtil.getInstance().error("---medications-----" + medications.size());

                              }else {
                                  ToastUtil.showShort(this,"拒绝了相关权限");
                              }
                            });
                }
            }else {
                if(jsonObject.getInt("code") == 401){
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this,jsonObject.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShort(this,"数据异常");
        }
    }
    @OnClick(R.id.btn_quary)
    private void btnQuaryClick(){
        // The typed text is returned even if it matches no stored drug.
        String key = mEtKey.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtil.showShort(this, "请输入药品名称");
        } else {
            Intent intent = new Intent();
            intent.putExtra("drugName",key);
            // The caller reads the chosen name from the "drugName" extra.
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private void quaryAction(){
        String key = mEtKey.getText().toString().trim();
        // An empty or blank box does nothing, leaving the previous results or no-result view on
        // screen.
        if (!TextUtils.isEmpty(key)) {
            tempMedications.clear();
            IDaoSupport<Medication> daoSupport = DaoSupportFactory.getFactory().getDao(Medication.class);
            // Only drug_name is selected, so result rows carry the name alone; the % on both sides
            // matches the key anywhere in the name, e.g. "spir" finds "Aspirin".
            tempMedications = daoSupport.querySupport()
                    .columns("drug_name")
                    .selection("drug_name like ?")
                    .selectionArgs("%" + key + "%")
                    .query();
            if(tempMedications.size()>0) {
                LogUtil.getInstance().error("---->>"+ tempMedications.size());
                mLlNoreult.setVisibility(View.GONE);
                // The layout manager and a new adapter are set on every search with matches; only
                // the divider is guarded, since adding it again would stack another decoration.
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                 layoutManager.setOrientation(RecyclerView.VERTICAL);
                 mRecyclerDrugs.setLayoutManager(layoutManager);
                 if (!isDividerAdded) {
                     mRecyclerDrugs.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(this, R.color.main_bg)));
                     isDividerAdded = true;
                 }
                mRecyclerDrugs.setVisibility(View.VISIBLE);
                mRecyclerDrugs.setAdapter(new CommonRecyclerAdapter<Medication>(this,tempMedications,R.layout.item_medication) {
                    @Override
                    public void convert(ViewHolder holder, Medication medication) {
                        holder.setText(R.id.tv_name,medication.getDrug_name());
                        // Tapping a match returns its name the same way as the query button and
                        // closes the screen.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.putExtra("drugName",medication.getDrug_name());
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        });
                    }
                });

            }else {
                // Every keystroke that finds nothing shows this toast and the no-result view.
                ToastUtil.showShort(this,"没有查询到该药品");
                mLlNoreult.setVisibility(View.VISIBLE);
                mRecyclerDrugs.setVisibility(View.GONE);
            }
        }
    }


}
