/*
 * Read-only comment record that Gson fills from the comments reply; its text needs Base64 decoding
 * before it can be displayed.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a wallpaper. content is Base64 of the UTF-8 text; a comment that is not enabled is
 * shown as hidden.
 */
public class Comment {

    private String user;
    /**
     * The JSON key is userid in lowercase; without the annotation Gson would look for userId and
     * leave this null.
     */
    @SerializedName("userid")
    private Integer userId;
    private String image;
    private String content;
    private String created;
    /**
     * These are Boolean objects, so a reply without the field leaves them null rather than false.
     */
    private Boolean enabled;
    private Boolean trusted;

    public String getUser() {
        return user;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getCreated() {
        return created;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getTrusted() {
        return trusted;
    }
}
