package com.zalvonex.zalvonex.view3d;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 四边形
 *
 */

public class Quad extends IRenderObject{

    private FloatBuffer vertexBuffer;

    /**
     * The first four points of the list are the corners.
     */
    @Override
    public void setVertexData(ArrayList<Vector> vect) {
        setVertexData(vect.get(0), vect.get(1), vect.get(2), vect.get(3));
    }

    /**
     * The corners go round the quad in order.
     */
    public void setVertexData(Vector v1, Vector v2, Vector v3, Vector v4) {
        vertexCount = 4;
        vertexBuffer = BufferUtil.getFloatbuffer(new float[]{
                v1.x, v1.y, v1.z,
                v2.x, v2.y, v2.z,
                v3.x, v3.y, v3.z,
                v4.x, v4.y, v4.z});
    }

}
