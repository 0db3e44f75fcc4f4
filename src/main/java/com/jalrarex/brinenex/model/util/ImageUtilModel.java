package com.jalrarex.brinenex.model.util;

/**
 * Target size of an image and whether the source is to be copied.
 */
public class ImageUtilModel {

    public int width;
    public int height;
    public boolean isCopy;

    public ImageUtilModel() {
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isCopy() {
        return isCopy;
    }

    public void setIsCopy(boolean isCopy) {
        this.isCopy = isCopy;
    }
}
