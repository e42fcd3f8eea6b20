// Stand-in for ARCore's com.google.ar.core.Frame: one frame of the device stand-in, with its
// camera and the planes it tracks (all reported as updated).
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collection;

public class Frame {
    private final Camera camera = new Camera();
    private final Plane[] planes;

    public Frame(Plane... planes) {
        this.planes = planes;
    }

    public Camera getCamera() {
        return camera;
    }

    public <T> Collection<T> getUpdatedTrackables(Class<T> type) {
        Collection<T> found = new ArrayList<>();
        for (Plane p : planes) {
            if (type.isInstance(p)) found.add(type.cast(p));
        }
        return found;
    }
}
