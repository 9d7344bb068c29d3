/*
 * Shows a list of image URLs, one per item, each loaded with Glide into a rounded, center-cropped
 * image view. onCreateViewHolder inflates a binding and wraps it in a holder. onBindViewHolder
 * casts the holder back and passes it the URL at that position, and bind starts the load.
 */
package com.calvitia.ui.views.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.calvitia.ui.R
import com.calvitia.ui.databinding.PoiSliderImageItemBinding
import com.calvitia.ui.utils.GlideUtils

/**
 * The [PoiImageAdapter] implements an adapter to render Point of interest images in the related
 * view pager.
 */
class PoiImageAdapter(private val poiImageUrlList: List<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class PoiSliderImageHolder(val binding: PoiSliderImageItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(url: String) {
            // Glide shows a circular progress placeholder while loading and a fixed drawable on
            // failure. CenterCrop runs before RoundedCorners, so the corners are cut on the
            // already cropped image. The radius is 16 dp in pixels from the system display
            // density, for example 32 px at density 2.0.
            Glide.with(binding.poiViewImageContainer.context)
                .load(url)
                .placeholder(
                    GlideUtils.getCircularProgressDrawable(
                        binding.poiViewImageContainer.context
                    )
                )
                .error(R.drawable.img_not_dload)
                .transform(
                    CenterCrop(),
                    RoundedCorners(
                        (Resources.getSystem().displayMetrics.density * 16).toInt()
                    )
                )
                .into(
                    binding.poiViewImageContainer
                )
        }
    }

    override fun getItemCount() = poiImageUrlList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = PoiSliderImageItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return PoiSliderImageHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PoiSliderImageHolder).bind(poiImageUrlList[position])
    }
}
