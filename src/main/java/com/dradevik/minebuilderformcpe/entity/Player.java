package com.dradevik.minebuilderformcpe.entity;

import com.dradevik.minebuilderformcpe.utils.Vector3;

/**
 * The player of a world, as far as level.dat tells: where the player stands.
 */
public class Player {

    private final Vector3 location;

    public Player(Vector3 location) {
        this.location = location;
    }

    public Vector3 getLocation() {
        return location;
    }
}
