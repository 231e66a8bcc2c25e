/*
 * Reads the first core's CPU frequencies from the kernel's cpufreq files and the CPU name from
 * /proc/cpuinfo, returning each as a string. The maximum and minimum frequencies come from running
 * /system/bin/cat as a child process and collecting its output. The current frequency is read
 * directly with a FileReader, trying scaling_cur_freq and then cpuinfo_cur_freq. Caught failures
 * are logged through VLog under the same tag and leave an empty string as the result.
 */
package com.vivo.security.identity.utils;

import android.text.TextUtils;

import com.vivo.security.ic.VLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class CPUUtils {
    /**
     * 函数名：getMaxCpuFreq
     * 功能描述：获取CPU的最大频率
     */
    public static String getMaxCpuFreq()
    {
        String maxFreq = getMaxCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // An empty string, from either failed I/O or empty output, triggers one more read attempt
        // before the value is returned.
        if(TextUtils.isEmpty(maxFreq))
        {
            maxFreq = getMaxCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        }
        return maxFreq;
    }

    /**
     * Returns "" straight away for a null or empty argument; otherwise the value is taken from the
     * output of a cat child process.
     */
    private static String getMaxCpuFreq(String cmdPath)
    {
        if(TextUtils.isEmpty(cmdPath))
        {
            return "";
        }
        String result = "";
        InputStream is = null;
        Process process = null;
        try {
            cmdPath = "/system/bin/cat";
            String cmd = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            String[] args = {cmdPath, cmd};
            ProcessBuilder cmdLine = new ProcessBuilder(args);
            // If the binary cannot be started, start() throws an IOException, which is caught
            // below, so the result stays "".
            process = cmdLine.start();
            is = process.getInputStream();
            byte[] re = new byte[24];

            // Reads the child's stdout in 24-byte chunks and appends each one until read returns
            // -1 at end of stream.
            while(is.read(re) != -1) {
                result = result + new String(re);
            }
        } catch (IOException e) {
            VLog.e("MobileAgentManager","getMaxCpuFreq",e);
        } finally {
            // The stream is closed and the child process destroyed in finally, so neither is left
            // open when reading fails partway.
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    VLog.e("MobileAgentManager","getMaxCpuFreq",e);
                }
            }
            if(process != null) {
                process.destroy();
            }

        }

        // trim strips the newline that cat prints after the number.
        return result.trim();
    }

    /**
     * 函数名   ：getMinCpuFreq
     * 功能描述：获取CPU的最小频率
     */
    public static String getMinCpuFreq()
    {
        String minFreq = getMinCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        // Like the maximum, an empty result gets exactly one further attempt.
        if(TextUtils.isEmpty(minFreq))
        {
            minFreq = getMinCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        }
        return minFreq;
    }

    private static String getMinCpuFreq(String cmdPath)
    {
        if(TextUtils.isEmpty(cmdPath))
        {
            return "";
        }
        String result = "";
        InputStream is = null;
        Process process = null;
        try {
            String cmd = cmdPath;
            // The given path is passed to cat as its single argument, so the caller's path decides
            // which file is read.
            String[] args = {"/system/bin/cat", cmd};
            ProcessBuilder cmdLine = new ProcessBuilder(args);
            process = cmdLine.start();
            is = process.getInputStream();
            byte[] re = new byte[24];

            while(is.read(re) != -1) {
                result = result + new String(re);
            }
        } catch (IOException e) {
            VLog.e("MobileAgentManager","getMinCpuFreq",e);
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    VLog.e("MobileAgentManager","getMinCpuFreq",e);
                }
            }
            if(process != null) {
                process.destroy();
            }

        }

        return result.trim();
    }

    /**
     * 函数  名：getCurCpuFreq
     * 函数功能：获取当前CPU频率
     */
    public static String getCurCpuFreq()
    {
        String curFreq = getCurCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        // An empty result, including the missing-file case where FileNotFoundException leaves
        // result as "", switches to cpuinfo_cur_freq.
        if(TextUtils.isEmpty(curFreq))
        {
            curFreq = getCurCpuFreq("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_cur_freq");
        }
        return curFreq;
    }

    private static String getCurCpuFreq(String cmdPath) {
        if (TextUtils.isEmpty(cmdPath)) {
            return "";
        }
        String result = "";
        BufferedReader br = null;
        try {
            String cmd = cmdPath;
            br = new BufferedReader(new FileReader(cmd));
            // Only the first line of the file is used.
            result = br.readLine().trim();
        } catch (FileNotFoundException e) {
            VLog.e("MobileAgentManager", "getCurCpuFreq", e);
        } catch (IOException e) {
            VLog.e("MobileAgentManager", "getCurCpuFreq", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    VLog.e("MobileAgentManager", "getCurCpuFreq", e);
                }
            }
        }

        return result;
    }

    /**
     * 函数   名 ：getCpuName
     * 函数功能 ：获取CPU名字
     * @return :CPU 名字
     */
    public static String getCpuName()
    {
        BufferedReader br = null;
        String cpuName = "";
        try
        {
            String CPU_PATH = "/proc/cpuinfo";
            FileReader fileReader = new FileReader(CPU_PATH);
            br = new BufferedReader(fileReader);
            String text = null;

            // Stops at the first line containing "Processor"; the match is case-sensitive, so
            // lines starting with lowercase "processor" are skipped.
            while((text = br.readLine()) != null)
            {
                if (text.contains("Processor"))
                {
                    // Splits on a colon followed by whitespace, with limit 2 so colons inside the
                    // value survive; "Processor\t: ARMv7 rev 4" gives cpus[1] = "ARMv7 rev 4".
                    String[] cpus = text.split(":\\s+", 2);
                    cpuName = cpus[1];
                    break;
                }
            }
        }catch (Exception e)
        {
            // Catching Exception also covers a matching line without ": ", where cpus[1] throws
            // ArrayIndexOutOfBoundsException and cpuName stays "".
            VLog.e("MobileAgentManager","getCpuName",e);
        }
        finally
        {
            if(br != null)
            {
                try {
                    br.close();
                }catch (IOException e) {
                    VLog.e("MobileAgentManager","getCpuName",e);
                }
            }
        }
        // "" when the file cannot be read or no line matches.
        return cpuName;
    }
}
