package com.dradevik.minebuilderformcpe.events;

/**
 * Tells listening fragments to reload their data after the favorites changed
 */
public class MessageEvent {}
