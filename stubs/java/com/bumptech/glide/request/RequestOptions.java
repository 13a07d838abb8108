/*
 * Stand-in for Glide's RequestOptions (com.github.bumptech.glide), which no registry here serves
 * in a usable version: how an image is fetched, decoded, sized and shown.
 */
package com.bumptech.glide.request;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

public class RequestOptions {
    public int timeoutMs = 2500;
    public boolean centerCrop;
    public int placeholderId;
    public int errorId;
    public int overrideWidth = -1;
    public int overrideHeight = -1;
    public DecodeFormat format = DecodeFormat.PREFER_ARGB_8888;
    public ObjectKey signature;
    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;

    public RequestOptions timeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestOptions override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /**
     * Kept with the options; this stand-in caches nothing, so every load fetches anew.
     */
    public RequestOptions signature(ObjectKey signature) {
        this.signature = signature;
        return this;
    }

    public RequestOptions format(DecodeFormat format) {
        this.format = format;
        return this;
    }

    /**
     * Kept with the options; this stand-in caches nothing, so every load fetches anew.
     */
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return this;
    }
}
