/*
 * Mutable pair of two strings, first and second, each read and written through its own getter and
 * setter without checks.
 */
package app.pair;

public class StringPair {
    private String first;

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    private String second;
}
