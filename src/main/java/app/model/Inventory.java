/*
 * Plain mutable holder for a label, a count, an enabled flag and a list of Item objects, each read
 * and written through a getter and setter with no checks, the list reference stored as given.
 */
package app.model;

import java.util.List;

public class Inventory {
    private String label;
    private int count;
    private boolean enabled;
    private List<Item> items;

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Item> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
