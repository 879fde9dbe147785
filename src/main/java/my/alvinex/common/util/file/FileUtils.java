/*
 * Deletes file trees, reads text and JSON, writes UTF-8 strings and converts byte counts to
 * megabytes. readJson and writeString log their failures instead of throwing, while readAll passes
 * IOException up to the caller.
 */
package my.alvinex.common.util.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import my.alvinex.common.util.Logger;

import org.json.JSONObject;

/**
 * 文件读写工具
 */
public class FileUtils {

    public static void delete(File file, boolean recursive) {
        // listFiles returns null for a plain file or an unreadable directory, so only the file
        // itself is deleted in that case. Children go first because a non-empty directory cannot
        // be deleted.
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        file.delete();
    }

    public static String readAll(BufferedReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line is followed by a newline, including the last one, whatever line ending the
            // input used.
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    public static JSONObject readJson(File file) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            return new JSONObject(readAll(reader));
        } catch (Exception e) {
            Logger.error("读取json失败:" + file, e);
            // A missing or malformed file yields an empty object, so callers see absent keys
            // instead of an exception.
            return new JSONObject();
        }
    }

    public static void writeString(String data, File file) {
        File parent = file.getParentFile();
        // Creates any missing parent directories so that the stream can open.
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error("写入文件失败:" + file, e);
        }
    }

    // 字节转MB
    public static float convertSize(long size) {
        // Divides by 1024 twice, so 3145728 bytes gives 3.0.
        return size / 1024f / 1024f;
    }
}
