package com.calvitia;

import android.app.Application;
import android.content.Context;

import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;

/**
 * The application: hands out the process's core API, the one the map host uses.
 */
public class CalvitiaBaseApplication extends Application {

    public CoreApi getCoreApi(Context context) {
        return CalvitiaCoreApi.newInstance(this);
    }
}
