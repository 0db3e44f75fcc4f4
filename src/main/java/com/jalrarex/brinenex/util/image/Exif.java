package com.jalrarex.brinenex.util.image;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从JPG解析Exif，并获取图片旋转的角度
 *
 */
public class Exif {
    private static final String TAG = "CameraExif";

    /**
     * Returns the clockwise rotation in degrees (0, 90, 180 or 270) from the JPEG's EXIF
     * orientation. It returns 0 for a null stream, a parse failure or a missing tag. It reads from
     * the stream's current position and consumes it.
     */
    public static int getOrientation(InputStream is) {
        if (is == null) {
            return 0;
        }

        byte[] buf = new byte[8];
        int length = 0;

        // Walk the JPEG markers until the EXIF segment is found.
        while (readFully(is, buf, 2) && (buf[0] & 0xFF) == 0xFF) {
            int marker = buf[1] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // 0xFF after 0xFF is a fill byte, so the next two bytes are read as a new marker.
                continue;
            }

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                return 0;
            }

            // Get the length and check if it is reasonable.
            if (!readFully(is, buf, 2)) {
                return 0;
            }

            // The segment length is big-endian and counts its own two bytes, so those are
            // subtracted.
            length = unpack(buf, 0, 2, false);
            if (length < 2) {
                Log.e(TAG, "Invalid length");
                return 0;
            }
            length -= 2;

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 6) {
                if (!readFully(is, buf, 6)) {
                    return 0;
                }
                length -= 6;
                // This is the APP1 header "Exif" followed by two zero bytes. The stream is now at
                // the TIFF header, and length is what remains of the segment.
                if (unpack(buf, 0, 4, false) == 0x45786966 && unpack(buf, 4, 2, false) == 0) {
                    break;
                }
            }

            // Skip other markers.
            try {
                while (length > 0) {
                    long skipped = is.skip(length);
                    if (skipped <= 0) {
                        if (is.read() < 0) {
                            return 0;
                        }
                        skipped = 1;
                    }
                    length -= skipped;
                }
            } catch (IOException ex) {
                return 0;
            }

            // Reset so that, if the loop ends without finding EXIF, the TIFF parsing below is
            // skipped.
            length = 0;
        }

        // Parse the TIFF header and the first IFD of the EXIF segment.
        if (length > 8) {
            // Identify the byte order.
            byte[] tiff = new byte[length];
            if (!readFully(is, tiff, length)) {
                return 0;
            }
            int offset = 0;
            int byteOrder = unpack(tiff, offset, 4, false);
            // "II*\0" marks little-endian TIFF and "MM\0*" marks big-endian.
            if (byteOrder != 0x49492A00 && byteOrder != 0x4D4D002A) {
                Log.e(TAG, "Invalid byte order");
                return 0;
            }
            boolean littleEndian = (byteOrder == 0x49492A00);

            // Get the offset and check if it is reasonable.
            int count = unpack(tiff, offset + 4, 4, littleEndian) + 2;
            if (count < 10 || count > length) {
                Log.e(TAG, "Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = unpack(tiff, offset - 2, 2, littleEndian);
            // Each IFD entry is 12 bytes: tag 2, type 2, count 4, value 4. A SHORT value sits at
            // offset + 8.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                int tag = unpack(tiff, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientation = unpack(tiff, offset + 8, 2, littleEndian);
                    // Mirrored orientations (2, 4, 5, 7) fall to default and give 0.
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                        default:
                            Log.i(TAG, "Unsupported orientation");
                            return 0;
                    }
                }
                offset += 12;
                length -= 12;
            }
        }
        Log.i(TAG, "Orientation not found");
        return 0;
    }

    /**
     * Reads count bytes (at most 4) as one int. Bytes 01 02 give 258 big-endian or 513
     * little-endian. Four bytes with the top bit set give a negative int.
     */
    private static int unpack(byte[] buf, int offset, int count, boolean littleEndian) {
        if (littleEndian) {
            offset += count - 1;
        }

        int value = 0;
        while (count-- > 0) {
            value = (value << 8) | (buf[offset] & 0xFF);
            if (littleEndian) {
                offset -= 1;
            } else {
                offset += 1;
            }
        }
        return value;
    }

    private static boolean readFully(InputStream stream, byte[] buf, int size) {
        // Uses a single read call, so a short read counts as failure.
        try {
            return stream.read(buf, 0, size) == size;
        } catch (IOException e) {
            return false;
        }
    }
}
