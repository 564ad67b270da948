package com.evdelix.plugin_core.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Names of the plain files directly inside dir; an empty list when dir is missing or empty.
     */
    public static List<String> getFilesAllName(String dir) {
        List<String> names = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return names;
        }
        for (File file : files) {
            if (file.isFile()) {
                names.add(file.getName());
            }
        }
        return names;
    }
}
