package com.dradevik.minebuilderformcpe.io;

import com.dradevik.minebuilderformcpe.PlayerState;
import com.dradevik.minebuilderformcpe.entity.Player;
import com.dradevik.minebuilderformcpe.utils.Vector3;

import org.cloudburstmc.nbt.NbtMap;
import org.cloudburstmc.nbt.NbtType;
import org.cloudburstmc.nbt.NbtUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads a world's level.dat: an 8-byte header of two little-endian ints (storage version, length
 * of the rest), then little-endian NBT whose root compound holds a "Player" compound.
 */
public class LevelDataConverter {

    /**
     * The player's location comes from Player/Pos (three floats) and the dimension from
     * Player/DimensionId (0 is the Overworld). A file that can't be read throws.
     */
    public static PlayerState read(File levelDat) throws IOException {
        NbtMap player;
        try (InputStream in = new BufferedInputStream(new FileInputStream(levelDat))) {
            new DataInputStream(in).readFully(new byte[8]);
            player = ((NbtMap) NbtUtils.createReaderLE(in).readTag()).getCompound("Player");
        }
        List<Float> pos = player.getList("Pos", NbtType.FLOAT);
        PlayerState state = new PlayerState();
        state.setPlayer(new Player(new Vector3(pos.get(0), pos.get(1), pos.get(2))));
        state.setDimension(player.getInt("DimensionId"));
        return state;
    }
}
