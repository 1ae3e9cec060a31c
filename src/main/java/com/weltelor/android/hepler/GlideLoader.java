/*
 * Wraps Glide calls that load an image into an ImageView: by URL with or without a placeholder, by
 * drawable resource, or cropped round with a border ring. The round variants share
 * CircleBorderTransformation, which circle-crops the bitmap and strokes a ring inside its edge.
 * Its equals, hashCode and disk cache key all include width and colour, so Glide caches
 * differently bordered results apart.
 */
package com.weltelor.android.hepler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.sunfusheng.glideimageview.GlideImageView;
import com.weltelor.android.utils.ScreenUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Image loading through Glide: plain images, and round avatars with a border.
 */
public class GlideLoader {

    /**
     * The same resource serves as placeholder while loading and as the error image on failure.
     */
    public static void displayImage(Context context, ImageView imageView, String url, int placeholderRes) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes))
                .into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, int drawableRes) {
        Glide.with(context).load(drawableRes).into(imageView);
    }

    /**
     * Round image with a border of borderWidth dp in the colour borderColorRes; placeholderRes
     * shows until the image loads and when it fails.
     */
    public static void displayRoundImage(GlideImageView imageView, String url, int borderWidth,
                                         int borderColorRes, int placeholderRes) {
        Context context = imageView.getContext();
        Glide.with(context).load(url)
                .apply(new RequestOptions()
                        .placeholder(placeholderRes)
                        .error(placeholderRes)
                        .transform(new CircleBorderTransformation(ScreenUtils.dip2px(context, borderWidth),
                                ContextCompat.getColor(context, borderColorRes))))
                .into(imageView);
    }

    /**
     * Round image with a white border of borderWidth dp.
     */
    public static void displayRoundImage(Context context, ImageView imageView, String url, int borderWidth) {
        // No placeholder or error image here, and the border is always white.
        Glide.with(context).load(url)
                .apply(new RequestOptions()
                        .transform(new CircleBorderTransformation(ScreenUtils.dip2px(context, borderWidth), Color.WHITE)))
                .into(imageView);
    }

    /**
     * Crops to a circle and draws a ring of the given width and colour along its edge.
     */
    private static class CircleBorderTransformation extends BitmapTransformation {

        /**
         * Prefix of the cache key, so keys never clash with other transformations.
         */
        private static final String ID = "com.weltelor.android.hepler.GlideLoader.CircleBorderTransformation";

        private final int borderWidth;
        private final int borderColor;

        CircleBorderTransformation(int borderWidth, int borderColor) {
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Glide's circle crop scales the source to outWidth by outHeight and clears outside
            // the circle.
            Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
            // A width of 0 or less returns the plain circle.
            if (borderWidth > 0) {
                Canvas canvas = new Canvas(circle);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(borderWidth);
                paint.setColor(borderColor);
                float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
                // A stroke is centred on its path, so the radius shrinks by half the width to keep
                // the ring inside; a 100px bitmap with a 6px border draws at radius 47, covering
                // 44 to 50.
                canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius - borderWidth / 2f, paint);
                // Detaches the canvas from the bitmap, which is returned to Glide.
                canvas.setBitmap(null);
            }
            return circle;
        }

        /**
         * Glide compares transformations when building memory cache keys; equal width and colour
         * mean the same result.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof CircleBorderTransformation
                    && ((CircleBorderTransformation) o).borderWidth == borderWidth
                    && ((CircleBorderTransformation) o).borderColor == borderColor;
        }

        @Override
        public int hashCode() {
            // Built from the same string as the disk key, so equal objects hash alike.
            return (ID + borderWidth + "_" + borderColor).hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Feeds ID, width and colour into the disk cache key, so each combination is stored
            // separately.
            messageDigest.update((ID + borderWidth + "_" + borderColor).getBytes(Charset.forName("UTF-8")));
        }
    }
}
