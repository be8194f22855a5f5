package com.dalnolor.zentaza.model;

/**
 * Marker interface with no callbacks, so implementers have nothing to provide.
 */
public interface ActivityEventsListener {
    //No events for now.
}
