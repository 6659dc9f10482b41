/*
 * Extends BlockWriter without adding any methods.
 */
package com.dradevik.minebuilderformcpe.chunks;

public interface ExtendedBlockWriter extends BlockWriter {
}
