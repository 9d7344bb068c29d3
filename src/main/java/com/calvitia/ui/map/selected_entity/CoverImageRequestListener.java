/*
 * Reacts to Glide's load of the single cover image for EntityDetailFragment. On failure it hides
 * both cover views and sets the fragment's collapsed height to 170, then passes that height to the
 * bottom sheet. Returning false from both callbacks keeps Glide's default handling, so the error
 * drawable or the loaded image still reaches the target.
 */
package com.calvitia.ui.map.selected_entity;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class CoverImageRequestListener implements RequestListener {
    final EntityDetailFragment entityDetailFragment;

    CoverImageRequestListener(EntityDetailFragment entityDetailFragment) {
        this.entityDetailFragment = entityDetailFragment;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        entityDetailFragment.binding.layoutSelectedEntityFragment.ivSingleCover.setVisibility(View.GONE);
        entityDetailFragment.binding.layoutSelectedEntityFragment.coverImagesSubContainer.setVisibility(View.GONE);
        // The field is package-private on the fragment; a later scheduleHeightUpdate run replaces
        // this value if the measured header height differs.
        entityDetailFragment.collapsedHeight = 170;
        entityDetailFragment.bottomSheetListener.setCollapsedEntityDetailViewHeight(entityDetailFragment.collapsedHeight);

        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
