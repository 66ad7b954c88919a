/*
 * Stores analytics reports as files in a per-app directory obtained from FileUtils.getAppKeyDir.
 * saveNewReport writes content under a fresh timestamped name, listReportFiles returns the
 * matching names newest first, and readFile, deleteFile and clearReportDir act on them by name.
 * Content passes through FileUtils.change on write and again on read. Most methods lock
 * ReportFileStore.class, either as static synchronized methods or through an explicit block.
 */
package com.brinomex.privates.push.oth.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.brinomex.privates.common.utils.FileUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ReportFileStore {

    /**
     * Returns the result of File.delete, which is false when the file is absent or cannot be
     * removed; this method takes no class lock.
     */
    public static boolean deleteFile(Context context, String name) {
          return getReportFile(context, name).delete();
    }

    public static synchronized void writeFile(Context context, String fileName, String content) {
        File dataFile = getReportFile(context, fileName);
        // Null content is stored as an empty string instead of failing.
        String changed = FileUtils.change(content==null? "": content);
        FileUtils.save(dataFile.getAbsolutePath(), changed);
    }

    public static synchronized List<String> listReportFiles(Context context) {
        List<String> fileNameList = new ArrayList<>();
        String reportDirPath = getReportDir(context);
        File reportDir = new File(reportDirPath);
        if (reportDir.exists() && reportDir.isDirectory()) {
            File[] files = reportDir.listFiles();
            if (files != null) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {
                        // Sorts by modification time in descending order; files with equal times
                        // keep their listed order because object sorting is stable.
                        if (file.lastModified() > t1.lastModified()) {
                            return -1;
                        }else if (file.lastModified() < t1.lastModified()) {
                            return 1;
                        }
                        return 0;
                    }
                });
                for (int i=0;i<files.length;i++) {
                    File file = files[i];
                    if (file.exists() && file.isFile()) {
                        String name = file.getName();
                        // Skips subdirectories and files without the report prefix; names produced
                        // by createFileName always carry it.
                        if (name.startsWith("ma_report_data")) {
                            fileNameList.add(name);
                        }
                    }
                }
            }
        }
        return fileNameList;
    }

    public static synchronized void saveNewReport(Context context, String report) {
        String fileName = createFileName();
        writeFile(context, fileName, report);
    }

    public static synchronized void clearReportDir(Context context) {
        String reportDirPath = getReportDir(context);
        File reportDirFile = new File(reportDirPath);
        FileUtils.deleteDirectory(reportDirFile);
    }

    public static String readFile(Context context, String fileName) {
        return readFileOrDefault(context, fileName, null);
    }

    public static String readFileOrDefault(Context context, String fileName, String defaultValue) {
        synchronized (ReportFileStore.class) {
            String data = FileUtils.read2Str(getReportFile(context, fileName));
            data = FileUtils.change(data);
            // Null or empty text after the change yields defaultValue, and readFile passes null
            // for it.
            if (TextUtils.isEmpty(data)) {
                return defaultValue;
            }
            return data;
        }
    }

    public static File getReportFile(Context context, String fileName) {
        File file = new File(getReportDir(context), fileName);
        // remove a file standing where the directory belongs, or a directory standing where the file belongs
        if (file.getParentFile().exists()) {
            if (file.getParentFile().isFile()) {
                file.getParentFile().delete();
            } else if (file.isDirectory()) {
                file.delete();
            }
        }
        return file;
    }

    public static String createFileName() {
        long time = System.currentTimeMillis();
        // nextInt(99999) returns 0 to 99998, so a name looks like
        // ma_report_data_<millis>_<0..99998>. Two reports saved in the same millisecond clash only
        // if both draws match, and writeFile would then overwrite the first.
        int randomNumber = new SecureRandom().nextInt(99999);
        return "ma_report_data_" + time + "_" + randomNumber;
    }

    public static String getReportDir(Context context) {
        // Every file path in this class is derived from this directory, so changing its key moves
        // where all reports are stored and listed.
        File dir = FileUtils.getAppKeyDir(context, "ma_report_data",  "");
        return dir.getAbsolutePath();
    }
}
