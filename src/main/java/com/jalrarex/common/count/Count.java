/*
 * Walks two directory trees and writes, for each directory, its name, direct entry count and
 * recursive byte size as UTF-8 lines into a text file. main runs countAll once per tree, and
 * countAll creates the output file, opens one stream and closes it after print finishes. print
 * recurses depth-first and calls getDirSize at every directory, so nested sizes are recomputed at
 * each level.
 */
package com.jalrarex.common.count;

import java.io.File;
import java.io.FileOutputStream;

public class Count {


    public static void main(String[] args) {
        Count count = new Count();
        try {
            String srcPath = "/Users/developer/Desktop/app/workspace/android_app/src/src";
            String outPutSrcFilePath = "/Users/developer/Desktop/app/workspace/android_app/src/count/src_counts.txt";
            count.countAll(srcPath, outPutSrcFilePath);

            String resPath = "/Users/developer/Desktop/app/workspace/android_app/src/res";
            String outPutresFilePath = "/Users/developer/Desktop/app/workspace/android_app/src/count/res_counts.txt";
            count.countAll(resPath, outPutresFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void countAll(String projPath, String outPutPath) throws Exception {

        // 创建输出文件
        File outPutFile = new File(outPutPath);
        if(!outPutFile.exists())
            outPutFile.createNewFile();
        // The stream is opened without append, so each run replaces the previous report's content.
        FileOutputStream outputStream = new FileOutputStream(outPutFile);


        try {
            File file = new File(projPath);
            print(file,outputStream);
        } finally {
            // Closing in finally releases the stream even when a write throws partway through the
            // recursion.
            outputStream.close();
        }
    }

    public static void print(File file, FileOutputStream outputStream) throws Exception {
        if (file == null) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String name = file.getName();
        File[] fs = file.listFiles();
        if (fs == null) {
            return;
        }
        double size = getDirSize(file);
        StringBuffer stringBuffer = new StringBuffer();
        // For example, 2048 bytes becomes "2.0 KB"; sizes of 1 GiB or more fall back to raw bytes.
        if (size < 1024) {
            stringBuffer.append(size + " 字节");
        } else if (size < 1024 * 1024) {
            stringBuffer.append(size / 1024 + " KB");
        } else if (size < 1024 * 1024 * 1024) {
            stringBuffer.append(size / 1024 / 1024 + " MB");
        } else {
            stringBuffer.append(size + " 字节");
        }

        outputStream.write((name + "  文件个数" +fs.length + "  个,总大小： " + stringBuffer.toString() +" \n" ).getBytes("utf-8"));

        for (int i = 0; i < fs.length; i++) {
            print(fs[i], outputStream);
        }
    }


    public static double getDirSize(File file) {

        //判断文件是否存在
        if (file.exists()) {
            //如果是目录则递归计算其内容的总大小
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                double size = 0;
                // listFiles returns null when a directory cannot be read, and such a directory
                // then counts as zero bytes.
                if (children != null) {
                    for (File f : children)
                        size += getDirSize(f);
                }
                return size;
            } else {//如果是文件则直接返回其大小（字节）
                return file.length();
            }
        } else {
            // A missing path adds 0.0 to the total instead of failing, after a warning on standard
            // output.
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            return 0.0;
        }
    }
}
