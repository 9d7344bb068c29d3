/*
 * Turns a list of searchables into an expandable list and renders it. createDataItems groups the
 * input by property and building so it looks up the building once per pair. It then makes one
 * group per searchable, with one child per entity zone carrying that zone's ids and a
 * floor-and-building label. The adapter picks a group's row type from its child count: more than
 * one child gives an expandable row, exactly one gives a flat row, and zero throws. Every click,
 * including the expand checkbox, goes to the Listener; the adapter itself never expands a group
 * here. hideNearestButton only affects group holders created after it is called.
 */
package com.calvitia.ui.searchables_list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.FloorInfo;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.SearchablesItemChildBinding;
import com.calvitia.ui.databinding.SearchablesItemGroupWithChildrenBinding;
import com.calvitia.ui.databinding.SearchablesItemGroupWithoutChildrenBinding;
import com.calvitia.ui.utils.GlideUtils;
import com.calvitia.ui.views.widgets.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.calvitia.ui.views.widgets.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.calvitia.ui.views.widgets.expandablerecyclerview.models.ExpandableGroup;
import com.calvitia.ui.views.widgets.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SearchablesListAdapter
		extends MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder, SearchablesListAdapter.ChildViewHolder>
{
	/**
	 * Row type ids. isGroup and isChild tell group rows from child rows by these values alone, so
	 * the three must stay distinct.
	 */
	private static final int VIEW_TYPE_GROUP_WITH_CHILDREN = 11;
	private static final int VIEW_TYPE_GROUP_WITHOUT_CHILDREN = 12;
	private static final int VIEW_TYPE_CHILD = 13;

	private final Listener listener;
	/**
	 * Read only in onCreateGroupViewHolder, so holders created before hideNearestButton keep the
	 * button when they are recycled.
	 */
	private boolean nearestButtonHidden = false;

	/**
	 * Each searchable yields exactly one group, even when it shares a property and building with
	 * others. Collectors.groupingBy collects into a HashMap, so the output follows the map's
	 * iteration order, not the input order.
	 */
	public static List<ExpandableGroupData> createDataItems(List<? extends ISearchable> sourceSearchables, CoreApi api)
	{
		List<ExpandableGroupData> items = new ArrayList<>();
		// group the searchables by "propertyId:buildingId"
		Map<String, List<ISearchable>> groupedSearchables = sourceSearchables.stream().collect(Collectors.groupingBy(i -> i.getPropertyId() + ":" + i.getBuildingId()));
		groupedSearchables.forEach((propertyAndBuilding, searchables) -> {

			// The key was built from the two ids, so splitting on the colon recovers them; "12:3"
			// gives 12 and 3.
			String sPropertyId = propertyAndBuilding.split(":")[0];
			String sBuildingId = propertyAndBuilding.split(":")[1];
			int propertyId = Integer.parseInt(sPropertyId);
			int buildingId = Integer.parseInt(sBuildingId);

			PropertyInfo propertyInfo = api.properties().getInfo(propertyId);
			// A missing property or building leaves buildingInfo null and buildingName empty, and
			// every zone of the pair then gets an empty floor name.
			BuildingInfo buildingInfo = propertyInfo == null ? null : propertyInfo.getBuildingInfos().get(buildingId);
			String buildingName = buildingInfo == null ? "" : buildingInfo.getLongName();

			for(ISearchable searchable : searchables)
			{
				List<BuildingInfoData> buildingInfoData = new ArrayList<>();
				for (EntityZone ez : searchable.getEntityZones())
				{
					FloorInfo floorInfo = buildingInfo != null ? buildingInfo.getFloorInfo(ez.getFloorId()) : null;
					// Prefers the floor's long name and falls back to its short name. The result
					// is empty when the building or floor cannot be found.
					String floorName = floorInfo != null ? TextUtils.isEmpty(floorInfo.getLongName()) ? floorInfo.getShortName() : floorInfo.getLongName() : "";
					// The building is appended only when both names exist; "Level 2" and "North
					// Wing" give "Level 2, North Wing".
					if(!TextUtils.isEmpty(buildingName) && !TextUtils.isEmpty(floorName))
					{
						floorName += ", " + buildingName;
					}
					// With no floor name, the row falls back to the searchable's own name.
					floorName = TextUtils.isEmpty(floorName) ? searchable.getName() : floorName;
					// Each child takes its ids from the zone itself, not from the group key.
					buildingInfoData.add(new BuildingInfoData(ez.getPropertyId(), ez.getBuildingId(), ez.getFloorId(), ez.getEntityId(), floorName));
				}
				ExpandableGroupData expandableGroupData = new ExpandableGroupData(searchable, buildingInfoData);
				items.add(expandableGroupData);
			}
		});
		return items;
	}

	/**
	 * Primary constructor.
	 *
	 * @param groups The List of {@link ExpandableGroupData} objects to use
	 * @param listener Receives the clicks on the list items
	 */
	public SearchablesListAdapter(List<ExpandableGroupData> groups, Listener listener)
	{
		super(groups);
		this.listener = listener;
	}

	/**
	 * Must be called before the list creates its group view holders, because each holder copies
	 * the flag at creation.
	 */
	public void hideNearestButton()
	{
		nearestButtonHidden = true;
	}

	@Override
	public int getGroupViewType(int position, ExpandableGroup group)
	{
		int viewType;
		// A searchable with no entity zones gets an empty group and throws here once it is
		// displayed.
		if (group.getItemCount() > 1)
			viewType = VIEW_TYPE_GROUP_WITH_CHILDREN;
		else if (group.getItemCount() == 1)
			viewType = VIEW_TYPE_GROUP_WITHOUT_CHILDREN;
		else
			throw new IllegalStateException("no items in this group");
		return viewType;
	}




	@Override
	public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		ViewDataBinding binding;
		switch (viewType)
		{
			case VIEW_TYPE_GROUP_WITH_CHILDREN:
				binding = DataBindingUtil.inflate(inflater, R.layout.searchables_item_group_with_children, parent, false);
				// The current hide flag is captured into the holder now and never re-read.
				return new GroupWithChildrenViewHolder((SearchablesItemGroupWithChildrenBinding)binding, listener, nearestButtonHidden);
			case VIEW_TYPE_GROUP_WITHOUT_CHILDREN:
				binding = DataBindingUtil.inflate(inflater, R.layout.searchables_item_group_without_children, parent, false);
				return new EmptyGroupViewHolder((SearchablesItemGroupWithoutChildrenBinding)binding, listener);
		}
		throw new IllegalArgumentException("Invalid viewType");
	}

	@Override
	public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group)
	{
		// Looks the row type up again from the flat position to choose the holder cast. Any other
		// type is left unbound.
		int groupType = getItemViewType(flatPosition);
		switch (groupType)
		{
			case VIEW_TYPE_GROUP_WITH_CHILDREN:
				((GroupWithChildrenViewHolder)holder).bind((ExpandableGroupData)group);
				break;
			case VIEW_TYPE_GROUP_WITHOUT_CHILDREN:
				((EmptyGroupViewHolder)holder).bind((ExpandableGroupData)group);
				break;
		}
	}

	@Override
	public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		SearchablesItemChildBinding binding = DataBindingUtil
				.inflate(inflater, R.layout.searchables_item_child, parent, false);
		return new ChildViewHolder(binding, listener);
	}

	@Override
	public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex)
	{
		ExpandableGroupData data = (ExpandableGroupData)group;
		// childIndex indexes the group's BuildingInfoData list, which createDataItems fills in
		// entity-zone order.
		holder.bind(data.getItems().get(childIndex), data.searchEntity);
	}

	@Override
	public int getChildViewType(int flatPosition, ExpandableGroup group, int childIndex)
	{
		return VIEW_TYPE_CHILD;
	}

	@Override
	public boolean isChild(int viewType)
	{
		return viewType == VIEW_TYPE_CHILD;
	}

	@Override
	public boolean isGroup(int viewType)
	{
		return viewType == VIEW_TYPE_GROUP_WITH_CHILDREN || viewType == VIEW_TYPE_GROUP_WITHOUT_CHILDREN;
	}

	/**
	 * Callbacks for every action in the list. Each holder checks that the listener is non-null
	 * before calling it, so a null listener just ignores clicks.
	 */
	public interface Listener
	{
		void onNearestClicked(ISearchable searchable);

		void onViewClicked(int propertyId, int buildingId, int floorId, int locationId);

		void onChooseClicked(ISearchable searchable, int buildingId);

		/**
		 * Receives the state the checkbox was clicked to; expanding or collapsing the group is up
		 * to the implementation.
		 */
		void expandGroup(ExpandableGroupData group, boolean expand);
	}



	public static class ChildViewHolder extends com.calvitia.ui.views.widgets.expandablerecyclerview.viewholders.ChildViewHolder
	{
		private final SearchablesItemChildBinding binding;
		private final Listener listener;

		ChildViewHolder(SearchablesItemChildBinding childBinding, Listener listener)
		{
			super(childBinding.getRoot());
			binding = childBinding;
			this.listener = listener;
		}

		public void bind(BuildingInfoData data, ISearchable searchable)
		{
			binding.exploreItemTitle.setText(data.description);
			// An entity id of -1 turns the button into Choose, which passes the searchable and the
			// zone's building id. Any other id gives View, which passes all four of the zone's
			// ids.
			boolean showChoose = data.entityId == -1;
			if (showChoose)
			{
				binding.btnAction.setText(R.string.choose);
				binding.btnAction.setOnClickListener(
						v ->
						{
							if (listener != null)
								listener.onChooseClicked(searchable, data.buildingId);
						});
			}
			else
			{
				binding.btnAction.setText(R.string.view);
				binding.btnAction.setOnClickListener(v -> {
					if (listener != null)
						listener.onViewClicked(data.propertyId, data.buildingId, data.floorId, data.entityId);
				});
			}
		}
	}

	public static class EmptyGroupViewHolder extends GroupViewHolder
	{

		private final SearchablesItemGroupWithoutChildrenBinding binding;
		private final Listener listener;

		public EmptyGroupViewHolder(SearchablesItemGroupWithoutChildrenBinding searchablesItemGroupWithoutChildrenBinding, Listener listener)
		{
			super(searchablesItemGroupWithoutChildrenBinding.getRoot());
			this.binding = searchablesItemGroupWithoutChildrenBinding;
			this.listener = listener;
		}

		public void bind(ExpandableGroupData item)
		{
			ISearchable searchable = item.searchEntity;
			// With data from createDataItems, a one-child group has exactly one zone, so this is
			// the zone the description below was built from. iterator().next() throws if the
			// searchable has no zones.
			EntityZone ez = searchable.getEntityZones().iterator().next();
			int propertyId = ez.getPropertyId();
			int buildingId = ez.getBuildingId();
			int floorId = ez.getFloorId();
			int entityId = ez.getEntityId();

			String description = item.getItems().get(0).description;

			// Clears any row click listener on the root, so tapping the row itself does nothing;
			// only btnView reacts.
			binding.getRoot().setOnClickListener(null);
			binding.exploreItemTitle.setText(searchable.getName());
			GlideUtils.loadImageUrl(binding.exploreItemLogo, searchable.getIconUrl(), R.drawable.no_internet_drawable);

			binding.exploreItemBuilding.setText(description);
			binding.btnView.setOnClickListener(v ->
			{
				if (listener != null)
					listener.onViewClicked(propertyId, buildingId, floorId, entityId);
			});
		}
	}

	public static class GroupWithChildrenViewHolder extends GroupViewHolder
	{

		private final SearchablesItemGroupWithChildrenBinding binding;
		private final Listener listener;
		private final boolean nearestHidden;

		GroupWithChildrenViewHolder(SearchablesItemGroupWithChildrenBinding searchablesItemGroupWithChildrenBinding, Listener listener, boolean nearestHidden)
		{
			super(searchablesItemGroupWithChildrenBinding.getRoot());
			this.binding = searchablesItemGroupWithChildrenBinding;
			this.listener = listener;
			this.nearestHidden = nearestHidden;
		}

		public void bind(ExpandableGroupData item)
		{
			ISearchable searchable = item.searchEntity;
			binding.exploreItemTitle.setText(searchable.getName());
			GlideUtils.loadImageUrl(binding.exploreItemLogo, searchable.getIconUrl(), R.drawable.no_internet_drawable);

			// With data from createDataItems this always holds here, since a group with children
			// has one child per zone and more than one child.
			if (searchable.getEntityZones().size() > 1)
				binding.exploreItemBuilding.setText(binding.exploreItemBuilding.getContext().getString(R.string.multiple_locations));

			// The flag is fixed when the holder is created, so rebinding never changes it.
			if (nearestHidden)
				binding.btnNearest.setVisibility(View.GONE);
			else
			{
				binding.btnNearest.setVisibility(View.VISIBLE);
				binding.btnNearest.setOnClickListener(v ->
				{
					if (listener != null)
						listener.onNearestClicked(item.searchEntity);
				});
			}
			// getBindingAdapter returns the adapter that bound this holder, or null if it has
			// none. The checkbox then mirrors the real expansion state, so a recycled row does not
			// keep another group's check.
			ExpandableRecyclerViewAdapter adapter = (ExpandableRecyclerViewAdapter)getBindingAdapter();
			if (adapter != null)
			{
				binding.cbChoose.setChecked(adapter.isGroupExpanded(item));
			}
			// Forwards the checkbox's new checked state together with the group.
			binding.cbChoose.setOnClickListener(v ->
			{
				if (listener != null)
					listener.expandGroup(item, binding.cbChoose.isChecked());
			});
		}
	}

	public static class ExpandableGroupData extends ExpandableGroup<BuildingInfoData>
	{

		/**
		 * The searchable this group came from; the group title passed to super is its name.
		 */
		final ISearchable searchEntity;

		public ExpandableGroupData(ISearchable searchable, List<BuildingInfoData> buildingInfoData)
		{
			super(searchable.getName(), buildingInfoData);
			searchEntity = searchable;
		}

		public ISearchable getSearchEntity()
		{
			return searchEntity;
		}
	}

	/**
	 * Data for one child row: a zone's four ids plus its display text. It is Parcelable, so it can
	 * be written to a Parcel and recreated through CREATOR.
	 */
	public static class BuildingInfoData implements Parcelable
	{

		public String description;
		public int propertyId;
		public int buildingId;
		public int floorId;
		public int entityId;

		public BuildingInfoData(int propertyId, int buildingId, int floorId, int entityId, String description)
		{
			this.description = description;
			this.propertyId = propertyId;
			this.buildingId = buildingId;
			this.floorId = floorId;
			this.entityId = entityId;
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them. Changing the order in one
		 * method without the other would mix up the values.
		 */
		protected BuildingInfoData(Parcel in)
		{
			description = in.readString();
			propertyId = in.readInt();
			buildingId = in.readInt();
			floorId = in.readInt();
			entityId = in.readInt();
		}

		@Override
		public int describeContents()
		{
			// The contents hold no file descriptors, so 0 is returned.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(description);
			dest.writeInt(propertyId);
			dest.writeInt(buildingId);
			dest.writeInt(floorId);
			dest.writeInt(entityId);
		}

		/**
		 * Used by Parcel to rebuild instances, and to make typed arrays of them.
		 */
		public static final Creator<BuildingInfoData> CREATOR = new Creator<BuildingInfoData>()
		{
			@Override
			public BuildingInfoData createFromParcel(Parcel in)
			{
				return new BuildingInfoData(in);
			}

			@Override
			public BuildingInfoData[] newArray(int size)
			{
				return new BuildingInfoData[size];
			}
		};

		@NonNull
		@Override
		public String toString()
		{
			return "BuildingInfoData{" +
					"description='" + description + '\'' +
					", propertyId=" + propertyId +
					", buildingId=" + buildingId +
					", floorId=" + floorId +
					", entityId=" + entityId +
					'}';
		}
	}
}
