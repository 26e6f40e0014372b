package com.valtavik.imageSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooserTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // FileProvider keeps its roots in a static cache, but each Robolectric test has its own data directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
    }

    private ActivityController<PhotoChooser> launched() {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PhotoChooser.class, intent).setup();
    }

    private void writeImage(OutputStream out, int width, int height) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private Uri image(String name, int width, int height) throws Exception {
        File file = new File(main.getCacheDir(), name);
        writeImage(new FileOutputStream(file), width, height);
        return FileProvider.getUriForFile(main, "com.valtavik.main.ImageCacheProvider", file);
    }

    /** Answers the picker or camera that the chooser opened; returns the intent inside the chooser. */
    private Intent answer(PhotoChooser chooser, int resultCode, Intent data) {
        Intent request = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        shadowOf(chooser).receiveResult(request, resultCode, data);
        return request.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Runs the main looper and waits for the background saving until the game got a message. */
    private List<String> messages() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("UnityPlayer").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static String size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "x" + options.outHeight;
    }

    @Test
    public void pickedImagesAreSavedAtTheAskedSize() throws Exception {
        PhotoChooser.choosePhoto("first", 100, 50, false, null);
        PhotoChooser chooser = launched().get();
        Intent picker = answer(chooser, Activity.RESULT_OK, new Intent().setData(image("a.jpg", 400, 300)));
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        String path = new File(main.getCacheDir(), "photos/first.jpg").getPath();
        assertEquals(List.of("PhotoPicker.OnSuccess(" + path + ")"), messages());
        assertEquals("66x50", size(path));
        assertTrue(chooser.isFinishing());

        byte[] shrunk = PhotoChooser.shrinkImage(path, 20, 20, 0.5f);
        Bitmap decoded = BitmapFactory.decodeByteArray(shrunk, 0, shrunk.length);
        assertEquals("20x15", decoded.getWidth() + "x" + decoded.getHeight());

        ShadowLog.clear();
        PhotoChooser.choosePhoto("second", 0, 0, false, null);
        answer(launched().get(), Activity.RESULT_OK, new Intent().setData(image("b.jpg", 80, 60)));
        path = new File(main.getCacheDir(), "photos/second.jpg").getPath();
        assertEquals(List.of("PhotoPicker.OnSuccess(" + path + ")"), messages());
        assertEquals("80x60", size(path));
    }

    @Test
    public void editingCropsTheFramedSquareOnOk() throws Exception {
        PhotoChooser.choosePhoto("crop", 64, 64, true, null);
        PhotoChooser chooser = launched().get();
        answer(chooser, Activity.RESULT_OK, new Intent().setData(image("c.jpg", 300, 200)));
        View splash = chooser.findViewById(R.id.barber_splash);
        for (int i = 0; i < 500 && splash.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
        TouchImageView.ImgRect crop = ((TouchImageView) chooser.findViewById(R.id.barber_image_main)).GetCropArea();
        assertEquals("0.17 0.00 0.67 1.00", String.format("%.2f %.2f %.2f %.2f", crop.x, crop.y, crop.w, crop.h));

        ((ViewGroup) chooser.findViewById(R.id.barber_buttons_layout)).getChildAt(1).performClick();
        String path = new File(main.getCacheDir(), "photos/crop.jpg").getPath();
        assertEquals(List.of("PhotoPicker.OnSuccess(" + path + ")"), messages());
        assertEquals("64x64", size(path));
    }

    @Test
    public void cancelsAreSentOnce() throws Exception {
        PhotoChooser.choosePhoto("none", 10, 10, false, null);
        ActivityController<PhotoChooser> controller = launched();
        answer(controller.get(), Activity.RESULT_CANCELED, null);
        controller.destroy();
        assertEquals(List.of("PhotoPicker.OnCancel()"), messages());

        ShadowLog.clear();
        PhotoChooser.choosePhoto("none", 10, 10, true, null);
        controller = launched();
        ((ViewGroup) controller.get().findViewById(R.id.barber_buttons_layout)).getChildAt(0).performClick();
        controller.destroy();
        assertEquals(List.of("PhotoPicker.OnCancel()"), messages());
    }

    @Test
    public void cameraPhotoIsTurnedUprightAndHandedOnByTheSchemeWhenTheGameIsGone() throws Exception {
        PhotoChooser.takePhoto("camera", 0, 0, false, "casino");
        PhotoChooser chooser = launched().get();
        Intent capture = shadowOf(chooser).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.valtavik.main.ImageCacheProvider/cache/photos/camera.jpg", output.toString());
        String path = new File(main.getCacheDir(), "photos/camera.jpg").getPath();
        writeImage(new FileOutputStream(path), 400, 300);
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        UnityPlayer.currentActivity = null;
        answer(chooser, Activity.RESULT_OK, null);
        for (int i = 0; i < 500 && !chooser.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("300x400", size(path));
        assertEquals(Uri.parse("casino://cmd/avatar?path=" + Uri.encode(path)),
                shadowOf(chooser).getNextStartedActivity().getData());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
    }

    @Test
    public void cameraDeclaredInTheManifestIsAskedFor() throws Exception {
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.CAMERA};
        PhotoChooser.takePhoto("asked", 0, 0, false, null);
        PhotoChooser chooser = launched().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(chooser).getLastRequestedPermission().requestedPermissions[0]);
        chooser.onRequestPermissionsResult(PhotoChooser.REQUEST_PERMISSIONS, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(chooser).getNextStartedActivityForResult().intent.getAction());

        PhotoChooser.takePhoto("denied", 0, 0, false, null);
        chooser = launched().get();
        chooser.onRequestPermissionsResult(PhotoChooser.REQUEST_PERMISSIONS, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("PhotoPicker.OnFail([PhotoChooser.java] not enough permissions)"), messages());
    }
}
