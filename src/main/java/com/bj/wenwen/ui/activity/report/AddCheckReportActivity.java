/*
 * Lets the user compose a check report from a type, a date, an optional remark and up to eight
 * pictures, then save it to the app server. On start it fetches temporary STS credentials and
 * builds an OSS client from them. Each picked picture is compressed on its own worker thread into
 * the cache directory, then uploaded to the bucket, and a successful upload records its object key
 * in mUrls and mKeys on the UI thread. Saving posts the type id, date stamp, remark and collected
 * keys as JSON, so it passes the checks only after at least one upload has finished.
 */
package com.bj.wenwen.ui.activity.report;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.bj.wenwen.adapter.ImagePickerAdapter;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.data.ReportTypeData;
import com.bj.wenwen.model.ReportType;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.uitls.FileUtil;
import com.umeng.analytics.MobclickAgent;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.ndkcompress.ImageUtils;
import com.zalderix.baselibrary.pickview.PickerView;
import com.zalderix.baselibrary.utils.DateUtil;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:添加检查报告
 */
public class AddCheckReportActivity extends BaseSkinActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener, ImagePickerAdapter.OnDeleteItemClickListener {

    @ViewById(R.id.tv_type)
    private TextView mTvType;
    @ViewById(R.id.tv_date)
    private TextView mTvDate;
    @ViewById(R.id.tv_length)
    private TextView mTvLength;
    @ViewById(R.id.recyclerView)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.et_remark)
    private EditText mEtRemark;
    /**
     * Upper bound on pictures per report; it is given to the adapter, and the picker's selection
     * limit is this value minus the pictures already chosen.
     */
    private int maxImgCount = 8;
    /**
     * Name the type wheel opens on; each wheel scroll writes here, while mTvType and typeId change
     * only when the dialog is confirmed.
     */
    private String typeName = "流式细胞";
    /**
     * Id sent as "type" on save; it is replaced only by ReportTypeData.getTypeId when the type
     * dialog is confirmed.
     */
    private int typeId = 1;
    /**
     * Holds OSS object keys (CHECKREPORT + unique file name), not full URLs. Entries are added on
     * the UI thread only when an upload succeeds for an image that is still chosen.
     */
    private List<String> mUrls = new ArrayList<>();
    /**
     * The uploaded key of each chosen image, so that deleting an image removes its own key.
     */
    private Map<ImageItem, String> mKeys = new HashMap<>();
    /**
     * STS credential fields, empty until parseStsData fills them from a code-0 reply; initOss
     * reads the id, secret and token, and Expiration is only stored.
     */
    private String AccessKeySecret = "";
    private String AccessKeyId = "";
    private String Expiration = "";
    private String SecurityToken = "";
    private FileUtil mFileUtil;
    /**
     * Null until the STS reply has been parsed; uploadImg checks it and drops the upload with a
     * toast while it is still null.
     */
    private OSS oss;
    /**
     * Report types from ReportTypeData; their names fill the type wheel.
     */
    private List<ReportType.DataBean> types = new ArrayList<>();

    private ImagePickerAdapter adapter;
    /**
     * The batch returned by the latest picker result; NDKCompress runs once for each of its
     * entries.
     */
    private ArrayList<ImageItem> images = null;
    /**
     * Backing list shared with the adapter; positions passed to onItemDelete index into it, and
     * upload callbacks check membership in it.
     */
    private ArrayList<ImageItem> selImageList;    //当前选择的所有图片
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Progress dialog for a compression batch, dismissed when temp_size reaches the batch size.
     */
    private AlertDialog mNDKCompressDialog;
    /**
     * Compressions finished in the current batch, reset to 0 when it equals the batch size; with
     * three images it goes 1, 2, 3, then the dialog closes and it returns to 0.
     */
    private int temp_size = 0;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_addreport);
    }

    @Override
    protected void initTitle() {
        // The right action runs the checks and saves; the left action leaves without saving.
        new DefaultNavigationBar.Builder(this)
                .setTitle("添加报告")
                .setRightText("保存")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveReport();
                    }
                })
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
        // The picker is configured before the grid exists, so its loader and limit are set before
        // any tile can open it.
        initImagePicker();
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        adapter.setDeleteItemClickListener(this);
        // Four thumbnails per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
    }

    private void initImagePicker() {
        // ImagePicker is a shared singleton, so these settings stay on it after this screen;
        // showDialog later lowers the select limit before each pick.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);                      //显示拍照按钮
        imagePicker.setCrop(false);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);
    }

    @Override
    protected void initData() {
        types = ReportTypeData.getAll(this);
        // Today's date in the same pattern doSave parses back into a timestamp.
        mTvDate.setText(DateUtil.getTime("yyyy年MM月dd日"));
        // Requested at start so the OSS client is usually ready by the time the first compression
        // finishes.
        getOSSToken();
    }

    @OnClick(R.id.rl_type)
    private void rlTypeClick() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_type)
                .frombottom(true)
                .fullWidth()
                .show();
        // The wheel is filled fresh from types each time the dialog opens.
        PickerView pv_type = (PickerView) dialog.findViewById(R.id.pv_type);
        List<String> data = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            data.add(types.get(i).getName());
        }
        pv_type.setData(data);
        // Opens the wheel on typeName, so reopening shows the last name scrolled to, even if that
        // dialog was cancelled.
        pv_type.setSelected(typeName);
        pv_type.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                typeName = text;
            }
        });
        dialog.setOnclickListener(R.id.tv_cancle, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_select, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvType.setText(typeName);
                // The id is looked up by the chosen name, not by wheel position.
                typeId = ReportTypeData.getTypeId(AddCheckReportActivity.this, typeName);
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.rl_date)
    private void rlDateClick() {
        // The range starts on 1 January a hundred years before the current year and ends now; the
        // subtraction runs before the string join, so for year Y the start reads "(Y-100)-01-01
        // 00:00".
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvDate.setText(DateUtil.TransDate(time, "yyyy年MM月dd日"));
            }
        }, Integer.valueOf(DateUtil.getYear()) - 100 + "-01-01 00:00", DateUtil.getTime("yyyy-MM-dd HH:mm"));
        // Only year, month and day are picked; the wheels start at today, 00:00.
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.setCurrentTime(Integer.valueOf(DateUtil.getYear()), Integer.valueOf(DateUtil.getMonth()), Integer.valueOf(DateUtil.getDay()), 0, 0);
        timeSelector.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the add tile reacts; tapping a picture already chosen does nothing.
        switch (position) {
            case IMAGE_ITEM_ADD:
                showDialog();
                break;
            default:

                break;
        }
    }

    @Override
    public void onItemDelete(View view, int position) {
        // Removes the key uploaded for this image, if any; an upload still running adds none.
        mUrls.remove(mKeys.remove(selImageList.get(position)));
        // Removed after the key lookup above, which needs the item still at this position.
        selImageList.remove(position);
        adapter.setImages(selImageList);
        adapter.notifyDataSetChanged();


    }

    /**
     * Offers album and camera, which both open ImageGridActivity with the same request code; the
     * camera choice adds the "TAKE" extra.
     */
    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_bottom_3)
                .frombottom(true)
                .fullWidth()
                .show();
        TextView tv_1 = (TextView) dialog.findViewById(R.id.tv_1);
        tv_1.setText("相册");
        dialog.setOnclickListener(R.id.tv_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The limit is what remains of maxImgCount, e.g. with 3 chosen out of 8, up to 5
                // more can be picked.
                ImagePicker.getInstance()
                        .setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(AddCheckReportActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        });

        TextView tv_2 = (TextView) dialog.findViewById(R.id.tv_2);
        tv_2.setText("拍照");
        dialog.setOnclickListener(R.id.tv_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ImagePicker.getInstance()
                        .setSelectLimit(maxImgCount - selImageList.size());
                Intent intent = new Intent(AddCheckReportActivity.this, ImageGridActivity.class);
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        });
        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加图片返回
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    // New pictures join the shared list before compression, so they show at once
                    // and a later upload result can check they are still chosen.
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
                // The dialog exists before any thread starts, so even the fastest compression
                // finds it to dismiss.
                showNDKCompressDialog();
                //压缩图片
                for (int i = 0; i < images.size(); i++) {
                    // Every call gets the batch size so the shared counter can tell when the last
                    // one is done.
                    NDKCompress(images.get(i), images.size());
                }
            }
        }

    }

    private void showNDKCompressDialog() {
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // Dialog is 90% of the screen width and 300 pixels high.
        int width = (int) (outMetrics.widthPixels * 0.9);
        int height = 300;
        mNDKCompressDialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.dialog_ndkcompress)
                .fromcenter(true)
                .setWithAndHeight(width, height)
                .show();
    }


    private void getOSSToken() {
        // Saved user token, or an empty string when none is stored; it is sent as a Bearer header.
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        HttpUtils.with(AddCheckReportActivity.this).url(UrlConfig.STS)
                .addHeaders("Authorization", "Bearer " + token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception e) {
                        // On a network error oss stays null, so later uploads are refused with a
                        // toast.
                        ToastUtil.showShort(AddCheckReportActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        parseStsData(result);
                    }
                });
    }

    private void parseStsData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Code 0 carries the credentials; 401 also opens the login screen, and any non-zero
            // code shows the server's message. A parse error is only printed, leaving oss null.
            if (object.getInt("code") == 0) {
                JSONObject json = object.getJSONObject("data");
                AccessKeySecret = json.getString("AccessKeySecret");
                AccessKeyId = json.getString("AccessKeyId");
                Expiration = json.getString("Expiration");
                SecurityToken = json.getString("SecurityToken");
                initOss();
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

    private void initOss() {
        // The client signs requests with the temporary id, secret and security token from the STS
        // reply.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId,
                AccessKeySecret, SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        // 15 second connect and socket timeouts, at most 5 requests at once and up to 2 retries
        // per failed request.
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // Built from the application context and kept for every later upload from this screen.
        oss = new OSSClient(getApplicationContext(), UrlConfig.ENDPOINT, credentialProvider, conf);
    }

    private void saveReport() {
        String date = mTvDate.getText().toString().trim();
        String remark = mEtRemark.getText().toString().trim();
        // Read from the text view, so it is empty until a type is confirmed in the dialog, which
        // makes checkValue reject the save.
        String typeName = mTvType.getText().toString().trim();
        if (checkValue(date, remark, typeName)) {
            doSave(date, remark, typeName);
        }
    }

    private void doSave(String date, String remark, String typeName) {
        // Parses the shown date with the same pattern initData and rlDateClick write, giving the
        // report time.
        long time = DateUtil.dateToStamp(date, "yyyy年MM月dd日");

        JSONObject json = new JSONObject();
        try {
            json.put("report_title", remark);
            json.put("report_time", time);
            json.put("type", typeId);
            // Keys go in the order their uploads finished, not the order the pictures appear in
            // the grid.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mUrls.size(); i++) {
                jsonArray.put(mUrls.get(i));
            }
            json.put("report_images", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.getInstance().error("---json----->>>" + json.toString());
        String token = (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN, "");
        // The JSON is posted with the user's Bearer token; the loading dialog covers the request
        // and is closed on both error and success.
        HttpUtils.with(AddCheckReportActivity.this).url(UrlConfig.CREATEREPORT)
                .postjson(json.toString())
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
                        ToastUtil.showShort(AddCheckReportActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        parseData(result);
                    }
                });
    }

    private void parseData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Code 0 records an analytics event and closes the screen; 401 also opens the login
            // screen, and any non-zero code shows the server's message.
            if (json.getInt("code") == 0) {
                //友盟事件统计
                MobclickAgent.onEvent(AddCheckReportActivity.this, "button_save_inspection_report");
                ToastUtil.showShort(this, "保存成功");
                finish();
            } else {
                if (json.getInt("code") == 401) {
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(this, json.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and only the first failure is shown; the remark is never required, and
     * mUrls is empty while every upload is still running.
     */
    private boolean checkValue(String date, String remark, String typeName) {
        boolean is_success = false;
        if (TextUtils.isEmpty(typeName)) {
            ToastUtil.showShort(this, "请选择报告类型");
        } else if (TextUtils.isEmpty(date)) {
            ToastUtil.showShort(this, "请选择时间");
        } else if (mUrls.size() <= 0) {
            ToastUtil.showShort(this, "请添加报告单");
        } else {
            is_success = true;
        }
        return is_success;
    }


    /**
     * Compresses one picture off the UI thread, then hands the result to uploadImg on the UI
     * thread.
     */
    private void NDKCompress(final ImageItem image, final int size) {
        final String picurl = image.path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 压缩后的文件放在缓存目录，原文件名前加 UUID，同名图片互不覆盖
                String cachePath = getCacheDir() + "/" + UUID.randomUUID() + "_" + picurl.split("/")[picurl.split("/").length - 1];
                // The last path segment is the original name, e.g. ".../a.jpg" becomes
                // "<cacheDir>/<uuid>_a.jpg".
                LogUtil.getInstance().error("-----cachePath------" + cachePath);
                final File afterCompressImgFile = new File(cachePath);

                // Blocks this worker thread until the compressed copy is written.
                ImageUtils.compressBitmap(picurl, afterCompressImgFile.getPath());

                // The shared counter and dialog are touched only on the UI thread, so worker
                // threads never race on them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        temp_size++;
                        if (temp_size == size) {
                            temp_size = 0;
                            mNDKCompressDialog.dismiss();
                        }
                        // Each picture uploads as soon as its own compression ends, regardless of
                        // the others in the batch.
                        uploadImg(afterCompressImgFile.getPath(), image);
                    }
                });
            }
        }).start();

    }


    /**
     * 压缩完后将图片上传oss
     */
    private void uploadImg(String path, final ImageItem image) {
        // The object key is CHECKREPORT plus the compressed file's name, which starts with a UUID,
        // so no two pictures or users share a key.
        final String fileName = path.split("/")[path.split("/").length - 1];
        // E.g. a compressed file "<uuid>_a.jpg" is stored under the key CHECKREPORT +
        // "<uuid>_a.jpg" in UrlConfig.BUCKET.
        PutObjectRequest put = new PutObjectRequest(UrlConfig.BUCKET, UrlConfig.CHECKREPORT + fileName, path);

        // Progress is received but not shown.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        if (oss == null) {
            // The STS reply failed or has not arrived yet, so there is no client to upload with.
            ToastUtil.showShort(this, "上传云端失败");
            return;
        }
        // Runs asynchronously; either callback below may arrive after the user deleted the picture
        // or left the screen.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The full URL is only logged. mUrls stores the bare key. This callback runs on a
                // background thread, so the lists are changed on the UI thread.
                String path = UrlConfig.FileServer + "/" + UrlConfig.CHECKREPORT + fileName;
                LogUtil.getInstance().error("-----UploadSuccess---------->>>" + path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A picture deleted while its upload ran is no longer in the list, so its
                        // key is neither stored nor saved.
                        if (selImageList.contains(image)) {
                            mKeys.put(image, UrlConfig.CHECKREPORT + fileName);
                            mUrls.add(UrlConfig.CHECKREPORT + fileName);
                        }
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }

                // Both a client-side (e.g. network) and a service-side failure are shown to the
                // user, and in both cases nothing is added to mUrls.
                if (clientExcepion != null || serviceException != null) {
                    ToastUtil.showShort(AddCheckReportActivity.this, "上传云端失败");
                }
            }

        });

    }

}
