/*
 * Mutable record of one player's session: index, name, score, timestamps, health, hunger,
 * experience, level, dimension and a linked Player. Each field is exposed through a plain setter
 * and, except step, a getter, with no checks. Numeric fields start at 0 and name and player at
 * null. The exceptions are deadline, which starts at -1, and enabled, which starts true.
 */
package com.dradevik.minebuilderformcpe;

import com.dradevik.minebuilderformcpe.entity.Player;

public class PlayerState {
    private int index;
    private long timestamp;
    private String name;
    private int score;
    private Player player;
    private long startTime;
    private long endTime;
    private int health;
    private int hunger;
    private int experience;
    private int level;
    private long createdAt;
    /**
     * Stays -1 until setDeadline is called.
     */
    private long deadline = -1;
    private boolean enabled = true;
    private int dimension = 0;
    private int step = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getHunger() {
        return hunger;
    }

    public void setHunger(int hunger) {
        this.hunger = hunger;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
