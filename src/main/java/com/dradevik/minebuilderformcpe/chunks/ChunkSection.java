/*
 * Wraps caller-supplied id and metadata arrays, held by reference, as a sizeX by sizeY by sizeZ
 * box with one byte per cell in each array, and implements BlockWriter over them. copyTo walks the
 * box and replays each cell into another BlockWriter at an integer offset.
 */
package com.dradevik.minebuilderformcpe.chunks;

import com.dradevik.minebuilderformcpe.utils.Vector3;

public class ChunkSection implements BlockWriter {

	protected int sizeX;
	protected int sizeY;
	protected int sizeZ;
	public byte[] blockIds;
	public byte[] blockMeta;

	public ChunkSection(Vector3 size, byte[] blockIds, byte[] blockMeta) {
		this.sizeX = (int)size.getX();
		this.sizeY = (int)size.getY();
		this.sizeZ = (int)size.getZ();
		this.blockIds = blockIds;
		this.blockMeta = blockMeta;
	}

	public int getSizeX() {
		return sizeX;
	}

	public int getSizeY() {
		return sizeY;
	}

	public int getSizeZ() {
		return sizeZ;
	}
	
	/**
	 * Returns the stored byte sign-extended, so ids 128 to 255 come back negative; a writer that
	 * casts back to byte restores them.
	 */
	public int getBlockId(int x, int y, int z) {
		return blockIds[indexOf(x, y, z)];
	}

	@Override
	public void setBlockId(int x, int y, int z, int id) {
		blockIds[indexOf(x, y, z)] = (byte)id;
	}
	
	public int getBlockData(int x, int y, int z) {
		return blockMeta[indexOf(x, y, z)];
	}

	@Override
	public void setBlockData(int x, int y, int z, int data) {
		blockMeta[indexOf(x, y, z)] = (byte)data;
	}

	public int indexOf(int x, int y, int z) {
		// Layer-major with x fastest: in a 4 x 3 x 5 box, (1, 2, 3) maps to 2 * 20 + 3 * 4 + 1 =
		// 53.
		return (y * sizeX * sizeZ) + (z * sizeX) + x;
	}

	/**
	 * Target coordinates are not checked here, so out-of-range handling is up to the writer; id 0
	 * cells are skipped only when skipAir is set.
	 */
	public void copyTo(BlockWriter writer, Vector3 offset, boolean skipAir) {
		int offsetX = (int)offset.getX();
		int offsetY = (int)offset.getY();
		int offsetZ = (int)offset.getZ();
		
		for(int x = 0; x < sizeX; x++) {
			for(int z = 0; z < sizeZ; z++) {
				for(int y = 0; y < sizeY; y++) {
					int id = getBlockId(x, y, z);
					if(skipAir && id == 0) continue;
					int data = getBlockData(x, y, z);
					int targetX = offsetX+x;
					int targetY = offsetY+y;
					int targetZ = offsetZ+z;
					writer.setBlockId(targetX, targetY, targetZ, id);
					writer.setBlockData(targetX, targetY, targetZ, data);
				}
			}
		}
	}

}
