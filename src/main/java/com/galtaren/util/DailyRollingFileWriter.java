package com.galtaren.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes to one file a day: the file name takes the suffix ".yyyy-MM-dd" of the day it is opened
 * on, and isRollOver tells when the day has changed since, so that the writer must be opened anew.
 */
public class DailyRollingFileWriter {
    private static final Log log = LogFactory.getLog(DailyRollingFileWriter.class);
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private final String baseFileName;
    private String currentDay;
    private FileWriter fileWriter;

    public DailyRollingFileWriter(String fileName) {
        this.baseFileName = fileName;
    }

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe, and
     * isRollOver runs unsynchronized. The day follows the default time zone.
     */
    private static String today() {
        return new SimpleDateFormat(DATE_PATTERN).format(new Date());
    }

    /**
     * @return true if the day has changed since the current file was opened
     */
    public boolean isRollOver() {
        // This is false until getFileWriter has run once, since currentDay is still null.
        return currentDay != null && !currentDay.equals(today());
    }

    /**
     * Opens (appending) the file of the current day; the file opened before is closed.
     *
     * @return the writer, or null if the file cannot be opened
     */
    public synchronized FileWriter getFileWriter() {
        String day = today();
        // Every call opens a fresh writer, even on the same day. A writer returned earlier is
        // closed here and must not be used afterwards.
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException e) {
                log.warn("DailyRollingFileWriter: cannot close " + baseFileName + "." + currentDay, e);
            }
        }
        // The day is recorded even if opening fails below, so isRollOver stays false until the
        // next day.
        currentDay = day;
        File file = new File(baseFileName + "." + day);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Append mode means that reopening on the same day adds to the existing file.
            fileWriter = new FileWriter(file, true);
        } catch (IOException e) {
            log.error("DailyRollingFileWriter: cannot open " + file, e);
            fileWriter = null;
        }
        return fileWriter;
    }
}
