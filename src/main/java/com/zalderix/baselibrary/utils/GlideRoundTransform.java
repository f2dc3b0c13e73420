/*
 * Glide bitmap transformation that first center-crops the loaded image to the target size. It then
 * draws the cropped bitmap through a shader into a rounded rectangle on an ARGB_8888 bitmap, taken
 * from the pool or newly created. The radius is converted from dp to pixels once in the
 * constructor, and getId folds that pixel value into the cache key.
 */
package com.zalderix.baselibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 圆角：先居中裁剪，再画半径为 radius（dp）的圆角
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final float mRadius;

    public GlideRoundTransform(Context context, int radius) {
        super(context);
        // Not rounded: a radius of 8 at density 3 gives 24.0 pixels.
        mRadius = context.getResources().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(null, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // The pool may hold no bitmap of that size and config, so a fresh one is created.
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader bitmap is exactly the size of the rectangle, so the CLAMP edges are never
        // stretched into view.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), mRadius, mRadius, paint);
        // centerCrop can hand back the input itself; only a separate intermediate bitmap is
        // returned to the pool, or recycled when the pool refuses it, and toTransform is left
        // alone.
        if (source != toTransform && !pool.put(source)) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // Different radii give different ids, so a result cached for one radius is not reused for
        // another.
        return getClass().getName() + mRadius;
    }
}
