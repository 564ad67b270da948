/*
 * Keeps a caller-supplied timestamp in a private SharedPreferences entry and in a file under a
 * hidden .system folder on external storage. The constructor fixes the file path once. record
 * reads the preference and falls back to the file only when the preference holds 0. It then writes
 * both stores when due, and finally tells a listener whether this was a first run and whether it
 * saved.
 */
package com.elsavia.service.detect;

import a.a.a.a$b;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DetectRecorder {
    public SharedPreferences prefs;
    public String filePath;

    public DetectRecorder(Context context) {
        prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        final String fileName = com.elsavia.util.a_2.a(context.getPackageName() + "", "");

        // Falls back to /sdcard when the external storage path is null, blank or its lookup
        // throws; a trailing separator is cut so the join below does not double it.
        String sdcard = null;
        try {
            File extDir = Environment.getExternalStorageDirectory();
            String extPath = (extDir != null ? extDir.getAbsolutePath() : null);
            sdcard = (extPath != null ? extPath.trim() : null);
            if (sdcard != null && sdcard.length() > 0) {
                if (sdcard.endsWith(File.separator)) {
                    sdcard = sdcard.substring(0, sdcard.length() - 1);
                }
            } else {
                sdcard = "/sdcard";
            }
        } catch (Throwable e) {
            sdcard = "/sdcard";
        }
        filePath = sdcard + File.separator + ".system" + File.separator + fileName;
    }

    // Saves the timestamp at most once per calendar day, in the preferences and in a file
    public void record(long timestamp, Callback callback) {
        // A non-positive timestamp or a null callback makes the call a no-op, with nothing stored
        // and no listener told.
        if (timestamp <= 0 || callback == null) {
            return;
        }

        boolean isFirstRun;
        boolean shouldSave;
        long lastTimestamp = prefs.getLong("", 0);
        if (lastTimestamp == 0) {
            String content = null;

            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                BufferedReader reader = null;
                try {
                    StringBuilder builder = new StringBuilder("");
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                    String line = "";
                    // Lines are joined without separators, so a file holding 123 followed by a
                    // newline parses as 123.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    content = builder.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                if (!TextUtils.isEmpty(content)) {
                    try {
                        // Unparsable content leaves lastTimestamp at 0, which is then treated as a
                        // first run.
                        lastTimestamp = Long.valueOf(content);
                    } catch (Exception e) {}
                } else lastTimestamp = 0;
            }
        }
        isFirstRun = (lastTimestamp == 0);

        if (!isFirstRun) {
            boolean isSameDay = false;
            // A negative stored value skips the day check, so it is always replaced.
            if (lastTimestamp >= 0) {
                Date lastDate = new Date(lastTimestamp);
                // Both dates are truncated to midnight in the default time zone, and today comes
                // from the current clock, not the timestamp argument. Example: a last save at
                // 23:50 yesterday and a call at 00:10 today give different midnights, so
                // shouldSave is true.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                Date todayStart = today.getTime();
                Calendar lastDay = new GregorianCalendar();
                lastDay.setTime(lastDate);
                lastDay.set(Calendar.HOUR_OF_DAY, 0);
                lastDay.set(Calendar.MINUTE, 0);
                lastDay.set(Calendar.SECOND, 0);
                lastDay.set(Calendar.MILLISECOND, 0);
                Date lastDayStart = lastDay.getTime();
                isSameDay = (todayStart.compareTo(lastDayStart) == 0);
            }
            shouldSave = !isSameDay;
        } else {
            shouldSave = true;
        }

        if (shouldSave) {
            // apply writes the preference asynchronously; the file is then overwritten, not
            // appended, with the decimal string. Write failures are only printed, and the listener
            // still gets shouldSave true.
            prefs.edit().putLong("", timestamp).apply();

            String value = String.valueOf(timestamp);
            FileWriter fw = null;
            try {
                a$b.c(filePath);
                fw = new FileWriter(filePath, false);
                fw.write(value);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The cast requires callback to be a b at run time; the listener hears every accepted
        // call, saved or not.
        com.elsavia.service.a_2 listener = (com.elsavia.service.a_2)((b)callback).c;
        if (listener != null) {
            listener.a(timestamp, isFirstRun, shouldSave);
        }
    }

    public interface Callback {

    }
}
