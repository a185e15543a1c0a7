/*
 * Mutable holder for a name and a list of string tags; the tags field is declared below its
 * accessors.
 */
package app.model;

import java.util.List;

public class Profile2 {
    private String name;
    public List<String> getTags() {
        return tags;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    private  List<String> tags;

    public String getName() {
        return name;
    }
}
