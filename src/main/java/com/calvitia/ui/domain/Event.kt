/*
 * Event is a PoiView data class holding feed campaign details alongside the shared place fields,
 * and nearly every field has a default. Its companion turns a feed start date into display text.
 */
package com.calvitia.ui.domain

import com.calvitia.positioning.core.models.marketing.FeedFeatures
import com.calvitia.positioning.core.models.marketing.FeedLabels
import com.calvitia.positioning.coreObjects.Hours
import com.calvitia.ui.R
import com.calvitia.ui.models.property.TimeBar
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * View model used to display event information to user.
 */
data class Event(
    val campaignId: String = "",
    val label: List<FeedLabels> = emptyList(),
    val feature: List<FeedFeatures> = emptyList(),
    val startDate: Date? = null,
    val endDate: Date? = null,
    val startTime: String = "",
    val endingTime: String = "",
    val eventButtonName: String = "",
    val headline: String = "",
    override val name: String,
    override val operationHours: TimeBar? = null,
    override val address: String = "",
    override val imageUrls: List<String> = mutableListOf(),
    override val id: Int = -1,
    override val placeholderImageId: Int = R.drawable.no_image_placeholder,
    override val hoursList: List<Hours>? = null,
    override val description: String
) : PoiView {
    companion object {
        /**
         * Returns the date as locale-formatted text, or the empty string when formatting throws. A
         * null date throws inside format, so it also gives the empty string.
         */
        fun getStartTimeFromFeed(startDate: Date?): String {
            // The month is spelled out in full, the day is zero-padded and the time uses a 12-hour
            // clock with an AM/PM marker. The quoted at is printed as a literal word. A new
            // formatter is built on each call, so no SimpleDateFormat instance is shared between
            // threads.
            val dateFormat: DateFormat = SimpleDateFormat("MMMM dd yyyy 'at' hh:mm a", Locale.getDefault())
            return try {
                dateFormat.format(startDate)
            } catch (e: Exception) {
                ""
            }
        }
    }
}
