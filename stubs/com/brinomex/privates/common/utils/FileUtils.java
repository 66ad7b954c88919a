// Stand-in for the push SDK core's file helpers: files under the app's own folder. change() is
// the core's transform of stored text; this stand-in hides nothing and gives the text back.
package com.brinomex.privates.common.utils;

import android.content.Context;

import com.brinomex.privates.common.global.MTGlobal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    public static String change(String text) {
        return text;
    }

    public static boolean save(String path, String content) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's text, or null when it can't be read. */
    public static String read2Str(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        dir.delete();
    }

    /** The folder name + suffix, under the app's files folder for the current app key. */
    public static File getAppKeyDir(Context context, String name, String suffix) {
        File dir = new File(new File(context.getFilesDir(), MTGlobal.getAppKey(context)), name + suffix);
        dir.mkdirs();
        return dir;
    }
}
