package com.fenririo.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.aframe.utils.FileUtils;

public class QTLog {

    private static QTLog instance = null;

    protected static synchronized QTLog getInstance() {
        if (instance == null) {
            instance = new QTLog();
        }

        return instance;
    }

    private PrintStream out = null;

    /**
     * Keeps the previous run's log as fenririo_old.log, which is scheduled for deletion on normal VM
     * exit. The new file is opened for appending. If opening fails, out stays null and logging is
     * skipped.
     */
    protected QTLog() {
        File oldFile = new File(FileUtils.getSavePath("fenririo") + File.separator
                + "fenririo_old.log");
        oldFile.deleteOnExit();

        File file = FileUtils.getSaveFile("fenririo", "fenririo.log");
        file.renameTo(oldFile);

        try {
            out = new PrintStream(new FileOutputStream(file, true));
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Synchronized so that lines from different threads do not interleave.
     */
    protected synchronized void log(String tag, String msg) {

        if (out != null) {

            String timestamp = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]").format(new Date());

            out.println(timestamp + tag + "::" + msg);
            out.flush();
        }
    }

    public static void info(String tag, String msg) {
        getInstance().log(tag, msg);
    }
}
