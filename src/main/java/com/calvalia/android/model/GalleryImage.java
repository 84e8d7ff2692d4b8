package com.calvalia.android.model;

/**
 * Image entry of a Gallery. Nothing reads or writes its content yet.
 */
public class GalleryImage {
}
