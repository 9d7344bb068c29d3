/*
 * Routes image loading from data-binding layouts, and requests for a circular progress drawable,
 * to GlideUtils, adding the store icon drawable to each URL load.
 */
package com.calvitia.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import com.calvitia.ui.R;
import com.calvitia.ui.utils.GlideUtils;

public class CustomBindingAdapters {

    /**
     * Layouts that set the imageUrl attribute on an ImageView call this method, and the
     * attribute's value arrives as url.
     */
    @BindingAdapter("imageUrl")
    public static void loadImageUrl(ImageView imageView, String url) {
        GlideUtils.loadImageUrl(imageView, url, R.drawable.ic_no_internet_store_icon);
    }

    public static Drawable getCircularProgressDrawable(Context context) {
        return GlideUtils.getCircularProgressDrawable(context);
    }
}
