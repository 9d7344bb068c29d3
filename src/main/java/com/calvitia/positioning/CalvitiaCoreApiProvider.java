package com.calvitia.positioning;

/**
 * Implemented by hosts (activities) that hand out the core API.
 */
public interface CalvitiaCoreApiProvider {
    CoreApi provideCalvitiaCoreApi();
}
