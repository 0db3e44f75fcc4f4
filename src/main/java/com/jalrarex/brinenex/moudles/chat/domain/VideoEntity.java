/*
 * Plain holder for one video's id, file path, size, duration and title.
 */
package com.jalrarex.brinenex.moudles.chat.domain;

public class VideoEntity {
    /**
     * 视频ID
     */
    public int ID;
    /**
     * 视频文件路径
     */
    public String filePath;
    public int size;
    public int duration;
    public String title;
}
