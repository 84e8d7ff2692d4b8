package com.calvalia.android.model;

/**
 * Element of a GalleryList. Nothing reads or writes its content yet.
 */
public class GalleryImageList {
}
