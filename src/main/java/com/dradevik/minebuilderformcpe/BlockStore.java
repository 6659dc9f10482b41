/*
 * Write target for block ids and data at x, y, z; Schematic implements it, and its copyInto writes
 * into any implementation.
 */
package com.dradevik.minebuilderformcpe;

public interface BlockStore {

    public void setBlockId(int x, int y, int z, int v);

    public void setData(int x, int y, int z, int v);
}
