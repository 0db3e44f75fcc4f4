/*
 * Declares one call that fetches a URL's content as a byte array.
 */
package com.jalrarex.common.bitmap.download;

public interface Downloader {
    public byte[] download(String url);
}
