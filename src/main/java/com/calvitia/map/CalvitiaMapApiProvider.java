package com.calvitia.map;

import com.calvitia.positioning.CalvitiaCoreApiProvider;

/**
 * An activity that hosts the map hands out its map API.
 */
public interface CalvitiaMapApiProvider extends CalvitiaCoreApiProvider {
    MapApi provideCalvitiaMapApi();
}
