/*
 * Lets the user pick images from the device gallery or take a new photo, and hands the result back
 * to the caller. Gallery mode reads all image paths from MediaStore into mImages. GridAdapter
 * draws them, with an optional camera cell first, and taps update mSelected and the done label.
 * The camera path creates mTakeFile, sends it to the camera app and returns it in
 * onActivityResult. Both paths end in returnImages, which in single mode with cropping enabled
 * replaces each path with a cropped copy. Each permission is checked first through requestOrRun,
 * and the matching request code is resumed from onRequestPermissionsResult.
 */
package com.zalderix.framelibrary.pictureselector.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderix.baselibrary.utils.ToastUtil;
import com.zalderix.framelibrary.R;
import com.zalderix.framelibrary.pictureselector.ImagePicker;
import com.zalderix.framelibrary.pictureselector.model.ImageItem;
import com.zalderix.framelibrary.pictureselector.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：相册图片网格；选中后返回 resultCode 1004 与 "extra_result_items"（ArrayList<ImageItem>）。
 * 带 "TAKE"=true 启动时直接拍照并返回该照片；单选且开启裁剪时返回按 outPutX × outPutY 裁剪后的新文件。
 */
public class ImageGridActivity extends Activity {
    /**
     * Callers must test for this result code, not RESULT_OK, before they read the items.
     */
    private static final int RESULT_CODE_ITEMS = 1004;
    /**
     * The two permission request codes also choose what run() starts once access is granted;
     * REQUEST_TAKE only tags the camera's result.
     */
    private static final int REQUEST_STORAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_TAKE = 3;
    /**
     * Must equal the authority of a FileProvider declared by the app, or getUriForFile fails on
     * Android 7.0 and later.
     */
    private static final String AUTHORITY = "com.bj.wenwen.fileProvider";

    private ImagePicker mPicker;
    private boolean mTakeOnly;
    /**
     * File the pending camera capture writes to; it is saved across activity recreation so
     * onActivityResult can still find the photo.
     */
    private File mTakeFile;
    /**
     * One third of the screen width in pixels, used as every cell's height and as the thumbnail
     * load size.
     */
    private int mCellSize;
    /**
     * Gallery paths, newest first; adapter positions map onto this list after the optional camera
     * cell.
     */
    private final List<String> mImages = new ArrayList<>();
    /**
     * Chosen paths in tap order; in single mode it never holds more than one.
     */
    private final List<String> mSelected = new ArrayList<>();
    private TextView mTvComplete;
    private GridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_image_grid);
        mPicker = ImagePicker.getInstance();
        mTakeOnly = getIntent().getBooleanExtra("TAKE", false);
        mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
        findViewById(R.id.frame_back).setOnClickListener(v -> finish());
        mTvComplete = (TextView) findViewById(R.id.frame_complete);
        // A tap on done with nothing chosen is ignored.
        mTvComplete.setOnClickListener(v -> {
            if (!mSelected.isEmpty()) {
                returnImages(mSelected);
            }
        });
        GridView grid = (GridView) findViewById(R.id.frame_grid);
        mAdapter = new GridAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
        // Sets the label to zero chosen before any image has loaded.
        updateComplete();
        // The camera app may have caused this activity to be recreated, so the pending file path
        // is restored before its result arrives.
        if (savedInstanceState != null && savedInstanceState.getString("take_file") != null) {
            mTakeFile = new File(savedInstanceState.getString("take_file"));
        }
        // Gallery mode reloads on every creation. Take-only mode starts the camera only on a fresh
        // start, so a recreated activity waits for the pending result instead of opening a second
        // camera.
        if (!mTakeOnly) {
            requestOrRun(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE);
        } else if (savedInstanceState == null) {
            requestOrRun(Manifest.permission.CAMERA, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTakeFile != null) {
            outState.putString("take_file", mTakeFile.getAbsolutePath());
        }
    }

    /**
     * If the permission is already held, the action runs at once. Otherwise the request code is
     * carried through the system dialog and onRequestPermissionsResult runs the same action.
     */
    private void requestOrRun(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            run(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Any code other than REQUEST_CAMERA loads the gallery.
     */
    private void run(int requestCode) {
        if (requestCode == REQUEST_CAMERA) {
            takePicture();
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is ever requested, so only the first result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            run(requestCode);
        } else {
            ToastUtil.showShort(this, "拒绝了相关权限");
            // Without the permission, take-only mode has nothing to show and closes without
            // setting a result; gallery mode stays open.
            if (mTakeOnly) {
                finish();
            }
        }
    }

    /**
     * Runs the MediaStore query on the calling thread. A null cursor leaves the list empty, so the
     * grid shows at most the camera cell.
     */
    private void loadImages() {
        mImages.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mImages.add(cursor.getString(0));
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void takePicture() {
        mTakeFile = newImageFile("IMG_");
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, AUTHORITY, mTakeFile)
                : Uri.fromFile(mTakeFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests are not handled here.
        if (requestCode != REQUEST_TAKE) {
            return;
        }
        // The file must exist as well as the result being OK, so a capture that wrote nothing is
        // not returned.
        if (resultCode == RESULT_OK && mTakeFile != null && mTakeFile.exists()) {
            List<String> paths = new ArrayList<>();
            paths.add(mTakeFile.getAbsolutePath());
            returnImages(paths);
        } else if (mTakeOnly) {
            finish();
        }
    }

    private boolean isSingle() {
        // Multi mode with a limit of 1 also counts as single, so cropping and replace-on-tap apply
        // to it.
        return !mPicker.isMultiMode() || mPicker.getSelectLimit() == 1;
    }

    private void onItemClick(int position) {
        // With the camera cell shown, position 0 gives index -1, which is the camera, and position
        // 1 gives mImages[0].
        int index = position - (mPicker.isShowCamera() ? 1 : 0);
        if (index < 0) {
            requestOrRun(Manifest.permission.CAMERA, REQUEST_CAMERA);
            return;
        }
        String path = mImages.get(index);
        // A tap on an already chosen path removes it and adds nothing.
        if (mSelected.remove(path)) {
            // 再次点击取消选中
        } else if (isSingle()) {
            mSelected.clear();
            mSelected.add(path);
        } else if (mSelected.size() >= mPicker.getSelectLimit()) {
            ToastUtil.showShort(this, "最多选择" + mPicker.getSelectLimit() + "张图片");
        } else {
            mSelected.add(path);
        }
        updateComplete();
        mAdapter.notifyDataSetChanged();
    }

    private void updateComplete() {
        // For example, two chosen with a limit of 9 reads 完成(2/9); single mode always shows /1.
        mTvComplete.setText("完成(" + mSelected.size() + "/" + (isSingle() ? 1 : mPicker.getSelectLimit()) + ")");
    }

    private void returnImages(List<String> paths) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : paths) {
            ImageItem item = new ImageItem();
            // Cropping applies only in single mode, so a multi-image result always carries the
            // original paths.
            item.path = mPicker.isCrop() && isSingle() ? crop(path) : path;
            items.add(item);
        }
        Intent data = new Intent();
        data.putExtra("extra_result_items", items);
        setResult(RESULT_CODE_ITEMS, data);
        finish();
    }

    /**
     * 取图片中心按裁剪框宽高比的最大区域，缩放到 outPutX × outPutY 存为新文件；失败时返回原路径
     */
    private String crop(String path) {
        int outX = mPicker.getOutPutX();
        int outY = mPicker.getOutPutY();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size only while halving again still leaves both sides at least the
        // output size. For example, a 4000×3000 photo with an 800×800 output stops at 2, because
        // 3000/4 = 750 is below 800. It decodes at about 2000×1500.
        while (options.outWidth / (options.inSampleSize * 2) >= outX
                && options.outHeight / (options.inSampleSize * 2) >= outY) {
            options.inSampleSize *= 2;
        }
        // The first decode only read the bounds, so the flag must be cleared before the real
        // decode returns pixels.
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return path;
        }
        // 圆形裁剪框取宽高最小值，即正方形
        float ratio = mPicker.getStyle() == CropImageView.Style.CIRCLE ? 1f
                : mPicker.getFocusWidth() / (float) mPicker.getFocusHeight();
        int width = source.getWidth();
        int height = source.getHeight();
        // The side that is too long for the ratio is shortened. With a ratio of 1, a 2000×1500
        // bitmap becomes 1500×1500 at x = 250, y = 0. With a ratio of 1.5, the width of 2000 is
        // kept and the height becomes round(2000/1.5) = 1333 at y = 83.
        if (width > height * ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        // Scales the centred region to exactly outX × outY pixels.
        Bitmap output = Bitmap.createScaledBitmap(cropped, outX, outY, true);
        File file = newImageFile("CROP_");
        // A failed write returns the original path, so the caller still gets an image.
        try (FileOutputStream out = new FileOutputStream(file)) {
            output.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return file.getAbsolutePath();
    }

    private File newImageFile(String prefix) {
        // Uses the app's own external pictures folder, so the camera output and crops need no
        // storage permission. mkdirs is harmless when the folder already exists.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Cell layout: when the camera cell is enabled it takes position 0, and image cells follow in
     * mImages order.
     */
    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The camera cell adds one to the count when it is enabled.
            return mImages.size() + (mPicker.isShowCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Clicks are handled by position in onItemClick, so no item object is needed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.frame_image_grid_item, parent, false);
                // The height is set only when the view is inflated; recycled views keep it.
                convertView.getLayoutParams().height = mCellSize;
            }
            ImageView thumb = (ImageView) convertView.findViewById(R.id.frame_thumb);
            View check = convertView.findViewById(R.id.frame_check);
            int index = position - (mPicker.isShowCamera() ? 1 : 0);
            // The camera cell shows a centred system icon and never shows a check mark.
            if (index < 0) {
                thumb.setScaleType(ImageView.ScaleType.CENTER);
                thumb.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                String path = mImages.get(index);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The loader is asked for a square image the size of the cell, and the check mark
                // follows mSelected.
                mPicker.getImageLoader().displayImage(ImageGridActivity.this, path, thumb, mCellSize, mCellSize);
                check.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
