/*
 * Data holder that Gson fills from the category replies. The two fields with setters and defaults
 * are view state on the same object, so changing them affects every list that holds that instance.
 */
package app.model;

/**
 * A wallpaper category. columns picks the card layout (1 full card, 2 mini card); selected is the
 * tick in the upload screen's list.
 */
public class Category {

    private Integer id;
    private String title;
    private String image;
    /**
     * Defaults to 1, the full card, when the reply has no columns field.
     */
    private int columns = 1;
    private boolean selected = false;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
