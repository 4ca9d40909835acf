/*
 * Plain holder of one video's title, file path, duration, size and ID, all in public mutable
 * fields.
 */
package com.torvetor.fxynapp.main.domain;

public class VideoEntity {

    public String title;
    public String filePath;
    public int duration;
    public int size;
    public int ID;

}
