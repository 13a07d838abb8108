/*
 * Stand-in for Glide's RequestManager (com.github.bumptech.glide), which no registry here serves
 * in a usable version.
 */
package com.bumptech.glide;

import android.graphics.drawable.Drawable;

public class RequestManager {

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(url);
    }
}
