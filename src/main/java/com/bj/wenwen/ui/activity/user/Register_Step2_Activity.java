/*
 * Collects the profile of a newly registered user and saves it to the server with the token stored
 * earlier. Each picker row sets a visible label and, for sex, identity and city, a numeric field
 * at the same moment. btnNextClick checks the labels with checkValue, builds JSON from the numeric
 * fields and the dates, and doSaveData posts it with a Bearer header. parseData then stores the
 * sickness timestamp and nickname locally and opens step three, or opens login when the server
 * answers 401. Labels and numeric fields stay in step only because the picker handlers always set
 * both together.
 */
package com.bj.wenwen.ui.activity.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.areaselector.AreaSelector;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.timeselector.TimeSelector;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_Step2_Activity extends BaseSkinActivity {
    @ViewById(R.id.et_nickname)
    private EditText mEtNickname;
    @ViewById(R.id.tv_sex)
    private TextView mTvSex;
    @ViewById(R.id.tv_birth)
    private TextView mTvBirth;
    @ViewById(R.id.tv_id)
    private TextView mTvId;
    @ViewById(R.id.tv_city)
    private TextView mTvCity;
    @ViewById(R.id.tv_sickdate)
    private TextView mTvSickdate;
    /**
     * A value of 0 means not chosen. The pickers set sex and id to 1 or 2, and cityId to the
     * number after the dash in the area text.
     */
    private int sex = 0;
    private int id = 0;
    private int cityId = 0;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_complete_info);
    }

    @Override
    protected void initTitle() {
        /**
         * 初始化头部
         */
        new DefaultNavigationBar.Builder(Register_Step2_Activity.this)
                .setTitle("完善用户信息")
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

    }

    /**
     * 选择生日
     */
    @OnClick(R.id.ll_birth)
    private void llBirthClick() {
        // Integer.valueOf(...) - 100 is computed before the string concatenation, so a year Y
        // gives a start of (Y-100)-01-01 00:00. The range ends at the current minute, so future
        // dates cannot be picked.
        TimeSelector timeSelector = new TimeSelector(Register_Step2_Activity.this,
                new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // The picker's string is reformatted to yyyy-MM-dd for display, and this
                        // label text is what btnNextClick later sends as birthday.
                        mTvBirth.setText(DateUtil.TransDate(time, "yyyy-MM-dd"));
                    }
                },
                Integer.valueOf(DateUtil.getYear()) - 100 + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YMD);//只显示年月日
        // The wheels open on today's date with hour and minute at zero; only year, month and day
        // are shown in YMD mode.
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()),
                Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }

    /**
     * 选择性别
     */
    @OnClick(R.id.ll_sex)
    private void llSexClick() {
        final AlertDialog dialog = new AlertDialog.Builder(Register_Step2_Activity.this)
                .setContentView(R.layout.dialog_bottom_3)
                .frombottom(true)
                .fullWidth()
                .show();
        // Touching outside closes the dialog and leaves sex and its label unchanged, so a
        // first-time dismissal still leaves the row empty.
        dialog.setCanceledOnTouchOutside(true);
        (((TextView) dialog.getView(R.id.tv_1))).setText("男");
        dialog.setOnclickListener(R.id.tv_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvSex.setText("男");
                // The code sent to the server is set together with the label: 男 gives 1 and 女
                // gives 2.
                sex = 1;
                dialog.dismiss();
            }
        });
        (((TextView) dialog.getView(R.id.tv_2))).setText("女");
        dialog.setOnclickListener(R.id.tv_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvSex.setText("女");
                sex = 2;
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 选择身份
     */
    @OnClick(R.id.ll_id)
    private void llIdClick() {
        final AlertDialog dialog = new AlertDialog.Builder(Register_Step2_Activity.this)
                .setContentView(R.layout.dialog_bottom_3)
                .frombottom(true)
                .fullWidth()
                .show();
        dialog.setCanceledOnTouchOutside(true);
        (((TextView) dialog.getView(R.id.tv_1))).setText("患者");
        dialog.setOnclickListener(R.id.tv_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvId.setText("患者");
                // Identity follows the same scheme as sex: the first choice stores 1 and the
                // second stores 2, each matching the label shown.
                id = 1;
                dialog.dismiss();
            }
        });
        (((TextView) dialog.getView(R.id.tv_2))).setText("患者家属");
        dialog.setOnclickListener(R.id.tv_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvId.setText("患者家属");
                id = 2;
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 选择城市
     */
    @OnClick(R.id.ll_city)
    private void llCityClick() {
        new AreaSelector(Register_Step2_Activity.this, new AreaSelector.ResultHandler() {
            @Override
            public void handle(String text) {
                // The area text is read as name-id: for "X-110100" the label shows X and cityId
                // becomes 110100.
                String[] arr = text.split("-");
                mTvCity.setText(arr[0]);
                cityId = Integer.valueOf(arr[1]);
            }
        });
    }

    /**
     * 选择患病时间
     */
    @OnClick(R.id.ll_date)
    private void llDateClick() {
        // This uses the same range and opening date as the birthday picker. The chosen yyyy-MM-dd
        // label is turned into a timestamp both when sending and again after success.
        TimeSelector timeSelector = new TimeSelector(Register_Step2_Activity.this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvSickdate.setText(DateUtil.TransDate(time, "yyyy-MM-dd"));
            }
        }, Integer.valueOf(DateUtil.getYear()) - 100 + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YMD);//只显示年月日
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()),
                Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }

    /**=====================================  下一步 ====================================*/
    @OnClick(R.id.btn_next)
    private void btnNextClick() {
        String nickName = mEtNickname.getText().toString().trim();
        String sex_str = mTvSex.getText().toString().trim();
        String birthday = mTvBirth.getText().toString().trim();
        String sickTime = mTvSickdate.getText().toString().trim();
        String idStr = mTvId.getText().toString().trim();
        String city = mTvCity.getText().toString().trim();

        // checkValue tests only the label texts. The numeric fields are sent as they stand, which
        // matches because each picker sets both together.
        if (checkValue(sickTime, nickName, sex_str, birthday, idStr, city)) {
            JSONObject json = new JSONObject();
            try {
                // avatar and signature are always sent empty. sex, identity and region_id come
                // from the numeric fields, not from the label text.
                json.put("avatar", "");
                json.put("nickname", nickName);
                json.put("birthday", birthday);
                json.put("sex", sex);
                json.put("identity", id);
                json.put("region_id", cityId);
                json.put("signature", "");
                // sick_time goes out as a timestamp from DateUtil.dateToStamp, while birthday
                // stays a yyyy-MM-dd string.
                json.put("sick_time", DateUtil.dateToStamp(sickTime, "yyyy-MM-dd"));
                doSaveData(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存数据
     */
    private void doSaveData(String param) {
        LogUtil.getInstance().error("-----doSaveData---->>" + param);
        String url = UrlConfig.COMPLETEUSERINFO;
        // This reads the token that step one saved after a successful registration. Without it,
        // the Bearer header carries no usable token.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(Register_Step2_Activity.this)
                .url(url)
                .postjson(param)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showLoadingDialog();
                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(Register_Step2_Activity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String t) {
                        dismissLoadingDialog();
                        parseData(t);
                    }
                });
    }

    /**
     * 解析数据
     *
     * @param t
     */
    private void parseData(String t) {
        try {
            JSONObject json = new JSONObject(t);
            int code = json.getInt("code");
            // On success the sickness timestamp is computed again from the label, stored as a
            // string alongside the nickname, and then step three opens.
            if (code == 0) {
                PreferencesUtil.getInstance().saveParam("sick_time", DateUtil.dateToStamp(mTvSickdate.getText().toString().trim(), "yyyy-MM-dd") + "");
                PreferencesUtil.getInstance().saveParam("user_name", mEtNickname.getText().toString().trim());
                startActivity(Register_Step3_Activity.class);
            } else {
                // Code 401 opens the login screen and still shows the server's message; any other
                // non-zero code only shows the message.
                if(json.getInt("code") == 401 ){
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(Register_Step2_Activity.this, json.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 检查用户输入的有效性
     *
     * @param sickTime
     * @param nickName
     * @param sex_str
     * @param birthday
     * @param idStr
     * @param city
     * @return
     */
    private boolean checkValue(String sickTime, String nickName, String sex_str, String birthday, String idStr, String city) {
        // Fields are tested in screen order rather than parameter order: nickname, birthday, sex,
        // identity, city, sickness time. Only the first empty one is reported, and true is
        // returned only when all six are non-empty.
        boolean flag = false;
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showShort(Register_Step2_Activity.this, "请输入您的昵称！");
        } else if (TextUtils.isEmpty(birthday)) {
            ToastUtil.showShort(Register_Step2_Activity.this, "请选择您的出生日期！");
        } else if (TextUtils.isEmpty(sex_str)) {
            ToastUtil.showShort(Register_Step2_Activity.this, "请选择您的性别！");
        } else if (TextUtils.isEmpty(idStr)) {
            ToastUtil.showShort(Register_Step2_Activity.this, "请选择您的身份！");
        } else if (TextUtils.isEmpty(city)) {
            ToastUtil.showShort(Register_Step2_Activity.this, "请选择您所在的城市！");
        } else if (TextUtils.isEmpty(sickTime)) {
            ToastUtil.showShort(Register_Step2_Activity.this, "请选择患病时间！");
        } else {
            flag = true;
        }

        return flag;
    }
}
