/*
 * Measures file and directory sizes, reads and writes whole text files, and locates a config.json
 * file in the app's files directory. Sizes are taken in bytes from FileInputStream.available(),
 * summed recursively for directories, then converted by formatSize into the requested unit and
 * rounded to two decimals. The read and write methods swallow errors and signal failure through
 * null, an empty string, 0 or false rather than by throwing.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileUtils {
    /**
     * Unit: 1 byte, 2 KB, 3 MB, 4 GB; any other unit gives 0.
     **/
    public static double formatSize(long memCacheSize, int unit) {
        double size = 0L;
        // US symbols keep the decimal separator a dot so Double.valueOf can parse the formatted
        // text; "#.00" rounds to two places, so 1536 bytes in unit 2 gives 1.5, formatted "1.50",
        // returned as 1.5.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        switch (unit) {
            case 1:
                size = memCacheSize;
                break;
            case 2:
                size = memCacheSize / 1024.0;
                break;
            case 3:
                // For example 3145728 bytes divided by 1048576 gives 3.0 MB.
                size = memCacheSize / (1024.0 * 1024);
                break;

            case 4:
                size = memCacheSize / (1024.0 * 1024 * 1024);
                break;
            default:
                return 0.0;
        }

        return Double.valueOf(df.format(size));
    }

    /**
     * A missing file, or any error while opening it, leaves the size at 0, which still goes
     * through formatSize.
     */
    public static double getFileSize(File file, int unit) {
        long size = 0L;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
                // The stream is closed here on success and again in finally; the second close is
                // harmless and its errors are ignored.
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return formatSize(size, unit);
    }


    /**
     * A directory is walked recursively and a plain file measured alone; any exception along the
     * way makes the result 0.
     */
    public static double getSize(String dir, int unit, String whiteName) {
        File fileDir = new File(dir);
        long dirSize = 0;
        try {
            dirSize = fileDir.isDirectory() ? getDirSizeExcluding(fileDir, whiteName)
                    : getFileSizeExcluding(fileDir, whiteName);

            return formatSize(dirSize, unit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Size of the file, or 0 if it is missing or its name contains whiteName.
     **/
    public static long getFileSizeExcluding(File f, String whiteName) throws IOException {
        long size = 0;
        // whiteName is matched as a substring of the file name; a null whiteName throws
        // NullPointerException from contains.
        if (f.exists() && !f.getName().contains(whiteName)) {
            FileInputStream fis;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        }
        return size;
    }

    /**
     * Total size of the files below dir, skipping files whose name contains whiteName.
     **/
    private static long getDirSizeExcluding(File dir, String whiteName) throws IOException {
        long dirSize = 0;

        // listFiles returns null when the directory cannot be read, and that case counts as size
        // 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Only file names are tested against whiteName; a directory whose name contains it
                // is still descended into.
                dirSize += files[i].isDirectory() ? getDirSizeExcluding(files[i], whiteName) :
                        getFileSizeExcluding(files[i], whiteName);
            }
        }

        return dirSize;
    }

    /**
     * Returns null for an empty path or a missing file, and an empty string when reading fails
     * before any line is read.
     */
    public static String readFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        BufferedReader reader = null;
        StringBuffer builder = new StringBuffer();
        try {
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            String temp = null;
            // readLine drops line terminators, so lines are joined with no separator: "a\nb\n"
            // becomes "ab" before trimming.
            while ((temp = reader.readLine()) != null) {
                builder.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Any error while closing is ignored, so it cannot replace the text already read.
            try {
                fis.close();
                reader.close();
            } catch (Exception ex) {
            }
        }

        return builder.toString().trim();
    }

    /**
     * path is the directory to create first if it is missing, and filePath is the file written;
     * empty text returns false without touching the disk.
     */
    public static boolean writeFile(String text, String path, String filePath, boolean append) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        int size = text.length();

        File file = new File(filePath);
        boolean success = false;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file, append);
            byte[] bytes = new byte[size];
            try {
                // getBytes uses the platform default charset.
                fileOutputStream.write(text.getBytes());

                // Appended writes are each followed by "||", so appending "a" then "b" leaves
                // "a||b||"; an overwrite adds no separator.
                if (append) {
                    fileOutputStream.write("||".getBytes());
                }
                fileOutputStream.flush();
                success = true;
            } catch (IOException e) {
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e1) {
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return success;
    }

    /**
     * Passes an empty directory path, so no directory is created; whether it appends still depends
     * on the argument.
     */
    public static boolean writeFileAppend(String text, String filePath, boolean append) {
        return writeFile(text, "", filePath, append);
    }

    /**
     * Creates an empty config.json when it is missing and returns its path even if creation
     * failed; after a successful call hasConfig returns true.
     */
    public static String getConfigPath(Context context) {
        String path = getFilesDirPath(context) + File.separator + "config" + ".json";
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file.getAbsolutePath();
        }
        return file.getAbsolutePath();
    }

    /**
     * Checks only that the file exists, so an empty file created by getConfigPath also counts.
     */
    public static boolean hasConfig(Context context) {
        String path = getFilesDirPath(context) + File.separator + "config" + ".json";
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

}
