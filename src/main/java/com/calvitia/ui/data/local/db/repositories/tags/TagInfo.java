/*
 * Carries a tag's name, id, icon id and icon size as a read-only value. Set any subset on the
 * nested Builder, then build() copies all four into a new TagInfo that has no setters.
 */
package com.calvitia.ui.data.local.db.repositories.tags;

/**
 * Contains information about a tag
 */
public class TagInfo{
    private String tagName;
    private int tagIconId = -1;
    private float tagIconSize = -1;
    private int tagId;

    /**
     * Copies every field from the builder, so an icon id or icon size never set there arrives as
     * 0, not the -1 in the field declarations.
     */
    TagInfo(TagInfo.Builder builder){
        tagName = builder.tagName;
        tagIconId = builder.tagIcon;
        tagId = builder.tagId;
        tagIconSize = builder.tagIconSize;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTagId() {
        return tagId;
    }

    public int getTagIconId() {
        return tagIconId;
    }

    public float getTagIconSize() {
        return tagIconSize;
    }

    @Override
    public String toString() {
        return "TagInfo: "+"tagName="+tagName+",tagId="+tagId+",tagIconId="+tagIconId+",tagIconSize="+tagIconSize;
    }

    public static class Builder{
        String tagName;
        int tagId;
        int tagIcon;
        float tagIconSize;

        public Builder tagName(String name){
            tagName = name;
            return this;
        }

        public Builder tagIcon(int icon){
            tagIcon = icon;
            return this;
        }

        public Builder tagId(int id){
            tagId = id;
            return this;
        }

        public Builder tagIconSize(float size){
            tagIconSize = size;
            return this;
        }

        public TagInfo build(){
            return new TagInfo(this);
        }
    }
}
