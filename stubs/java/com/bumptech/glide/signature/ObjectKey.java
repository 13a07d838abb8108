/*
 * Stand-in for Glide's ObjectKey (com.github.bumptech.glide), which no registry here serves in a
 * usable version: a signature that tells versions of one image URL apart in a cache.
 */
package com.bumptech.glide.signature;

public class ObjectKey {
    private final Object object;

    public ObjectKey(Object object) {
        this.object = object;
    }
}
