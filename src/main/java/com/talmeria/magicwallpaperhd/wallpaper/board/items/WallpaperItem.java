/*
 * Row object that DatabaseHelper builds from the wallpapers table. The fields copy the columns in
 * order; only unlocked can change, and setUnlocked changes this object alone, while
 * DatabaseHelper.setWallpaperUnlocked writes the same flag to the table. Two objects read for one
 * url therefore each keep their own flag.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.items;

/**
 * One wallpaper of the database: up to three layer URLs, the main one being its key.
 */
public class WallpaperItem {
    private final String id;
    private final String name;
    private final String author;
    private final String category;
    /**
     * The table's primary key, used to look the wallpaper up again and to open its preview.
     */
    private final String mainUrl;
    /**
     * The second and third URLs are null when the data object did not give them, since those
     * columns have no default.
     */
    private final String secondUrl;
    private final String thirdUrl;
    /**
     * Read from the table as true only when the stored value is exactly 1.
     */
    private final boolean paid;
    private final String productId;
    /**
     * The only mutable field; its value here can differ from the table until it is saved through
     * DatabaseHelper.
     */
    private boolean unlocked;

    public WallpaperItem(String id, String name, String author, String category, String mainUrl,
                         String secondUrl, String thirdUrl, boolean paid, String productId, boolean unlocked) {
        this.id = id;
        this.name = name;
        this.author = author;
        this.category = category;
        this.mainUrl = mainUrl;
        this.secondUrl = secondUrl;
        this.thirdUrl = thirdUrl;
        this.paid = paid;
        this.productId = productId;
        this.unlocked = unlocked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getSecondUrl() {
        return secondUrl;
    }

    public String getThirdUrl() {
        return thirdUrl;
    }

    public boolean isPaid() {
        return paid;
    }

    /**
     * "" when the wallpaper has no product of its own.
     */
    public String getProductId() {
        return productId;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
