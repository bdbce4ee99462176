/*
 * Copies a directory tree byte for byte and reads a whole file as UTF-8 text. Both jobs rely on
 * one private loop that moves 8 KB chunks from an input stream to an output stream. copyDir
 * recurses into subdirectories and creates each destination folder before writing its files. It
 * stops at the first IOException and leaves whatever was already copied in place.
 */
package com.quasavex.mergeconfiglibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the merge: copying pre_resource into broadcast and reading the config files.
 */
public class FileUtil {

    /**
     * 复制文件夹：每个文件和子文件夹，逐字节复制。
     * The source is listed before the destination is made, so a destination inside the source
     * (pre_resource/broadcast) is not copied into itself.
     */
    public static void copyDir(String srcPath, String destPath) throws IOException {
        File[] files = new File(srcPath).listFiles();
        if (files == null) {
            throw new IOException(String.format("%s 不是文件夹", srcPath));
        }
        File destDir = new File(destPath);
        // An existing destination directory is reused, so files with the same names are
        // overwritten and any other files stay. mkdirs also creates missing parent folders.
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException(String.format("%s 无法创建", destPath));
        }
        for (File file : files) {
            File destFile = new File(destDir, file.getName());
            if (file.isDirectory()) {
                copyDir(file.getPath(), destFile.getPath());
                continue;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(destFile)) {
                copyStream(in, out);
            }
        }
    }

    /**
     * 读取文件：the whole text as UTF-8, line breaks kept. A missing file throws an IOException.
     */
    public static String readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toString("UTF-8");
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // read returns -1 only at end of stream, and it may fill less than the whole buffer, so
        // only the first length bytes are written each time.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
