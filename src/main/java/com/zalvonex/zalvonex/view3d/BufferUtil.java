/*
 * Copies Java arrays into direct NIO buffers that OpenGL calls can read, with one static method
 * per element type. Each method allocates the element count times the element size in bytes, fills
 * the buffer, then rewinds it to position 0 so the reader starts at the first element.
 */
package com.zalvonex.zalvonex.view3d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * 将一系列点的坐标转为内存能存储的缓存
 *
 */

public class BufferUtil {
    public static FloatBuffer getFloatbuffer(float[] vertex){
        //4个字节(Byte)组成32位一个浮点数
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertex.length*4);
        // Native byte order is needed so the GL driver reads each 4-byte float in the platform's
        // own layout; single bytes in getByteBuffer need no order.
        vbb.order(ByteOrder.nativeOrder());
        //转为浮点型缓存
        FloatBuffer fb = vbb.asFloatBuffer();

        fb.put(vertex);
        fb.position(0);
        return fb;
    }

    public static ByteBuffer getByteBuffer(byte[] vertex){
        //1个字节byte由8位组成，所以缓存只需要vertex.length长度即可
        ByteBuffer  fb = ByteBuffer.allocateDirect(vertex.length);
        fb.put(vertex);
        fb.position(0);
        return fb;
    }

    public static IntBuffer getIntBuffer(int[] vertex){
        //1个整数需要4个字节
        ByteBuffer  vbb = ByteBuffer.allocateDirect(vertex.length*4);
        vbb.order(ByteOrder.nativeOrder());
        IntBuffer ib = vbb.asIntBuffer();

        ib.put(vertex);
        ib.position(0);
        return ib;
    }

    public static ShortBuffer getIntBuffer(short[] vertex){
        //1个short需要2个字节
        ByteBuffer  vbb = ByteBuffer.allocateDirect(vertex.length*2);
        vbb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = vbb.asShortBuffer();
        sb.put(vertex);
        sb.position(0);
        return sb;
    }
}
