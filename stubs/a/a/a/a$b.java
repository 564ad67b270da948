package a.a.a;

import java.io.File;

/**
 * Stand-in for the UC (Gism) SDK's file helper, which no registry serves: c(path) makes the parent
 * folders of a file path so DetectRecorder can write its launch file there.
 */
public class a$b {

    public static boolean c(String path) {
        File parent = new File(path).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }
}
