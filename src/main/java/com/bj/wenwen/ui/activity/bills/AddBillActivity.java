/*
 * Lets the user enter one bill (name, amount, category, date and time) and posts it to the server.
 * initView pre-fills the last confirmed category and the current date and time, and the date, time
 * and category pickers overwrite those text views. btnSaveClick reads everything back from the
 * views rather than from fields, checks it with checkValue, builds a JSON body and hands it to
 * doSave. doSave sends the body with the stored bearer token. A response code of 0 closes the
 * screen, and 401 also opens the login screen.
 */
package com.bj.wenwen.ui.activity.bills;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.data.ChargeTypeData;
import com.bj.wenwen.model.ChargeType;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.pickview.PickerView;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.TextUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.timeselector.TimeSelector;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBillActivity extends BaseSkinActivity {

    /*Views*/
    @ViewById(R.id.tv_type)
    private TextView mTvType;
    @ViewById(R.id.et_name)
    private EditText mEtName;
    @ViewById(R.id.et_value)
    private EditText mEtValue;
    @ViewById(R.id.tv_date)
    private TextView mTvDate;
    @ViewById(R.id.tv_time)
    private TextView mTvTime;

    /*属性*/
    private List<ChargeType.DataBean> types = new ArrayList<>();
    /**
     * Fallback category name, used as the picker's initial selection when no category was saved in
     * preferences.
     */
    private String typeName = "药品";
    private int typeId = -1;

    /*设置布局*/
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_addbill);
    }

    /*初始化标题*/
    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("添加账单")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .builder();
    }

    /*初始化View*/
    @Override
    protected void initView() {
        // Category name saved by the confirm button in rlTypeClick; an empty string means none was
        // stored, so the default typeName is kept and mTvType keeps its layout text.
        String type = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.CHARGETYPE, "");
        if (!TextUtil.isEmpty(type)) {
            typeName = type;
            mTvType.setText(typeName);
        }
        // The date is shown in the Chinese year-month-day pattern, and btnSaveClick parses exactly
        // this pattern back, so both must change together.
        mTvDate.setText(DateUtil.getTime("yyyy年MM月dd日"));
        // btnSaveClick parses this text after the date with the HH:mm pattern, so whatever
        // getCurrentTime returns must match that form.
        mTvTime.setText(DateUtil.getCurrentTime());
    }

    /*加载数据*/
    @Override
    protected void initData() {
        // Replaces the empty initial list; rlTypeClick builds the picker's entries from it.
        types = ChargeTypeData.getAll(this);
    }

    /*选择年月日*/
    @OnClick(R.id.rl_date)
    private void rlDateClick() {
        // The selectable range runs from January 1 of the year ten years before the current one up
        // to the present minute; for a current year Y it starts at (Y-10)-01-01 00:00.
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // Converts the picker's result to the same Chinese date pattern that initView
                // uses, so the save step can still parse it.
                mTvDate.setText(DateUtil.TransDate(time, "yyyy年MM月dd日"));
            }
        }, Integer.valueOf(DateUtil.getYear()) - 10 + "-01-01 00:00",
                DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YMD);
        // Preselects today; hour and minute are passed as zero because YMD mode does not show
        // them.
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()),
                Integer.valueOf(DateUtil.getMonth()),
                Integer.valueOf(DateUtil.getDay()),
                0, 0);
        timeSelector.show();
    }

    /*选择时分*/
    @OnClick(R.id.rl_time)
    private void rlTimeClick() {
        // Only hours and minutes are shown in HM mode, so the hundred-year start of the range only
        // bounds the picker and does not limit the time chosen.
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // Stored exactly as the selector returns it; saving expects it to follow HH:mm.
                mTvTime.setText(time);
            }
        }, Integer.valueOf(DateUtil.getYear()) - 100 + "-01-01 00:00",
                DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.HM);
        timeSelector.setCurrentTime(0, 0, 0, Integer.valueOf(DateUtil.getHour()), Integer.valueOf(DateUtil.getMinute()));
        timeSelector.show();
    }

    /*弹出账单类别*/
    @OnClick(R.id.rl_type)
    private void rlTypeClick() {
        // Bottom-anchored, full-width dialog whose layout holds the picker and the cancel and
        // select buttons.
        final AlertDialog dialog = new AlertDialog.Builder(this).setContentView(R.layout.dialog_type)
                .frombottom(true)
                .fullWidth()
                .show();
        PickerView pv_type = (PickerView) dialog.findViewById(R.id.pv_type);
        // Names are added in the same order as types, so the picker lists categories in the order
        // ChargeTypeData returned them.
        List<String> data = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            data.add(types.get(i).getName());
        }
        pv_type.setData(data);
        // Highlights the current category so reopening the dialog starts from it.
        pv_type.setSelected(typeName);
        pv_type.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // typeName follows every scroll selection, even if the dialog is then cancelled,
                // so the next opening preselects the last name scrolled to.
                typeName = text;
            }
        });
        dialog.setOnclickListener(R.id.tv_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_select, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only confirming changes the text view that saving reads; the name is also
                // persisted so initView restores it on the next visit.
                mTvType.setText(typeName);
                typeId = ChargeTypeData.getTypeId(AddBillActivity.this, typeName);
                PreferencesUtil.getInstance().saveParam(PreferencesConfig.CHARGETYPE, typeName);
                dialog.dismiss();
            }
        });
    }

    /*保存*/
    @OnClick(R.id.btn_save)
    private void btnSaveClick() {
        // Name and amount are trimmed, so input made only of spaces counts as empty in checkValue.
        String name = mEtName.getText().toString().trim();
        String type = mTvType.getText().toString();
        String value = mEtValue.getText().toString().trim();
        String date = mTvDate.getText().toString().trim();
        String time = mTvTime.getText().toString().trim();
        // checkValue shows a toast for the first empty field and returns false, in which case no
        // request is made.
        if (checkValue(name, type, value)) {
            JSONObject json = new JSONObject();
            try {
                // create_time is sent in seconds: the combined date and time text is parsed to
                // milliseconds and divided by 1000, e.g. 1,700,000,000,000 ms becomes
                // 1,700,000,000.
                json.put("create_time", DateUtil.stringToLong(date + " " + time, "yyyy年MM月dd日 HH:mm") / 1000);
                // The amount goes out as the trimmed string typed by the user, not as a number.
                json.put("amount", value);
                json.put("name", name);
                // The type id is looked up from the displayed category name rather than from
                // typeId.
                json.put("type", ChargeTypeData.getTypeId(this, type));
                LogUtil.getInstance().error("-----json----->>>" + json.toString());
                doSave(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doSave(String json) {
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this).url(UrlConfig.ADDCHARGES)
                .postjson(json)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // The loading dialog opened here is dismissed in both onError and
                        // onSuccess.
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(AddBillActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissLoadingDialog();
                        try {
                            JSONObject object = new JSONObject(data);
                            // Code 0 means the bill was stored: an analytics event is logged, a
                            // toast shown and the screen closed, returning to the list.
                            if (object.getInt("code") == 0) {
                                MobclickAgent.onEvent(AddBillActivity.this, "button_save_bill");
                                ToastUtil.showShort(AddBillActivity.this, "保存成功");
                                finish();
                            } else {
                                // For any non-zero code the server's message is toasted; 401
                                // additionally brings the login screen to the top first.
                                if (object.getInt("code") == 401) {
                                    startActivityToTop(LoginActivity.class);
                                }
                                ToastUtil.showShort(AddBillActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON, or lacks code or message, is only
                            // printed and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*验证参数*/
    private boolean checkValue(String name, String type, String value) {
        if (TextUtil.isEmpty(type)) {
            ToastUtil.showShort(this, "请选择账单类型");
        } else if (TextUtil.isEmpty(name)) {
            ToastUtil.showShort(this, "请输入账单名称");
        } else if (TextUtil.isEmpty(value)) {
            ToastUtil.showShort(this, "请输入账单金额");
        } else {
            return true;
        }
        return false;
    }
}
