package com.dradevik.minebuilderformcpe;

import android.content.Context;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes blocks into a world's db folder, a LevelDB database. Each 16 x 16 column is one Chunk
 * record under the key chunkX, chunkZ (little-endian ints) and the tag byte 0x30. Chunks are read
 * on first touch and kept until save(), which writes back the changed ones and closes the
 * database. Blocks with y outside 0..127, or in a column the world has no record for, are skipped.
 */
public class ChunkWriter implements BlockStore {

    private final Context context;
    private final DB db;
    /**
     * null for a column the world has no record for.
     */
    private final Map<Chunk.Position, Chunk> chunks = new HashMap<>();
    private boolean active = true;

    public ChunkWriter(File dbDir, Context context) throws IOException {
        this.context = context;
        this.db = Iq80DBFactory.factory.open(dbDir, new Options().createIfMissing(false));
    }

    @Override
    public void setBlockId(int x, int y, int z, int v) {
        Chunk chunk = chunkAt(x, y, z);
        if (chunk != null) {
            chunk.setBlock(x & 15, y, z & 15, v);
        }
    }

    @Override
    public void setData(int x, int y, int z, int v) {
        Chunk chunk = chunkAt(x, y, z);
        if (chunk != null) {
            chunk.setBlockData(x & 15, y, z & 15, v);
        }
    }

    /**
     * Number of chunks read so far.
     */
    public int getChunkCount() {
        int count = 0;
        for (Chunk chunk : chunks.values()) {
            if (chunk != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * false makes later setBlockId/setData calls do nothing.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Writes every changed chunk back, then closes the database.
     */
    public void save() throws IOException {
        for (Chunk chunk : chunks.values()) {
            if (chunk != null && chunk.dirty) {
                db.put(key(chunk.chunkX, chunk.chunkZ), chunk.toBytes());
                chunk.setDirty(false);
            }
        }
        db.close();
    }

    private Chunk chunkAt(int x, int y, int z) {
        if (!active || y < 0 || y > 127) {
            return null;
        }
        Chunk.Position position = new Chunk.Position(x >> 4, z >> 4);
        if (!chunks.containsKey(position)) {
            byte[] bytes = db.get(key(x >> 4, z >> 4));
            Chunk chunk = null;
            if (bytes != null) {
                chunk = new Chunk(x >> 4, z >> 4);
                chunk.loadFromBytes(bytes);
            }
            chunks.put(position, chunk);
        }
        return chunks.get(position);
    }

    private static byte[] key(int chunkX, int chunkZ) {
        return new byte[]{
                (byte) chunkX, (byte) (chunkX >> 8), (byte) (chunkX >> 16), (byte) (chunkX >> 24),
                (byte) chunkZ, (byte) (chunkZ >> 8), (byte) (chunkZ >> 16), (byte) (chunkZ >> 24),
                0x30};
    }
}
