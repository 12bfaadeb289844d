/*
 * Appends timestamped text lines to log_record.txt in the app's files directory and reads them all
 * back as a list. Both methods are synchronized on the class, so a read never overlaps an append
 * made in the same process.
 */
package com.valdelix.baselibrary.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志记录到 files 目录下的文件，每行 "yyyy-MM-dd HH:mm:ss msg"
 */
public class LogRecordUtils {

    private static final String FILE_NAME = "log_record.txt";

    public static synchronized void addLog(String msg) {
        // Locale.US keeps the timestamp digits ASCII whatever the device language.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                + " " + msg + "\n";
        // Opens in append mode, which creates the file on first use.
        try (FileOutputStream out = new FileOutputStream(getFile(), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // On failure the line is logged and dropped.
            LogUtils.e("addLog", e);
        }
    }

    public static synchronized List<String> getLogs() {
        List<String> logs = new ArrayList<>();
        File file = getFile();
        // No file yet means no logs, not an error.
        if (!file.exists()) {
            return logs;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                logs.add(line);
            }
        } catch (IOException e) {
            // On a read error, the lines read so far are still returned.
            LogUtils.e("getLogs", e);
        }
        return logs;
    }

    private static File getFile() {
        // Needs AppUtils to hold a context before either method runs.
        return new File(AppUtils.getContext().getFilesDir(), FILE_NAME);
    }
}
