// Stand-in for ARCore's com.google.ar.core.Trackable: something the device tracks.
package com.google.ar.core;

public interface Trackable {
    TrackingState getTrackingState();
}
