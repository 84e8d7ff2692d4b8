/*
 * Rows are read and written through ORMLite using the column-name constants. The copy constructor
 * duplicates an asset together with its runtime state. getPreviewImageUrl picks a list thumbnail
 * from the files, and getIdToSort gives a key that separates an HD asset from the non-HD asset
 * with the same id.
 */
package com.calvalia.android.model;

import com.calvalia.android.Constants;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Media asset of a node or message, persisted by ORMLite in table `asset` and keyed by the server
 * id. Files and captions are stored with the row as serialized lists. Download state, progress,
 * size, date, image, owning video id and the HD flags are runtime values only.
 */
public class Asset extends GetId implements Serializable {

    /**
     * Asset objects are also serialized inside stored captions, so changing this value makes those
     * rows fail to deserialize.
     */
    private static final long serialVersionUID = -3670878123160608350L;

    /**
     * Column names are public so that queries can name the columns.
     */
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String CAPTIONS_IS_ALLOWED = "captions_is_allowed";
    public static final String FILES = "files";
    public static final String CAPTIONS = "captions";
    public static final String PACKAGE_ID = "package_id";

    /**
     * id = true makes the server id the primary key, so saving an asset with an existing id
     * targets that same row.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = TYPE)
    private int type;

    @DatabaseField(columnName = TITLE)
    private String title;

    @DatabaseField(columnName = DESCRIPTION)
    private String description;

    @DatabaseField(columnName = CAPTIONS_IS_ALLOWED)
    private int captionIsAllowed;

    /**
     * SERIALIZABLE stores the whole list as one Java-serialized blob, so single files cannot be
     * queried by column and AssetFile must stay Serializable.
     */
    @DatabaseField(columnName = FILES, dataType = DataType.SERIALIZABLE)
    private ArrayList<AssetFile> files = new ArrayList<AssetFile>();

    /**
     * Captions use the same blob storage, and each Caption carries its own Asset list, which is
     * serialized inside it.
     */
    @DatabaseField(columnName = CAPTIONS, dataType = DataType.SERIALIZABLE)
    private ArrayList<Caption> captions = new ArrayList<Caption>();

    @DatabaseField(columnName = PACKAGE_ID)
    private long package_id;

    // Constants.Downloads.DownloadStates: 0 not downloaded, 1 downloading, 2 downloaded
    private int downloadState;
    /**
     * These fields have no DatabaseField, so an asset read from the table has 0, false or null in
     * them until they are set again.
     */
    private int downloadProgress;
    private long size;
    private long date;
    private String videoImage;
    private long videoId;
    private boolean isHD;
    private boolean isHDPurchased;

    public Asset() {
    }

    /**
     * Copies every field; the file and caption lists are new lists holding the same elements.
     */
    public Asset(Asset a) {
        id = a.id;
        type = a.type;
        title = a.title;
        description = a.description;
        captionIsAllowed = a.captionIsAllowed;
        // Because the lists are new objects, adding or removing entries on the copy leaves the
        // original alone, while editing a shared AssetFile or Caption changes both; a null list
        // stays null.
        files = a.files == null ? null : new ArrayList<AssetFile>(a.files);
        captions = a.captions == null ? null : new ArrayList<Caption>(a.captions);
        package_id = a.package_id;
        downloadState = a.downloadState;
        downloadProgress = a.downloadProgress;
        size = a.size;
        date = a.date;
        videoImage = a.videoImage;
        videoId = a.videoId;
        isHD = a.isHD;
        isHDPurchased = a.isHDPurchased;
    }

    /**
     * Same key rule as Node: an HD asset sorts 10000 above its id.
     */
    @Override
    public long getIdToSort() {
        // Example: an HD asset with id 42 sorts as 42 + START_ID_FOR_HD, after the non-HD asset
        // with id 42.
        return isHD ? getId() + Constants.DataBase.START_ID_FOR_HD : getId();
    }

    /**
     * Thumbnail for attachment lists: the first file in the order big-icon-retina,
     * thumb-60-percent-retina, thumb-60-percent, full; null when the asset has none of them.
     */
    public String getPreviewImageUrl() {
        // The outer loop runs over formats, so format preference beats file order: files [full,
        // thumb-60-percent] give the thumb-60-percent url.
        String[] formats = {"big-icon-retina", "thumb-60-percent-retina", "thumb-60-percent", "full"};
        // files can be null after setFiles(null), or after copying an asset whose list is null.
        if (files != null) {
            for (String format : formats) {
                for (AssetFile file : files) {
                    // Case is ignored, and a file whose format is null never matches.
                    if (format.equalsIgnoreCase(file.getFormat())) {
                        return file.getUrl();
                    }
                }
            }
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCaptionIsAllowed() {
        return captionIsAllowed;
    }

    public void setCaptionIsAllowed(int captionIsAllowed) {
        this.captionIsAllowed = captionIsAllowed;
    }

    public ArrayList<AssetFile> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<AssetFile> files) {
        this.files = files;
    }

    public ArrayList<Caption> getCaptions() {
        return captions;
    }

    public void setCaptions(ArrayList<Caption> captions) {
        this.captions = captions;
    }

    public long getPackage_id() {
        return package_id;
    }

    public void setPackage_id(long package_id) {
        this.package_id = package_id;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public boolean isHD() {
        return isHD;
    }

    public void setHD(boolean isHD) {
        this.isHD = isHD;
    }

    public void setHDPurchased(boolean isHDPurchased) {
        this.isHDPurchased = isHDPurchased;
    }
}
