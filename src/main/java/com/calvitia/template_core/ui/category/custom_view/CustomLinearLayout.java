/*
 * A vertical tile that shows one parent category's image and name, and holds that category's child
 * lists for whoever reads the tile. setParentCategory must run before setSelected, which reads the
 * category name. The Glide load passes its drawable to fetchColorFromResource. That method takes
 * the Palette dominant color, lightens it toward white, stores it as the selected tint and
 * re-applies the current selection, so the tile recolors once the image arrives.
 */
package com.calvitia.template_core.ui.category.custom_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.template_core.R;
import com.calvitia.template_core.data.models.categories.ExpandableCategoryGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomLinearLayout extends LinearLayout {

    /**
     * View types for the two-argument constructor; initializeView turns any other value into
     * CATEGORY_TREE, so 11 becomes CATEGORY_TREE.
     */
    public static final int CATEGORY_TREE = 10;
    public static final int HOME = 12;

    private ImageView imageView;
    private ArrayList<Category> childCategories;
    private List<ExpandableCategoryGroup> expandableChildCategoryGroups;
    private Category parentCategory;
    private boolean isSelected;
    /**
     * Stays null until a palette color comes from the loaded image; while it is null, setSelected
     * falls back to defaultSelectedColor.
     */
    private ColorStateList selectedColor = null;
    private ColorStateList noSelectedColor;
    private ColorStateList defaultSelectedColor;
    private int selectedTextColor;
    private int noSelectedTextColor;
    private int type;
    /**
     * Opaque dominant image color used for the underlay; it is 0, fully transparent, until an
     * image has loaded, so an early selected underlay shows nothing.
     */
    private int imageColor;
    private float percentageLighter = 0.9F;
    private Context mContext;

    public CustomLinearLayout(Context context) {
        super(context);
        this.mContext = context;
        this.initializeView(CATEGORY_TREE);
    }

    public CustomLinearLayout(Context context, int viewType) {
        super(context);
        this.mContext = context;
        this.initializeView(viewType);
    }

    private void initializeView(int viewType) {
        this.type = (viewType == CATEGORY_TREE || viewType == HOME) ? viewType : CATEGORY_TREE;

        setOrientation(LinearLayout.VERTICAL);
        // Inflate the XML layout
        LayoutInflater.from(mContext).inflate(R.layout.custom_linear_layout, this, true);
        // Fill the parent and take an equal weight
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1.f);
        setLayoutParams(layoutParams);
        fetchColors();

        // setParentCategory and setSelected dereference this view, so the inflated layout must
        // contain this id.
        imageView = findViewById(R.id.iv_parent_category);
    }

    /**
     * Resolved once at construction: white tints unselected tiles, and list_item_background is the
     * selected tint until a palette color exists.
     */
    private void fetchColors() {
        selectedTextColor = mContext.getResources().getColor(R.color.black, null);
        noSelectedTextColor = mContext.getResources().getColor(R.color.black, null);

        noSelectedColor = mContext.getColorStateList(R.color.white);
        defaultSelectedColor = mContext.getColorStateList(R.color.list_item_background);
    }

    public ArrayList<Category> getChildCategories() {
        return childCategories;
    }

    public List<ExpandableCategoryGroup> getExpandableChildCategoryGroups() {
        return expandableChildCategoryGroups;
    }

    public Category getParentCategory() {
        return parentCategory;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setChildCategories(ArrayList<Category> childCategoriesList) {
        this.childCategories = childCategoriesList;
    }

    public void setExpandableChildCategoryGroups(
            List<ExpandableCategoryGroup> expandableChildCategoryGroups) {
        this.expandableChildCategoryGroups = expandableChildCategoryGroups;
    }

    public void setParentCategory(Category parentCategory) {
        this.parentCategory = parentCategory;

        // A custom target, so the loaded drawable goes through color extraction before it is
        // shown; load failure and clearing do nothing.
        CustomViewTarget customViewTarget = new CustomViewTarget<ImageView, Drawable>(imageView) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource,
                    @Nullable Transition<? super Drawable> transition) {
                fetchColorFromResource(resource);
                imageView.setImageDrawable(resource);
            }
        };

        // The transformations run in the listed order, rounding corners by 8 pixels before
        // fit-centering.
        Glide.with(imageView)
                .load(this.parentCategory.getImageUrl())
                .placeholder(R.drawable.ic_category_shopping_active)
                .transform(new MultiTransformation<>(new RoundedCorners(8), new FitCenter()))
                .into(customViewTarget);
    }

    /**
     * Overrides the view's own selection state; parentCategory must already be set, because the
     * label text is read from it and a null category throws.
     */
    public void setSelected(boolean selected) {
        this.isSelected = selected;
        TextView parentCategoryTv = findViewById(R.id.tv_parent_category);
        parentCategoryTv.setText(this.parentCategory.getName());
        final View underlay =
                this.findViewById(R.id.v_parent_category_underlay);

        // In HOME mode the flag changes nothing visible: the image always gets the palette tint or
        // the default, and the underlay is left untouched.
        if (type == HOME) {

            if (selectedColor != null) {
                imageView.setBackgroundTintList(selectedColor);
            } else {
                imageView.setBackgroundTintList(defaultSelectedColor);
            }
        } else {
            if (isSelected) {
                if (underlay != null) {
                    underlay.setBackgroundColor(imageColor);
                    underlay.setVisibility(VISIBLE);
                }

                // Fall back to the default color until the image color is known
                if (selectedColor != null) {
                    imageView.setBackgroundTintList(selectedColor);
                } else {
                    imageView.setBackgroundTintList(defaultSelectedColor);
                }
            } else {
                // The underlay may be absent from the layout, hence the null checks; INVISIBLE
                // keeps its space, so the tile does not shift.
                if (underlay != null) {
                    underlay.setVisibility(INVISIBLE);
                }
                imageView.setBackgroundTintList(noSelectedColor);
            }
        }
    }

    private void fetchColorFromResource(Drawable resource) {
        // Only bitmap drawables are sampled; for any other drawable the tile keeps the default
        // tint.
        if (resource instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
            Palette.Swatch swatch = Palette.from(bitmap).generate().getDominantSwatch();
            if (swatch != null) {
                int c = swatch.getRgb();
                // Rebuilding with Color.rgb drops the swatch's alpha and forces full opacity.
                imageColor = Color.rgb(Color.red(c), Color.green(c), Color.blue(c));
                int lighterColor = this.lighter(imageColor,percentageLighter);
                selectedColor = ColorStateList.valueOf(lighterColor);
                // Re-applies the current state, so a tile that is already selected shows the new
                // tint at once.
                this.setSelected(isSelected);
            }
        }
    }


    /**
     * Blends each channel toward white by fraction f and keeps alpha: result = c·(1−f) + 255·f,
     * truncated. With f = 0.9 and a channel of 100: 100·0.1 + 229.5 = 239.5, which gives 239.
     */
    private int lighter(int c, float f) {
        float r = Color.red(c);
        float g = Color.green(c);
        float b = Color.blue(c);
        r = r * (1.0F - f) / 255.0F + f;
        g = g * (1.0F - f) / 255.0F + f;
        b = b * (1.0F - f) / 255.0F + f;
        r *= 255.0F;
        g *= 255.0F;
        b *= 255.0F;
        return Color.argb(Color.alpha(c), (int)r, (int)g, (int)b);
    }

}
