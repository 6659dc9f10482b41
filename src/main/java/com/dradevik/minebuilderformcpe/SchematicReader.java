package com.dradevik.minebuilderformcpe;

import com.dradevik.minebuilderformcpe.utils.Vector3;

import org.cloudburstmc.nbt.NBTInputStream;
import org.cloudburstmc.nbt.NbtMap;
import org.cloudburstmc.nbt.NbtUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Loads a .schematic file (gzip, big-endian NBT) and places it in a world.
 */
public class SchematicReader {

    private final Schematic schematic;

    private SchematicReader(Schematic schematic) {
        this.schematic = schematic;
    }

    /**
     * Reads the root compound's shorts Width (x), Height (y) and Length (z) and its byte arrays
     * Blocks and Data, both indexed (y * Length + z) * Width + x.
     */
    public static SchematicReader load(File file) throws IOException {
        NbtMap tag;
        try (NBTInputStream reader = NbtUtils.createGZIPReader(new BufferedInputStream(new FileInputStream(file)))) {
            tag = (NbtMap) reader.readTag();
        }
        Vector3 size = new Vector3(tag.getShort("Width"), tag.getShort("Height"), tag.getShort("Length"));
        return new SchematicReader(new Schematic(size, tag.getByteArray("Blocks"), tag.getByteArray("Data")));
    }

    /**
     * Writes every block of the schematic into writer, its corner at offset.
     */
    public void build(ChunkWriter writer, Vector3 offset, boolean shouldOffset) {
        schematic.copyInto(writer, offset, shouldOffset);
    }
}
