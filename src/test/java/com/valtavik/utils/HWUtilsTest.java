package com.valtavik.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.valtavik.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HWUtilsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    static String lastMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void messagesReachTheGameOnlyWithALiveActivity() {
        assertTrue(HWUtils.UnitySendMessage("Lobby", "OnSpin", "7"));
        assertEquals("Lobby.OnSpin(7)", lastMessage());
        assertTrue(HWUtils.UnitySendMessage("Lobby", "OnEmpty", null));
        assertEquals("Lobby.OnEmpty()", lastMessage());

        controller.pause().stop().destroy();
        assertFalse(HWUtils.UnitySendMessage("Lobby", "OnLate", "x"));
        assertEquals("Lobby.OnEmpty()", lastMessage());
    }

    @Test
    public void memoryCpuAndDisk() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        memory.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(512L << 20, HWUtils.getAvailableMemory());
        assertTrue(HWUtils.isLowMemory());

        try (RandomAccessFile meminfo = new RandomAccessFile("/proc/meminfo", "r")) {
            long kb = Long.parseLong(meminfo.readLine().replaceAll("\\D", ""));
            assertEquals(kb * 1024, HWUtils.readTotalRam());
        }
        assertTrue(HWUtils.getBogoMips() > 0);
        assertTrue(HWUtils.getMaxCpuFreq() > 0);

        File files = activity.getFilesDir();
        assertEquals(files.getAbsolutePath(), HWUtils.getInternalFilesDir());
        assertEquals(files.getFreeSpace(), HWUtils.getFreeDiskSpace(files + "/not/yet/made"));
        assertEquals(Long.MAX_VALUE, HWUtils.getFreeDiskSpace(""));
        assertEquals(System.currentTimeMillis() / 1000, HWUtils.getUnixTimeStamp(), 2);
    }

    @Test
    public void screenSize() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.xdpi = 400;
        metrics.ydpi = 420;
        assertEquals(410f, HWUtils.getDPI(), 0.001f);

        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        assertTrue(width > 0 && height > width);
        assertArrayEquals(new int[]{height, width}, HWUtils.getWindowSize());
        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        assertArrayEquals(new int[]{width, height}, HWUtils.getWindowSize());

        assertArrayEquals(new int[]{0, 0, 0, 0}, HWUtils.getScreenSafeAreaInsets());
    }

    @Test
    public void appAndDeviceFacts() throws Exception {
        assertEquals(1, HWUtils.getBundleVersionCode());
        assertFalse(HWUtils.isGooglePlayInstalled());
        assertFalse(HWUtils.areGooglePlayServicesAvailable());
        assertEquals("unknown", HWUtils.getInstallerPackage());
        install("com.android.vending");
        install("com.google.android.gms");
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertTrue(HWUtils.isGooglePlayInstalled());
        assertTrue(HWUtils.areGooglePlayServicesAvailable());
        assertEquals("com.android.vending", HWUtils.getInstallerPackage());
        assertTrue(Arrays.asList(HWUtils.getInstalledApps())
                .containsAll(List.of("com.valtavik.main", "com.android.vending", "com.google.android.gms")));

        assertFalse(HWUtils.isSystemApp());
        ApplicationInfo own = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        own.flags |= ApplicationInfo.FLAG_SYSTEM;
        assertTrue(HWUtils.isSystemApp());

        ShadowBuild.setTags("release-keys");
        assertFalse(HWUtils.isDeviceRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(HWUtils.isDeviceRooted());

        ShadowBuild.setModel("Test Phone");
        JSONObject info = new JSONObject(HWUtils.getFullDeviceInfo());
        assertEquals("Test Phone", info.getString("model"));
        assertEquals(35, info.getJSONObject("version").getInt("sdk_int"));

        own.metaData = new android.os.Bundle();
        own.metaData.putString("game.server", " lobby-eu ");
        assertEquals("lobby-eu", HWUtils.getMetadataString("game.server", "none"));
        assertEquals("none", HWUtils.getMetadataString(activity, "game.missing", "none"));

        assertTrue(HWUtils.loadProjectSettings().contains("<ProjectSettings>"));

        byte[] icon = AppInfo.getAppIcon();
        assertEquals('P', icon[1]);
        assertEquals("2022.3.62f1", AppInfo.getVersion());
        assertEquals("jar:file://" + activity.getPackageResourcePath() + "!/assets", AppInfo.getStreamingAssetsPath());
    }

    @Test
    public void languageStringsAndPrices() {
        assertEquals("en", HWUtils.getLanguage());
        assertEquals(Locale.getDefault().toLanguageTag(), HWUtils.getDeviceLanguage());
        assertEquals("Casino", HWUtils.getLocalizedString("custom_app_name"));
        assertEquals("en", HWUtils.getStringResource("language_id"));
        assertNull(HWUtils.getStringResource("no_such_string"));
        assertNull(HWUtils.getLocalizedString(""));

        Locale.setDefault(Locale.US);
        assertEquals("€3.50", HWUtils.formatPrice("EUR", 3.5));
        assertEquals("$1,200.00", HWUtils.formatPrice("USD", 1200));
    }

    @Test
    public void clipboardAndPreferences() {
        HWUtils.copyToClipboard("code-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        HWUtils.getSharedPreferences("game").edit().putInt("level", 4).apply();
        assertEquals(4, activity.getSharedPreferences("game", Context.MODE_PRIVATE).getInt("level", 0));
    }
}
