/*
 * Stand-in for Glide's DecodeFormat (com.github.bumptech.glide), which no registry here serves in
 * a usable version.
 */
package com.bumptech.glide.load;

public enum DecodeFormat {
    PREFER_ARGB_8888, PREFER_RGB_565
}
