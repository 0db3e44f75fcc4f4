package com.jalrarex.common.bitmap.core;

/**
 * Display options handed to a Displayer with a loaded bitmap. No caller sets any yet.
 */
public class BitmapDisplayConfig {
}
