// Stand-in for Sceneform's com.google.ar.sceneform.Camera: the scene's viewpoint. In the AR
// stand-in the device's pose is this node's pose; whoever drives a run moves it.
package com.google.ar.sceneform;

public class Camera extends Node {
    Camera() {
    }
}
