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
        if (timestamp <= 0 || callback == null) {
            return;
        }

        boolean isFirstRun;
        boolean shouldSave;
        long lastTimestamp = prefs.getLong("", 0);
        if (lastTimestamp == 0) {
            String str = null;

            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                BufferedReader reader = null;
                try {
                    StringBuilder sbder = new StringBuilder("");
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        sbder.append(line);
                    }
                    str = sbder.toString();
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

                if (!TextUtils.isEmpty(str)) {
                    try {
                        lastTimestamp = Long.valueOf(str);
                    } catch (Exception e) {}
                } else lastTimestamp = 0;
            }
        }
        isFirstRun = (lastTimestamp == 0);

        if (!isFirstRun) {
            boolean isSameDay = false;
            if (lastTimestamp >= 0) {
                Date dt1 = new Date(lastTimestamp);
                Calendar dt2 = Calendar.getInstance();
                dt2.set(Calendar.HOUR_OF_DAY, 0);
                dt2.set(Calendar.MINUTE, 0);
                dt2.set(Calendar.SECOND, 0);
                dt2.set(Calendar.MILLISECOND, 0);
                Date newdt2 = dt2.getTime();
                Calendar dt1cance = new GregorianCalendar();
                dt1cance.setTime(dt1);
                dt1cance.set(Calendar.HOUR_OF_DAY, 0);
                dt1cance.set(Calendar.MINUTE, 0);
                dt1cance.set(Calendar.SECOND, 0);
                dt1cance.set(Calendar.MILLISECOND, 0);
                Date newdt1 = dt1cance.getTime();
                isSameDay = (newdt2.compareTo(newdt1) == 0);
            }
            shouldSave = !isSameDay;
        } else {
            shouldSave = true;
        }

        if (shouldSave) {
            prefs.edit().putLong("", timestamp).apply();

            String filePath = this.filePath;
            String str = String.valueOf(timestamp);
            FileWriter fw = null;
            try {
                a$b.c(filePath);
                fw = new FileWriter(filePath, false);
                fw.write(str);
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

        com.elsavia.service.a_2 listener = (com.elsavia.service.a_2)((b)callback).c;
        if (listener != null) {
            listener.a(timestamp, isFirstRun, shouldSave);
        }
    }

    public interface Callback {

    }
}
