/*
 * Holds one catalog build as a Serializable value that SharedPreference stores in lists as Gson
 * JSON. The constructor sets all eleven fields. Getters exist only for the name, category, the
 * four image links, the file link and premium; author, description and id can be set but have no
 * getter.
 */
package com.dradevik.minebuilderformcpe.entities;

import java.io.Serializable;

/**
 * One build of the catalog. The field names are the keys of the catalog's JSON, so Gson reads and
 * writes them as they are. premium is the string "true" or "false".
 */
public class Minecraft implements Serializable {

    /**
     * Java serialization compares this value when reading an instance back, so changing it makes
     * earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String author;
    private String category;
    private String description;
    private String thumb_url;
    private String img1_url;
    private String img2_url;
    private String img3_url;
    private String file_url;
    private int id;
    private String premium;

    public Minecraft(String name, String author, String category, String description, String thumb_url,
                     String img1_url, String img2_url, String img3_url, String file_url, int id, String premium) {
        this.name = name;
        this.author = author;
        this.category = category;
        this.description = description;
        this.thumb_url = thumb_url;
        this.img1_url = img1_url;
        this.img2_url = img2_url;
        this.img3_url = img3_url;
        this.file_url = file_url;
        this.id = id;
        this.premium = premium;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getImg1_url() {
        return img1_url;
    }

    public String getImg2_url() {
        return img2_url;
    }

    public String getImg3_url() {
        return img3_url;
    }

    public String getFile_url() {
        return file_url;
    }

    /**
     * Returns the stored text unchanged, so callers must compare strings rather than test a
     * boolean.
     */
    public String getPremium() {
        return premium;
    }
}
