/*
 * Exercises HWUtils and AppInfo, static helpers that report device, app and screen facts to the
 * game and act for it, against one live MainActivity per test. Results come back either as return
 * values or as messages the game receives, which lastMessage reads from the UnityPlayer log tag.
 * Other effects are checked through Robolectric shadows of the package manager, content resolver,
 * clipboard and started intents. Tests that lower Build.VERSION.SDK_INT to reach older code paths
 * restore it in a finally block so later tests see the default level.
 */
package com.valtavik.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.DisplayCutout;
import android.view.ViewRootImpl;
import android.widget.TextView;

import com.valtavik.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HWUtilsTest {
    /**
     * Set up to the resumed state so the helpers find a live activity; the controller is kept so a
     * test can tear the activity down.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /**
     * Returns the newest message under the UnityPlayer tag, or null when none was logged; public
     * so other test classes can reuse it.
     */
    public static String lastMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void messagesReachTheGameOnlyWithALiveActivity() {
        assertTrue(HWUtils.UnitySendMessage("Lobby", "OnSpin", "7"));
        assertEquals("Lobby.OnSpin(7)", lastMessage());
        // A null message is sent as empty parentheses rather than the word null.
        assertTrue(HWUtils.UnitySendMessage("Lobby", "OnEmpty", null));
        assertEquals("Lobby.OnEmpty()", lastMessage());
        // Once the activity is destroyed the send fails and reports false.
        controller.pause().stop().destroy();
        assertFalse(HWUtils.UnitySendMessage("Lobby", "OnLate", "x"));
    }

    @Test
    public void memoryCpuAndDisk() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 shifted left by 20 is 512 MiB, 536870912 bytes.
        memory.availMem = 512L << 20;
        memory.lowMemory = true;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(512L << 20, HWUtils.getAvailableMemory());
        assertTrue(HWUtils.isLowMemory());
        try (RandomAccessFile meminfo = new RandomAccessFile("/proc/meminfo", "r")) {
            // The first line of /proc/meminfo holds the total in kilobytes; stripping every
            // non-digit and multiplying by 1024 gives bytes, so 16384 kB becomes 16777216.
            assertEquals(Long.parseLong(meminfo.readLine().replaceAll("\\D", "")) * 1024, HWUtils.readTotalRam());
        }
        assertTrue(HWUtils.getBogoMips() > 0 && HWUtils.getMaxCpuFreq() > 0);

        File files = activity.getFilesDir();
        assertEquals(files.getAbsolutePath(), HWUtils.getInternalFilesDir());
        // A path that does not exist yet still reports the free space of the files directory it
        // lies under.
        assertEquals(files.getFreeSpace(), HWUtils.getFreeDiskSpace(files + "/not/yet/made"));
        // An empty path answers Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, HWUtils.getFreeDiskSpace(""));
        // Seconds since the epoch, allowed to differ by 2 from the test's own reading.
        assertEquals(System.currentTimeMillis() / 1000, HWUtils.getUnixTimeStamp(), 2);
    }

    @Test
    public void screenSize() {
        activity.getResources().getDisplayMetrics().xdpi = 400;
        activity.getResources().getDisplayMetrics().ydpi = 420;
        // The DPI is the mean of the two axes: (400 + 420) / 2 = 410.
        assertEquals(410f, HWUtils.getDPI(), 0.001f);

        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        assertTrue(width > 0 && height > width);
        // In portrait the pair comes back height first; after the switch to landscape it comes
        // back width first.
        assertArrayEquals(new int[]{height, width}, HWUtils.getWindowSize());
        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        assertArrayEquals(new int[]{width, height}, HWUtils.getWindowSize());
        // Without a display cutout every safe-area inset is 0.
        assertArrayEquals(new int[]{0, 0, 0, 0}, HWUtils.getScreenSafeAreaInsets());

        // Before R a cutout's insets are scaled from the display mode to the real size: the same
        // size here, in portrait too.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // A cutout 100 pixels deep along the top edge, bounded by the rectangle from x 100 to 220.
        root.getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 100, 0, 0), null, new Rect(100, 0, 220, 100), null, null));
        // Makes the root recompute its window insets so the new cutout is part of them.
        ReflectionHelpers.callInstanceMethod(root, "getWindowInsets", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // At API level P the cutout's 100 lands in the third of the four values.
            assertArrayEquals(new int[]{0, 0, 100, 0}, HWUtils.getScreenSafeAreaInsets());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void appAndDeviceFacts() throws Exception {
        // The app's version code here is 1.
        assertEquals(1, HWUtils.getBundleVersionCode());
        // Neither the Play Store nor Play services is installed yet, and the installer is reported
        // as the word unknown.
        assertFalse(HWUtils.isGooglePlayInstalled() || HWUtils.areGooglePlayServicesAvailable());
        assertEquals("unknown", HWUtils.getInstallerPackage());
        shadowOf(activity.getPackageManager()).addPackage("com.android.vending");
        shadowOf(activity.getPackageManager()).addPackage("com.google.android.gms");
        // Marking the Play Store as this app's installer changes what getInstallerPackage returns.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertTrue(HWUtils.isGooglePlayInstalled() && HWUtils.areGooglePlayServicesAvailable());
        assertEquals("com.android.vending", HWUtils.getInstallerPackage());
        assertTrue(Arrays.asList(HWUtils.getInstalledApps())
                .containsAll(List.of("com.valtavik.main", "com.android.vending", "com.google.android.gms")));

        assertFalse(HWUtils.isSystemApp());
        ApplicationInfo own = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // Setting FLAG_SYSTEM on the app's own ApplicationInfo is enough for isSystemApp to turn
        // true.
        own.flags |= ApplicationInfo.FLAG_SYSTEM;
        assertTrue(HWUtils.isSystemApp());

        ShadowBuild.setTags("release-keys");
        assertFalse(HWUtils.isDeviceRooted());
        // The test-keys build tag marks the device as rooted; release-keys does not.
        ShadowBuild.setTags("test-keys");
        assertTrue(HWUtils.isDeviceRooted());

        ShadowBuild.setModel("Test Phone");
        JSONObject info = new JSONObject(HWUtils.getFullDeviceInfo());
        assertEquals("Test Phone", info.getString("model"));

        own.metaData = new Bundle();
        own.metaData.putString("game.server", " lobby-eu ");
        // Metadata values are trimmed, so the padded value comes back as lobby-eu; a missing key
        // returns the given default.
        assertEquals("lobby-eu", HWUtils.getMetadataString("game.server", "none"));
        assertEquals("none", HWUtils.getMetadataString(activity, "game.missing", "none"));

        // The project settings come back as XML text containing the ProjectSettings element.
        assertTrue(HWUtils.loadProjectSettings().contains("<ProjectSettings>"));
        // Robolectric's package manager loads no icon: it is handed the one the manifest names.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
                activity.getDrawable(activity.getApplicationInfo().icon));
        byte[] icon = AppInfo.getAppIcon();
        // The icon comes back as encoded image bytes that decode to a bitmap 24 pixels wide.
        assertEquals(24, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
        assertEquals("2022.3.62f1", AppInfo.getVersion());
        // Streaming assets are addressed inside the installed APK as a jar URL ending in !/assets.
        assertEquals("jar:file://" + activity.getPackageResourcePath() + "!/assets", AppInfo.getStreamingAssetsPath());
    }

    @Test
    public void languageStringsAndPrices() {
        assertEquals("en", HWUtils.getLanguage());
        RuntimeEnvironment.setQualifiers("fr-rFR");
        // The device language joins language and region with a hyphen, so the qualifier fr-rFR
        // becomes fr-FR.
        assertEquals("fr-FR", HWUtils.getDeviceLanguage());
        assertEquals("Casino", HWUtils.getLocalizedString("custom_app_name"));
        // language_id still resolves to en after the switch to French, and an unknown name yields
        // null.
        assertEquals("en", HWUtils.getStringResource("language_id"));
        assertNull(HWUtils.getStringResource("no_such_string"));
        Locale.setDefault(Locale.US);
        // With a US default locale, 3.5 in EUR formats with the euro sign and two decimals.
        assertEquals("€3.50", HWUtils.formatPrice("EUR", 3.5));
    }

    @Test
    public void clipboardAndPreferences() {
        HWUtils.copyToClipboard("code-123");
        // The copied text becomes the first item of the primary clip.
        assertEquals("code-123", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // The returned preferences are the same store the activity opens under that name with
        // MODE_PRIVATE.
        HWUtils.getSharedPreferences("game").edit().putInt("level", 4).apply();
        assertEquals(4, activity.getSharedPreferences("game", Context.MODE_PRIVATE).getInt("level", 0));
    }

    @Test
    public void sharedDataPicksTheNewestRowAmongTheApps() {
        String own = "com.valtavik.main.CasinoContentProvider";
        // Before any data is saved the app's own provider has no row, so the result is null.
        assertNull(HWUtils.getSharedData(new String[]{own}));
        HWUtils.setSharedData("{\"coins\":5}");
        otherApp("com.valtavik.older", "{\"coins\":1}", 1000L);
        otherApp("com.valtavik.newer", "{\"coins\":9}", Long.MAX_VALUE);
        // The own row, saved during the test, is newer than the row dated 1000, so it wins, and
        // the unregistered authority is skipped.
        assertEquals("{\"coins\":5}", HWUtils.getSharedData(new String[]{"com.valtavik.older", own, "com.valtavik.absent"}));
        // A date of Long.MAX_VALUE is newer than any other, so the other app's row wins.
        assertEquals("{\"coins\":9}", HWUtils.getSharedData(new String[]{own, "com.valtavik.newer"}));
    }

    /** Another of the company's apps, serving one shared-data row stored at the given time. */
    private static void otherApp(String authority, String data, long date) {
        // Registers a provider under the authority, and every query on it returns one row with the
        // columns sharedData and date.
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"sharedData", "date"});
                cursor.addRow(new Object[]{data, date});
                return cursor;
            }
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void saveImageToGalleryReportsToTheGame() throws Exception {
        File image = new File(activity.getCacheDir(), "win.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The first row inserted into the external images table gets id 1; its output stream is
        // captured to check the copied bytes.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
        HWUtils.saveImageToGallery(image.getPath());
        assertEquals("HWUtils.InvokeSaveImageToPhotoAlbumSuccess()", lastMessage());
        assertArrayEquals(new byte[]{1, 2, 3}, stored.toByteArray());
        // The image is stored under Pictures/Casino through MediaStore's relative path column.
        assertEquals("Pictures/Casino", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        HWUtils.saveImageToGallery(new File(activity.getCacheDir(), "missing.png").getPath());
        // A missing source file yields the failure message with the reason in parentheses.
        assertTrue(lastMessage().startsWith("HWUtils.InvokeSaveImageToPhotoAlbumFailed("));

        // Before Q the image is written only after WRITE_EXTERNAL_STORAGE is granted: here it is refused.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            HWUtils.saveImageToGallery(image.getPath());
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Answers request code 1 with a denial, which produces the failure message checked
            // below.
            activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertEquals("HWUtils.InvokeSaveImageToPhotoAlbumFailed(Permission not granted)", lastMessage());
    }

    @Test
    public void linkDialogSettingsUrlsAndUpdate() throws Exception {
        List<Integer> clicks = new ArrayList<>();
        // The message is HTML; its anchor becomes a URLSpan, and LinkMovementMethod makes it
        // clickable.
        HWUtils.showLinkifyDialog("Terms", "Read <a href=\"https://example.com/terms\">terms</a>", "OK",
                (dialog, which) -> clicks.add(which));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("https://example.com/terms",
                ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].getURL());
        // The click reaches the given listener with which set to BUTTON_POSITIVE once the looper
        // runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);

        HWUtils.openApplicationsListInSettings();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // No activity handles https yet, so the URL cannot be opened.
        assertFalse(HWUtils.canOpenUrl("https://example.com/terms"));
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // A browser activity with a VIEW filter for https in the default category makes the URL
        // resolvable.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertTrue(HWUtils.canOpenUrl("https://example.com/terms"));
        // An empty string does not resolve to any activity.
        assertFalse(HWUtils.canOpenUrl(""));

        // FileProvider caches its roots in a static map; clearing it makes them be rebuilt from
        // this test's data directory.
        FileProviderRoots.forget();
        HWUtils.startUpdate(new File(activity.getFilesDir(), "update.apk").getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK path in the files directory is served through the ImageCacheProvider authority
        // under the files root, so the installer gets a content URI instead of a file path.
        assertEquals("content://com.valtavik.main.ImageCacheProvider/files/update.apk", install.getData().toString());
        // The installer is granted read access to that URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
