/*
 * Read-only slide record from the feed reply. SlideAdapter reads its title and image to build the
 * page, and on a tap reads, by type, one of the two nested objects.
 */
package app.model;

/**
 * A featured slide of the home feed. type says what it features: "wallpaper" (wallpaper is set)
 * or "category" (category is set).
 */
public class FeedItem {

    private String title;
    private String type;
    private String image;
    private Wallpaper wallpaper;
    private Category category;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public Wallpaper getWallpaper() {
        return wallpaper;
    }

    public Category getCategory() {
        return category;
    }
}
