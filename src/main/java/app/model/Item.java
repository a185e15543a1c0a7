/*
 * Mutable holder for a single title string with getter and setter.
 */
package app.model;

public class Item {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
