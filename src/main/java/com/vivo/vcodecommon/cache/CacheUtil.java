/*
 * Resolves cache file locations under a vcode directory in the app's files dir and finds stale
 * dated rule files. Rule file names join a rule name and a yyyyMMdd date with an underscore, then
 * pass through SystemUtil naming helpers. getPreviousFile lists the entries in that same directory
 * whose trailing date segment parses strictly and is not today, so callers can find files from
 * earlier days.
 */
package com.vivo.vcodecommon.cache;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CacheUtil {
    public static final String TAG = RuleUtil.genTag(CacheUtil.class);
    public static final String DATE_PATTERN = "yyyyMMdd";
    public static final String SEPARATOR = "_";
    /**
     * Set once by getCacheRoot from the first non-null context and reused afterwards, even when
     * later callers pass a different or null context.
     */
    public static File mCacheRoot;

    /**
     * 拼接成文件路径
     *
     * @param fileName 文件名
     * @return 文件路径
     */
    public static File build2File(Context context, String fileName) {
        File cacheRoot = getCacheRoot(context);
        if (cacheRoot == null) {
            LogUtil.e(TAG, "build2File dir is null");
            return null;
        }
        // A failed mkdirs is only logged; the File is still returned, so writing to it may fail
        // later.
        if (!cacheRoot.exists() && !cacheRoot.mkdirs()) {
            LogUtil.e(TAG, "mkdirs failed:" + cacheRoot.getAbsolutePath());
        }
        File file = new File(cacheRoot, fileName);
        return file;
    }

    public static File getCacheRoot(Context c) {
        // With no cached root and a null context this returns null, which build2File and
        // getPreviousFile treat as an error.
        if (mCacheRoot == null && c != null) {
            File dataDir = c.getFilesDir();
            mCacheRoot = new File(dataDir, "vcode");
        }
        return mCacheRoot;
    }

    /**
     * 获取当前设备支持的规则缓存文件路径
     *
     * @param ruleName
     * @param formatDate 时间格式为yyyyMMdd
     * @return
     */
    public static File getCurrentFile(Context c, String ruleName, String formatDate) {
        if (ruleName == null || c == null) {
            LogUtil.e(TAG, "getCurrentFile name or context is null");
            return null;
        }

        // An empty or null date falls back to today, so the same rule name maps to a new file on
        // each calendar day.
        String date = TextUtils.isEmpty(formatDate) ? getFormatDate() : formatDate;
        String fileName = StringUtil.concat(ruleName, SEPARATOR, date);

        File currentFile = build2File(c, SystemUtil.getProcessQualityName(c, fileName));
        return currentFile;
    }

    /**
     * 获取规则或日志数据文件
     *
     * @param fileName   文件标识
     * @param isFileName isFileName为true,直接用传入的fileName作为文件名;为false,拼接上进程信息作为文件名
     * @return
     */
    public static File getFile(Context c, String fileName, boolean isFileName) {
        if (fileName == null || c == null) {
            LogUtil.e(TAG, "getFile name or context is null");
            return null;
        }
        String name = isFileName ? fileName : SystemUtil.getProcessDBName(c, fileName);

        File currentFile = build2File(c, name);

        return currentFile;
    }

    public static String getFormatDate() {
        // The fixed locale keeps the formatted digits the same whatever the device language, so
        // names match the strings isRuleExcludeToday compares.
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
        Date date = new Date();
        return format.format(date);
    }

    /**
     * 获取当前设备所有旧缓存文件
     *
     * @param fileName
     * @return
     */
    public static File[] getPreviousFile(Context c, final String fileName, final String processName) {
        if (fileName == null) {
            LogUtil.e(TAG, "getPreviousFile name is null");
            return null;
        }
        // Unlike the other lookups, a null context works here only if the root was already cached.
        File saveDir = getCacheRoot(c);
        if (saveDir == null) {
            LogUtil.e(TAG, "getPreviousFile saveDir is null");
            return null;
        }
        if (!saveDir.exists()) {
            LogUtil.i(TAG, "getPreviousFile, no such directory:" + saveDir.getAbsolutePath());
            return null;
        }

        File[] previousFiles = saveDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                boolean ret = false;
                if (TextUtils.isEmpty(name)) {
                    return ret;
                }
                // A substring match, so the rule name may appear anywhere in the entry name; the
                // part counts below do the real filtering.
                if (name.contains(StringUtil.concat(fileName, SEPARATOR))) {
                    String[] fileNamesplit = name.split(SEPARATOR);
                    if (fileNamesplit == null || fileNamesplit.length == 0) {
                        return ret;
                    }
                    // 旧文件命名格式不同
                    if (SystemUtil.isUseOriginal()) {
                        // Original-style names must split into exactly three underscore-separated
                        // parts, so a rule name that itself contains an underscore adds parts and
                        // is never matched.
                        if (fileNamesplit.length == 3) {
                            // 保证时间正确
                            int lastSeparatorPos = name.lastIndexOf(SEPARATOR);
                            // Skips names that end in an underscore, where substring would give an
                            // empty date.
                            if (lastSeparatorPos != name.length() - 1) {
                                String date = name.substring(lastSeparatorPos + 1);
                                ret = isRuleExcludeToday(date);
                            }
                        }
                    } else {
                        // Newer names need four parts with the process name first, so only files
                        // of the given process are returned.
                        if (fileNamesplit.length == 4 && fileNamesplit[0].equals(processName)) {
                            // 保证时间正确
                            int lastSeparatorPos = name.lastIndexOf(SEPARATOR);
                            if (lastSeparatorPos != name.length() - 1) {
                                String date = name.substring(lastSeparatorPos + 1);
                                ret = isRuleExcludeToday(date);
                            }
                        }
                    }
                }
                return ret;
            }
        });

        // May also be null when listFiles fails, in addition to the early returns above.
        return previousFiles;
    }

    /**
     * <p>规则是否不是今日的</p>
     *
     * @param date 截取后的时间的字符串
     * @return
     */
    public static boolean isRuleExcludeToday(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
        try {
            // 保证日期的解析过程是严格进行，防止1月经过25天后值为2月4日
            format.setLenient(false);
            format.parse(date);
            //保证截取日期与今日日期相同就不是旧规则
            if (date.equals(format.format(new Date()))) {
                return false;
            }
            // Any valid date other than today counts as old, including a future date.
            return true;
        } catch (ParseException e) {
            // 无法解析为日期时不视为旧规则
        }
        return false;
    }
}
