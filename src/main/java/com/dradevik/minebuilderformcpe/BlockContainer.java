/*
 * Adds nothing to BlockStore; it gives the same two write methods another type name.
 */
package com.dradevik.minebuilderformcpe;

public interface BlockContainer extends BlockStore {
}
