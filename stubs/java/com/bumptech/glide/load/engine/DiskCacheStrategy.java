/*
 * Stand-in for Glide's DiskCacheStrategy (com.github.bumptech.glide), which no registry here
 * serves in a usable version.
 */
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    ALL
}
