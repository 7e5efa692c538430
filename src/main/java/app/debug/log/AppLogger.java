/*
 * Static logger that writes tagged messages through a vlog Logger, each with a shared header of
 * user, network and device fields. init must run first: it picks the log folder, prunes old or
 * excess .log files against a running size total, adds the file sink and hooks native MoonBridge
 * logs in. Until then writeLog and writeLogWithCode fall back to logcat, and only when
 * DebugFlags.showLogs is set. prepareHeader builds the header map once and refreshHeader rebuilds
 * it; shutdown resets the state so init can run again.
 */
package app.debug.log;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import vlog.core.LogAdapter;
import vlog.core.LogFormatter;
import vlog.core.Logger;
import vlog.core.SinkAdapter;

import app.net.FileUtils;
import app.net.NetworkUtil;
import app.datacenter.DataCenter;
import app.debug.DebugFlags;
import app.utils.DeviceUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

@SuppressLint("SdCardPath")
public final class AppLogger {
    /**
     * Single writer shared by every method; each init call adds a SinkAdapter to it and shutdown
     * calls releaseAll on it.
     */
    private static Logger logWriter = new Logger();
    /**
     * Created on the first trimBySize call and reused afterwards; parses the yyyy.MM.dd prefix of
     * file names.
     */
    private static DateFormat dateFormat = null;
    /**
     * Reference time for file age, set on the first trimBySize call and not refreshed, so later
     * calls measure age from that first moment.
     */
    private static Date lastCheck = null;
    /**
     * True between init and shutdown; while it is false, writes go only to logcat, and only if
     * showLogs is set.
     */
    private static boolean initialized = false;
    /**
     * Set once prepareHeader has filled headerMap; refreshHeader and shutdown clear it so the next
     * write builds the map again.
     */
    private static boolean headerReady = false;
    /**
     * Access-ordered map (third argument true), so each put or get moves that key to the end of
     * iteration; the synchronized write methods update this one instance per message.
     */
    private static LinkedHashMap headerMap = new LinkedHashMap<String, String>(12, 0.75f, true);
    /**
     * Running estimate of the log folder size, seeded by FileUtils.getSize in init and lowered by
     * each file the trim passes delete; the limits it is checked against are multiples of 1024.
     */
    private static double totalLogBytes;
    public static int maxLogFiles = 5;
    static MoonLogBridge moonBridge;

    public AppLogger() {
    }

    /**
     * Renders ex.toString() followed by one tab-indented "at" line per frame of ex itself; causes
     * and suppressed exceptions are not appended.
     */
    public static String stackTraceToString(Exception ex) {
        StringBuilder sb = new StringBuilder();
        sb.append(ex.toString() + "\n");
        StackTraceElement[] stackArray = ex.getStackTrace();
        int length = stackArray.length;
        for (int index = 0; index < length; index++) {
            StackTraceElement element = stackArray[index];
            sb.append("\tat " + element + "\n");
        }
        return sb.toString();
    }

    /**
     * Does nothing unless initialized; otherwise clears both flags, releases the writer and
     * detaches the native log listener, so init can start fresh.
     */
    static void shutdown() {
        if (initialized) {
            initialized = false;
            headerReady = false;
            logWriter.releaseAll();
            if (moonBridge != null) {
                moonBridge.detachLogListener();
                moonBridge = null;
            }
        }
    }

    /**
     * Synchronized because every call rewrites the shared headerMap: Time, Tag and ShowFlag are
     * overwritten per message, while the identity fields stay as prepareHeader set them. Before
     * init the message goes to Log.d only when showLogs is set and is otherwise dropped; code is
     * passed to print unchanged.
     */
    public static synchronized void writeLogWithCode(int level, String tag, int code, String msg) {
        if (!prepareHeader()) {
            if (DebugFlags.showLogs) {
                Log.d(tag, msg);
            }
            return;
        }
        putTimeField(headerMap);

        headerMap.put("Tag", tag);
        // Records whether logcat output was on when this message was written, as "1" or "0".
        headerMap.put("ShowFlag", DebugFlags.showLogs ? "1" : "0");
        logWriter.print(level, code, msg, headerMap);
    }

    /**
     * Same path as writeLogWithCode, with code fixed at 0.
     */
    public static synchronized void writeLog(int level, String tag, String msg) {
        if (!prepareHeader()) {
            if (DebugFlags.showLogs) {
                Log.d(tag, msg);
            }
            return;
        }
        putTimeField(headerMap);

        headerMap.put("Tag", tag);
        headerMap.put("ShowFlag", DebugFlags.showLogs ? "1" : "0");
        logWriter.print(level, 0, msg, headerMap);
    }

    /**
     * Adds another output to the shared writer; this works before init as well.
     */
    public static void addAppender(LogAdapter adapter) {
        if (logWriter != null) {
            logWriter.addAdapter(adapter);
        }
    }


    /**
     * Formats local time as year-month-day hour:minute:second.millis. Calendar months are
     * zero-based, hence month + 1: month 2 prints as 03. The year uses %4d, so it is padded with
     * spaces rather than zeros.
     */
    private static void putTimeField(LinkedHashMap<String, String> map) {
        Calendar ca = Calendar.getInstance();
        int day = ca.get(Calendar.DATE);
        int month = ca.get(Calendar.MONTH);
        int year = ca.get(Calendar.YEAR);

        int _hour = ca.get(Calendar.HOUR_OF_DAY);
        int _minute = ca.get(Calendar.MINUTE);
        int _seconds = ca.get(Calendar.SECOND);
        int MILLISECOND = ca.get(Calendar.MILLISECOND);

        String timeStr = String.format("%4d-%02d-%02d %02d:%02d:%02d.%03d", year, (month + 1), day, _hour, _minute, _seconds, MILLISECOND, "UTF-8");
        map.put("Time", timeStr);
    }


    /**
     * Deletes files oldest-first while totalLogBytes is above 5 × 1024, subtracting the size of
     * each .log file it deletes. Names containing gsclient are never touched, and other non-.log
     * files are deleted without the size check. A .log file needs a non-negative number after its
     * first underscore. Once the total is at or below the limit, the remaining .log files are
     * kept.
     */
    private static boolean trimByAge(String root) {
        File[] files = null;

        if (root != null && !root.isEmpty()) {
            files = new File(root).listFiles();
        }

        // Ascending lastModified order, so the oldest files are considered first.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File file1, File file2) {
                long diff = file1.lastModified() - file2.lastModified();
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }

            public boolean equals(Object obj) {
                return true;
            }

        });

        if (files != null) {
            int length = files.length;

            for (int i = 0; i < length; i++) {
                File dir = files[i];
                String fileName = dir.getName();
                if (!fileName.contains("gsclient")) {
                    if (fileName.endsWith(".log")) {
                        // Takes the text between the first underscore and the last dot, e.g.
                        // "2024.01.02_3.log" gives 3; a non-number is skipped.
                        String bname = fileName.substring(fileName.indexOf("_") + 1, fileName.lastIndexOf(".")).toString();
                        int fileId;
                        try {
                            fileId = Integer.parseInt(bname);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        if (fileId < 0) {
                            continue;
                        } else if (totalLogBytes > 5 * 1024.0) {
                            double fileSize = 0;
                            try {
                                fileSize = FileUtils.getFileSize(dir, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            totalLogBytes -= fileSize;
                        } else {
                            continue;
                        }
                    }
                    dir.delete();
                }
            }
        }
        return false;
    }

    /**
     * Deletes a .log file when its yyyy.MM.dd prefix is at least maxDays whole days before
     * lastCheck and totalLogBytes is still above 5 × 1024; every other non-gsclient file is
     * deleted outright. Files are visited in listFiles order, which Java does not guarantee.
     * Example: a file stamped 7.5 days before lastCheck gives daysDiff 7, so it is deleted when
     * maxDays is 7 or less.
     */
    private static boolean trimBySize(String root, int maxDays) {
        if (root != null && !root.isEmpty()) {
            File[] files = new File(root).listFiles();
            if (files == null) {
                return false;
            }

            if (lastCheck == null) {
                lastCheck = new Date();
            }

            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
            }

            for (File dir : files) {
                String fileName = dir.getName();
                if (!fileName.contains("gsclient")) {
                    if (fileName.endsWith(".log")) {
                        try {
                            // The prefix before the first underscore must match yyyy.MM.dd, e.g.
                            // "2024.01.02_3.log"; a parse failure, or a name without an
                            // underscore, stops the whole pass.
                            String bname = fileName.substring(0, fileName.indexOf("_")).toString();
                            Date fileDate = dateFormat.parse(bname);
                            // Fallback size used when FileUtils.getFileSize throws.
                            double fileSize = 500;

                            // Integer division by 86,400,000 ms truncates to whole days.
                            long daysDiff = (lastCheck.getTime() - fileDate.getTime()) / (1000 * 60 * 60 * 24);
                            try {
                                fileSize = FileUtils.getFileSize(dir, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (daysDiff >= maxDays) {
                                if (totalLogBytes > 5 * 1024.0) {
                                    totalLogBytes -= fileSize;
                                    dir.delete();
                                }
                            }
                        } catch (ParseException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            return false;
                        }
                    } else {
                        dir.delete();
                    }
                }
            }
        }
        return false;
    }


    /**
     * Calling init again first shuts the previous setup down. The limit of 5 gives thresholds of 5
     * × 1024 for the size pass and twice that for the age pass, in the same units FileUtils
     * returns.
     */
    public static void init(String logDir) {
        if (initialized) {
            shutdown();
        }
        initialized = true;
        headerReady = false;

        int maxSizeMB = 5;
        int fileCount = 7;
        String root = logDir;
        // A null or empty logDir falls back to the external storage path plus sdcard/lplogs; if
        // that lookup throws, root keeps the value passed in.
        if (root != null && !root.isEmpty()) {
        } else {
            try {
                root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "sdcard/lplogs";
            } catch (Exception e) {
            }
        }

        // Seeds the running total that both trim passes lower as they delete.
        totalLogBytes = FileUtils.getSize(root, 2, "gsclient");

        // Drop logs by age, lowering the kept days, while the folder is over twice the limit
        int currentMax = fileCount;
        int loopCount = 0;
        // currentMax starts at 7 and is lowered before each pass, so the first pass deletes files
        // 6 or more days old, then 5, stopping at 1.
        while (totalLogBytes > maxSizeMB * 2 * 1024.0 && currentMax > 1) {
            currentMax--;
            loopCount++;

            if (loopCount > 100) {
                break;
            }

            if (!trimBySize(root, currentMax)) {
                break;
            }
        }

        int counter = 0;
        // Then falls back to oldest-first deletion while the total is still above the single
        // limit; counter caps the attempts at 1000.
        while (totalLogBytes > maxSizeMB * 1024.0) {
            counter++;
            if (counter > 1000) {
                break;
            }
            if (trimByAge(root)) {

            } else {
                break;
            }
        }

        LogFormatter.FormatterBuilder builder = LogFormatter.newBuilder();
        builder.setMethodCount(1);
        builder.setStackOffset(1);
        // The file sink writes under the same root that was just trimmed.
        builder.setLogDir(root);

        LogFormatter formatter = builder.build();
        logWriter.addAdapter(new SinkAdapter(formatter));
        // Routes native MoonBridge logs into writeLog from here on; shutdown and closeFileLogger
        // detach it.
        moonBridge = new MoonLogBridge();
        moonBridge.attachLogListener();
    }

    /**
     * logDirect, logCustom and logTagged write straight to the writer with a tag, skipping the
     * header map, the initialized check and the class lock.
     */
    public static void logDirect(String tag, String msg) {
        logWriter.tag(tag);
        logWriter.log(msg);
    }


    /**
     * Returns false before init. Otherwise it fills headerMap once, from DataCenter app, core and
     * host data plus device details, and reuses it until refreshHeader or shutdown clears
     * headerReady.
     */
    static boolean prepareHeader() {
        if (!initialized) {
            return false;
        }

        if (headerReady) {
            return true;
        }
        headerReady = true;
        if (headerMap == null) {
            headerMap = new LinkedHashMap<String, String>(12, 0.75f, true);
        }

        // Clearing first drops the Time, Tag and ShowFlag entries left by earlier writes; the next
        // write puts them back.
        headerMap.clear();

        headerMap.put("UID", DataCenter.getInstance().getAppData().userId);
        headerMap.put("FLOWID", DataCenter.getInstance().getCoreData().getLogFlowId());
        headerMap.put("UIP", DataCenter.getInstance().getHostData().ip);
        headerMap.put("UMAC", DataCenter.getInstance().getHostData().mac);
        headerMap.put("UAPP", DataCenter.getInstance().getAppData().appId);
        headerMap.put("Version", DataCenter.getInstance().getHostData().version);
        headerMap.put("NetType", NetworkUtil.getNetworkTypeName(DataCenter.getInstance().getAppData().context));
        headerMap.put("Product", DeviceUtils.getManufacturer());
        headerMap.put("PModel", DeviceUtils.getModel());
        headerMap.put("SVersion", "" + DeviceUtils.getSdkVersion());
        headerMap.put("Display", DeviceUtils.getDisplayVersion());
        // Group id written as a decimal string.
        headerMap.put("UGID", String.format("%d", DataCenter.getInstance().getCoreData().getGroupId()));
        return true;
    }


    public static void logCustom(String tag, String msg) {
        logWriter.tag(tag);
        logWriter.warn(msg);
    }

    /**
     * Rebuilds the identity fields from the current DataCenter and device values; before init it
     * only clears the flag.
     */
    public static synchronized void refreshHeader() {
        headerReady = false;
        prepareHeader();
    }

    public static void logTagged(String tag, String msg) {
        logWriter.tag(tag);
        logWriter.debug(msg);
    }


    /**
     * Detaches only the native log bridge; initialized stays true, so writeLog keeps writing
     * through the file sink.
     */
    public static void closeFileLogger() {
        if (moonBridge != null) {
            moonBridge.detachLogListener();
            moonBridge = null;
        }
    }

}
