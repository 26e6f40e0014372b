/*
 * Builds one JSONObject describing the device: Build fields and version data, the raw output of
 * two shell commands, and checks for a fixed set of emulator-related system properties, file paths
 * and launchable packages. collectDeviceInfo is the entry point and calls each helper in turn.
 * Each helper returns its own JSONArray or JSONObject, or null on failure, and the caller leaves
 * that key out when it gets null. The property and package lookups go through
 * UnityPlayer.currentActivity, so they need a live current activity.
 */
package com.valtavik.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Code for getting various System Info. Also for getting suspicious system properties, files, packages.
class SystemInfoCollector {

    /**
     * Property names checked by readSystemProperties; only those with a non-empty value appear in
     * the report, keyed by property name.
     */
    private static final String[]emulatorProps =
    {
        "init.svc.qemud",
        "init.svc.qemu-props",
        "qemu.hw.mainkeys",
        "qemu.sf.fake_camera",
        "qemu.sf.lcd_density",
        "ro.kernel.android.qemud",
        "ro.kernel.qemu.gles",
        "ro.kernel.qemu",
    };

    /**
     * Paths probed with File.exists by findSuspiciousFiles. Entries without a leading slash are
     * relative paths, so java.io.File resolves them against the process working directory, not the
     * filesystem root.
     */
    private static final String[]emulatorFiles =
    {
        "/dev/socket/genyd",
        "/dev/socket/baseband_genyd",
        "/dev/socket/qemud",
        "/dev/qemu_pipe",
        "ueventd.android_x86.rc",
        "x86.prop",
        "ueventd.ttVM_x86.rc",
        "init.ttVM_x86.rc",
        "fstab.ttVM_x86",
        "fstab.vbox86",
        "init.vbox86.rc",
        "ueventd.vbox86.rc",
        "fstab.andy",
        "ueventd.andy.rc",
        "fstab.nox",
        "init.nox.rc",
        "ueventd.nox.rc",
    };

    /**
     * A name here is reported only when the package manager returns a launch intent for it and
     * that intent resolves to at least one activity.
     */
    private static final String[] emulatorPackages =
    {
            "com.google.android.launcher.layouts.genymotion",
            "com.bluestacks",
            "com.bluestacks.appmart",
            "com.bluestacks.settings",
            "com.bluestacks.filemanager",
            "com.bignox.app",
            "com.vphone.launcher",
    };

    /**
     * Returns the assembled report, or null if any JSONObject.put throws. The optional keys
     * kernel_modules, props, suspicious_system_files, network_interfaces and suspicious_packages
     * are omitted when their helper returns null. An empty array or object from a helper is still
     * included.
     */
    static JSONObject collectDeviceInfo()
    {
        JSONObject result = new JSONObject();
        try {
//            Build fields
            result.put("fingerprint", Build.FINGERPRINT);
            result.put("model", Build.MODEL);
            result.put("manufacturer", Build.MANUFACTURER);
            result.put("brand", Build.BRAND);
            result.put("device", Build.DEVICE);
            result.put("product", Build.PRODUCT);
            result.put("hardware", Build.HARDWARE);
            result.put("build_id", Build.ID);
            result.put("display", Build.DISPLAY);
            result.put("board", Build.BOARD);
            result.put("bootloader", Build.BOOTLOADER);
            result.put("radio", Build.getRadioVersion());

            // Build.SERIAL is read only below Android O, so from O on the serial key is absent.
            // The inner catch keeps a failure here from discarding the rest of the report.
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    result.put("serial", Build.SERIAL);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // SUPPORTED_ABIS exists from Lollipop on. Older releases fall back to the two legacy
            // ABI fields, so the array then holds exactly two entries.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result.put("supported_abis", new JSONArray(Build.SUPPORTED_ABIS));
            } else {
                result.put("supported_abis", new JSONArray()
                        .put(Build.CPU_ABI)
                        .put(Build.CPU_ABI2)
                );
            }
            result.put("type", Build.TYPE);
            result.put("tags", Build.TAGS);

            JSONObject versionInfo = new JSONObject();
            versionInfo.put("incremental", Build.VERSION.INCREMENTAL);
            versionInfo.put("release", Build.VERSION.RELEASE);
            // BASE_OS, SECURITY_PATCH and PREVIEW_SDK_INT exist only from API 23 (M), so on older
            // devices the version object lacks these keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                versionInfo.put("base_os", Build.VERSION.BASE_OS);
                versionInfo.put("security_patch", Build.VERSION.SECURITY_PATCH);
                versionInfo.put("preview_sdk_int", Build.VERSION.PREVIEW_SDK_INT);
            }
            versionInfo.put("sdk_int", Build.VERSION.SDK_INT);
            versionInfo.put("codename", Build.VERSION.CODENAME);
            result.put("version", versionInfo);

//            kernel modules
            @Nullable JSONArray modules = listKernelModules();
            // Each line printed by ls for /sys/module becomes one array entry.
            if (modules != null) {
                result.put("kernel_modules", modules);
            }

            JSONObject props = readSystemProperties();
            if (props != null) {
                result.put("props", props);
            }

//            File system
            JSONArray suspiciousSystemFiles = findSuspiciousFiles();
            if (suspiciousSystemFiles != null) {
                result.put("suspicious_system_files", suspiciousSystemFiles);
            }

//            network interfaces
            @Nullable JSONArray networkInterfaces = listNetworkInterfaces();
            if (networkInterfaces != null) {
                result.put("network_interfaces", networkInterfaces);
            }

//          packages
            JSONArray packages = findSuspiciousPackages();
            if (packages != null) {
                result.put("suspicious_packages", packages);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

/**
 * Calls the hidden android.os.SystemProperties.get(String) by reflection, with the class loaded
 * through the current activity's class loader. Any failure yields null rather than a partial
 * object: a missing class or method, a null current activity, or an invoke error.
 */
@SuppressWarnings("unchecked")
    private static JSONObject readSystemProperties() {
    try {
        final JSONObject result = new JSONObject();
        final ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
        final Class<?> spClazz = cl.loadClass("android.os.SystemProperties");
        final Method get = spClazz.getMethod("get", String.class);

        String value;
        for (String prop : emulatorProps) {
            // get is static, so invoke ignores its first argument. Null or empty values are
            // skipped, so the object lists only properties that have a value.
            value = (String) get.invoke(spClazz, prop);
            if (!(value == null || value.isEmpty())) {
                result.put(prop, value);
            }
        }
        return result;
    }catch (Exception e){
        e.printStackTrace();
        return null;
    }
    }

    /**
     * Returns the entries of emulatorFiles that exist, in list order. An empty array means none
     * were found; an exception thrown while probing yields null instead.
     */
    @Nullable
    private static JSONArray findSuspiciousFiles(){
        try {
            final JSONArray result = new JSONArray();
            File file;
            for (String filepath : emulatorFiles) {
                file = new File(filepath);
                if (file.exists()) {
                    result.put(filepath);
                }
            }
            return result;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns one entry per output line of ls on /sys/module, or null when the command cannot be
     * run.
     */
    @Nullable
    private static JSONArray listKernelModules() {
        return runShellCommand("ls /sys/module/");
    }

    /**
     * Returns the output lines of netcfg, or null when the command cannot be run.
     */
    private static @Nullable
    JSONArray listNetworkInterfaces() {
        return runShellCommand("netcfg");
    }

    /**
     * Counts a package as present only when it has a launch intent and queryIntentActivities with
     * MATCH_DEFAULT_ONLY returns at least one activity for that intent.
     */
    private static @Nullable
    JSONArray findSuspiciousPackages() {
        final PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        if (packageManager == null)
            return null;
        try {
            final JSONArray result = new JSONArray();

            Intent packageIntent;
            for (String packageName : emulatorPackages) {
                packageIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (packageIntent != null &&
                        !packageManager.queryIntentActivities(packageIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                    result.put(packageName);
                }
            }
            return result;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    // run shell command with given command line and return output lines
    private static JSONArray runShellCommand(@NonNull String cmdline){
        // Stays null until exec succeeds, so the finally block can tell whether there is a process
        // to destroy.
        Process process = null;
        try {
            JSONArray result = new JSONArray();

            // Runtime.exec(String) splits the command line on whitespace and starts the program
            // directly. No shell is involved, so pipes, redirects and globbing are not
            // interpreted.
            process = Runtime.getRuntime().exec(cmdline);

            String line;

            // Only standard output is read. The loop ends once the process closes that stream.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null){
                result.put(line);
            }

            // Called after the output has been drained. The exit code is not checked, so a failing
            // command still returns whatever lines it printed.
            process.waitFor();

            return result;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Ending the process also closes the stream the reader reads.
            if (process != null)
                process.destroy();
        }
        // Reached only after an IOException or InterruptedException has been caught.
        return null;
    }

}
