/*
 * Copies an image into the user image directory under its photo UUID and reports success and final
 * dimensions in an ImageUtilModel. Images within 1600 by 1600 pixels and 200 KB keep their size.
 * They are copied byte for byte, or, when the source is temporary, decoded, orientation-corrected
 * and saved. Larger ones are decoded at user image size, re-encoded as JPEG with falling quality
 * until under 200 KB, rotated and written. The asynchronous variant runs the same work on the
 * global thread pool and reports through FileCopyCallback.
 */
package com.jalrarex.brinenex.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalrarex.brinenex.model.util.ImageUtilModel;
import com.jalrarex.brinenex.util.FileUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtilV2 {
    /**
     * Copy 成 user 图片
     *
     * @param filePath            此文件的路径
     * @param photoUuid           此图片对应的 photoUuid
     * @param isTempToDeleteAfter 复制完是否删掉旧文件
     * @return 复制结果，包括是否成功以及图片的宽高
     */
    public static ImageUtilModel copyAsUserImageV2(final String filePath, String photoUuid, boolean isTempToDeleteAfter) {
        ImageUtilModel imageUtilModel = new ImageUtilModel();
        if (StrUtils.isEmpty(filePath) || StrUtils.isEmpty(photoUuid)) {
            imageUtilModel.setIsCopy(false);
            return imageUtilModel;
        }

        // Both tests must pass to skip recompression: 1200x900 at 150 KB does, while 1200x900 at
        // 250 KB or 2000x1000 at any size is recompressed. The dimension check also stores the
        // header width and height in the model, and the plain copy reports them unchanged.
        if (!isBiggerThanSpecifiedDimensV2(filePath, 1600, 1600, imageUtilModel) &&
                (FileUtil.getFileSizeInKb(filePath) <= 200) ) {
            if (isTempToDeleteAfter) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                bitmap = ImageUtil.imageOrientationValidator(bitmap, filePath);
                if (bitmap != null) {
                    imageUtilModel.setHeight(bitmap.getHeight());
                    imageUtilModel.setWidth(bitmap.getWidth());
                }
                // Success means saveUserImage returned non-null, and the source is deleted only
                // then.
                imageUtilModel.setIsCopy(ImageUtil.ForUser.saveUserImage(bitmap, photoUuid, true) != null);
                if (imageUtilModel.isCopy()) {
                    File file = new File(filePath);
                    file.delete();
                }
                return imageUtilModel;
            } else
                imageUtilModel.setIsCopy(FileUtil.copyFile(filePath, ImageUtil.ForUser.getUserImageDirectory() + photoUuid));
        } else {
            // Example: 250 KB at quality 100 enters the loop. Quality becomes 90 and it re-encodes
            // at 90 (180 KB) and exits. The file is written at 90, the quality last measured.
            int quality = 100;
            Bitmap resultBitmap = null;
            boolean isCopy = false;
            FileOutputStream out = null;
            try {
                resultBitmap = ImageUtil.ForUser.createBitmapOfUserImageSize(filePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // Integer division rounds down, so 205,000 bytes counts as 200 KB and ends the
                // loop.
                while (baos.toByteArray().length / 1024 > 200) {  //循环判断如果压缩后图片是否大于200kb,大于继续压缩
                    quality -= 10;
                    baos.reset();//重置baos即清空baos
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里按quality%压缩，把压缩后的数据存放到baos中
                }
                try {
                    baos.close();
                } catch (IOException e) {
                }
                out = new FileOutputStream(ImageUtil.ForUser.getUserImageDirectory() + photoUuid);
                // Orientation correction comes after the quality search, and the rotated bitmap is
                // written at that quality without being measured again.
                resultBitmap = ImageUtil.imageOrientationValidator(resultBitmap, filePath);
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
                // Kept apart from the model so the finally block deletes the source only after a
                // complete write.
                isCopy = true;

                imageUtilModel.setHeight(resultBitmap.getHeight());
                imageUtilModel.setWidth(resultBitmap.getWidth());
                imageUtilModel.setIsCopy(true);
            } catch (IOException e) {
                imageUtilModel.setIsCopy(false);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (isCopy && isTempToDeleteAfter) {
                    File file = new File(filePath);
                    file.delete();
                }
                if (resultBitmap != null) {
                    Logger.d("TAG", "widthFile:" + resultBitmap.getWidth() + "\theightFile:" + resultBitmap.getHeight());
                    // Recycling frees the pixels; the dimensions were already copied into the
                    // model.
                    resultBitmap.recycle();
                }
            }
        }
        return imageUtilModel;
    }

    private static boolean isBiggerThanSpecifiedDimensV2(final String filePath, int specifiedWidth, int specifiedHeight, ImageUtilModel imageUtilModel) {
        boolean isBigger = false;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Bounds-only decoding reads the header without allocating pixels; an undecodable file
        // leaves both dimensions at -1, so it never counts as bigger.
        BitmapFactory.decodeFile(filePath, o);

        int height = o.outHeight;
        int width = o.outWidth;

        imageUtilModel.setHeight(height);
        imageUtilModel.setWidth(width);
        Logger.d("TAG", "width:" + width + "\theight:" + height);

        // The comparison is strict, so exactly 1600x1600 is not bigger.
        if (width > specifiedWidth || height > specifiedHeight)
            isBigger = true;

        return isBigger;
    }

    public static void copyAsUserImageAsynchronouslyV2(final String file, final String imageUuid, final boolean deleteAfterCopied, final FileCopyCallback copyCallback) {
        ThreadUtil.getGlobalThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
            	ImageUtilModel model = copyAsUserImageV2(file, imageUuid, deleteAfterCopied);
                // The callback runs on the pool thread, not the caller's.
                if (copyCallback != null) {
                    if (model.isCopy())
                        copyCallback.copied(file, imageUuid, model.getWidth(), model.getHeight());
                    else
                        copyCallback.fail(file, imageUuid, model.getWidth(), model.getHeight());
                }
            }
        });
    }

    /**
     * A successful copy reports through copied and an unsuccessful one through fail, with whatever
     * dimensions the model held, such as the header size.
     */
    public interface FileCopyCallback {

        /**
         * 保存图片任务完成
         *
         * @param file      文件路径
         * @param imageUuid 此文件在系统里的标识 ID
         * @param width     新Bitmap 宽
         * @param height    新Bitmap长
         */
        void copied(String file, String imageUuid, int width, int height);
        
        /**
         * 保存图片任务失败
         *
         * @param file      文件路径
         * @param imageUuid 此文件在系统里的标识 ID
         * @param width     新Bitmap 宽
         * @param height    新Bitmap长
         */
        void fail(String file, String imageUuid, int width, int height);
    }
}
