package com.torvetor.fxynapp.photopicker.model;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class ImageItem implements Serializable{

    /**
     * Fixed UID, because items travel between activities as Serializable intent extras.
     */
    private static final long serialVersionUID = -7188270558443739436L;


    public String imageId;
    public String thumbnailPath;
    public String sourcePath;
    public boolean isSelected = false;
    public long date;

    /**
     * The same picture, so that a list that came back through an intent still finds its items.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && sourcePath != null && sourcePath.equals(((ImageItem) o).sourcePath);
    }

    @Override
    public int hashCode() {
        return sourcePath == null ? 0 : sourcePath.hashCode();
    }
}
