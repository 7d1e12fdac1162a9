/*
 * Holds one list entry, a numeric id and a title, which ListAdapter reads to fill a row.
 */
package org.obvedex.gaanboi.Helper;

public class ListItem {
    /**
     * The no-argument constructor leaves the id at 0 and the title null until the setters are
     * called.
     */
    private int itemID      = 0;
    private String itemTitle;

    public ListItem() {}

    public ListItem(int itemID, String itemName) {
        this.itemID = itemID;
        this.itemTitle = itemName;
    }

    public int getID() {
        return itemID;
    }
    public void setID(int itemID) {
        this.itemID = itemID;
    }

    public String getTitle() {
        return itemTitle;
    }
    public void setTitle(String itemName) {
        this.itemTitle = itemName;
    }
}
