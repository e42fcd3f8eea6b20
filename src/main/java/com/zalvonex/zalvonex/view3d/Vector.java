/*
 * A mutable 3D point or direction, with public coordinates read directly by the camera and render
 * objects.
 */
package com.zalvonex.zalvonex.view3d;

/**
 * 三维空间中的点（或方向）
 *
 */

public class Vector {
    public float x;
    public float y;
    public float z;

    public Vector(float x, float y, float z){
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
