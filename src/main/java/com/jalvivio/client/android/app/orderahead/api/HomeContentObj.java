/*
 * Pairs an image string with a title. Both are plain text, stored and returned as given, and null
 * until set.
 */
package com.jalvivio.client.android.app.orderahead.api;

import java.io.Serializable;

public class HomeContentObj implements Serializable {
    String image;

    String title;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
