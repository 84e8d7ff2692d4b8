/*
 * Groups nodes into nine separate lists: packages, galleries and albums, each in a plain, a "New"
 * and an "Other" variant. It is a plain holder with no logic. Every list is null until its setter
 * runs, and the setters keep the caller's list reference rather than a copy, so later changes to
 * that list show through the getters.
 */
package com.calvalia.android.model;

import java.util.List;

public class PackageGalleryAlbumLists {
    
    private List<Node> packages;
    private List<Node> gallerys;
    private List<Node> albums;

    /**
     * Second set of the three groupings, parallel to the fields above; nothing in this class ties
     * its contents to those lists.
     */
    private List<Node> packagesNew;
    private List<Node> gallerysNew;
    private List<Node> albumsNew;
    
    private List<Node> packagesOther;
    private List<Node> gallerysOther;
    private List<Node> albumsOther;
    
    public List<Node> getPackages() {
        return packages;
    }
    public void setPackages(List<Node> packages) {
        this.packages = packages;
    }
    public List<Node> getGallerys() {
        return gallerys;
    }
    public void setGallerys(List<Node> gallerys) {
        this.gallerys = gallerys;
    }
    public List<Node> getAlbums() {
        return albums;
    }
    public void setAlbums(List<Node> albums) {
        this.albums = albums;
    }
    
    public List<Node> getPackagesNew() {
        return packagesNew;
    }
    public void setPackagesNew(List<Node> packagesNew) {
        this.packagesNew = packagesNew;
    }
    public List<Node> getGallerysNew() {
        return gallerysNew;
    }
    public void setGallerysNew(List<Node> gallerysNew) {
        this.gallerysNew = gallerysNew;
    }
    public List<Node> getAlbumsNew() {
        return albumsNew;
    }
    public void setAlbumsNew(List<Node> albumsNew) {
        this.albumsNew = albumsNew;
    }
    public List<Node> getPackagesOther() {
        return packagesOther;
    }
    public void setPackagesOther(List<Node> packagesOther) {
        this.packagesOther = packagesOther;
    }
    public List<Node> getGallerysOther() {
        return gallerysOther;
    }
    public void setGallerysOther(List<Node> gallerysOther) {
        this.gallerysOther = gallerysOther;
    }
    public List<Node> getAlbumsOther() {
        return albumsOther;
    }
    public void setAlbumsOther(List<Node> albumsOther) {
        this.albumsOther = albumsOther;
    }
}
