/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static boolean isFileExists(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /** Null when there is no such file. */
    public static String readFileContentAsString(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void saveToFile(String filePath, String content) throws IOException {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
