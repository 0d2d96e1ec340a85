/*
 * Read-only author record that Gson fills from the follower and following lists. trusted is a
 * Boolean object, so it is null when the reply omits it.
 */
package app.model;

/**
 * An author: a user as the follower, following and followed-authors lists give it. image is ""
 * when the user has none.
 */
public class Publisher {

    private Integer id;
    private String name;
    private String image;
    private String label;
    private Boolean trusted;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLabel() {
        return label;
    }

    public Boolean getTrusted() {
        return trusted;
    }
}
