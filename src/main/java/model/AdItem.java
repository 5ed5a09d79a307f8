/*
 * An immutable value filled by AdDataLoader.parseAds from each entry's title, image_url and link
 * fields, with getters only.
 */
package model;

/**
 * One entry of the more-apps list: its title, icon address and store link.
 */
public class AdItem {
    private final String title;
    private final String imageUrl;
    private final String link;

    public AdItem(String title, String imageUrl, String link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
