/*
 * Pairs a slot number with its ItemStack; toString reads the item's fields, so item must be
 * non-null when toString is called.
 */
package com.dradevik.minebuilderformcpe;

public class InventorySlot {
    private byte slot;
    private ItemStack item;
    public InventorySlot(byte slot, ItemStack item) {
        this.slot = slot;
        this.item = item;
    }

    public byte getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return item;
    }

    public String toString() {
        return "Slot " + getSlot() + ": Type: " + item.getType() + "; Damage: " + item.getDamage() + "; Amount: " + item.getAmount();
    }
}
