/*
 * Stand-in for Glide (com.github.bumptech.glide): the versions that registries here serve need
 * support-library or androidx classes that none serves. Loads an image URL into an ImageView.
 */
package com.bumptech.glide;

import android.content.Context;

/**
 * Ignores the context; Glide ties requests to its lifecycle.
 */
public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
