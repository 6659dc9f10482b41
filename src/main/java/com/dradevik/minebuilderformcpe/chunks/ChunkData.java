/*
 * Holds one chunk as fixed-size arrays: 32768 block-id bytes, three half-size arrays (blockData
 * packs two 4-bit values per byte) and a 256-byte height map, plus a nested hashable x/z key.
 * Writes go through setBlock or setBlockData, which drop out-of-range coordinates, store the
 * value, fill the height map once and raise the dirty flag. loadFromBytes and toBytes use the same
 * section order, so a buffer from toBytes loads back into the same state.
 */
package com.dradevik.minebuilderformcpe.chunks;

public class ChunkData {

    /**
     * Mutable x/z pair used as a value key; equals and hashCode read the current x and z, so
     * changing one after storing it in a hash-based collection leaves it filed under its old hash.
     */
    public final static class ColumnPosition {

		private int x;
		private int z;

		public ColumnPosition(int x, int z) {
			this.x = x;
			this.z = z;
		}
		
		public ColumnPosition(ColumnPosition other) {
			this(other.x, other.z);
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

		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(!(obj instanceof ColumnPosition)) return false;
			ColumnPosition other = (ColumnPosition) obj;
			return other.getX() == x && other.getZ() == z;
		}
		
		/**
		 * Computes (31 + x) * 31 + z; for (1, 2) that is 32 * 31 + 2 = 994.
		 */
		public int hashCode() {
			int res = 31;
			res = res + x;
			res = res * 31 + z;
			return res;
		}
		
	}

	public final int width;
	public final int depth;
	
	public byte[] blocks;
	public byte[] blockData;
	public byte[] blockLight;
	public byte[] skyLight;
	public byte[] heightMap;
	/**
	 * Set true by every in-range setBlock or setBlockData; only setDirty(false) or a direct
	 * assignment clears it.
	 */
	public boolean dirty = false;
	private boolean heightMapReady = false;
	
	public ChunkData(int width, int depth) {
		this.width = width;
		this.depth = depth;
		blocks = new byte[32768];
		blockData = new byte[blocks.length / 2];
		blockLight = new byte[blocks.length / 2];
		skyLight = new byte[blocks.length / 2];
		heightMap = new byte[256];
	}

	/**
	 * Expects at least 82176 bytes (32768 + 3 * 16384 + 256) in the order blocks, blockData,
	 * skyLight, blockLight, heightMap; a shorter array makes System.arraycopy throw after earlier
	 * sections are already overwritten. heightMapReady is not changed here.
	 */
	public void loadFromBytes(byte[] bytes) {
		int read = 0;
		System.arraycopy(bytes, read, blocks, 0, blocks.length);
		read += blocks.length;
		System.arraycopy(bytes, read, blockData, 0, blockData.length);
		read += blockData.length;
		System.arraycopy(bytes, read, skyLight, 0, skyLight.length);
		read += skyLight.length;
		System.arraycopy(bytes, read, blockLight, 0, blockLight.length);
		read += blockLight.length;
		System.arraycopy(bytes, read, heightMap, 0, heightMap.length);
	}

	public byte[] toBytes() {
		// The sections sum to 82176; the three extra bytes at the end stay zero and are not read
		// by loadFromBytes.
		int size = blocks.length + blockData.length + skyLight.length + blockLight.length + heightMap.length + 3;
		byte[] bytes = new byte[size];
		int written = 0;
		System.arraycopy(blocks, 0, bytes, written, blocks.length);
		written += blocks.length;
		System.arraycopy(blockData, 0, bytes, written, blockData.length);
		written += blockData.length;
		System.arraycopy(skyLight, 0, bytes, written, skyLight.length);
		written += skyLight.length;
		System.arraycopy(blockLight, 0, bytes, written, blockLight.length);
		written += blockLight.length;
		System.arraycopy(heightMap, 0, bytes, written, heightMap.length);
		return bytes;
	}

	public int countDiamondOre() {
		int count = 0;
		for (int i = 0; i < blocks.length; i++) {
			if (blocks[i] == (byte)56) {
				count++;
			}
		}
		return count;
	}

    /**
     * True as soon as any height byte is non-zero, so it also returns true once initHeightMap has
     * filled the map with 0xff.
     */
    public boolean hasHeightData() {
		for (int i = 0; i < heightMap.length; i++) {
			if (heightMap[i] != 0x0) {
				return true;
			}
		}
		return false;
	}

	public void setBlock(int x, int y, int z, int id) {
		// Out-of-range coordinates are dropped silently, without touching the height map or the
		// dirty flag.
		if(x >= 16 || y >= 128 || z >= 16 || x < 0 || y < 0 || z < 0) return;
		writeBlock(x, y, z, id);
		initHeightMap(x, y, z);
		setDirty(true);
	}

	/**
	 * No bounds check and no dirty or height-map update; a y above 127 with valid x and z lands in
	 * the next column's cells instead of throwing.
	 */
	public void writeBlock(int x, int y, int z, int id) {
		int index = indexOf(x, y, z);
		blocks[index] = (byte)id;
	}

	public void setBlockData(int x, int y, int z, int data) {
		if(x >= 16 || y >= 128 || z >= 16 || x < 0 || y < 0 || z < 0) return;
		writeBlockData(x, y, z, data);
		initHeightMap(x, y, z);
		setDirty(true);
	}

	public void writeBlockData(int x, int y, int z, int data) {
		int index = indexOf(x, y, z);
		// Two cells share a byte: cell 2434, i.e. (1, 2, 3), lands in byte 1217, low nibble since
		// 2434 is even.
		int dataIndex = index >> 1;
		byte val = blockData[dataIndex];
		if(index % 2 == 1) {
			blockData[dataIndex] = (byte) ((val & 0x0F) | (data << 4)); // odd index: high nibble
		} else {
			// Both branches keep only the low four bits of data: here by the mask, in the odd
			// branch because the byte cast drops everything above the high nibble.
			blockData[dataIndex] = (byte) ((val & 0xF0) | (data & 0x0F));
		}
	}

	// fills the whole height map with 0xff once, on the first write
	public void initHeightMap(int x, int y, int z) {
		// x, y and z are not read. Since loadFromBytes leaves this flag false, the first setBlock
		// or setBlockData after a load also replaces the loaded height map.
		if(heightMapReady) return;
		for(int i = 0; i < 256; i++) {
			heightMap[i] = (byte)0xff;
		}
		heightMapReady = true;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	private static int indexOf(int x, int y, int z) {
		// Column-major with y fastest: x * 2048 + z * 128 + y, so (1, 2, 3) maps to 2048 + 384 + 2
		// = 2434 and the 128 heights of one column are contiguous.
		return (x * 128) * 16 + (z * 128) + y;
	}

}
