package com.calvitia.ui;

import com.calvitia.map.CalvitiaMapApiProvider;

/**
 * An activity that hosts the map screen hands out its map UI API.
 */
public interface CalvitiaMapUiApiProvider extends CalvitiaMapApiProvider {
    MapUiApi provideCalvitiaUiApi();
}
