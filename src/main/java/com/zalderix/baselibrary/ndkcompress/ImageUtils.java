/*
 * Decodes srcPath at full size and writes it to destPath. Decode and write failures are logged and
 * swallowed, so the caller gets no signal of them, and a source that cannot be decoded leaves
 * destPath untouched.
 */
package com.zalderix.baselibrary.ndkcompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalderix.baselibrary.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩（Java 实现）：按 JPEG 质量压缩后写到 destPath，在工作线程调用
 */
public class ImageUtils {
    private static final int QUALITY = 50;

    public static void compressBitmap(String srcPath, String destPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            LogUtil.getInstance().error("compressBitmap: cannot decode " + srcPath);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(destPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            LogUtil.getInstance().error("compressBitmap: " + e);
        } finally {
            // Recycling in finally frees the pixels whether or not writing succeeded.
            bitmap.recycle();
        }
    }
}
