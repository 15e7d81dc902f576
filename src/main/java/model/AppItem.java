/*
 * Immutable record of one listed app, built by AdLoader.parseApps from the name, icon and link
 * fields; missing fields arrive as empty strings.
 */
package model;

/**
 * One app of the start and exit screens' grid: its name, icon address and link.
 */
public class AppItem {

    private final String name;
    private final String icon;
    private final String link;

    public AppItem(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
