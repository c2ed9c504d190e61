package ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils;

/**
 * One row of the drawer: an icon resource id and a title.
 */
public class MenuItem {
    /**
     * A drawable resource id, passed to setImageResource by SlidingMenuAdapter.
     */
    private int imgId;
    private String title;

    public MenuItem(int imgId, String title) {
        this.imgId = imgId;
        this.title = title;
    }

    public int getImgId() {
        return imgId;
    }

    public String getTitle() {
        return title;
    }
}
