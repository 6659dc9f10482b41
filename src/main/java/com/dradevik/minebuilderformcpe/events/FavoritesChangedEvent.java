package com.dradevik.minebuilderformcpe.events;

/**
 * Posted together with MessageEvent when an item is added to or removed from the favorites
 */
public class FavoritesChangedEvent {
}
