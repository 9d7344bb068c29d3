package com.calvitia.ui.views.adapters

/**
 * Forwards a tapped social media URL to the item's social media tap handler.
 */
private class PoiSocialMediaUrlTapAction(private val item: PoiAdapter.PoiItem) :
    (String) -> Unit {
    override fun invoke(socialMediaUrl: String) {
        item.onTapSocialMediaButton.invoke(socialMediaUrl)
    }
}
