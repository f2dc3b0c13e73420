/*
 * Shows the signed-in user's profile from the cached user object in preferences and lets each
 * field be edited. Sex, identity, city, birthday and sick time are sent one at a time to the
 * profile endpoint as a one-key JSON body, and the cache is updated only when the server answers
 * code 0. Nickname, signature and disease type are edited in other activities and come back
 * through onActivityResult, which writes them straight into the cache. The avatar takes the
 * longest path: pick or shoot an image, compress it on a worker thread, upload it to OSS with STS
 * credentials fetched in initData, then send the resulting public URL as the avatar field.
 */
package com.bj.wenwen.ui.activity.user;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bj.wenwen.R;
import com.bj.wenwen.adapter.GlideImageLoader;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.data.DiseaseTypeData;
import com.bj.wenwen.model.UserInfo;
import com.bumptech.glide.Glide;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.ndkcompress.ImageUtils;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.GlideRoundTransform;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.areaselector.AreaSelector;
import com.zalderix.framelibrary.base.BaseSkinActivity;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.navigationbar.DefaultNavigationBar;
import com.zalderix.framelibrary.pictureselector.ImagePicker;
import com.zalderix.framelibrary.pictureselector.model.ImageItem;
import com.zalderix.framelibrary.pictureselector.ui.ImageGridActivity;
import com.zalderix.framelibrary.pictureselector.view.CropImageView;
import com.zalderix.framelibrary.timeselector.TimeSelector;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseSkinActivity {

    /**
     * Temporary STS credentials; they stay empty strings until parseStsData gets a code 0
     * response, and initOss reads them once to build the OSS client.
     */
    private String AccessKeySecret = "";
    private String AccessKeyId = "";
    private String Expiration = "";
    private String SecurityToken = "";

    /**
     * Items returned by the image picker; only the first element is compressed and uploaded.
     */
    private ArrayList<ImageItem> images = null;
    /**
     * Stays null until the STS request succeeds and initOss runs, which is why uploadImg checks it
     * before uploading.
     */
    private OSS oss;
    /**
     * cityId keeps the numeric region id from the area selector, because the screen only shows the
     * region name and parseData needs the id for the cache.
     */
    private int cityId = 0, sex = 0, id = 0;
    /**
     * Created by showNDKCompressDialog before compression starts, so that the worker's UI-thread
     * callback in NDKCompress has a dialog to dismiss.
     */
    private AlertDialog mNDKCompressDialog;
    /**
     * Cached profile, reloaded in every onResume and mutated by the result and response handlers
     * before being saved back.
     */
    private UserInfo userInfo;

    @ViewById(R.id.tv_nickname)
    private TextView mTvNickname;
    @ViewById(R.id.tv_sex)
    private TextView mTvSex;
    @ViewById(R.id.tv_id)
    private TextView mTvId;
    @ViewById(R.id.tv_city)
    private TextView mTvCity;
    @ViewById(R.id.tv_birth)
    private TextView mTvBirth;
    @ViewById(R.id.tv_sign)
    private TextView mTvSign;
    @ViewById(R.id.tv_sickdate)
    private TextView mTvSickdate;
    @ViewById(R.id.tv_sicktype)
    private TextView mTvSicktype;
    @ViewById(R.id.user_icon)
    private ImageView mUserIcon;
    /**
     * Request codes that onActivityResult uses to tell the sub-activity results apart; the image
     * picker uses the literal 100 instead.
     */
    public static final int REQUEST_NICKNAME = 102;
    public static final int REQUEST_SIGN = 103;
    public static final int REQUEST_DISEASENAME = 104;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_modifyuserinfo);
    }


    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("用户信息")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .builder();
    }

    @Override
    protected void initView() {


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so values a sub-activity just wrote into the
        // cache are read back here and repainted.
        userInfo = (UserInfo) PreferencesUtil.getInstance().getObject("user_info");
        // Views are filled only when the nested user_info part is present; otherwise they keep
        // their layout defaults.
        if (userInfo.getData().getUser_info() != null) {
            UserInfo.DataBean.UserInfoBean userInfoBean = userInfo.getData().getUser_info();
            Glide.with(this).
                    load(userInfoBean.getAvatar()).
                    placeholder(R.drawable.default_avator).transform(new GlideRoundTransform(this, 10)).
                    into(mUserIcon);
            mTvNickname.setText(userInfoBean.getNickname());
            // Sex 1 shows 男 (male) and any other value, including 0, shows 女 (female); identity 1
            // shows 患者 (patient) and anything else shows 患者家属 (patient's family).
            mTvSex.setText(userInfoBean.getSex() == 1 ? "男" : "女");
            mTvId.setText(userInfoBean.getIdentity() == 1 ? "患者" : "患者家属");
            mTvCity.setText(userInfoBean.getRegion_name());
            mTvBirth.setText(userInfoBean.getBirthday());
            mTvSign.setText(TextUtils.isEmpty(userInfoBean.getSignature()) ? "" : userInfoBean.getSignature());
            // A sick_time of 0 counts as unset and shows blank; any other value is treated as a
            // timestamp and formatted yyyy-MM-dd.
            mTvSickdate.setText(userInfoBean.getSick_time() == 0 ? "" : DateUtil.stampToDate(userInfoBean.getSick_time(), "yyyy-MM-dd"));
            mTvSicktype.setText(userInfoBean.getDisease_name());
        }

    }

    @Override
    protected void initData() {
        // The STS request starts here so the OSS client can exist by the time the user has picked
        // and compressed an avatar.
        initImagePicker();
        getSTSData();
    }

    private void getSTSData() {
        // The stored login token defaults to an empty string and is sent as a Bearer header.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");

        HttpUtils.with(this)
                .url(UrlConfig.STS)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    // On a failed request the OSS client is never built, so a later avatar upload
                    // ends in uploadImg's failure toast.
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(String data) {
                        parseStsData(data);
                    }
                });
    }

    /**
     * Code 0 stores the four credential strings and builds the client. Any other code shows the
     * server's message, and 401 also opens the login screen first. A malformed body only prints
     * the stack trace and leaves oss null.
     */
    private void parseStsData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.getInt("code") == 0) {
                JSONObject json = object.getJSONObject("data");
                AccessKeySecret = json.getString("AccessKeySecret");
                AccessKeyId = json.getString("AccessKeyId");
                Expiration = json.getString("Expiration");
                SecurityToken = json.getString("SecurityToken");
                initOss();
            } else {
                if (object.getInt("code") == 401) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // CLEAR_TOP makes an existing LoginActivity in the back stack come forward
                    // with the activities above it finished, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                ToastUtil.showShort(this, object.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The client is built with the application context rather than the activity, and the endpoint
     * comes from UrlConfig.
     */
    private void initOss() {
        //创建oss客户端
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, AccessKeySecret, SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        oss = new OSSClient(getApplicationContext(), UrlConfig.ENDPOINT, credentialProvider, conf);
    }

    @OnClick(R.id.ll_icon)
    private void llIconClick() {
        showPhotoDialog();
    }

    @OnClick(R.id.ll_nickname)
    private void llNicknameClick() {
        // The current nickname text is handed over for editing; the edited value returns under
        // REQUEST_NICKNAME.
        Intent intent = new Intent(this, ModfiyNickNameActivity.class);
        intent.putExtra("nickname", mTvNickname.getText().toString().trim());
        startActivityForResult(intent, REQUEST_NICKNAME);
    }

    @OnClick(R.id.ll_sex)
    private void llSexClick() {
        // Bottom sheet built from the shared three-row layout: tv_1 and tv_2 get their labels
        // here, and tv_cancel only closes it. Picking a row sets the text at once and sends
        // {"sex":1} or {"sex":2}. The cache changes only on a code 0 reply, so after a failure the
        // view shows the new value until the next onResume repaints from the cache.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_bottom_3)
                .frombottom(true)
                .fullWidth()
                .show();
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.getView(R.id.tv_1)).setText("男");
        dialog.setOnclickListener(R.id.tv_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvSex.setText("男");
                sex = 1;
                JSONObject json = new JSONObject();
                try {
                    json.put("sex", 1);
                    updateData(json.toString(), "sex");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                dialog.dismiss();
            }
        });
        ((TextView) dialog.getView(R.id.tv_2)).setText("女");
        dialog.setOnclickListener(R.id.tv_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvSex.setText("女");
                sex = 2;
                JSONObject json = new JSONObject();
                try {
                    json.put("sex", 2);
                    updateData(json.toString(), "sex");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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

    @OnClick(R.id.ll_birth)
    private void llBirthClick() {
        // The selectable range runs from 1 January, 100 years before the current year, up to the
        // current time; for a current year Y the start string is "(Y-100)-01-01 00:00".
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // TransDate cuts the picked value down to yyyy-MM-dd, and the request then reads
                // the same text back, so the view, the body and parseData's cache update all hold
                // one string.
                mTvBirth.setText(DateUtil.TransDate(time, "yyyy-MM-dd"));
                JSONObject json = new JSONObject();
                try {
                    json.put("birthday", mTvBirth.getText().toString().trim());
                    updateData(json.toString(), "birthday");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, (Integer.valueOf(DateUtil.getYear()) - 100) + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YMD);
        // The wheel opens on today's date at 00:00.
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()), Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }

    @OnClick(R.id.ll_id)
    private void llIdClick() {
        // Same bottom-sheet pattern as llSexClick, sending identity 1 for patient or 2 for family
        // member; parseData later derives the cached value from the shown text.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_bottom_3)
                .frombottom(true)
                .fullWidth()
                .show();
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.getView(R.id.tv_1)).setText("患者");
        dialog.setOnclickListener(R.id.tv_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvId.setText("患者");
                id = 1;
                JSONObject json = new JSONObject();
                try {
                    json.put("identity", 1);
                    updateData(json.toString(), "identity");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        ((TextView) dialog.getView(R.id.tv_2)).setText("患者家属");
        dialog.setOnclickListener(R.id.tv_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvId.setText("患者家属");
                id = 2;
                JSONObject json = new JSONObject();
                try {
                    json.put("identity", 2);
                    updateData(json.toString(), "identity");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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

    @OnClick(R.id.ll_city)
    private void llCityClick() {
        new AreaSelector(this, new AreaSelector.ResultHandler() {
            @Override
            public void handle(String area) {
                // The selector's result is expected as "name-id" with a numeric id. For example
                // "X-12" shows X and stores 12 in cityId, which parseData copies into the cache.
                String[] s = area.split("-");
                mTvCity.setText(s[0]);
                cityId = Integer.valueOf(s[1]);
                JSONObject json = new JSONObject();
                try {
                    json.put("region_id", cityId);
                    updateData(json.toString(), "region_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick(R.id.ll_sicktime)
    private void llSicktimeClick() {


        // Same picker setup as the birthday, but the range starts 30 years before the current
        // year.
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvSickdate.setText(DateUtil.TransDate(time, "yyyy-MM-dd"));
                JSONObject json = new JSONObject();
                try {
                    // The server receives a timestamp made from the displayed date, and parseData
                    // repeats the same dateToStamp conversion for the cache.
                    json.put("sick_time", DateUtil.dateToStamp(mTvSickdate.getText().toString().trim(), "yyyy-MM-dd"));
                    updateData(json.toString(), "sick_time");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, (Integer.valueOf(DateUtil.getYear()) - 30) + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()), Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }

    @OnClick(R.id.ll_sicktype)
    private void llSicktypeClick() {
        Intent intent = new Intent(this, Select_Disease_Activity.class);
        // Passes the cached disease id to the selector; the chosen id comes back under
        // REQUEST_DISEASENAME.
        intent.putExtra("diseaseId", userInfo.getData().getUser_info().getDisease_id());
        startActivityForResult(intent, REQUEST_DISEASENAME);

    }

    @OnClick(R.id.ll_sign)
    private void llSignClick() {
        Intent intent = new Intent(this, ModfiySignActivity.class);
        // The current signature text is handed over; the edited value returns under REQUEST_SIGN.
        intent.putExtra("sign", mTvSign.getText().toString().trim());
        startActivityForResult(intent, REQUEST_SIGN);
    }

    /**
     * 选择相册或者拍照弹窗
     */
    private void showPhotoDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_bottom_3)
                .frombottom(true)
                .fullWidth()
                .show();
        ((TextView) dialog.findViewById(R.id.tv_1)).setText("相册");
        // Both options use request code 100, so gallery and camera results go through the same
        // branch in onActivityResult.
        dialog.setOnclickListener(R.id.tv_1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(ModifyUserInfoActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });
        ((TextView) dialog.findViewById(R.id.tv_2)).setText("拍照");
        dialog.setOnclickListener(R.id.tv_2,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(ModifyUserInfoActivity.this, ImageGridActivity.class);
                        intent.putExtra("TAKE", true); // 是否是直接打开相机
                        startActivityForResult(intent, 100);
                    }
                });
        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


    }


    /**
     * 初始化图片选择器
     */
    private void initImagePicker() {
        // The selection limit of one matches onActivityResult, which only uses the first returned
        // item.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(1);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(800);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(800);//保存文件的高度。单位像素
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are recognised by result code 1004 together with request code 100. Any
        // other result code falls through to the three RESULT_OK branches. The progress dialog
        // must be shown before NDKCompress starts, because its worker dismisses it.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    showNDKCompressDialog();
                    NDKCompress(images.get(0).path);
                }
            }
        } else if (requestCode == REQUEST_SIGN && resultCode == RESULT_OK) {
            // The signature screen returns the new text, which is written into the view and the
            // cache here without another request from this class.
            String sign = data.getStringExtra("sign");
            mTvSign.setText(sign);
            userInfo.getData().getUser_info().setSignature(sign);
            PreferencesUtil.getInstance().saveParam("user_info", userInfo);
        } else if (requestCode == REQUEST_NICKNAME && resultCode == RESULT_OK) {
            String name = data.getStringExtra("nickname");
            mTvNickname.setText(name);
            userInfo.getData().getUser_info().setNickname(name);
            PreferencesUtil.getInstance().saveParam("user_info", userInfo);
        } else if (requestCode == REQUEST_DISEASENAME && resultCode == RESULT_OK) {
            int diseaseId = data.getIntExtra("diseaseId", 0);
            LogUtil.getInstance().error("-----diseaseId----->>" + diseaseId);
            // The disease name is looked up locally from the returned id, and both the id and the
            // name go into the cache.
            String diseaseName = DiseaseTypeData.getTypeName(this, diseaseId);
            mTvSicktype.setText(diseaseName);
            LogUtil.getInstance().error("-----diseaseName----->>" + diseaseName);
            userInfo.getData().getUser_info().setDisease_id(diseaseId);
            userInfo.getData().getUser_info().setDisease_name(diseaseName);
            PreferencesUtil.getInstance().saveParam("user_info", userInfo);
        }

    }

    /**
     * Compression runs on a new thread and writes into the app cache dir under the source file's
     * last path segment; for example "/a/b/img.jpg" becomes cacheDir + "/img.jpg". Dismissing the
     * dialog and starting the upload happen back on the UI thread.
     */
    private void NDKCompress(String picurl) {
        //做ndk压缩图片 使用临时线程（避免堵塞主线程）
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String cachePath = getCacheDir() + "/"
                        + picurl.split("/")[picurl.split("/").length - 1];
                LogUtil.getInstance().error("-----cachePath------" + cachePath);
                final File afterCompressImgFile = new File(cachePath);
                // The compressed file at cachePath is what gets uploaded, not the picked original.
                ImageUtils.compressBitmap(picurl, afterCompressImgFile.getPath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNDKCompressDialog.dismiss();
                        uploadImg(afterCompressImgFile.getPath());

                    }
                });
            }
        });
        thread.start();
    }

    private void showNDKCompressDialog() {
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The dialog is 90% of the screen width (1080 px gives 972) with a fixed height of 300 px.
        int width = (int) (outMetrics.widthPixels * 0.9);
        int height = 300;
        mNDKCompressDialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_ndkcompress)
                .fromcenter(true)
                .setWithAndHeight(width, height)
                .show();
    }

    /**
     * 上传用户图片
     *
     * @param path 本地图片路径
     */
    private void uploadImg(String path) {
        // Without credentials (their request failed or was refused) there is no client to upload with.
        if (oss == null) {
            ToastUtil.showShort(this, "上传云端失败");
            return;
        }
        // The object key is the avatar directory prefix plus the local file name; onSuccess
        // rebuilds the public URL from the same two parts.
        final String fileName = path.split("/")[path.split("/").length - 1];
        PutObjectRequest put = new PutObjectRequest(UrlConfig.BUCKET, UrlConfig.AVATATIMGDICTORY + fileName, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        // The upload is asynchronous; ModifyUserIcon moves its view and request work onto the UI
        // thread itself instead of relying on which thread this callback runs on.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Public URL = FileServer + "/" + directory + file name, matching the key used in
                // the put request.
                String path = UrlConfig.FileServer + "/" + UrlConfig.AVATATIMGDICTORY + fileName;
                LogUtil.getInstance().error("-----UploadSuccess---------->>>" + path);
                ModifyUserIcon(path);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                LogUtil.getInstance().error("-------serviceException----" + serviceException);
                LogUtil.getInstance().error("-------clientExcepion----" + clientExcepion);
                // Client (network) and service exceptions alike show the failure toast.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                ToastUtil.showShort(ModifyUserInfoActivity.this, "上传云端失败");
            }
        });
    }

    /**
     * The URL is saved under "user_avatar" right away. The UI-thread block then shows the image,
     * sends {"avatar":url} with an empty tag, and writes the avatar into the cached userInfo
     * without waiting for the server's answer.
     */
    private void ModifyUserIcon(String path) {
        LogUtil.getInstance().error("-----UploadSuccess---------->>>");
        final JSONObject json = new JSONObject();
        try {
            json.put("avatar", path);
            PreferencesUtil.getInstance().saveParam("user_avatar", path);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(ModifyUserInfoActivity.this).
                            load(path).
                            placeholder(R.drawable.default_avator).
                            into(mUserIcon);
                    // The empty tag matches none of parseData's branches, so on success it only
                    // shows the toast and re-saves the cache.
                    updateData(json.toString(), "");
                    userInfo.getData().getUser_info().setAvatar(path);
                    PreferencesUtil.getInstance().saveParam("user_info", userInfo);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared POST for every field edit: it shows the loading dialog, which both callbacks dismiss,
     * and passes the tag on so parseData knows which cached field to update.
     */
    private void updateData(String body, final String tag) {
        String url = UrlConfig.COMPLETEUSERINFO;
        showLoadingDialog();
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(this)
                .url(url)
                .postjson(body)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        // A network failure leaves the cache unchanged while the view keeps the
                        // value the user picked.
                        ToastUtil.showShort(ModifyUserInfoActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissLoadingDialog();
                        parseData(data, tag);
                    }
                });
    }

    /**
     * On code 0 the edited field is copied from the displayed text (or cityId) into the cached
     * object, chosen by tag, and the whole object is saved. A non-zero code shows the server
     * message, and 401 also sends the user to the login screen.
     */
    private void parseData(String data, String tag) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.getInt("code") == 0) {
                ToastUtil.showShort(this, "修改成功！");
                if (tag.equals("sex")) {
                    // The cached sex is derived from the text: 女 gives 2 and anything else gives
                    // 1, mirroring the values sent in llSexClick.
                    userInfo.getData().getUser_info().setSex(mTvSex.getText().toString().trim().equals("女") ? 2 : 1);
                } else if (tag.equals("birthday")) {
                    userInfo.getData().getUser_info().setBirthday(mTvBirth.getText().toString().trim());
                } else if (tag.equals("identity")) {
                    // The cached identity is derived from the text: 患者 gives 1 and anything else
                    // gives 2.
                    userInfo.getData().getUser_info().setIdentity(mTvId.getText().toString().trim().equals("患者") ? 1 : 2);
                } else if (tag.equals("region_id")) {
                    userInfo.getData().getUser_info().setRegion_id(cityId);
                    userInfo.getData().getUser_info().setRegion_name(mTvCity.getText().toString().trim());
                } else if (tag.equals("sick_time")) {
                    // The timestamp is computed again from the displayed date, cast to int, and
                    // also stored separately as a string under "sick_time".
                    int sicktime = (int) DateUtil.dateToStamp(mTvSickdate.getText().toString().trim(), "yyyy-MM-dd");
                    PreferencesUtil.getInstance().saveParam("sick_time", sicktime + "");
                    userInfo.getData().getUser_info().setSick_time(sicktime);
                }
                PreferencesUtil.getInstance().saveParam("user_info", userInfo);
            } else {
                if (object.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this, object.getString("message"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
