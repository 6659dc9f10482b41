/*
 * Sink for writing a block id and a data value at x, y, z.
 */
package com.dradevik.minebuilderformcpe.chunks;

public interface BlockWriter {
	void setBlockId(int x, int y, int z, int id);
	void setBlockData(int x, int y, int z, int data);
}
