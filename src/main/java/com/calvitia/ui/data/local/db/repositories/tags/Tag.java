package com.calvitia.ui.data.local.db.repositories.tags;

import com.google.gson.annotations.Expose;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A searchable tag pinned to one point. The category uid is always "Tag". Category tags, tag UIDs,
 * icon URL and aggregate keywords are always empty.
 */
public class Tag implements ISearchable {

    public static final String TAG_CATEGORY_UID = "Tag";

    /**
     * The constructors accept any string as the type and do not check it against these values.
     * TagsDbHelper declares the same strings.
     */
    public static final String TAG_TYPE_DEFAULT = "default";
    public static final String TAG_TYPE_1 = "type1";
    public static final String TAG_TYPE_2 = "type2";
    public static final String TAG_TYPE_3 = "type3";
    public static final String TAG_TYPE_4 = "type4";

    @Expose
    public int id;
    @Expose
    private String title;
    private int tagIconId = -1;
    private float tagIconSize = -1;
    @Expose
    private long lastUpdatedTimeStamp;
    @Expose
    private int propertyId;
    @Expose
    private int buildingId;
    @Expose
    private int floorId;
    @Expose
    private double x;
    @Expose
    private double y;
    @Expose
    private double z;
    @Expose
    private String tagType;
    /**
     * startPoint, matchWord and categoryName have no column in the tags table. A tag read back
     * through TagsDbHelper has them as false, empty and empty.
     */
    private boolean startPoint = false;
    private String matchWord;
    private String categoryName = "";

    /**
     * @param tagType     - type of the tag
     * @param title       - tag title
     * @param propertyId  - propertyId of a MercatorZone (location of this tag)
     * @param buildingId  - buildingId of a MercatorZone (location of this tag)
     * @param floorId     - floorId of a MercatorZone (location of this tag)
     * @param x           - x of a MercatorZone (location of this tag)
     * @param y           - y of a MercatorZone (location of this tag)
     * @param z           - z of a MercatorZone (location of this tag)
     */
    public Tag(String tagType, String title, int propertyId, int buildingId, int floorId, double x, double y, double z) {
        this.title = title;
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.x = x;
        this.y = y;
        this.z = z;

        this.tagType = tagType;
        this.matchWord = "";
    }

    /**
     * The coordinates are copied once, so later changes to mercatorZone do not reach this tag. id
     * and the timestamp stay 0 until set.
     */
    public Tag(String tagType, String title, MercatorZone mercatorZone){
        this.title = title;
        this.propertyId = mercatorZone.getPropertyId();
        this.buildingId = mercatorZone.getBuildingId();
        this.floorId = mercatorZone.getFloorId();
        this.x = mercatorZone.getX();
        this.y = mercatorZone.getY();
        this.z = mercatorZone.getZ();

        this.tagType = tagType;
        this.matchWord = "";
    }

    /**
     * The id of a tag in the tags local storage
     *
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The id of the tag in the tags local storage
     *
     * @return id of a tag
     */
    public int getId() {
        return id;
    }

    /**
     * The id of the icon that you want this tag to have
     *
     * @param tagIconId
     */
    public void setTagIconId(int tagIconId) {
        this.tagIconId = tagIconId;
    }

    public void setTagIconSize(float tagIconSize) {
        this.tagIconSize = tagIconSize;
    }

    public float getTagIconSize() {
        return tagIconSize;
    }

    /**
     * The id of the tag icon
     *
     * @return tag icon id
     */
    public int getTagIcon() {
        return this.tagIconId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Title of a tag
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setLastUpdatedTimeStamp(long lastUpdatedTimeStamp) {
        this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
    }

    public long getLastUpdatedTimeStamp() {
        return lastUpdatedTimeStamp;
    }

    @Override
    public int getPropertyId() {
        return this.propertyId;
    }

    @Override
    public int getBuildingId() {
        return this.buildingId;
    }

    @Override
    public int getFloorId() {
        return this.floorId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Gives you a MercatorZone with this tag's locational data
     *
     * @return tag location as a MercatorZone
     */
    public MercatorZone toMercatorZone() {
        // Each call returns a new zone, so changing it leaves this tag unchanged.
        return new MercatorZone(this.propertyId, this.buildingId, this.floorId, this.x, this.y, this.z);
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String getCategoryUid() {
        return TAG_CATEGORY_UID;
    }

    @Override
    public Set<String> getCategoryTags() {
        return new HashSet<>();
    }

    @Override
    public Set<String> getCategoryTagUIDs() {
        return new HashSet<>();
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public void getLocations(CoreApi coreApi, Consumer<List<MercatorZone>> mercatorZonesListener) {
        // The listener runs before this method returns, with exactly one zone.
        MercatorZoneVector mercatorZones = new MercatorZoneVector();
        mercatorZones.add(this.toMercatorZone());
        mercatorZonesListener.accept(mercatorZones);
    }

    @Override
    public MercatorZoneVector getLocations() {
        MercatorZoneVector mercatorZones = new MercatorZoneVector();
        mercatorZones.add(this.toMercatorZone());
        return mercatorZones;
    }

    @Override
    public Set<EntityZone> getEntityZones() {
        Set<EntityZone> entityZones = new HashSet<>();
        entityZones.add(new EntityZone(propertyId, buildingId, floorId, -1));
        return entityZones;
    }

    @Override
    public String getAggregateKeywords() {
        return "";
    }

    @Override
    public void setMatchWord(String word) {
        matchWord = word;
    }

    @Override
    public String getMatchWord() {
        return matchWord;
    }

    /**
     * Tag type values: default, type1, type2, type3, type4
     *
     * @return type of a tag
     */
    public String getTagType() {
        return tagType;
    }

    public boolean isSetAsStartPoint() {
        return startPoint;
    }

    public void setSetAsStartPoint(boolean startPoint) {
        this.startPoint = startPoint;
    }

    @Override
    public String toString() {
        // creationTimeStamp prints lastUpdatedTimeStamp, which TagsDbHelper fills from the
        // CREATION_TIMESTAMP column.
        return "Tag{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", tagIconId='" + tagIconId + '\'' +
                ", creationTimeStamp=" + lastUpdatedTimeStamp +
                ", propertyId=" + propertyId +
                ", buildingId=" + buildingId +
                ", floorId=" + floorId +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", tagType='" + tagType + '\'' +
                ", setAsStartPoint=" + startPoint +
                ", matchWord='" + matchWord + '\'' +
                ", categoryName='" + categoryName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof Tag))
            return false;

        Tag tag = (Tag) o;

        // title and tagType must be non-null on this tag because they are dereferenced; matchWord
        // and categoryName may be null. id and the timestamp take part, so an unsaved tag with id
        // 0 never equals the row stored from it. Double.compare makes NaN equal NaN, and 0.0
        // differ from -0.0. Icon id and size are ignored.
        return this.id == tag.id && this.lastUpdatedTimeStamp == tag.lastUpdatedTimeStamp && propertyId == tag.propertyId &&
                buildingId == tag.buildingId && floorId == tag.floorId && Double.compare(tag.x, x) == 0 && Double.compare(tag.y, y) == 0 &&
                Double.compare(tag.z, z) == 0 && startPoint == tag.startPoint && title.equals(tag.title) &&
                tagType.equals(tag.tagType) && Objects.equals(matchWord, tag.matchWord) && Objects.equals(categoryName, tag.categoryName);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, leaving out icon id and size, so equal tags hash alike.
        return Objects.hash(id, title, lastUpdatedTimeStamp, propertyId, buildingId, floorId, x, y, z, tagType, startPoint, matchWord, categoryName);
    }
}
