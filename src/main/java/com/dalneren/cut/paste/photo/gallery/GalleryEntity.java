/*
 * Holds one MediaStore image row: its numeric id, file path, content URI and, for folder tiles,
 * the bucket name. It also carries display flags and an in-memory bitmap. The class is
 * Serializable, but the bitmap field is transient and is left out. Two entities are treated as
 * equal when their ids match.
 */
package com.dalneren.cut.paste.photo.gallery;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.Objects;

public class GalleryEntity implements Serializable {


    private static final long serialVersionUID = 5166731418787807145L;

    /**
     * Identifier fuer Datenbank
     */
    public Long id;

    /**
     * Name des Bildes
     */
    public String fileName;

    /**
     * Pfad des Bilds.
     */
    public String filePath;

    /**
     * URI unter dem dieses Bild zu erreichen ist
     */
    public Uri uri;

    /**
     * ORdner/Name fuer FolderUebersicht
     */
    public String bucket;

    public boolean failed = false;

    public boolean firstView = true;

    public boolean loading = false;


    /**
     * Transient, so this bitmap is not serialized and is null after deserialization; read it
     * through getImage.
     */
    public transient Bitmap img;

    public int orientation = -1;
    public int asyncTaskIndex;

    /**
     * Used for folder contents; the index is the running position among rows kept so far, and
     * bucket stays null.
     */
    public GalleryEntity(int asyncTaskIndex, String fn, Long id, Uri uri) {
        this.asyncTaskIndex = asyncTaskIndex;
        filePath = fn;
        this.id = id;
        this.uri = uri;
    }

    /**
     * Used for folder tiles; asyncTaskIndex stays 0 here.
     */
    public GalleryEntity(String bucket,String path, Long id, Uri uri) {
        filePath = path;
        this.id = id;
        this.uri = uri;
        this.bucket = bucket;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or an argument of another type falls to Object.equals, which is
        // identity, so null gives false.
        if (obj == null || !(obj instanceof GalleryEntity)) {
            return super.equals(obj);
        }
        GalleryEntity g = (GalleryEntity)obj;
        // Objects.equals is true when both ids are null as well, so two entities without ids
        // compare equal.
        if (Objects.equals(g.id, this.id)) {
            return true;
        }
        return super.equals(obj);
    }


    /**
     * Gives null when no bitmap is held or the held one has been recycled, so a recycled bitmap is
     * never handed out.
     */
    public Bitmap getImage() {
        return (img != null && !img.isRecycled()) ? img : null;
    }

    @Override
    public String toString() {
        return "GalleryEntity{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", uri=" + uri +
                ", bucket='" + bucket + '\'' +
                '}';
    }

}
