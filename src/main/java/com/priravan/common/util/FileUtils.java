package com.priravan.common.util;

import java.io.Closeable;
import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * Sets the permission bits of a file with the system chmod command, e.g. mode "604".
     */
    public static void chmod(String path, String mode) {
        if (StringUtils.isEmpty(path) || StringUtils.isEmpty(mode)) {
            return;
        }
        try {
            Process p = Runtime.getRuntime().exec(new String[] { "chmod", mode, path });
            int code = p.waitFor();
            if (code != 0) {
                LogUtils.w("chmod " + mode + " " + path + " exited with " + code);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns true only when something was
     * there and is now gone.
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && delete(file);
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean exists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Length of the file in bytes, 0 when it does not exist.
     */
    public static long getSize(String path) {
        if (StringUtils.isEmpty(path)) {
            return 0;
        }
        return new File(path).length();
    }

    /**
     * True when the path exists and this process may write to it.
     */
    public static boolean isWriteable(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.canWrite();
    }

    /**
     * Closes the stream if there is one; a failure to close is only logged.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }
}
