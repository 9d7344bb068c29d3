/*
 * Immutable description of one change to an itinerary list: its kind plus a source and target
 * index.
 */
package com.calvitia.ui.models.beans.map;

public class ItineraryActionNotification {

    public enum Type {
        ADD,
        CHANGED,
        REMOVE,
        MOVE,
        SWIPED
    }

    /**
     * Kind of change; the meaning of from and to for each kind is set by the code that creates and
     * reads these objects.
     */
    private Type type;
    private int from;
    private int to;

    public ItineraryActionNotification(ItineraryActionNotification.Type type, int from, int to) {
        this.type = type;
        this.from = from;
        this.to = to;
    }

    public Type getType() {
        return type;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "ItineraryActionNotification{" +
                "type=" + type +
                ", from=" + from +
                ", to=" + to +
                '}';
    }
}
