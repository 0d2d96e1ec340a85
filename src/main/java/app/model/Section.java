/*
 * Categories-tab row holder with a setter on every field, so rows can be built on the client as
 * well as read from the section reply; columns picks which card the row becomes.
 */
package app.model;

/**
 * A row of the categories tab. columns is the row type: 1 a section card, 2 the colours strip, 3 a
 * category card.
 */
public class Section {

    private Integer id;
    private String title;
    private String image;
    /**
     * Defaults to 1, a section card, when neither the reply nor the client sets it.
     */
    private int columns = 1;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }
}
