/*
 * Shows one button per social media entry: the entry's key picks the icon, and its value is handed
 * to onSocialMediaButtonClick on tap. Holders are built from an inflated binding and bound by
 * position. Because onSocialMediaButtonClick is a var, the listener reads its current value at
 * click time.
 */
package com.calvitia.ui.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvitia.ui.R
import com.calvitia.ui.databinding.FragmentPoiSocialMediaItemCellBinding

/**
 * The [PoiSocialMediaButtonsAdapter] implements an adapter to render Point of interest social
 * media buttons in the related recycler view.
 */
class PoiSocialMediaButtonsAdapter(
    private val poiSocialMediaUrlList: List<Map.Entry<String, String>>,
    var onSocialMediaButtonClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class PoiSocialMediaButtonHolder(val binding: FragmentPoiSocialMediaItemCellBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(entrySocialMedia: Map.Entry<String, String>) {

            // Only the keys facebook, twitter and instagram set an icon. Any other key keeps
            // whatever icon the layout or a recycled holder already showed, since no branch resets
            // it.
            if (entrySocialMedia.key == "facebook") {
                binding.poiSocialMediaImageButton.setImageResource(R.drawable.ic_social_facebook)
            }
            if (entrySocialMedia.key == "twitter") {
                binding.poiSocialMediaImageButton.setImageResource(R.drawable.ic_social_twitter)
            }
            if (entrySocialMedia.key == "instagram") {
                binding.poiSocialMediaImageButton.setImageResource(R.drawable.ic_social_instagram)
            }

            // The listener is replaced on each bind, so a recycled holder reports the URL of its
            // current entry.
            binding.poiSocialMediaButtonContainer.setOnClickListener {
                onSocialMediaButtonClick.invoke(entrySocialMedia.value)
            }
        }
    }

    override fun getItemCount() = poiSocialMediaUrlList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = FragmentPoiSocialMediaItemCellBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return PoiSocialMediaButtonHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PoiSocialMediaButtonHolder).bind(poiSocialMediaUrlList[position])
    }
}
