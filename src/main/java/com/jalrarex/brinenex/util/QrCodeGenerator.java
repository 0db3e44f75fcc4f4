/*
 * Turns a string into a black-and-white QR code Bitmap with ZXing. It encodes to a BitMatrix of
 * the requested size, checks that the matrix has a positive size and a non-empty area of set
 * modules, then copies each matrix cell to one pixel. Any failure along the way returns null
 * instead of throwing.
 */
package com.jalrarex.brinenex.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeGenerator {


    public static Bitmap generateQrCode(String url, int qrWidth, int qrHeight) {

        final QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 is declared so that non-ASCII text in the string is encoded as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);

        BitMatrix bm = null;
        try {
            // A WriterException leaves bm null, which becomes a null return just below.
            bm = writer.encode(url, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
        } catch (WriterException e) {
            // ignore;
        }

        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int leftOffset = 0;
        int topOffset = 0;
        // When no module is set, both corner arrays are null and every offset stays 0, so the
        // check below returns null because 0 is not greater than 0.
        int[] topLeftOnBit = bm.getTopLeftOnBit();
        if (topLeftOnBit != null) {
            if (topLeftOnBit.length >= 1) {
                leftOffset = topLeftOnBit[0];
            }

            if (topLeftOnBit.length >= 2) {
                topOffset = topLeftOnBit[1];
            }
        }
        int rightOffset = 0;
        int bottomOffset = 0;
        int[] bottomRightOnBit = bm.getBottomRightOnBit();
        if (bottomRightOnBit != null) {
            if (bottomRightOnBit.length >= 1) {
                rightOffset = bottomRightOnBit[0];
            }

            if (bottomRightOnBit.length >= 2) {
                bottomOffset = bottomRightOnBit[1];
            }
        }


        // Requires the last set module to lie strictly right of and below the first; corners (4,4)
        // and (36,36) pass, while matching corners fail.
        if (rightOffset <= leftOffset
                || bottomOffset <= topOffset) {
            return null;
        }
        // The bitmap has the full matrix size, blank margin included; the offsets above serve only
        // as the check.
        Bitmap qrcodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                qrcodeBitmap.setPixel(x, y, bm.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return qrcodeBitmap;
    }

}
