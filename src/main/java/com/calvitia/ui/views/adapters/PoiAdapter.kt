/*
 * Shows the details of one point of interest as a vertical list of rows of different kinds:
 * heading, action buttons, image strip, info cells, alerts, social links, divider, description and
 * feeds. updatePoiView rebuilds the whole `list` of PoiItem rows from a Building, PoiEntity or
 * Event. The show* methods then change single rows in place, or insert and remove them, and report
 * each change with the matching notify call. Each row kind maps through ItemType to an int view
 * type, and from there to its own holder class, whose bind reads the row's fields and wires its
 * buttons to the row's callbacks.
 */
package com.calvitia.ui.views.adapters

import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvitia.ui.R
import com.calvitia.ui.databinding.FragmentPoiActionItemBinding
import com.calvitia.ui.databinding.FragmentPoiAlertsItemBinding
import com.calvitia.ui.databinding.FragmentPoiCellItemBinding
import com.calvitia.ui.databinding.FragmentPoiDescriptionItemBinding
import com.calvitia.ui.databinding.FragmentPoiDividerItemBinding
import com.calvitia.ui.databinding.FragmentPoiFeedsItemBinding
import com.calvitia.ui.databinding.FragmentPoiHeadingItemBinding
import com.calvitia.ui.databinding.FragmentPoiImageItemBinding
import com.calvitia.ui.databinding.FragmentPoiSocialMediaContainerBinding
import com.calvitia.ui.domain.Building
import com.calvitia.ui.domain.Event
import com.calvitia.ui.domain.PoiEntity
import com.calvitia.ui.domain.PoiView
import com.calvitia.ui.utils.common.Constants
import com.calvitia.ui.utils.common.UiUtil
import com.calvitia.ui.utils.ui.CommonDateUtils

/**
 * The constructor callbacks are not called here directly; updatePoiView copies them into the
 * PoiItem rows it builds, and the holders invoke them on taps. A null onNavigationClick makes the
 * action row's navigate button run the feed action and show the event button name. A non-null
 * onPerformFeedAction hides the details button on event rows.
 */
class PoiAdapter(
    private val onCollapseClick: () -> Unit,
    private val onNavigationClick: (() -> Unit)?,
    private val onDetailsClick: () -> Unit,
    private val onAddToItineraryClick: () -> Unit,
    private val onCallToPoiClick: (String) -> Unit,
    private val onTapSocialMediaButton: (String) -> Unit,
    private val onRedirectToPoiUrl: (String) -> Unit,
    private val onPerformFeedAction: (() -> Unit)?,
    private val onRedirectAlert: (() -> Unit)?,
    private val onTapFavoritePOI: ((Boolean) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be assigned before updatePoiView builds a Building or PoiEntity that has both operation
     * hours and an hours list, because UiUtil.getProcessingHours is given it.
     */
    lateinit var resources: Resources
    /**
     * Assigned in onAttachedToRecyclerView; the scroll-to-bottom lambdas created by showFeedsOnPoi
     * read it when they run.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Set only by updatePoiView from a non-null type and read by showCollapsedView to decide
     * whether the opening-hours line is forced visible.
     */
    private var poiType: Constants.POIType = Constants.POIType.NONE
    /**
     * Public and mutable; every change made inside this class is followed by a notify call for the
     * touched positions, so changes made from outside need their own notify.
     */
    val list: ArrayList<PoiItem> = ArrayList()

    /**
     * `value` is the int view type: getItemViewType returns it and onCreateViewHolder maps it back
     * to a holder class.
     */
    enum class ItemType(val value: Int) {
        HEADING(1),
        ACTION(2),
        IMAGE(3),
        ITEM_CELL(4),
        DIVIDER(5),
        DESCRIPTION(6),
        ALERTS(7),
        SOCIAL_MEDIA(8),
        FEEDS(9)
    }

    /**
     * Model for one row of any kind; each holder reads only the fields that apply to its kind. The
     * `var` fields are changed in place by the show* methods and then redrawn through
     * notifyItemChanged. Visibility fields hold View.VISIBLE, View.GONE or View.INVISIBLE and are
     * applied to views as given.
     */
    data class PoiItem(
        val name: String = "",
        val icon: Int = 0,
        val campaignUrl: String? = null,
        val poiImage: List<String> = ArrayList(),
        val poiSocialMedia: Map<String, String> = HashMap(),
        val poiItemType: ItemType,
        val textSize: Float = 16f,
        val typeface: Int = Typeface.NORMAL,
        val bgColor: String = "#ffffff",
        val textColor: String = "#000000",
        val padding: Int = 0,
        val spannableName: Spannable? = null,
        val contact: String? = null,
        var isFavorite: Boolean = false,
        var showDetailsButton: Int = View.VISIBLE,
        var showCollapseButton: Int = View.GONE,
        var showAddToItineraryButton: Int = View.VISIBLE,
        var showCallButton: Int = View.VISIBLE,
        var showTagButton: Int = View.GONE,
        var showShareButton: Int = View.GONE,
        var showOpenHours: Int = View.VISIBLE,
        var enabledNavigationButton: Boolean = true,
        var showSummary: Boolean = false,
        var useSpannableValue: Boolean = false,
        var itemAction: (String) -> Unit = { _ -> },
        var onCollapseClick: () -> Unit = {},
        var onNavigationClick: (() -> Unit)? = {},
        var onAddToItineraryClick: () -> Unit = {},
        var onCallToPoiClick: (String) -> Unit = { _ -> },
        var onTapSocialMediaButton: (String) -> Unit = { _ -> },
        var onDetailsClick: () -> Unit = {},
        var onPerformFeedAction: (() -> Unit)? = {},
        var showAlertsButton: Int = View.GONE,
        var onRedirectAlert: (() -> Unit)? = {},
        var alertFragment: Fragment? = null,
        var fragmentManager: FragmentManager? = null,
        val eventButtonName: String = "",
        var marketingAdapter: RecyclerView.Adapter<*>? = null,
        var showPromotionsButton: Int = View.GONE,
        var onScrollToBottomAction: (() -> Unit)? = {},
        var onTapFavoritePOI: ((Boolean) -> Unit)? = null
    )

    /**
     * Inflates the binding that matches the int from getItemViewType; each item type gets a fresh
     * layout, not attached to the parent yet, as RecyclerView requires.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemType.HEADING.value -> {
                PoiHeadingHolder(
                    FragmentPoiHeadingItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }

            ItemType.ACTION.value -> {
                PoiActionHolder(
                    FragmentPoiActionItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }

            ItemType.IMAGE.value -> {
                PoiImageHolder(
                    FragmentPoiImageItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }

            ItemType.ITEM_CELL.value -> {
                PoiItemHolder(
                    FragmentPoiCellItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }

            ItemType.DIVIDER.value -> {
                PoiDividerHolder(
                    FragmentPoiDividerItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }

            ItemType.DESCRIPTION.value -> {
                PoiDescriptionHolder(
                    FragmentPoiDescriptionItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )

            }

            ItemType.ALERTS.value -> {
                PoiAlertsHolder(
                    FragmentPoiAlertsItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }

            ItemType.SOCIAL_MEDIA.value -> PoiSocialMediaButtonsHolder(
                FragmentPoiSocialMediaContainerBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

            ItemType.FEEDS.value -> PoiFeedsHolder(
                FragmentPoiFeedsItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

            else -> {
                // ITEM_CELL and any unknown view type both get the generic cell holder, which
                // matches the else branch in onBindViewHolder.
                PoiItemHolder(
                    FragmentPoiCellItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }
        }
    }

    /**
     * Keeps a reference to the host list so the feed scroll actions can scroll it later.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Dispatches on the row's own item type, not on the holder class. The casts hold because
     * getItemViewType gave RecyclerView the same type when the holder was created. ITEM_CELL falls
     * to the else branch, matching onCreateViewHolder's fallback.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (list[position].poiItemType) {
            ItemType.HEADING -> {
                (holder as PoiHeadingHolder).bind(list[position])
            }

            ItemType.ACTION -> {
                (holder as PoiActionHolder).bind(list[position])
            }

            ItemType.IMAGE -> {
                (holder as PoiImageHolder).bind(list[position])
            }

            ItemType.DIVIDER -> {
                (holder as PoiDividerHolder).bind(list[position])
            }

            ItemType.DESCRIPTION -> {
                (holder as PoiDescriptionHolder).bind(list[position])
            }

            ItemType.ALERTS -> {
                (holder as PoiAlertsHolder).bind(list[position])
            }

            ItemType.SOCIAL_MEDIA -> {
                (holder as PoiSocialMediaButtonsHolder).bind(list[position])
            }

            ItemType.FEEDS -> (
                    holder as PoiFeedsHolder
                    ).bind(list[position])

            else -> {
                (holder as PoiItemHolder).bind(list[position])
            }
        }
    }

    /**
     * The enum's int value is the view type, so rows of one kind share recycled holders only with
     * rows of the same kind.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].poiItemType.value
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * For example, a PoiEntity with a phone number and an address but an empty website yields
     * HEADING at 0, ACTION at 1, IMAGE at 2, phone cell at 3, address cell at 4, SOCIAL_MEDIA at
     * 5, DIVIDER at 6 and DESCRIPTION at 7. Any other PoiView subtype leaves the list empty, and
     * the empty list is still reported through notifyDataSetChanged.
     */
    fun updatePoiView(
        newPoiView: PoiView, newPoiType: Constants.POIType?, hasAlerts: Boolean
    ) {
        // A null newPoiType leaves the list and poiType untouched and sends no notify.
        // Otherwise the list is rebuilt from scratch in a fixed order: HEADING, ACTION, IMAGE,
        // optional cells, then divider and description.
        newPoiType?.let {
            poiType = newPoiType
            list.clear()
            println("poiType ==> $poiType")
            newPoiView.let {
                // Building rows take their callbacks from the constructor. The ACTION row here
                // requires a non-null onNavigationClick, because it is unwrapped with `!!`.
                if (it is Building) {
                    val buildingPoi = it
                    val title = it.name.trim()
                    val operationHours = it.operationHours
                    val hoursList = it.hoursList
                    // The styled opening-hours text is computed only when both the hours and the
                    // hours list exist; otherwise the heading gets null and its hours line shows
                    // nothing.
                    val openHours = if (operationHours != null && hoursList != null)
                        UiUtil.getProcessingHours(operationHours, resources, hoursList)
                    else
                        null
                    val alert = if (hasAlerts) View.VISIBLE else View.GONE
                    // The heading gets the alerts button only when hasAlerts is true;
                    // showAlertsButtonOnTheTop can change that later without a rebuild.
                    list.add(
                        PoiItem(
                            name = title,
                            poiItemType = ItemType.HEADING,
                            spannableName = openHours,
                            onCollapseClick = onCollapseClick,
                            showAlertsButton = alert,
                            onRedirectAlert = onRedirectAlert
                        )
                    )
                    // contact carries the phone number so the call button can pass it to
                    // onCallToPoiClick; it may be an empty string.
                    list.add(
                        PoiItem(
                            poiItemType = ItemType.ACTION,
                            onNavigationClick = onNavigationClick!!,
                            onDetailsClick = onDetailsClick,
                            showDetailsButton = View.VISIBLE,
                            contact = buildingPoi.phoneNumber,
                            onAddToItineraryClick = onAddToItineraryClick,
                            onCallToPoiClick = onCallToPoiClick
                        )
                    )
                    list.add(
                        PoiItem(
                            poiItemType = ItemType.IMAGE, poiImage = it.imageUrls
                        )
                    )
                    // The phone cell is added only for a non-empty number; tapping it sends the
                    // number text to onCallToPoiClick.
                    if (buildingPoi.phoneNumber.isNotEmpty()) {
                        list.add(
                            PoiItem(
                                name = buildingPoi.phoneNumber,
                                icon = R.drawable.icon_phone,
                                poiItemType = ItemType.ITEM_CELL,
                                useSpannableValue = true,
                                itemAction = onCallToPoiClick
                            )
                        )
                    }
                    // name holds the plain string form and spannableName the styled form. Because
                    // useSpannableValue is true and the span is non-empty, PoiItemHolder shows the
                    // styled form, while a tap passes the plain string to the no-op default
                    // itemAction.
                    if (operationHours != null && hoursList != null) {
                        list.add(
                            PoiItem(
                                name = UiUtil.getProcessingHours(
                                    operationHours, resources,
                                    hoursList
                                ).toString(),
                                icon = R.drawable.icon_working_hours,
                                poiItemType = ItemType.ITEM_CELL,
                                spannableName = UiUtil.getProcessingHours(
                                    operationHours, resources, hoursList
                                ),
                                useSpannableValue = true
                            )
                        )
                    }
                    // The address cell has no itemAction, so tapping it does nothing; with
                    // useSpannableValue and no spannableName it is shown underlined.
                    if (it.address.isNotEmpty()) {
                        list.add(
                            PoiItem(
                                name = it.address,
                                icon = R.drawable.icon_address,
                                poiItemType = ItemType.ITEM_CELL,
                                useSpannableValue = true
                            )
                        )
                    }
                    // Tapping the website cell sends the website string to onRedirectToPoiUrl.
                    if (buildingPoi.website.isNotEmpty()) {
                        list.add(
                            PoiItem(
                                name = buildingPoi.website,
                                icon = R.drawable.icon_website,
                                poiItemType = ItemType.ITEM_CELL,
                                useSpannableValue = true,
                                itemAction = onRedirectToPoiUrl
                            )
                        )
                    }
                    // This divider has an empty name, and PoiDividerHolder hides the line for an
                    // empty name.
                    list.add(
                        PoiItem(
                            poiItemType = ItemType.DIVIDER
                        )
                    )
                    // An empty description makes PoiDescriptionHolder hide the label, the heading
                    // text and the expand toggle.
                    list.add(
                        PoiItem(
                            name = it.description, poiItemType = ItemType.DESCRIPTION
                        )
                    )
                } else if (it is PoiEntity) {
                    // Unlike Building, this branch adds no opening-hours cell, but it still puts
                    // the hours into the heading. It also adds favorite state and a social-media
                    // row.
                    val poiEntity = it
                    val title = it.name.trim()
                    val operationHours = it.operationHours
                    val hoursList = it.hoursList
                    val openHours = if (operationHours != null && hoursList != null) {
                        UiUtil.getProcessingHours(operationHours, resources, hoursList)
                    } else {
                        null
                    }
                    // The favorite flag is copied into the heading row; the heading's toggle then
                    // changes the row's copy, not the entity.
                    val favorite = poiEntity.isFavorite
                    val alert = if (hasAlerts) View.VISIBLE else View.GONE
                    list.add(
                        PoiItem(
                            name = title,
                            poiItemType = ItemType.HEADING,
                            spannableName = openHours,
                            isFavorite = favorite,
                            onCollapseClick = onCollapseClick,
                            showAlertsButton = alert,
                            onRedirectAlert = onRedirectAlert,
                            onTapFavoritePOI = onTapFavoritePOI
                        )
                    )
                    // onNavigationClick is passed as is, so a null value turns the navigate button
                    // into the feed-action button in PoiActionHolder.
                    list.add(
                        PoiItem(
                            poiItemType = ItemType.ACTION,
                            onNavigationClick = onNavigationClick,
                            onDetailsClick = onDetailsClick,
                            showDetailsButton = View.VISIBLE,
                            contact = poiEntity.phoneNumber,
                            onAddToItineraryClick = onAddToItineraryClick,
                            onCallToPoiClick = onCallToPoiClick
                        )
                    )
                    list.add(
                        PoiItem(
                            poiItemType = ItemType.IMAGE, poiImage = it.imageUrls
                        )
                    )
                    if (poiEntity.phoneNumber.isNotEmpty()) {
                        list.add(
                            PoiItem(
                                name = poiEntity.phoneNumber,
                                icon = R.drawable.icon_phone,
                                poiItemType = ItemType.ITEM_CELL,
                                useSpannableValue = true,
                                itemAction = onCallToPoiClick
                            )
                        )
                    }
                    if (it.address.isNotEmpty()) {
                        list.add(
                            PoiItem(
                                name = it.address,
                                icon = R.drawable.icon_address,
                                poiItemType = ItemType.ITEM_CELL,
                                useSpannableValue = true
                            )
                        )
                    }
                    if (poiEntity.website.isNotEmpty()) {
                        list.add(
                            PoiItem(
                                name = poiEntity.website,
                                icon = R.drawable.icon_website,
                                poiItemType = ItemType.ITEM_CELL,
                                useSpannableValue = true,
                                itemAction = onRedirectToPoiUrl
                            )
                        )
                    }
                    // Always added, even with no social links; PoiSocialMediaButtonsHolder filters
                    // the map, so the row can end up with no buttons.
                    list.add(
                        PoiItem(
                            poiSocialMedia = poiEntity.socialMedia,
                            poiItemType = ItemType.SOCIAL_MEDIA,
                            onTapSocialMediaButton = onTapSocialMediaButton
                        )
                    )
                    // The description is used as the divider's name only to decide visibility: the
                    // line shows exactly when the description is non-empty.
                    list.add(
                        PoiItem(
                            name = it.description, poiItemType = ItemType.DIVIDER
                        )
                    )
                    list.add(
                        PoiItem(
                            name = it.description, poiItemType = ItemType.DESCRIPTION
                        )
                    )
                } else if (it is Event) {
                    // Event rows hide the opening-hours line and the itinerary and call buttons,
                    // and list dates, a label, the address and features as plain, non-tappable
                    // cells.
                    val eventPoi = it
                    val title = it.name.trim()
                    val alert = if (hasAlerts) View.VISIBLE else View.GONE
                    // No spannableName is set and showOpenHours is GONE, so the heading shows only
                    // the title, until showExpandedView sets the hours line to visible.
                    list.add(
                        PoiItem(
                            name = title,
                            poiItemType = ItemType.HEADING,
                            showOpenHours = View.GONE,
                            onCollapseClick = onCollapseClick,
                            showAlertsButton = alert,
                            onRedirectAlert = onRedirectAlert
                        )
                    )
                    // The details button shows only when no feed action was supplied. No contact
                    // is set, which matches the call button being hidden.
                    list.add(
                        PoiItem(
                            poiItemType = ItemType.ACTION,
                            onNavigationClick = onNavigationClick,
                            onDetailsClick = onDetailsClick,
                            onPerformFeedAction = onPerformFeedAction,
                            eventButtonName = eventPoi.eventButtonName,
                            showDetailsButton = if (onPerformFeedAction == null) View.VISIBLE else View.GONE,
                            showAddToItineraryButton = View.GONE,
                            showCallButton = View.GONE
                        )
                    )
                    list.add(
                        PoiItem(
                            poiItemType = ItemType.IMAGE, poiImage = it.imageUrls
                        )
                    )
                    // Both dates give a "start - end" range cell. A start date alone gives a
                    // single-date cell, which requires getDateInPattern to return non-null. An end
                    // date alone adds no date cell.
                    if (eventPoi.startDate != null && eventPoi.endDate != null) {
                        val startDate = CommonDateUtils.getDateInPattern(eventPoi.startDate)
                        val endDate = CommonDateUtils.getDateInPattern(eventPoi.endDate)
                        list.add(
                            PoiItem(
                                name = "$startDate - $endDate",
                                icon = R.drawable.icon_working_hours,
                                poiItemType = ItemType.ITEM_CELL,
                            )
                        )
                    } else if (eventPoi.startDate != null) {
                        list.add(
                            PoiItem(
                                name = CommonDateUtils.getDateInPattern(eventPoi.startDate)!!,
                                icon = R.drawable.icon_working_hours,
                                poiItemType = ItemType.ITEM_CELL,
                            )
                        )
                    }
                    // Only the first label's text is shown, even when the event has several
                    // labels.
                    if (eventPoi.label.isNotEmpty()) {
                        list.add(
                            PoiItem(
                                name = eventPoi.label[0].text,
                                icon = R.drawable.feed_label,
                                poiItemType = ItemType.ITEM_CELL,
                            )
                        )
                    }
                    if (it.address.isNotEmpty()) {
                        list.add(
                            PoiItem(
                                name = it.address,
                                icon = R.drawable.icon_address,
                                poiItemType = ItemType.ITEM_CELL
                            )
                        )
                    }
                    // Each feature becomes its own cell. campaignUrl carries the feature's icon
                    // URL, so PoiItemHolder loads the icon with Glide instead of a drawable
                    // resource.
                    if (eventPoi.feature.isNotEmpty()) {
                        eventPoi.feature.forEach {
                            list.add(
                                PoiItem(
                                    name = it.text,
                                    campaignUrl = it.iconUrl,
                                    poiItemType = ItemType.ITEM_CELL
                                )
                            )
                        }
                    }
                    // No name is given, so this divider is hidden by PoiDividerHolder.
                    list.add(PoiItem(poiItemType = ItemType.DIVIDER))

                    // showSummary makes the description holder use the summary heading string
                    // instead of the about string.
                    list.add(
                        PoiItem(
                            name = it.description,
                            poiItemType = ItemType.DESCRIPTION,
                            showSummary = true
                        )
                    )
                }
            }
            // The whole list was replaced, so every row is rebound; per-item notifications would
            // not line up with the old positions.
            notifyDataSetChanged()
        }
    }

    /**
     * Expanded state shows the heading's collapse button and opening-hours line and hides the
     * details button. Each change is applied only if its row exists, and each touched row is
     * rebound.
     */
    fun showExpandedView() {
        val index = list.indexOfFirst { it.poiItemType == ItemType.HEADING }
        if (index != -1) {
            list[index].showCollapseButton = View.VISIBLE
            list[index].showOpenHours = View.VISIBLE

            notifyItemChanged(index)
        }
        val acIndex = list.indexOfFirst { it.poiItemType == ItemType.ACTION }
        if (acIndex != -1) {
            list[acIndex].showDetailsButton = View.GONE
            notifyItemChanged(acIndex)
        }
    }

    /**
     * Reverses showExpandedView for the collapse and details buttons. The hours line is set
     * visible only for BUILDING; for other types it keeps its current value.
     */
    fun showCollapsedView() {
        val index = list.indexOfFirst { it.poiItemType == ItemType.HEADING }
        if (index != -1) {
            list[index].showCollapseButton = View.GONE
            if (poiType == Constants.POIType.BUILDING) {
                list[index].showOpenHours = View.VISIBLE
            }
            notifyItemChanged(index)
        }
        val acIndex = list.indexOfFirst { it.poiItemType == ItemType.ACTION }
        if (acIndex != -1) {
            list[acIndex].showDetailsButton = View.VISIBLE
            notifyItemChanged(acIndex)
        }
    }

    /**
     * PoiActionHolder copies the flag to the navigate button's isEnabled, so a disabled button
     * ignores taps whichever callback it has.
     */
    fun setEnableNavigationButtonTo(state: Boolean) {
        val index = list.indexOfFirst { it.poiItemType == ItemType.ACTION }
        if (index != -1) {
            list[index].enabledNavigationButton = state
            notifyItemChanged(index)
        }
    }

    /**
     * Besides showing or hiding the button, the value changes which view the heading title is
     * constrained below when the heading is rebound.
     */
    fun showAlertsButtonOnTheTop(alertVisibility: Int) {
        val index = list.indexOfFirst { it.poiItemType == ItemType.HEADING }
        if (index != -1) {
            list[index].showAlertsButton = alertVisibility
            notifyItemChanged(index)
        }
    }

    /**
     * Inner class, but its bind uses only its binding and the row it is given.
     */
    inner class PoiHeadingHolder(val binding: FragmentPoiHeadingItemBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {
        fun bind(poiItem: PoiItem) {
            binding.poiPropertyName.text = poiItem.name
            binding.poiPropertyOpenTime.text = poiItem.spannableName
            updateFavoriteIcon(poiItem.isFavorite)
            // The toggle flips the row's own isFavorite before calling back, so a later rebind of
            // this row shows the new state without a rebuild. A row without onTapFavoritePOI, such
            // as a Building heading, still toggles the icon but reports nothing.
            binding.poiMarkFavorite.setOnClickListener {
                poiItem.isFavorite = !poiItem.isFavorite
                updateFavoriteIcon(poiItem.isFavorite)
                poiItem.onTapFavoritePOI?.invoke(poiItem.isFavorite)
            }
            binding.poiPropertyOpenTime.visibility = poiItem.showOpenHours
            binding.poiCollapse.visibility = poiItem.showCollapseButton
            binding.poiCollapse.setOnClickListener {
                poiItem.onCollapseClick.invoke()
            }
            binding.btnAlerts.visibility = poiItem.showAlertsButton
            // The title is anchored 8 below the alerts button when that button is shown, and below
            // the collapse button when it is GONE. This keeps the title from sitting under a gone
            // view's spot.
            val isShowAlertsButtonHidden = poiItem.showAlertsButton == View.GONE
            ConstraintSet().apply {
                clone(binding.poiItemContainer)
                connect(
                    binding.poiPropertyName.id,
                    ConstraintSet.TOP,
                    (if (isShowAlertsButtonHidden) binding.poiCollapse else binding.btnAlerts).id,
                    ConstraintSet.BOTTOM,
                    8
                )
                applyTo(binding.poiItemContainer)
            }
            binding.btnAlerts.setOnClickListener {
                poiItem.onRedirectAlert?.invoke()
            }
        }

        /**
         * isSelected is set along with the drawable, so selector-based styling on the view follows
         * the same state.
         */
        private fun updateFavoriteIcon(isFavorite: Boolean) {
            binding.poiMarkFavorite.isSelected = isFavorite
            binding.poiMarkFavorite.setImageResource(
                if (isFavorite) {
                    R.drawable.ic_favorite_saved
                } else {
                    R.drawable.ic_un_favourite
                }
            )
        }
    }

    /**
     * Shows the description with a label above it and an expand/collapse toggle; with an empty
     * description the whole block is hidden.
     */
    inner class PoiDescriptionHolder(val binding: FragmentPoiDescriptionItemBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {
        fun bind(poiItem: PoiItem) {
            if (poiItem.name.isNotEmpty()) {
                binding.descriptionLabel.text = poiItem.name.trim()
                binding.descriptionLabel.visibility = View.VISIBLE
                binding.poiAboutSummary.visibility = View.VISIBLE
                binding.txtExpandCollapse.visibility = View.VISIBLE
                binding.poiAboutSummary.visibility = View.VISIBLE
                // Event rows set showSummary and get the summary heading; Building and PoiEntity
                // rows get the about heading.
                if (poiItem.showSummary) {
                    binding.poiAboutSummary.text = binding.root.context.getString(R.string.summary)
                } else {
                    binding.poiAboutSummary.text = binding.root.context.getString(R.string.about)
                }
                binding.txtExpandCollapse.setOnClickListener {
                    // A maxLines of exactly 5 is treated as the collapsed state. For example, the
                    // first tap at 5 lifts the limit to Integer.MAX_VALUE and shows the collapse
                    // text and arrow, and the next tap sets 5 again with the expand text and
                    // arrow.
                    if (binding.descriptionLabel.maxLines == 5) {
                        binding.descriptionLabel.maxLines = Integer.MAX_VALUE
                        binding.txtExpandCollapse.text =
                            binding.root.context.getString(R.string.collapse)
                        binding.txtExpandCollapse.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(
                                binding.root.context, R.drawable.ic_collapse_text_details_arrow
                            ),
                            null
                        )
                    } else {
                        binding.descriptionLabel.maxLines = 5
                        binding.txtExpandCollapse.text =
                            binding.root.context.getString(R.string.expand)
                        binding.txtExpandCollapse.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(
                                binding.root.context, R.drawable.ic_expand_text_details_arrow
                            ),
                            null
                        )
                    }
                }
            } else {
                // The text is also cleared, so a recycled holder does not keep an earlier row's
                // description.
                binding.descriptionLabel.text = ""
                binding.descriptionLabel.visibility = View.GONE
                binding.txtExpandCollapse.visibility = View.GONE
                binding.poiAboutSummary.visibility = View.GONE
            }
        }
    }

    /**
     * Binds the navigate, itinerary, details, call and feeds buttons; each button's visibility and
     * click target come from the row.
     */
    class PoiActionHolder(val binding: FragmentPoiActionItemBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bind(poiItem: PoiItem) {
            binding.btnNavigate.isEnabled = poiItem.enabledNavigationButton
            // With a navigation callback, the button keeps its layout text. Without one, it shows
            // eventButtonName and runs onPerformFeedAction, and does nothing if that is null too.
            if (poiItem.onNavigationClick != null) {
                binding.btnNavigate.setOnClickListener {
                    poiItem.onNavigationClick!!.invoke()
                }
            } else {
                binding.btnNavigate.text = poiItem.eventButtonName
                binding.btnNavigate.setOnClickListener {
                    poiItem.onPerformFeedAction?.invoke()
                }
            }

            binding.btnAddToItinerary.visibility = poiItem.showAddToItineraryButton
            binding.btnAddToItinerary.setOnClickListener {
                poiItem.onAddToItineraryClick.invoke()
            }
            binding.btnDetails.visibility = poiItem.showDetailsButton
            binding.btnDetails.setOnClickListener {
                poiItem.onDetailsClick.invoke()
            }
            binding.btnCall.visibility = poiItem.showCallButton
            // The call button needs a non-null contact. Building and PoiEntity action rows set it,
            // and the Event action row hides this button.
            binding.btnCall.setOnClickListener {
                poiItem.onCallToPoiClick.invoke(poiItem.contact!!)
            }
            // showFeedsOnPoi turns this button on and gives it a scroll-to-bottom action once a
            // feeds row exists.
            binding.btnFeeds.visibility = poiItem.showPromotionsButton
            binding.btnFeeds.setOnClickListener {
                poiItem.onScrollToBottomAction?.invoke()
            }
        }
    }

    /**
     * Inserts the alerts row only when none is present, so repeated calls add at most one.
     */
    fun showAlertsOnTheTopPoi(
        childFragmentManager: FragmentManager, entityAlertListFragment: Fragment?
    ) {
        val alertsIndex = list.indexOfFirst { it.poiItemType === ItemType.ALERTS }
        if (alertsIndex == -1) {
            // Position 2 puts alerts right after HEADING and ACTION and pushes IMAGE and the later
            // rows down by one. The list needs at least 2 rows, or the insert throws.
            list.add(
                2, PoiItem(
                    poiItemType = ItemType.ALERTS,
                    alertFragment = entityAlertListFragment,
                    showAlertsButton = View.GONE,
                    fragmentManager = childFragmentManager
                )
            )
            notifyItemInserted(2)
        }
    }

    /**
     * Removes the first alerts row, if any, and reports that position so the following rows shift
     * up.
     */
    fun hideAlertsOnTheTopPoi() {
        val alertsIndex = list.indexOfFirst { it.poiItemType === ItemType.ALERTS }
        if (alertsIndex != -1) {
            list.removeAt(alertsIndex)
            notifyItemRemoved(alertsIndex)
        }
    }

    /**
     * Replaces any feeds row with a new one at the end that holds marketingAdapter. It first
     * clears the promotions button and scroll action on the action and heading rows, then sets
     * them again once the new row is added.
     */
    fun showFeedsOnPoi(marketingAdapter: RecyclerView.Adapter<*>) {
        var feedsHolderIndex = list.indexOfFirst { it.poiItemType === ItemType.FEEDS }
        if (feedsHolderIndex != -1) {
            list.removeAt(feedsHolderIndex)
            notifyItemRemoved(feedsHolderIndex)
        }

        // The promotions state is reset before the new row is added, so the final state depends
        // only on whether the insert below happens.
        var actionIndex = list.indexOfFirst { it.poiItemType === ItemType.ACTION }
        if (actionIndex != -1) {
            list[actionIndex].apply {
                showPromotionsButton = View.GONE
                onScrollToBottomAction = null
            }
            notifyItemChanged(actionIndex)
        }

        var headerIndex = list.indexOfFirst { it.poiItemType === ItemType.HEADING }
        if (headerIndex != -1) {
            list[headerIndex].apply {
                showPromotionsButton = View.GONE
                onScrollToBottomAction = null
            }
            notifyItemChanged(headerIndex)
        }

        // After the removal above, this finds a feeds row only if more than one was present, so a
        // single earlier feeds row is always replaced at the end of the list.
        feedsHolderIndex = list.indexOfFirst { it.poiItemType === ItemType.FEEDS }
        if (feedsHolderIndex == -1) {
            list.add(
                PoiItem(
                    poiItemType = ItemType.FEEDS,
                    marketingAdapter = marketingAdapter,
                    showPromotionsButton = View.GONE
                )
            )
            // The new row is last, so its position is the new size minus one; for example, 8 rows
            // before the add gives position 8.
            notifyItemInserted(list.size - 1)
            actionIndex = list.indexOfFirst { it.poiItemType === ItemType.ACTION }
            if (actionIndex != -1) {
                list[actionIndex].apply {
                    showPromotionsButton = View.VISIBLE
                    // Jumps straight to the last adapter position without animation; for example,
                    // 9 items scroll to position 8, which is the feeds row.
                    onScrollToBottomAction = {
                        if (recyclerView.adapter?.itemCount!! > 0) {
                            recyclerView.scrollToPosition(recyclerView.adapter?.itemCount?.minus(1) ?: 0)
                        }
                    }
                }
                notifyItemChanged(actionIndex)
            }
            headerIndex = list.indexOfFirst { it.poiItemType === ItemType.HEADING }
            if (headerIndex != -1) {
                list[headerIndex].apply {
                    showPromotionsButton = View.VISIBLE
                    // The item count is read when the tap happens, and the smooth scroll to the
                    // last row runs 1000 ms later on the list's message queue.
                    onScrollToBottomAction = {
                        val itemCount = recyclerView.adapter?.itemCount ?: 0
                        if (itemCount > 0) {
                            recyclerView.postDelayed({
                                recyclerView.smoothScrollToPosition(itemCount - 1)
                            }, 1000)
                        }
                    }
                }
                notifyItemChanged(headerIndex)
            }
        }
    }

    /**
     * Shows one button per supported social network in a horizontal list, building a new adapter
     * on every bind.
     */
    class PoiSocialMediaButtonsHolder(val binding: FragmentPoiSocialMediaContainerBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {
        fun bind(poiItem: PoiItem) {
            binding.rvPoiSocialMediaButtons.apply {
                layoutManager = LinearLayoutManager(
                    binding.root.context, LinearLayoutManager.HORIZONTAL, false
                )
                // Only the facebook, twitter and instagram keys with non-empty links are kept, in
                // the map's own order. For example, facebook and youtube both linked, with twitter
                // empty, gives only a facebook button. A tapped button's link goes to
                // onTapSocialMediaButton.
                adapter = PoiSocialMediaButtonsAdapter(
                    poiItem.poiSocialMedia.filterKeys { key ->
                        key == "facebook" || key == "twitter" || key == "instagram"
                    }.filterValues { value -> value.isNotEmpty() }
                        .entries.toList()
                ) { link -> poiItem.onTapSocialMediaButton.invoke(link) }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Hosts the marketing adapter passed to showFeedsOnPoi in a vertical nested list.
     */
    class PoiFeedsHolder(val binding: FragmentPoiFeedsItemBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {
        fun bind(poiItem: PoiItem) {
            binding.recyclerPromotions.apply {
                layoutManager = LinearLayoutManager(
                    binding.root.context, LinearLayoutManager.VERTICAL, false
                )
                // The adapter is the caller's object and is not copied, so updates made through it
                // show in this row.
                adapter = poiItem.marketingAdapter
                val dividerLine = DividerItemDecoration(this.context, RecyclerView.VERTICAL)
                ContextCompat.getDrawable(
                    this.context, R.drawable.recycler_item_divider_with_16dp_ht
                )?.apply {
                    dividerLine.setDrawable(this)
                }
                // A rebound row keeps the divider it already has.
                if (itemDecorationCount == 0) addItemDecoration(dividerLine)
            }
        }
    }

    /**
     * Hosts the alert fragment inside the row by committing it into this holder's container.
     */
    class PoiAlertsHolder(val binding: FragmentPoiAlertsItemBinding) :
        RecyclerView.ViewHolder(
            binding.root
        ) {
        fun bind(poiItem: PoiItem) {
            // With no fragmentManager the whole transaction, including the `!!` on alertFragment,
            // is skipped. With one, alertFragment must be non-null.
            poiItem.fragmentManager?.beginTransaction()?.replace(
                binding.alertsFragmentContainer.id, poiItem.alertFragment!!
            )?.commit()
            // commit() runs asynchronously, so the lookup is posted to run after the current work.
            // It finds the alerts list by a tag string and turns off its nested scrolling, so
            // scrolling moves the outer POI list.
            binding.alertsFragmentContainer.post {
                val recyclerView = binding.alertsFragmentContainer.findViewWithTag<RecyclerView>(
                    binding.root.context.getString(R.string.alerts)
                )
                recyclerView?.isNestedScrollingEnabled = false
            }
        }
    }

    /**
     * Generic icon-and-text cell used for phone, hours, address, website, dates, label and feature
     * rows.
     */
    class PoiItemHolder(val binding: FragmentPoiCellItemBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        private var cachedPadding: Int? = null

        fun bind(poiItem: PoiItem) {
            // dp to px, computed once per holder
            val padding = cachedPadding ?: (poiItem.padding * binding.poiItemName.context.resources.displayMetrics.density + 0.5f).toInt()
                .also { cachedPadding = it }

            // The underline always spans the whole name; for example, a 12-character name gets a
            // span from 0 to 12.
            val underlinedName = SpannableString(poiItem.name)
            val underlineSpan = UnderlineSpan()
            underlinedName.setSpan(
                underlineSpan, 0, poiItem.name.length, 0
            )
            // With useSpannableValue, a non-empty spannableName is shown as styled, otherwise the
            // underlined name; without it, the plain name. For example, a phone cell has no span,
            // so its number is underlined, while an event date cell shows plain text.
            binding.poiItemName.text = if (poiItem.useSpannableValue)
                if (poiItem.spannableName != null && poiItem.spannableName?.isNotEmpty() == true)
                    poiItem.spannableName
                else underlinedName
            else poiItem.name
            binding.poiItemName.setPadding(padding, padding, padding, padding)
            // A campaign URL, as on event feature cells, is loaded with Glide; otherwise the
            // drawable resource in icon is shown, 0 by default.
            if (poiItem.campaignUrl != null) {
                Glide.with(binding.poiItemImage.context).load(poiItem.campaignUrl)
                    .into(binding.poiItemImage)
            } else {
                binding.poiItemImage.setImageResource(poiItem.icon)
            }
            // setTextSize with only a float uses scaled-pixel units, so the default 16 is 16sp.
            binding.poiItemName.setTextSize(poiItem.textSize)
            // Keeps the current font family and applies only the row's style, NORMAL by default.
            binding.poiItemName.setTypeface(binding.poiItemName.typeface, poiItem.typeface)

            // The tap passes the row's plain name; most rows have the no-op default, while phone
            // and website cells route it to the call and URL callbacks.
            binding.root.setOnClickListener {
                poiItem.itemAction.invoke(poiItem.name)
            }
        }
    }

    /**
     * Shows the row's image URLs in a horizontal strip; a new PoiImageAdapter is made on every
     * bind, so the strip always matches the bound row.
     */
    class PoiImageHolder(val binding: FragmentPoiImageItemBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bind(poiItem: PoiItem) {
            binding.rvPoiImages.apply {
                layoutManager = LinearLayoutManager(
                    binding.root.context, LinearLayoutManager.HORIZONTAL, false
                )
                // An empty image list gives an adapter with no items, and the strip stays in the
                // layout but shows nothing.
                val imageAdapter = PoiImageAdapter(poiItem.poiImage)
                adapter = imageAdapter
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * A divider row whose line shows only when the row's name is non-empty.
     */
    class PoiDividerHolder(val binding: FragmentPoiDividerItemBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bind(poiItem: PoiItem) {
            // Building and Event dividers have empty names and stay hidden; the PoiEntity divider
            // carries the description, so its line shows only when there is one.
            if (poiItem.name.isNotEmpty()) binding.poiDivider.visibility =
                View.VISIBLE
            else binding.poiDivider.visibility = View.GONE
        }
    }

}
