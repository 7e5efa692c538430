/*
 * Reads and writes text in app storage and bundled assets, and returns null, an empty string or
 * false instead of throwing. The directory helpers resolve paths under the app's private files
 * directory and create the named subfolder when it is missing. getJsonFilePath builds on
 * getOrCreateDir, and writeTextAppend delegates to writeText. Text read back from assets or files
 * loses its line breaks, and appended writes add a || marker after each chunk.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * 获取文件夹路径
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Creates only the last path segment with mkdir, ignores the result, and returns the absolute
     * path whether or not creation succeeded.
     */
    public static String getOrCreateDir(Context context, String dirName) {
        String dirPath = getFilesDirPath(context) + File.separator + dirName;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
            return dirFile.getAbsolutePath();
        }
        return dirFile.getAbsolutePath();
    }

    /**
     * 获取json文件路径
     *
     * @return 文件路径，不存在时为空字符串
     */
    public static String getJsonFilePath(Context context, String dirName, String fileName) {
        // Creating the folder is a side effect of this call. For example, folder d and name a
        // check <files dir>/d/a.json.
        String json = getOrCreateDir(context, dirName) + File.separator + fileName + ".json";
        File dirFile = new File(json);
        return dirFile.exists() ? dirFile.getAbsolutePath() : "";
    }

    /**
     * Joins lines with no separator, so a multi-line asset comes back as one line. Any failure,
     * including a missing asset, yields null.
     */
    public static String readAssetText(String path, Context context) {
        try {
            InputStreamReader body =
                    new InputStreamReader(context.getResources().getAssets().open(path));
            BufferedReader reader = new BufferedReader(body);
            String line;
            String result = "";
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除指定路径的文件.
     *
     * @param filePath 文件路径
     *
     * @return true：删除成功；false：删除失败.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        // False covers both a missing file and a failed delete.
        return file.delete();
    }

    /**
     * 将指定内容写入文件中.
     *
     * @param content 要写入的内容
     * @param folderPath 要写入的文件夹路径
     * @param filePath 要写入的文件路径
     * @param append 是否接着文件后面继续追加内容
     *
     * @return true：写入成功；false：写入失败.
     */
    public static boolean writeText(
            String content, String folderPath, String filePath, boolean append) {
        // Null or empty content is refused before any folder or file is touched.
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        boolean writeSuccess = false;

        // An empty folderPath skips folder creation, which is how writeTextAppend calls this
        // method. The file's parent must then already exist, or createNewFile throws and the
        // method returns false.
        if (!TextUtils.isEmpty(folderPath)) {
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        int contentLength = content.length();
        File file = new File(filePath);
        FileOutputStream outputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            // With append false the file is truncated. With append true the content is followed by
            // ||, so successive appended chunks are separated by that marker.
            outputStream = new FileOutputStream(file, append);
            byte[] bytes = new byte[contentLength];

            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(content.getBytes());
                if (append) {
                    outputStream.write("||".getBytes());
                }

                outputStream.flush();
                // Set only after flush succeeds; every caught error leaves it false.
                writeSuccess = true;
            } catch (IOException e) {
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return writeSuccess;
    }

    /**
     * 将指定内容写入文件中.
     *
     * @param content 要写入的内容
     * @param filePath 要写入的文件路径
     * @param append 是否接着文件后面继续追加内容
     *
     * @return true：写入成功；false：写入失败.
     */
    public static boolean writeTextAppend(String content, String filePath, boolean append) {
        return writeText(content, "", filePath, append);
    }

    public static String readFileText(String filePath) {
        // Returns null for an empty path or a missing file. On a read error it returns the lines
        // read so far.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        StringBuffer content = new StringBuffer();
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String buffer;
            try {
                while ((buffer = reader.readLine()) != null) {
                    content.append(buffer);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream.close();
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The lines are concatenated without breaks, and the result is trimmed at both ends.
        return content.toString().trim();
    }
}
