/*
 * Static helpers that a Unity game calls through its Android bridge, mostly working against
 * UnityPlayer.currentActivity: device, memory and CPU probes, locale and manifest metadata
 * lookups, clipboard, dialogs, sharing, install intents and saving images to the gallery. Nearly
 * every method reads the current activity at call time, so a live activity is assumed. Results
 * come back either as return values or, for asynchronous work such as image saving and share
 * dismissal, as UnitySendMessage calls to the "HWUtils" game object. Data shared between apps is
 * read by querying a "shareddata" content URI on each given provider authority and keeping the row
 * with the newest "date".
 */
package com.valtavik.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Insets;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.valtavik.activities.MainActivity;
import com.valtavik.service.ShareResultReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class HWUtils {
    static {
        // Runs once when the class is initialized; if the library cannot be loaded, loadLibrary
        // throws UnsatisfiedLinkError and initialization of this class fails.
        System.loadLibrary("il2cpp");
    }

    /**
     * Content URI with the content scheme, a fixed authority and a single "logintoken" path
     * segment, built once when the class loads.
     */
    public static final Uri URI =
            new Uri.Builder().scheme("content")
                    .authority("com.valtavik.provider")
                    .appendPath("logintoken")
                    .build();
    /**
     * The same code is passed to startActivityForResult and to listenToActivityResult in
     * shareLink, which is how the chooser's result reaches the dismissal callback.
     */
    public static final int ACTIVITY_CHOOSER_REQUEST = 12976;

    /**
     * Returns false without sending when there is no current activity, when the activity is
     * destroyed, or when the Unity call throws. A null message is sent as an empty string.
     */
    public static boolean UnitySendMessage(String gameObject, String methodName, String message)
    {
        if (UnityPlayer.currentActivity == null)
            return false;
        // isDestroyed exists only from API 17, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            if (UnityPlayer.currentActivity.isDestroyed())
                return false;
        }

        try {
            Log.i("UnitySendMessage to " + gameObject + " on " + methodName + " with " + message);
            UnityPlayer.UnitySendMessage(gameObject, methodName, message == null ? "" : message);
        }
        catch (Exception e)
        {
            Log.e("Error in send message: " + e);
            return false;
        }
        return true;
    }

    /**
     * Package-visible route to the private success sender; the permission callback in
     * saveImageToGallery reports through it.
     */
    static void reportSaveImageSuccess() {
        sendSaveImageSuccess();
    }

    /**
     * Package-visible route to the private failure sender, forwarding the message unchanged to
     * Unity.
     */
    static void reportSaveImageFailure(String message) {
        sendSaveImageFailure(message);
    }

    /**
     * Check whether there is an application that supports handling URI installed on device or not
     *
     * @return boolean indicating whether or not such app exists
     */
    public static boolean canOpenUrl(String uri) {
        // Counts the activities that resolve an ACTION_VIEW intent for the parsed URI with
        // MATCH_DEFAULT_ONLY; any match at all gives true.
        Context context = UnityPlayer.currentActivity;
        PackageManager packageManager = context.getPackageManager();
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(openUrlIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return (activityList.size() > 0);
    }

    public static void copyToClipboard(final String str) {
        // The clip is set inside runOnUiThread, so the method can return before the clipboard
        // changes; the clip label is null.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ((ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, str));    // Set the clipboard's primary clip.
            }
        });
    }

    @Nullable
    private static String getCursorString(@NonNull Cursor cursor, @NonNull String columnName) {
        // The cursor must already be on a row. Any exception while reading the column is logged
        // and becomes null rather than reaching the caller.
        String result;
        try {
            result = cursor.getString(cursor.getColumnIndex(columnName));
        } catch (Exception exception) {
            result = null;
            Log.e("[HWUtils] Failed to get value in column: " + columnName + ", Exception: " + exception);
        }
        return result;
    }

    /**
     * Picks the provider whose first row has the largest "date" value; providers that fail, return
     * no rows or lack a "date" column are skipped. Cursors that are not picked are closed here,
     * and the caller owns the returned one.
     */
    @Nullable
    private static Cursor findLatestCursor(@NonNull Context context, @NonNull String[] providerNames) {
        Cursor result = null;
        ContentResolver resolver = context.getContentResolver();

        // Only a placeholder: the result == null test is what lets the first provider that has a
        // date win, whatever its value.
        Long resultCursorDate = -1L;
        for (String providerAuthority : providerNames) {
            Cursor tempCursor = null;
            try {
                Uri contentUri = buildSharedDataUri(providerAuthority);
                tempCursor = resolver.query(contentUri, null, null,null, null);
                if (tempCursor != null && tempCursor.getCount() > 0) {
                    tempCursor.moveToFirst();
                    int dateColumnIndex = tempCursor.getColumnIndex("date");
                    if (dateColumnIndex < 0) {
                        // The continue still runs the finally block, which closes this cursor
                        // because it is not the current result.
                        continue;
                    }
                    long lastUpdateTimeStamp = tempCursor.getLong(dateColumnIndex);
                    // The comparison is strict, so ties keep the earlier provider. Example: dates
                    // 100, 300, 300 make the second provider the result; the first is closed when
                    // it is replaced and the third in finally.
                    if (result == null || lastUpdateTimeStamp > resultCursorDate) {
                        if (result != null) {
                            result.close();
                        }
                        result = tempCursor;
                        resultCursorDate = lastUpdateTimeStamp;
                    }
                }
            } catch (Exception e) {
                Log.e("[HWUtils] Failed to find provider: " + providerAuthority + ", Exception: " + e);
            } finally {
                // Closes every cursor except the one currently kept, including one whose read
                // threw.
                if (tempCursor != null && tempCursor != result) {
                    tempCursor.close();
                }
            }
        }

        return result;
    }

    private static String getMetadataValue(ApplicationInfo ai, String key, String defaultValue) {
        // With no metadata bundle at all the default is returned as given, without trimming.
        if (ai.metaData == null) {
            return defaultValue;
        }
        String value = ai.metaData.getString(key, defaultValue);
        // A found value is trimmed, so "  abc " becomes "abc". A null comes back only when the key
        // is absent and defaultValue is null.
        return value != null ? value.trim() : null;
    }

    public static String formatPrice(String currencyCode, double price) {
        // Separators and symbol placement follow the device's default locale, while the symbol
        // comes from the given code. Example: "EUR" and 4.99 under a US default locale give
        // "€4.99".
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());

        // An unknown code makes Currency.getInstance throw IllegalArgumentException, and a null
        // code throws; neither is caught here.
        Currency currency = Currency.getInstance(currencyCode);
        format.setCurrency(currency);
        return format.format(price);
    }

    static Uri buildSharedDataUri(String providerAuthority) {
        return new Uri.Builder().scheme("content")
                .authority(providerAuthority)
                .appendPath("shareddata")
                .build();
    }

    public static long getAvailableMemory()
    {
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Bytes of memory the system reports as available at the moment of the call.
        return memoryInfo.availMem;
    }

    public static float  getBogoMips()
    {
        // Returned when no line starts with "bogomips" or the file cannot be read.
        final float defaultVal = 5000;
        try {
            final String filepath = "/proc/cpuinfo";
            RandomAccessFile reader = new RandomAccessFile(filepath, "r");
            String line;
            while ((line = reader.readLine()) != null) {
                String lowerCase = line.toLowerCase();
                if (lowerCase.startsWith("bogomips")) {
                    // Example: "BogoMIPS\t: 38.40" splits at the colon into "\t38.40", which trims
                    // and parses to 38.40. Matching is case-insensitive and the first matching
                    // line wins.
                    String val = line.split(":")[1];
                    val = val.trim();
                    float bogoMips = Float.parseFloat(val);
                    reader.close();
                    return bogoMips;
                }
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return defaultVal;
    }

    public static int getBundleVersionCode()
    {
        try
        {
            // Any failure, including a missing current activity, falls through to -1.
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    public static float getDPI()
    {
        DisplayMetrics displayMetrics = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
        // Mean of the horizontal and vertical densities; xdpi 400 and ydpi 402 give 401.
        return 0.5f * (displayMetrics.xdpi + displayMetrics.ydpi);
    }

    /** @brief Return current device language in BCP-47 format
     * Use this method if you need Language ID for SystemInfo
     *
     * @return Language ID
     */
    public static String getDeviceLanguage()
    {
        // Below API 21 the language comes from the app's external resources instead of the system
        // locale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return getLanguage();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return Resources.getSystem().getConfiguration().locale.toLanguageTag();

        // Resources.getSystem reflects the system configuration rather than any app-level
        // override; the first locale in the list is used, and an empty list falls back to
        // getLanguage.
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        return locales.isEmpty() ? getLanguage() : locales.get(0).toLanguageTag();
    }

    public static long getFreeDiskSpace(String path)
    {
        try
        {
            File file = new File(path);

            // walk up to the nearest existing directory
            while (file != null && (!file.exists() || !file.isDirectory()))
            {
                // Walks upward until a directory exists. Example: for a missing
                // "/data/foo/bar.bin" it tries "/data/foo", then "/data", and so on.
                file = file.getParentFile();
            }

            if (file != null && file.isDirectory() && file.exists())
                return file.getFreeSpace();

            // Reached when the parents run out, as with a relative path "a/b" whose top parent "a"
            // does not exist and whose next parent is null.
            return Long.MAX_VALUE;
        }
        catch (Exception ex)
        {

            Log.e("Cant get free memory for path: " + ex.getMessage());
            // Errors also report Long.MAX_VALUE, so callers cannot tell an unknown result from a
            // large amount of free space.
            return Long.MAX_VALUE;
        }
    }

    /**
     * Collects full device info as a JSON string.
     * @return JSON string, or null if nothing was collected.
     */
    public static String getFullDeviceInfo()
    {
        JSONObject json = SystemInfoCollector.collectDeviceInfo();
        if (json == null)
            return null;

        return json.toString();
    }

    public static String[] getInstalledApps()
    {
        Activity holder = UnityPlayer.currentActivity;
        // An empty array is returned only when the application context is null.
        Context context = holder.getApplicationContext();
        if (context == null)
            return new String[]{};

        PackageManager packageManager = context.getPackageManager();

        List<ApplicationInfo> appInfoList = packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA);

        // Package names keep the order PackageManager returns them in.
        String[] strings = new String[appInfoList.size()];
        for (int i = 0; i < appInfoList.size(); i++)
            strings[i] = appInfoList.get(i).packageName;

        return strings;
    }

    public static String getInstallerPackage()
    {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        if (packageManager != null)
        {
            try
            {
                String installerPackage = packageManager.getInstallerPackageName(UnityPlayer.currentActivity.getPackageName());
                // A null or empty installer name, or a thrown exception, all map to "unknown".
                if (installerPackage == null || installerPackage.isEmpty())
                    return "unknown";
                else
                    return installerPackage;
            }
            catch (Exception e)
            {
                Log.e("Exception while getting installer: " + e.getMessage());
            }
        }
        return "unknown";
    }

    public static String getInternalFilesDir()
    {
        File file = UnityPlayer.currentActivity.getFilesDir();
        // Returns null instead of a path when getFilesDir yields null.
        if (file == null)
            return null;
        return file.getAbsolutePath();
    }

    public static String getLanguage()
    {
        final String defaultLanguage = "en";
        String langId;
        try {
            langId = ExternalResources.getString("language_id");
            // Falls back to "en" when the "language_id" string is missing or the lookup throws;
            // getDeviceLanguage relies on this fallback.
            return langId != null ? langId : defaultLanguage;
        }
        catch (Exception e)
        {
            return defaultLanguage;
        }
    }

    public static String getLocalizedString(String key)
    {
        // Unlike getStringResource, exceptions from the lookup reach the caller here.
        return ExternalResources.getString(key);
    }

    public static long getMaxCpuFreq() {
        // Same unit as the file value, kilohertz, so the default is 1.5 GHz.
        final long defaultValue = 1500000;
        try {
            // Only cpu0 is read, and only the file's first line.
            final String filepath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
            RandomAccessFile reader = new RandomAccessFile(filepath, "r");
            String cpuMaxFreqKHz = reader.readLine();
            long val = Long.parseLong(cpuMaxFreqKHz);
            reader.close();
            return val;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Extract specified string metadata from the AndroidManifest.
     * @param key
     * @param defaultValue
     * @return Value for a given key, or the default value if the key is missing.
     */
    public static String getMetadataString(String key, String defaultValue) {
        Activity activity = UnityPlayer.currentActivity;
        // Stays the default when the own package cannot be found. Otherwise the result follows
        // getMetadataValue: trimmed if present, the default if absent.
        String value = defaultValue;
        try {
            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            value = getMetadataValue(ai, key, defaultValue);
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return value;
    }


    public static int[] getScreenSafeAreaInsets()
    {
        // Order is left, right, top, bottom; all zeros means no cutout inset.
        int[] insets = {0,0,0,0};

        // Notches in Android appeared in ver.P
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            return insets;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            // On older than R device we can't use new method,
            // so we do an approximated calculation of safe rect
            DisplayCutout dc = UnityPlayer.currentActivity
                    .getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            // A display without a cutout reports no insets.
            if (dc == null)
            {
                return insets;
            }

            Point realSize = new Point();
            Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
            display.getRealSize(realSize);

            // The mode size is at native resolution while the real size may be scaled down, so
            // cutout insets are rescaled by the longer real side divided by the longer physical
            // side, in either orientation. For example a long side of 1080 against a native long
            // side of 1440 gives 0.75, and an inset of 100 becomes 75.
            float pw = display.getMode().getPhysicalWidth(); // "Physical" means bounds of current resolution
            float ph = display.getMode().getPhysicalHeight();
            float physicalDim = ph > pw ? ph : pw;
            float fraction = Math.max(realSize.x, realSize.y) / physicalDim; // Calculate fraction between physical and current resolution
                                                       // Actually fraction horizontal and vertical is the same
            insets[0] = (int)Math.ceil(dc.getSafeInsetLeft() * fraction); // Multiply padding by fraction for current res
            insets[1] = (int)Math.ceil(dc.getSafeInsetRight() * fraction);
            insets[2] = (int)Math.ceil(dc.getSafeInsetTop() * fraction);
            insets[3] = (int)Math.ceil(dc.getSafeInsetBottom() * fraction);
        }
        else
        {
            // Android R has real Safe Area calculation
            Insets newInsets = UnityPlayer.currentActivity
                    .getWindow().getDecorView().getRootWindowInsets().getInsets(WindowInsets.Type.displayCutout());

            // From API 30 the window's cutout insets are used directly, without rescaling.
            insets[0] = newInsets.left;
            insets[1] = newInsets.right;
            insets[2] = newInsets.top;
            insets[3] = newInsets.bottom;
        }

        return insets;
    }

    @Nullable
    public static String getSharedData(String[] providerNames) {
        // Uses the current activity as the context; see the overload for how the value is picked.
        return getSharedData(UnityPlayer.currentActivity, providerNames);
    }

    public static SharedPreferences getSharedPreferences(String sharedPreferencesName)
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        // MODE_PRIVATE preferences on the application context; the same name always opens the same
        // preferences file.
        return context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
    }

    public static String getStringResource(String resourceName)
    {
        String result = null;
        try {
            // A missing key and a thrown lookup both yield null, and each is logged differently.
            result = ExternalResources.getString(resourceName);
            if (result == null) {
                Log.e("[HWUtils] Requested resource string doesn't exist");
            }
        } catch (Exception e) {
            Log.e("[HWUtils] Can't get resource string : " + e.getMessage());
        }
        return result;
    }

    public static long getUnixTimeStamp()
    {
        // Integer division truncates milliseconds to whole seconds: 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000L;
    }

    public static int[] getWindowSize()
    {
        Activity activity = UnityPlayer.currentActivity;
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        int orientation = activity.getResources().getConfiguration().orientation;
        // In portrait the pair is swapped, so for matching decor dimensions the longer side comes
        // first: a 1080 by 2340 portrait view gives {2340, 1080}. Before layout both sizes are 0.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return new int[]{height, width};

        return new int[]{width, height};
    }

    /**
     * Has no Java body; the implementation must be bound from native code at runtime, otherwise a
     * call throws UnsatisfiedLinkError.
     */
    public static native long getDirectBufferAddress(ByteBuffer buffer);

    private static void sendSaveImageSuccess()
    {
        // A null message reaches Unity as an empty string through UnitySendMessage.
        UnitySendMessage("HWUtils", "InvokeSaveImageToPhotoAlbumSuccess", null);
    }

    private static void sendSaveImageFailure(String message)
    {
        // The failure text, possibly null, is passed on to the Unity handler.
        UnitySendMessage("HWUtils", "InvokeSaveImageToPhotoAlbumFailed", message);
    }

    /** @brief Return true if the Google Play Store app is installed on the device
     */
    public static boolean isGooglePlayInstalled()
    {
        final String packageName = "com.android.vending";
        try {
            // Only NameNotFoundException maps to false; any other exception reaches the caller.
            UnityPlayer.currentActivity.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** @brief Return true if Google Play Services are available
     * Will return false if GooglePlayServices not installed or disabled
     *
     * @return true if GooglePlayService are available
     */
    public static boolean areGooglePlayServicesAvailable()
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, such as a required update or disabled services, gives
        // false.
        return status == ConnectionResult.SUCCESS;
    }

    public static boolean isDeviceRooted() {
        // Delegates entirely to RootUtil.
        return RootUtil.isDeviceRooted();
    }

    public static boolean isLowMemory()
    {
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // The system sets this flag when it considers available memory to be at or below its
        // low-memory threshold.
        return memoryInfo.lowMemory;
    }

    public static boolean isSystemApp()
    {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        try
        {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            // Counts both preinstalled system apps and updated system apps.
            return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean copyFileToStream(String filename, OutputStream ostream) throws IOException
    {
        // A null stream is reported to Unity here, so callers just return on false and must not
        // report it again.
        if (ostream == null)
        {
            Log.i("[saveImageToGallery] failed: Can't open output stream");
            sendSaveImageFailure("Can't open output stream");
            return false;
        }
        // Copies in 4 KB chunks. The finally block closes ostream even if reading throws, and any
        // IOException still reaches the caller.
        try (FileInputStream fis = new FileInputStream(filename)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                ostream.write(buffer, 0, len);
            }
        } finally {
            ostream.close();
        }
        return true;
    }

    public static String loadProjectSettings()
    {
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
            InputStream inputStream = assetManager.open("ProjectSettings.xml");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // Lines are joined without separators. On an IOException, whatever was read so far is
            // returned, which may be empty.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            inputStream.close();
        } catch (IOException e) {
            Log.e("Error while reading file: " + e);
            return stringBuilder.toString();
        }
        return stringBuilder.toString();
    }

    public static void openApplicationsListInSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        // Opens the system list of installed apps; failure to start the activity is not caught
        // here.
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Synchronized, so concurrent callers read the file one at a time.
     */
    public static synchronized long readTotalRam()
    {
        final long defaultValue = (long)1024 * 1024 * 1024;
        try {
            final String filepath = "/proc/meminfo";
            RandomAccessFile reader = new RandomAccessFile(filepath, "r");
            String memTotal = reader.readLine();
            // Assumes the first line is the total, as in "MemTotal:  3809532 kB", which gives
            // "3809532" and then 3809532 * 1024 bytes.
            String val = memTotal.split(":")[1];
            String result = val.trim().split("\\s+")[0].trim();
            long totalKb = Long.parseLong(result);
            reader.close();
            return totalKb * 1024;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Copies a PNG file into the shared Pictures area, inside a folder named by custom_app_name.
     * The outcome reaches Unity as a success or failure message rather than a return value. Before
     * API 29 the current activity must be a MainActivity, because its permission manager is used.
     */
    public static void saveImageToGallery(String filename)
    {
        try
        {
            // If this string is null, the hashCode call below throws and the outer catch reports
            // the failure.
            String customAppName = ExternalResources.getString("custom_app_name");

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, new Date().getTime());
            contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, new Date().getTime());
            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, new Date().getTime());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The bucket id is the name's String.hashCode, so "ab" gives 97 * 31 + 98 = 3105.
            contentValues.put("bucket_id", customAppName.hashCode());
            contentValues.put("bucket_display_name", customAppName);
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, new File(filename).getName());

            ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // DIRECTORY_PICTURES is a bare name here, so the relative path becomes
                // "Pictures/<customAppName>".
                File picturesDir = new File(Environment.DIRECTORY_PICTURES, customAppName);
                Log.i("[saveImageToGallery] saving to " + picturesDir.getPath());
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, picturesDir.getPath());
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // When the insert returns null, failure is reported and no stream is opened.
                if (uri == null)
                {
                    Log.i("[saveImageToGallery] failed: Can't create uri");
                    sendSaveImageFailure("Can't create uri");
                }
                else if (copyFileToStream(filename, resolver.openOutputStream(uri)))
                {
                    Log.i("[saveImageToGallery] saved to gallery with uri: " + uri);
                    sendSaveImageSuccess();
                }
            }
            else
            {
                ((MainActivity) UnityPlayer.currentActivity).getPermissionManager()
                        .requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionManager.PermissionListener() {
                            @Override
                            public void onSuccess(boolean granted) throws SecurityException
                            {
                                // A denied permission ends the save with a failure message.
                                if (!granted)
                                {
                                    Log.i("[saveImageToGallery] failed: Permission not granted");
                                    reportSaveImageFailure("Permission not granted");
                                    return;
                                }
                                try
                                {
                                    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                    File directory = new File(picturesDir, customAppName);
                                    if (!directory.exists())
                                    {
                                        // mkdirs also creates a missing Pictures parent; when it
                                        // fails, nothing is written.
                                        if (!directory.mkdirs())
                                        {
                                            Log.i("[saveImageToGallery] Can't create directory");
                                            reportSaveImageFailure("Can't create public directory");
                                            return;
                                        }
                                    }

                                    File publicPictureDir = new File(directory, new File(filename).getName());
                                    Log.i("[saveImageToGallery] saving to " + publicPictureDir.getPath());
                                    contentValues.put(MediaStore.MediaColumns.DATA, publicPictureDir.getAbsolutePath());
                                    // FileOutputStream creates or overwrites the target file. A
                                    // false result has already been reported by copyFileToStream.
                                    if (!copyFileToStream(filename, new FileOutputStream(publicPictureDir)))
                                    {
                                        return;
                                    }
                                    // The row is inserted only after the file exists, with DATA
                                    // pointing at the copied file.
                                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                    if (uri == null)
                                    {
                                        Log.i("[saveImageToGallery] failed: Can't create uri");
                                        reportSaveImageFailure("Can't create uri");
                                        return;
                                    }
                                    Log.i("[saveImageToGallery] saved to gallery with uri: " + uri);
                                    // The scan result is only logged; success is reported once the
                                    // scan has been requested, without waiting for it to finish.
                                    MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[]{publicPictureDir.getAbsolutePath()}, new String[]{"image/png"},
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Log.i("[saveImageToGallery] onScanCompleted " + path + " " + uri);
                                                }
                                            });
                                } catch (Exception e) {
                                    // Any exception in the callback is reported here, and its
                                    // message may be null.
                                    Log.e("[saveImageToGallery] failed: " + e);
                                    reportSaveImageFailure(e.getMessage());
                                    return;
                                }
                                reportSaveImageSuccess();
                            }
                        });
            }
        }
        catch (Exception e) {
            // Catches failures on the API 29+ path and while requesting the permission. Exceptions
            // inside the permission callback are handled by its own catch.
            Log.i("[saveImageToGallery] failed: " + e.getMessage());
            sendSaveImageFailure(e.getMessage());
        }
    }

    public static void setSharedData(String jsonData)
    {
        // Hands the JSON string and the current activity to CasinoContentProvider.fillInfo.
        CasinoContentProvider.fillInfo(UnityPlayer.currentActivity, jsonData);
    }

    public static void shareLink(String text, String url)
    {
        try
        {
            String shareText = url;
            // The URL comes first and the text is appended after a space: url "u" with text "hi"
            // gives "u hi". A null text throws and is only logged.
            if (!text.isEmpty())
                shareText += " " + text;
            Intent sendIntent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", shareText);

            final Activity activity = UnityPlayer.currentActivity;
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31 a PendingIntent must declare its mutability; it is marked mutable so
                // the system can add the chosen component to the broadcast intent.
                flag |= PendingIntent.FLAG_MUTABLE;
            }
            // The result listener is registered before the chooser starts, so its result is
            // reported to Unity as InvokeShareActivityDismiss.
            MainActivity.current()
                        .listenToActivityResult(
                        ACTIVITY_CHOOSER_REQUEST,
                        (resultCode, data) -> UnitySendMessage("HWUtils", "InvokeShareActivityDismiss", null));
            // The IntentSender passed to createChooser makes the system send a broadcast to
            // ShareResultReceiver when the user picks a target.
            PendingIntent pendingIntent = PendingIntent.
                    getBroadcast(activity, 0, new Intent(activity, ShareResultReceiver.class), flag);


            UnityPlayer.currentActivity.
                    startActivityForResult(Intent.createChooser(sendIntent,
                            null,
                            pendingIntent.getIntentSender()),
                            ACTIVITY_CHOOSER_REQUEST);
        }
        catch (Exception e)
        {
            Log.e(e.toString());
        }
    }

    public static void showLinkifyDialog(final String title, final String message, final String okText, final DialogInterface.OnClickListener listener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is parsed as HTML, so anchors in it become links.
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setTitle(title)
                        .setPositiveButton(okText, listener)
                        .setMessage(Html.fromHtml(message));
                // The message view exists only after show, so LinkMovementMethod, which makes the
                // links clickable, is set afterwards.
                AlertDialog alertDialog = builder.show();

                ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    public static void startUpdate(String apkFilePath)
    {
        Intent intent;

        // From API 24 a file scheme URI in an intent throws FileUriExposedException, so a
        // FileProvider content URI with a read grant is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // getUriForFile throws IllegalArgumentException if the file is not under a path
            // configured for the packageName + ".ImageCacheProvider" authority.
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                    .setData(
                            FileProvider.getUriForFile(
                                    UnityPlayer.currentActivity,
                                    UnityPlayer.currentActivity.
                                            getPackageName()+".ImageCacheProvider",
                                    new File(apkFilePath)))
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else
        {
            // Before API 24 the file URI is used directly, with the package-archive MIME type
            // marking it as an installable package.
            intent = new Intent(Intent.ACTION_VIEW).
                    setDataAndType(Uri.fromFile(new File(apkFilePath)),
                            "application/vnd.android.package-archive").
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        UnityPlayer.currentActivity.startActivity(intent);
    }

    @Nullable
    public static String getSharedData(Context context, String[] providerNames) {
        String result;

        // The cursor, if any, is owned here and closed after its single value is read.
        Cursor cursor = findLatestCursor(context, providerNames);

        if (cursor == null) {
            result = null;
        } else {
            cursor.moveToFirst();
            // Null when no provider returned a dated row or the "sharedData" column cannot be
            // read.
            result = getCursorString(cursor, "sharedData");
            cursor.close();
        }

        return result;
    }

    /**
     * Extract specified string metadata from the AndroidManifest.
     * @param context A Context of the application package implementing this class.
     * @param key The name of the metadata you'd like to extract.
     * @param defaultValue The default value
     * @return Value for a given key, or the default value if the key is missing.
     */
    public static String getMetadataString(Context context, String key, String defaultValue) {
        // Same lookup as the activity-based overload, but with the given context, so it works
        // without a current Unity activity.
        String value = defaultValue;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = getMetadataValue(ai, key, defaultValue);
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return value;
    }
}
