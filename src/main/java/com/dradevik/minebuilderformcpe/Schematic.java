/*
 * Wraps a block-id array and a matching data array for a sizeX x sizeY x sizeZ box, stored layer
 * by layer with x varying fastest. copyInto visits every cell and rewrites the id through a fixed
 * set of replacements, sending some ids to 1. It then writes the id and the unchanged data value
 * to any BlockStore at the given offset. The arrays are kept by reference, so setBlockId and
 * setData change the caller's buffers.
 */
package com.dradevik.minebuilderformcpe;

import com.dradevik.minebuilderformcpe.utils.Vector3;

public class Schematic implements BlockStore {

    public byte[] blocks;
    public byte[] data;
    protected int sizeX;
    protected int sizeY;
    protected int sizeZ;

    /**
     * Each array must hold at least sizeX * sizeY * sizeZ bytes; each size component is cast to
     * int.
     */
    public Schematic(Vector3 size, byte[] blocks, byte[] data) {
        this.sizeX = (int) size.getX();
        this.sizeY = (int) size.getY();
        this.sizeZ = (int) size.getZ();

        this.blocks = blocks;
        this.data = data;
    }

    /**
     * Returns the signed byte, so ids above 127 come back negative; copyInto masks with 0xFF.
     */
    public int getBlockId(int x, int y, int z) {
        return blocks[index(x, y, z)];
    }

    @Override
    public void setBlockId(int x, int y, int z, int v) {
        blocks[index(x, y, z)] = (byte) v;
    }

    public int getData(int x, int y, int z) {
        return data[index(x, y, z)];
    }

    @Override
    public void setData(int x, int y, int z, int v) {
        data[index(x, y, z)] = (byte) v;
    }

    /**
     * y-major layout: with sizeX 4 and sizeZ 5, (1, 2, 3) gives 2 * 20 + 3 * 4 + 1 = 53.
     */
    public int index(int x, int y, int z) {
        return (y * sizeX * sizeZ) + (z * sizeX) + x;
    }

    public void copyInto(BlockStore bs, Vector3 offset, boolean shouldOffset) {
        int offsetX = (int) offset.getX();
        int offsetY = (int) offset.getY();
        int offsetZ = (int) offset.getZ();

        // Some block ids are mapped to others:
        // 27, 126 -> 158 , 100 -> 44 , 93 -> 180 , 37 -> 42 , 117 -> 4
        // ids listed in toNormal -> 1
        int[] toNormal = {36, 84, 119, 122, 130, 137, 138, 160, 166, 168, 169, 176, 177, 188, 189, 190, 191, 192, 252, 253, 254};

        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int y = 0; y < sizeY; y++) {
                    // The mask makes ids 128-255 compare as positive before the replacements.
                    int blockId = getBlockId(x, y, z) & 0xFF;

                    if (blockId == 27 || blockId == 126)
                        blockId = 158;
                    if (blockId == 100)
                        blockId = 44;
                    if (blockId == 93)
                        blockId = 180;
                    if (blockId == 37)
                        blockId = 42;
                    if (blockId == 117)
                        blockId = 4;

                    // Tests the id after replacement: 210 becomes 1, while 27 keeps its
                    // replacement 158.
                    if ((blockId > 199 && blockId < 243) || blockId > 255) {
                        blockId = 1;
                    }

                    for (int blocker : toNormal) {
                        if (blockId == blocker)
                            blockId = 1;
                    }

                    // Data is copied as is, even when the id was changed above.
                    int blockData = getData(x, y, z);
                    bs.setBlockId(offsetX + x, offsetY + y, offsetZ + z, blockId);
                    bs.setData(offsetX + x, offsetY + y, offsetZ + z, blockData);
                }
            }
        }
    }
}
