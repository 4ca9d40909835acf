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

}
