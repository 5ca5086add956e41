/*
 * Holds a video's id, title, duration, file path and size in public fields.
 */
package com.talvinor.raychat.domain;

public class VideoEntity {
    public int ID;
    public String title;
    public int duration;
    public String filePath;
    public int size;

}
