/*
 * Colour record that Gson fills from the colour list reply. id is what an upload sends in its
 * colors string, and selected starts false for every new instance.
 */
package app.model;

/**
 * A colour wallpapers are tagged with. code is the colour string, e.g. "#F44336"; selected is the
 * tick in the upload screen's list.
 */
public class Language {

    private Integer id;
    private String title;
    private String code;
    private boolean selected = false;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
