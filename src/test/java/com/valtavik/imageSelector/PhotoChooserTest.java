/*
 * Drives PhotoChooser under Robolectric: choosePhoto and takePhoto start the chooser from
 * MainActivity, launched builds it from that intent, answer returns a picked or captured image
 * through the system chooser, and messages waits for the background save before collecting
 * GameMessages.received(). Saved images land in the cache under photos/<name>.jpg and are measured
 * by decoding them. The tests cover resizing, square cropping in edit mode, single cancel reports,
 * camera orientation with handoff through a URL scheme, and runtime camera permission.
 */
package com.valtavik.imageSelector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;


import com.unity3d.player.UnityPlayer;
import com.valtavik.utils.GameMessages;
import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;
import com.valtavik.utils.FileProviderRoots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooserTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        FileProviderRoots.forget();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs from building the activity are dropped, so messages() only stops on UnityPlayer
        // lines written by the test.
        ShadowLog.clear();
    }

    private ActivityController<PhotoChooser> launched() {
        // Takes the intent MainActivity started for result; each call consumes it, so every
        // choosePhoto or takePhoto is followed by one launched.
        return Robolectric.buildActivity(PhotoChooser.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
    }

    private String image(String name, int width, int height) throws Exception {
        File file = new File(main.getCacheDir(), name);
        // A blank bitmap of the given size written as JPEG at quality 90; the name may carry a
        // subfolder such as photos/.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(file));
        return file.getPath();
    }

    /** Answers what the chooser opened; returns the intent inside the chooser. */
    private Intent answer(PhotoChooser chooser, int resultCode, String path) {
        Intent request = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        // A null path gives a result with no data, as a cancel or a camera capture returns;
        // otherwise the image's file Uri.
        shadowOf(chooser).receiveResult(request, resultCode, path == null ? null : new Intent().setData(Uri.fromFile(new File(path))));
        return request.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Runs the main looper until the background work is done; returns the messages to the game. */
    private List<String> messages(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; a timeout does not fail here, the
        // caller's assertion does.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return GameMessages.received();
    }

    private List<String> messages() throws InterruptedException {
        // Done as soon as any UnityPlayer line is logged.
        return messages(() -> !ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
    }

    private String saved(String name) {
        return new File(main.getCacheDir(), "photos/" + name + ".jpg").getPath();
    }

    private static String size(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        return bmp.getWidth() + "x" + bmp.getHeight();
    }

    @Test
    public void pickedImagesAreSavedAtTheAskedSize() throws Exception {
        PhotoChooser.choosePhoto("first", 100, 50, false, null);
        // A 400x300 image fitted into 100x50 keeps its ratio: height limits to 50 and width is
        // 400*50/300 = 66.67, truncated to 66.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, answer(launched().get(), Activity.RESULT_OK, image("a.jpg", 400, 300)).getAction());
        assertEquals(List.of("PhotoPicker.OnSuccess(" + saved("first") + ")"), messages());
        assertEquals("66x50", size(saved("first")));
        byte[] shrunk = PhotoChooser.shrinkImage(saved("first"), 20, 20, 0.5f);
        // Shrinking the saved 66x50 into 20x20 is limited by width: 50*20/66 = 15.15, giving
        // height 15.
        assertEquals(15, BitmapFactory.decodeByteArray(shrunk, 0, shrunk.length).getHeight());
        // A negative size asks for no shrinking.
        shrunk = PhotoChooser.shrinkImage(saved("first"), -1, -1, 0.5f);
        assertEquals(50, BitmapFactory.decodeByteArray(shrunk, 0, shrunk.length).getHeight());

        ShadowLog.clear();
        // A 0x0 size saves the image at its own size, 80x60.
        PhotoChooser.choosePhoto("second", 0, 0, false, null);
        answer(launched().get(), Activity.RESULT_OK, image("b.jpg", 80, 60));
        assertEquals(List.of("PhotoPicker.OnSuccess(" + saved("second") + ")"), messages());
        assertEquals("80x60", size(saved("second")));
    }

    @Test
    public void editingCropsTheFramedSquareOnOkAndShrinksItToATargetSize() throws Exception {
        // 64 shrinks the crop; 0 keeps its full size.
        for (int target : new int[]{64, 0}) {
            ShadowLog.clear();
            PhotoChooser.choosePhoto("crop" + target, target, target, true, null);
            PhotoChooser chooser = launched().get();
            answer(chooser, Activity.RESULT_OK, image("c.jpg", 300, 200));
            TouchImageView view = chooser.findViewById(R.id.barber_image_main);
            // The picked image is loaded into the view asynchronously; a drawable means it has
            // arrived.
            messages(() -> view.getDrawable() != null);
            TouchImageView.ImgRect crop = view.GetCropArea();
            // The crop is in fractions of the image: for 300x200 the centred 200-wide square
            // starts at 50/300 = 0.17 and spans 200/300 = 0.67 of the width, all of the height.
            assertEquals("0.17 0.00 0.67 1.00", String.format("%.2f %.2f %.2f %.2f", crop.x, crop.y, crop.w, crop.h));

            // A quick second tap on OK saves nothing more.
            View ok = ((ViewGroup) chooser.findViewById(R.id.barber_buttons_layout)).getChildAt(1);
            ok.performClick();
            ok.performClick();
            // Waits the full 500 ms instead of stopping at the first message, so a second save
            // would be caught.
            long end = System.currentTimeMillis() + 500;
            assertEquals(List.of("PhotoPicker.OnSuccess(" + saved("crop" + target) + ")"), messages(() -> System.currentTimeMillis() > end));
            // With target 0 the crop keeps its 200x200 size; with 64 it is scaled to 64x64.
            assertEquals(target == 0 ? "200x200" : "64x64", size(saved("crop" + target)));
        }
    }

    @Test
    public void cancelsAreSentOnce() throws Exception {
        PhotoChooser.choosePhoto("none", 10, 10, false, null);
        ActivityController<PhotoChooser> controller = launched();
        // First case: the picker itself is cancelled.
        answer(controller.get(), Activity.RESULT_CANCELED, null);
        controller.destroy();
        PhotoChooser.choosePhoto("none", 10, 10, true, null);
        controller = launched();
        ((ViewGroup) controller.get().findViewById(R.id.barber_buttons_layout)).getChildAt(0).performClick();
        controller.destroy();

        // Closed while the picked image is still being saved: only the cancel reaches the game.
        List<Runnable> saves = new ArrayList<>();
        // The save task is held in a list instead of run; the finally restores the serial executor
        // so later tests run tasks normally.
        AsyncTask.setDefaultExecutor(saves::add);
        try {
            PhotoChooser.choosePhoto("back", 0, 0, false, null);
            controller = launched();
            answer(controller.get(), Activity.RESULT_OK, image("d.jpg", 40, 30));
        } finally {
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        // Finishing and destroying before the held save runs means the save completes for a
        // chooser that is gone, which must send no success.
        controller.get().finish();
        controller.destroy();
        saves.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("PhotoPicker.OnCancel()", "PhotoPicker.OnCancel()", "PhotoPicker.OnCancel()"), messages());
    }

    @Test
    public void cameraPhotoIsTurnedUprightAndHandedOnByTheSchemeWhenTheGameIsGone() throws Exception {
        PhotoChooser.takePhoto("camera", 0, 0, false, "casino");
        PhotoChooser chooser = launched().get();
        // Peek keeps the chooser intent in the queue for answer to consume; the inner intent is
        // the camera capture.
        Intent capture = shadowOf(chooser).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The camera writes to a content Uri that the image cache provider maps to
        // cache/photos/camera.jpg.
        assertEquals("content://com.valtavik.main.ImageCacheProvider/cache/photos/camera.jpg",
                capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        ExifInterface exif = new ExifInterface(image("photos/camera.jpg", 400, 300));
        // Rotate-90 EXIF on a 400x300 capture should give an upright 300x400 saved image.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        UnityPlayer.currentActivity = null;
        answer(chooser, Activity.RESULT_OK, null);
        // Waits until the chooser is finishing, since no game message signals the end here.
        assertEquals(List.of(), messages(chooser::isFinishing));
        assertEquals("300x400", size(saved("camera")));
        assertEquals("casino://cmd/avatar?path=" + Uri.encode(saved("camera")), shadowOf(chooser).getNextStartedActivity().getDataString());
    }

    @Test
    public void cameraDeclaredInTheManifestIsAskedFor() throws Exception {
        // Declaring CAMERA in the package's requested permissions makes takePhoto ask for it at
        // runtime.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.CAMERA};
        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            PhotoChooser.takePhoto("asked", 0, 0, false, null);
            PhotoChooser chooser = launched().get();
            assertEquals(Manifest.permission.CAMERA, shadowOf(chooser).getLastRequestedPermission().requestedPermissions[0]);
            // The permission answer is delivered directly; granted comes first in the loop, so its
            // OnCancel precedes the denial's OnFail.
            chooser.onRequestPermissionsResult(PhotoChooser.REQUEST_PERMISSIONS, new String[]{Manifest.permission.CAMERA}, new int[]{result});
            if (result == PackageManager.PERMISSION_GRANTED)
                answer(chooser, Activity.RESULT_CANCELED, null);
        }
        assertEquals(List.of("PhotoPicker.OnCancel()", "PhotoPicker.OnFail([PhotoChooser.java] not enough permissions)"), messages());
    }
}
