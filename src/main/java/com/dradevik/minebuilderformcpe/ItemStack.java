/*
 * Immutable holder for an item's type, damage and amount, all set in the constructor; toString
 * labels the damage value as durability.
 */
package com.dradevik.minebuilderformcpe;

public class ItemStack {
    private short type;
    private short damage;
    private int amount;

    public ItemStack(short type, short damage, int amount) {
        this.type = type;
        this.damage = damage;
        this.amount = amount;
    }

    public short getType() {
        return type;
    }

    public short getDamage() {
        return damage;
    }

    public int getAmount() {
        return amount;
    }

    public String toString() {
        return "ItemStack: type=" + getType() + ", durability=" + getDamage() + ", amount=" + getAmount();
    }
}
