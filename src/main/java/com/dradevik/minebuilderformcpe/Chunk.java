/*
 * Holds one 16 x 128 x 16 column of blocks as flat byte arrays: one byte per block id, half a byte
 * per data and light value, plus a 256-entry height map and 1024 biome bytes. toBytes and
 * loadFromBytes pack and unpack these arrays back to back in one fixed order, so one reads what
 * the other writes. setBlock and setBlockData bounds-check, write, fill the height map once, and
 * mark the chunk dirty. setBlockId and writeDataNibble are the unchecked writers beneath them.
 */
package com.dradevik.minebuilderformcpe;

public class Chunk {

    private static int HEIGHT = 128;
    private static int DEPTH = 16;
    private static int WIDTH = 16;

    public final int chunkX;
    public final int chunkZ;
    private boolean heightMapInitialized = false;
    /**
     * Turned on by setBlock and setBlockData; only setDirty clears it.
     */
    public boolean dirty = false;
    private byte[] blocks;
    private byte[] blockData;
    private byte[] blockLight;
    private byte[] skyLight;
    private byte[] heightMap;
    private byte[] biomes;

    public Chunk(int newX, int newZ) {
        chunkX = newX;
        chunkZ = newZ;

        // 16 * 128 * 16 = 32768 entries; each of the three nibble arrays gets half, 16384 bytes.
        blocks = new byte[WIDTH * HEIGHT * DEPTH];
        blockData = new byte[(WIDTH * HEIGHT * DEPTH) >> 1];
        blockLight = new byte[(WIDTH * HEIGHT * DEPTH) >> 1];
        skyLight = new byte[(HEIGHT * WIDTH * DEPTH) >> 1];
        heightMap = new byte[WIDTH * DEPTH];
        biomes = new byte[WIDTH * DEPTH * 4];
    }

    /**
     * Needs at least 83200 bytes (32768 + 3 * 16384 + 256 + 1024) in toBytes order, where skyLight
     * precedes blockLight; a shorter array makes arraycopy throw.
     */
    public void loadFromBytes(byte[] bytes) {
        int index = 0;

        System.arraycopy(bytes, index, blocks, 0, blocks.length);
        index += blocks.length;
        System.arraycopy(bytes, index, blockData, 0, blockData.length);
        index += blockData.length;
        System.arraycopy(bytes, index, skyLight, 0, skyLight.length);
        index += skyLight.length;
        System.arraycopy(bytes, index, blockLight, 0, blockLight.length);
        index += blockLight.length;
        System.arraycopy(bytes, index, heightMap, 0, heightMap.length);
        index += heightMap.length;
        System.arraycopy(bytes, index, biomes, 0, biomes.length);
    }

    /**
     * The copy order below is the layout loadFromBytes expects, so both methods must change
     * together.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[blocks.length + blockData.length + skyLight.length + blockLight.length + heightMap.length + biomes.length];
        int index = 0;

        System.arraycopy(blocks, 0, bytes, index, blocks.length);
        index += blocks.length;
        System.arraycopy(blockData, 0, bytes, index, blockData.length);
        index += blockData.length;
        System.arraycopy(skyLight, 0, bytes, index, skyLight.length);
        index += skyLight.length;
        System.arraycopy(blockLight, 0, bytes, index, blockLight.length);
        index += blockLight.length;
        System.arraycopy(heightMap, 0, bytes, index, heightMap.length);
        index += heightMap.length;
        System.arraycopy(biomes, 0, bytes, index, biomes.length);

        return bytes;
    }

    /*
     *
     * Block operations
     *
     */
    public int getBlockId(int x, int y, int z) {
        // Only upper bounds are checked; x or z past 15, or y past 127, reads as 0.
        if (x >= WIDTH || y >= HEIGHT || z >= DEPTH) {
            return 0;
        }

        int id = blocks[index(x, y, z)];

        // Bytes are signed, so ids 128-255 are stored negative; a stored -56 becomes 200.
        if (id < 0) {
            id += 256;
        }

        return id;
    }

    public void setBlock(int x, int y, int z, int type) {
        if (x >= WIDTH || y >= HEIGHT || z >= DEPTH) {
            return;
        }

        setBlockId(x, y, z, type);
        initHeightMap(x, y, z);

        setDirty(true);
    }

    /**
     * No bounds check and no dirty flag. Callers must pass in-range coordinates: z = 16, for
     * instance, lands in the next x slice instead of failing.
     */
    public void setBlockId(int x, int y, int z, int type) {
        blocks[index(x, y, z)] = (byte) type;
    }

    public void setBlockData(int x, int y, int z, int value) {
        if (x >= WIDTH || y >= HEIGHT || z >= DEPTH) {
            return;
        }

        writeDataNibble(x, y, z, value);
        initHeightMap(x, y, z);

        setDirty(true);
    }

    /**
     * Two values share a byte: an odd index uses the high nibble, an even one the low nibble, and
     * the other half is kept. Example: (1, 5, 2) has index 2309, which is odd, so the value goes
     * into the high half of blockData[1154]. value should be 0-15.
     */
    public void writeDataNibble(int x, int y, int z, int value) {
        int index = index(x, y, z);

        byte b = blockData[index >> 1];
        if (index % 2 == 1) {
            blockData[index >> 1] = (byte) ((b & 0xF) | (value << 4));
        } else {
            blockData[index >> 1] = (byte) ((b & 0xF0) | (value & 0xF));
        }
    }

    /**
     * The coordinates are not used. On the first call, all 256 entries become (byte) 255, which
     * reads back as -1.
     */
    public void initHeightMap(int x, int y, int z) {
        if (heightMapInitialized == false) {
            for (int i = 0; i < 256; i++) {
                heightMap[i] = (byte) 255;
            }

            heightMapInitialized = true;
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    // highest y in the column whose block id is 2, else 0
    public int getHeight(int x, int z) {
        // Scans from the top, and blocks of other ids don't stop it. An id-2 block at y 0 gives
        // the same 0 as no such block.
        for (int y = 127; y >= 0; y--) {
            if (getBlockId(x, y, z) == 0) {
                continue;
            }

            if (getBlockId(x, y, z) == 2) {
                return y;
            }
        }

        return 0;
    }

    private static int index(int x, int y, int z) {
        // y varies fastest, then z, then x: (1, 5, 2) gives 1 * 2048 + 2 * 128 + 5 = 2309.
        return x * HEIGHT * DEPTH + z * HEIGHT + y;
    }

    /**
     * A mutable x/z pair with value equality. Changing x or z while it sits in a hash set or map
     * leaves it filed under its old hash.
     */
    public static final class Position {

        private int x;
        private int z;

        public Position(int x, int z) {
            this.x = x;
            this.z = z;
        }

        public Position(Position position) {
            this(position.x, position.z);
        }

        public int getX() {
            return x;
        }

        public int getZ() {
            return z;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setZ(int z) {
            this.z = z;
        }

        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Position)) return false;

            final Position otherPosition = (Position) other;
            return (otherPosition.getX() == x && otherPosition.getZ() == z);
        }

        /**
         * Computes (31 + x) * 31 + z; for x = 1 and z = 2 that is 32 * 31 + 2 = 994, so equal
         * positions hash alike.
         */
        public int hashCode() {
            final int prime = 31;

            int result = prime + x;
            result = prime * result + z;

            return result;
        }
    }
}
