/*
 * Shows the signed-in user's avatar and nickname, signs the user out, opens the remark, about and
 * profile screens, and runs an in-app update. The update path goes from llCheckClick to parseData,
 * then showUpdateDialog, a storage permission request, showProgressDialog and downApk. downApk
 * streams the package into external storage, compares its signatures with the installed app in
 * isSignedLikeThisApp, and only then hands it to installFile. parseData fills the download_url,
 * force, tips and isforce fields, which the later dialogs and download callbacks read, so each of
 * those steps depends on the last server reply.
 */
package com.bj.wenwen.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.config.UrlConfig;
import com.bj.wenwen.model.UserInfo;
import com.bj.wenwen.ui.activity.AboutActivity;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.ui.activity.user.ModifyUserInfoActivity;
import com.bj.wenwen.ui.activity.user.RemarkActivity;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.zalderix.baselibrary.dialog.AlertDialog;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.http.downlAndupload.OkHttpUtil;
import com.zalderix.baselibrary.http.downlAndupload.ProgressListener;
import com.zalderix.baselibrary.ioc.OnClick;
import com.zalderix.baselibrary.ioc.ViewById;
import com.zalderix.baselibrary.utils.GlideRoundTransform;
import com.zalderix.baselibrary.utils.LogUtil;
import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.base.BaseSkinFragment;
import com.zalderix.framelibrary.http.HttpCallBack;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseSkinFragment {



    @ViewById(R.id.tv_username)
    private TextView mTvUsername;

    @ViewById(R.id.user_icon)
    private ImageView mUserIcon;
    /**
     * Created in initView and used only when the update dialog's confirm button asks for storage
     * access.
     */
    private RxPermissions rxPermissions;


    @Override
    protected void initView() {
        rxPermissions=new RxPermissions(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume rather than once, so whatever was last stored under "user_info"
        // is shown; when the object or any nested level is null the views keep their previous
        // contents.
        UserInfo info= (UserInfo) PreferencesUtil.getInstance().getObject("user_info");
        if (info!=null && info.getData()!=null && info.getData().getUser_info()!=null){
            UserInfo.DataBean.UserInfoBean infoBean=info.getData().getUser_info();
            Glide.with(MeFragment.this).load(infoBean.getAvatar()).placeholder(R.drawable.default_avator).transform(new GlideRoundTransform(getActivity(),10)).into(mUserIcon);
            mTvUsername.setText(infoBean.getNickname());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }



    //退出登录点击
    @OnClick(R.id.btn_loginout)
    private void btnLoginoutClick(){
            // Stored session data is cleared before the messaging connection and analytics profile
            // are signed off and the login screen is brought to the top, so no later screen finds
            // a cached user.
            clearSharedPreferencesData();
            RongIM.getInstance().disconnect();
            MobclickAgent.onProfileSignOff();
            startActivityToTop(LoginActivity.class);
    }


    /**
     * Keys are overwritten rather than removed: text values become empty strings, the event id
     * becomes -1 and the login flag becomes false.
     */
    private void clearSharedPreferencesData() {
        PreferencesUtil.getInstance().saveParam("user_info","");
        PreferencesUtil.getInstance().saveParam("user_avatar","");
        PreferencesUtil.getInstance().saveParam("user_name","");
        PreferencesUtil.getInstance().saveParam("sick_time","");
        PreferencesUtil.getInstance().saveParam(PreferencesConfig.RECORDEVENT,"");
        PreferencesUtil.getInstance().saveParam(PreferencesConfig.EVENTID,-1);
        PreferencesUtil.getInstance().saveParam(PreferencesConfig.ISLOGIN,false);

    }

    //备注点击跳转
    @OnClick(R.id.ll_remark)
    private void llRemarkClick(){
        startActivity(RemarkActivity.class);
    }

    //关于点击
    @OnClick(R.id.ll_about)
    private void llAboutClick(){
        startActivity(AboutActivity.class);
    }


    //检查更新点击
    @OnClick(R.id.ll_check)
    private void llCheckClick(){
        showLoadingDialog();
        // Sends the installed versionName with device type 1, e.g. version 1.2.0 gives
        // UPDAYEVERSION + "?app_version=1.2.0&device_type=1"; if the version lookup fails the
        // value is empty.
        String url= UrlConfig.UPDAYEVERSION+"?app_version="+obtainLocalVersion()+"&device_type=1";
        // With no saved token the header is just "Bearer " followed by nothing.
        String token= (String) PreferencesUtil.getInstance().getParam(PreferencesConfig.USERTOKEN,"");
        HttpUtils.with(getActivity())
                .url(url)
                .addHeaders("Authorization","Bearer "+token)
                .execute(new HttpCallBack<String>() {
                    @Override
                    public void onError(Exception ex) {
                        dismissLoadingDialog();
                        ToastUtil.showShort(getActivity(), "网络异常，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialog();
                        parseData(result);
                    }
                });
    }

    /**
     * Handles the reply by code: 0 means an update exists and carries force, tips and download_url
     * in data; 3 means already current and only toasts; 401 opens login and then toasts the server
     * message, as any other code does. A missing key or malformed body lands in the catch and
     * shows a parse-error toast.
     */
    private void parseData(String data) {

        try {
            JSONObject object=new JSONObject(data);
            if (object.getInt("code")==0){

                JSONObject o=object.getJSONObject("data");
                // Stored as fields because showUpdateDialog, showProgressDialog and the download
                // callbacks read them later, so they must be set before the dialog opens.
                force = o.getInt("force");
                tips = o.getString("tips");
                download_url = o.getString("download_url");

                // Only force == 1 makes the update forced; 0 or any other number leaves it
                // optional.
                isforce=force==1?true:false;

                showUpdateDialog(tips);

            }else {
                if (object.getInt("code")==3){
                    ToastUtil.showShort(getActivity(),"已是最新版本");
                    return;
                }
                if (object.getInt("code")==401){
                    startActivityToTop(LoginActivity.class);
                }
                ToastUtil.showShort(getActivity(),object.getString("message"));
            }
        }catch (JSONException e){
            ToastUtil.showShort(getActivity(),"数据解析错误");
        }
    }

    /**
     * Sized to 90% of the screen width and 30% of its height, e.g. 1080x1920 gives 972x576, and
     * built as not cancelable so the user must pick a button.
     */
    private void showUpdateDialog(String msg) {

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = (int) (outMetrics.widthPixels * 0.9);
        int height = (int) (outMetrics.heightPixels * 0.3);

        final AlertDialog dialog=new AlertDialog.Builder(getActivity())
                .setContentView(R.layout.dialog_update)
                .fromcenter(true)
                .setWithAndHeight(width,height)
                .setCancelable(false)
                .show();
        TextView tv_msg=dialog.getView(R.id.tv_message);
        TextView tv_cancel=dialog.getView(R.id.tv_right);
        View v_line=dialog.getView(R.id.line);
        // A forced update hides the cancel button and its divider, leaving confirm as the only
        // button.
        if (isforce){
            tv_cancel.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
        }else {
            tv_cancel.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.VISIBLE);
        }
        tv_msg.setText(msg);

        dialog.setOnclickListener(R.id.tv_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage access is requested because downApk writes into the external storage
                // root. On denial a forced update ends the process, while an optional one just
                // leaves the dialog closed.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        showProgressDialog();
                    } else {
                        ToastUtil.showShort(getActivity(),"拒绝了相关权限");
                        if (isforce){
                            System.exit(0);
                        }
                    }
                });

                // Dismissed right after the request is made, not after the answer arrives, so the
                // progress dialog opens on its own once permission is granted.
                dialog.dismiss();
            }
        });
        dialog.setOnclickListener(R.id.tv_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Fixed 300 px height with 90% of the screen width. Cancelling a forced download ends the
     * process; an optional one calls cancleAll for the activity and closes the dialog.
     */
    private void showProgressDialog() {

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = (int) (outMetrics.widthPixels * 0.9);
        int height = 300;
        final AlertDialog dialog=new AlertDialog.Builder(getActivity())
                .setContentView(R.layout.dialog_progress)
                .fromcenter(true)
                .setWithAndHeight(width,height)
                .setCancelable(false)
                .show();
        TextView tv=dialog.getView(R.id.download_text);
        ProgressBar progressBar=dialog.getView(R.id.download_progress);

        dialog.setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isforce){
                    System.exit(0);
                }else {
                    OkHttpUtil.cancleAll(getActivity());
                    dialog.dismiss();
                }

            }
        });
       // The download starts as soon as the dialog is shown; the text, bar and dialog are handed
       // over so the callbacks can update and close them.
       downApk(tv,progressBar,dialog);
    }
    /**
     * Update state from the last check reply; the defaults mean no URL and an optional update.
     */
    private String download_url="";
    private int force=0;
    private String tips="";
    private boolean isforce=false;
    /**
     * 获取应用的版本名称
     */
    private String obtainLocalVersion() {
        String appversion="";  //应用的版本名称
        // Returns this package's versionName, or an empty string if the lookup throws.
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            appversion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appversion ;
    }


    /**
     * Computed once when the class loads: the external storage root with a trailing slash, used as
     * the folder for the downloaded package.
     */
    private  static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    private void downApk(final TextView tv, final ProgressBar progressBar, final AlertDialog dialog) {
        // The file name is the last path segment of download_url, e.g. "a/b/app-v2.apk" gives
        // "app-v2.apk".
        final String fileName=download_url.split("/")[download_url.split("/").length-1];
        LogUtil.getInstance().error("fileName=="+fileName);
        OkHttpUtil.downloadFile(getActivity(), download_url, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {

                LogUtil.getInstance().error("currentBytes=="+currentBytes+"==contentLength=="+contentLength+"==done=="+done);
                // The product is formed in long arithmetic before the cast, e.g. 512000 of 2048000
                // bytes gives 25, shown as "25%".
                int progress= (int) ((currentBytes*100)/contentLength);
                progressBar.setProgress(progress);
                tv.setText(progress+"%");

            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.getInstance().error("--------->>"+e.toString());
                // A download the user did not cancel says so; an optional one also closes its
                // dialog, while a forced one keeps it, whose cancel ends the process.
                if (!call.isCanceled()){
                    if (!isforce){
                        dialog.dismiss();
                    }
                    ToastUtil.showShort(getActivity(),"网络异常，请稍后重试");
                }
                // Failures whose text contains "closed" also cancel the call.
                if (e.toString().contains("closed")){
                    call.cancel();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null response returns without closing the progress dialog.
                if (response==null){
                    return;
                }
                // Any existing file with the same name in the storage root is overwritten.
                File file = new File(basePath + "/" + fileName);
                // Both streams are closed even when reading or writing fails; a failure then ends
                // as a failed download does.
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    // Copied in 2048-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);

                    }
                    fos.flush();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // The dialog closes before verification, so a rejected package leaves only the
                // failure toast.
                dialog.dismiss();
                // Only a package whose name and full signature set match the installed app is
                // installed; any other file is deleted.
                if (!isSignedLikeThisApp(file)) {
                    file.delete();
                    ToastUtil.showShort(getActivity(),"安装包校验失败");
                    return;
                }
                installFile(file);

            }
        });

    }

    /**
     * Compares the archive's package name and signing certificates with the installed app's.
     * Missing archive info, a null or empty signature array on either side, a different package
     * name or a failed lookup all return false. Signatures are compared as sets, so their order
     * and any repeats do not change the result.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installFile(File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.bj.wenwen.fileProvider", file); // Android 7.0+改成了 FileProvider的方式
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(intent);
    }


    //个人资料点击
    @OnClick(R.id.ll_info)
    private void llInfoClick(){
        startActivity(ModifyUserInfoActivity.class);
    }

}
