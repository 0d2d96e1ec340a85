/*
 * Central wallpaper record. Gson fills it from every wallpaper list, FavoritesStore writes it back
 * out as JSON, and SlideAdapter copies its fields into intent extras. The fields userId and
 * userImage map to the lowercase JSON keys userid and userimage through SerializedName. Every
 * other field uses its Java name as its key, so renaming a field changes both what is read from
 * the server and what is stored in saved favourites.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * A wallpaper as the server lists it. The same class carries the feed's extra rows (slides,
 * followings, categories, ads): columns is the row type, 1 for a wallpaper.
 */
public class Wallpaper {

    private Integer id;
    private String title;
    /**
     * review and premium are Boolean objects, so they are null, not false, when the JSON omits
     * them.
     */
    private Boolean review;
    private Boolean premium;
    /** Whether comments are enabled for this wallpaper. */
    private Boolean comment;
    /** Number of comments. */
    private Integer comments;
    private Integer downloads;
    private String size;
    private String resolution;
    private String color;
    private String user;
    /**
     * These names apply both to server replies and to favourites that FavoritesStore saves and
     * reads back, so both sides use userid and userimage.
     */
    @SerializedName("userid")
    private Integer userId;
    @SerializedName("userimage")
    private String userImage;
    private Boolean trusted;
    private String type;
    private String extension;
    private String thumbnail;
    private String image;
    private String wallpaper;
    /**
     * Defaults to 1, the wallpaper row, when the JSON has no columns field. As an ordinary field,
     * Gson also writes it into saved favourites and reads it back.
     */
    private int columns = 1;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getReview() {
        return review;
    }

    public Boolean getPremium() {
        return premium;
    }

    public Boolean getComment() {
        return comment;
    }

    public Integer getComments() {
        return comments;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public String getSize() {
        return size;
    }

    public String getResolution() {
        return resolution;
    }

    public String getColor() {
        return color;
    }

    public String getUser() {
        return user;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public Boolean getTrusted() {
        return trusted;
    }

    public String getType() {
        return type;
    }

    public String getExtension() {
        return extension;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    // Setters used by WallpaperActivity to make a favorite from its extras.
    public void setId(Integer id) { this.id = id; }
    /**
     * Each setter only assigns. There is no setter for review, so a wallpaper rebuilt this way
     * keeps review null.
     */
    public void setTitle(String title) { this.title = title; }
    public void setPremium(Boolean premium) { this.premium = premium; }
    public void setComment(Boolean comment) { this.comment = comment; }
    public void setComments(Integer comments) { this.comments = comments; }
    public void setDownloads(Integer downloads) { this.downloads = downloads; }
    public void setSize(String size) { this.size = size; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public void setColor(String color) { this.color = color; }
    public void setUser(String user) { this.user = user; }
    public void setUserId(Integer userId) { this.userId = userId; }
    public void setUserImage(String userImage) { this.userImage = userImage; }
    public void setTrusted(Boolean trusted) { this.trusted = trusted; }
    public void setType(String type) { this.type = type; }
    public void setExtension(String extension) { this.extension = extension; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public void setImage(String image) { this.image = image; }
    public void setWallpaper(String wallpaper) { this.wallpaper = wallpaper; }
}
