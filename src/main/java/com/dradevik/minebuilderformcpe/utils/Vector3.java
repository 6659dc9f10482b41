package com.dradevik.minebuilderformcpe.utils;

/**
 * Immutable triple of floats: a position in the world or the size of a schematic.
 */
public class Vector3 {

    private final float x;
    private final float y;
    private final float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
