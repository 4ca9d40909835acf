/*
 * Holds one folder's images with their count, name, date and a selection flag.
 */
package com.torvetor.fxynapp.photopicker.model;

import java.util.List;

/**
 * 图片文件夹
 */
public class ImageBucket {

    public int count = 0;
    public boolean selected = false;
    public String bucketName;
    public List<ImageItem> imageList;
    public long date;

}
