/*
 * Checks that QrCodeGenerator.generateQrCode turns a URL into a bitmap of the requested size, with
 * a white top-left pixel and at least one pure black pixel on its middle row.
 */
package com.jalrarex.brinenex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeGeneratorTest {
  @Test
  public void encodesUrlAsBlackAndWhiteBitmap() {
    Bitmap qr = QrCodeGenerator.generateQrCode("https://example.invalid/plan/42", 200, 200);
    assertNotNull(qr);
    assertEquals(200, qr.getWidth());
    assertEquals(Color.WHITE, qr.getPixel(0, 0)); // quiet zone
    int black = 0;
    // Scans the row at half the height (row 100 of 200) and counts exact Color.BLACK pixels; any
    // count above zero shows that modules were drawn.
    for (int x = 0; x < qr.getWidth(); x++) if (qr.getPixel(x, qr.getHeight() / 2) == Color.BLACK) black++;
    assertTrue(black > 0);
  }
}
