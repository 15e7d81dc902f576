/*
 * Declares a list entry that exposes an integer rank and a text label.
 */
package app.contract;

public interface ListItem {
    int getRank();
    String getLabel();
}
