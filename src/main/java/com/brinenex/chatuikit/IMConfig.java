package com.brinenex.chatuikit;

import android.os.Environment;

/**
 * Folders where the chat keeps received voice messages, files and photos.
 */
public class IMConfig {
    private static final String IM_DIR = Environment.getExternalStorageDirectory().getPath() + "/brinenex/im";

    public static final String AUDIO_SAVE_DIR = IM_DIR + "/audio";
    public static final String FILE_SAVE_DIR = IM_DIR + "/file";
    public static final String PHOTO_SAVE_DIR = IM_DIR + "/photo";
}
