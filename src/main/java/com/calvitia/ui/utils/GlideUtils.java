package com.calvitia.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;

public class GlideUtils {

    /**
     * Loads the image at url into the view, with a spinner while it loads and the given drawable
     * when it fails or url is empty.
     */
    public static void loadImageUrl(ImageView imageView, String url, @DrawableRes int errorDrawable) {
        Glide.with(imageView)
                .load(url)
                .placeholder(getCircularProgressDrawable(imageView.getContext()))
                .error(errorDrawable)
                .fallback(errorDrawable)
                .into(imageView);
    }

    /**
     * A started spinner, for use as a loading placeholder.
     */
    public static Drawable getCircularProgressDrawable(Context context) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStrokeWidth(5f);
        drawable.setCenterRadius(30f);
        drawable.start();
        return drawable;
    }
}
