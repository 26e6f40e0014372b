/*
 * A full-screen activity that Unity starts to take or pick a photo, optionally let the user crop
 * it, and store the result as a JPEG in a cache folder. takePhoto and choosePhoto pass the options
 * as extras. onCreate reads them, fixes the output file, asks for the camera permission when
 * needed and launches the camera or picker. onActivityResult decodes the returned image at up to
 * 4096 pixels and rewrites the output file on a background task. It then either saves straight
 * away or shows the crop view, whose OK button crops and saves. Results go to the Unity object
 * PhotoPicker through sendSuccess, sendFail or sendCancel, each of which sets resultSent and
 * finishes.
 */
package com.valtavik.imageSelector;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valtavik.main.R;
import com.valtavik.utils.HWUtils;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import com.google.android.play.core.splitcompat.SplitCompat;

public class PhotoChooser extends Activity
{
	/**
	 * Request code under which the Unity activity starts this one. The outcome itself reaches
	 * Unity as messages, not as an activity result.
	 */
	public final static int REQUEST_FROM_UNITY = 4;

	public final static int REQUEST_CHOOSE_PHOTO = 1;
	public final static int REQUEST_TAKE_PHOTO = 2;
	public final static int REQUEST_PERMISSIONS = 5;
	
	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(newBase);
		SplitCompat.install(this);
	}
	private RelativeLayout mainLayout;
	private View actualView;
	private LinearLayout buttonsLayout;
	private View splashView;

	/**
	 * resultSent keeps a second result from being sent. busy marks a crop or save in progress, so
	 * onDestroy does not send a cancel and the OK button does nothing.
	 */
	private boolean resultSent = false;
	private boolean busy = false;
	private boolean useCamera = false;
	private File outputFile = null;
	private String scheme = null;
	private boolean editing = false;
	private int targetWidth = 0;
	private int targetHeight = 0;

    /*
	* PUBLIC METHODS
	* */

	public static void takePhoto(String fileName, int width, int height, boolean editing, String scheme)
	{
		// These extras are read back in onCreate. A width and height whose product is not positive
		// makes processAndSave skip the shrink step.
		Intent intent = new Intent(UnityPlayer.currentActivity, PhotoChooser.class);
		intent.putExtra("use_camera", true);
		intent.putExtra("name", fileName);
		intent.putExtra("scheme", scheme);
		intent.putExtra("editing", editing);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_FROM_UNITY);
	}

	public static void choosePhoto(String fileName, int width, int height, boolean editing, String scheme)
	{
		Intent intent = new Intent(UnityPlayer.currentActivity, PhotoChooser.class);
		intent.putExtra("use_camera", false);
		intent.putExtra("name", fileName);
		intent.putExtra("scheme", scheme);
		intent.putExtra("editing", editing);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_FROM_UNITY);
	}

	/**
	 * quality is multiplied by 100 for the JPEG quality, so 0.75 gives 75. Returns null when the
	 * file cannot be opened or decoded.
	 */
	@Nullable
	public static byte[] shrinkImage(String path, int width, int height, float quality)
	{
		try
		{
			Bitmap bmp = ImageUtils.shrinkBitmap(path, width, height);
			if (bmp == null)
				return null;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, (int)(100 * quality), stream);
			return stream.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

    /*
	* ACTIVITY OVERRIDES
	* */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only results from this activity's own camera and picker requests are handled.
		switch (requestCode)
		{
		case REQUEST_CHOOSE_PHOTO:
		case REQUEST_TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK)
			{
				Bitmap bmp = null;

				// The camera wrote its image to outputFile through EXTRA_OUTPUT, so that file is
				// tried first.
				if(requestCode == REQUEST_TAKE_PHOTO)
				{
					try
					{
						bmp = ImageUtils.resizeAndRotateImage(outputFile.getAbsolutePath(), 4096, 4096);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				if (bmp == null && data == null)
				{
					sendFail("[PhotoChooser.java] bmp or data is null");
					return;
				}

				// Otherwise the picked content URI is decoded. Failing that, a bitmap in the
				// "data" extra is used as a last resort.
				if(bmp == null && data.getData() != null)
				{
					try
					{
						bmp = ImageUtils.resizeAndRotateImage(PhotoChooser.this, data.getData(), 4096, 4096);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				if (bmp == null && data.getExtras() != null)
					bmp = (Bitmap)data.getExtras().get("data");

				if (bmp == null)
				{
					sendFail("[PhotoChooser.java] bmp is null");
					return;
				}

				// Off the main thread, outputFile is overwritten with the decoded and rotated
				// image. Every later step, preview, crop or shrink, reads this one file whatever
				// its source. onPostExecute then runs back on the main thread.
				new AsyncTask<Bitmap, Void, String>()
				{
					@Override
					protected String doInBackground(Bitmap... bitmaps)
					{
						try
						{
							Bitmap bmp = bitmaps[0];
							try (FileOutputStream stream = new FileOutputStream(outputFile))
							{
								if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream))
									throw new Exception("Can't save bitmap to file");
							}

							bmp.recycle();
							System.gc();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							return e.getMessage();
						}

						return null;
					}

					@Override
					protected void onPostExecute(String err)
					{
						super.onPostExecute(err);

						// Closed while saving: the cancel has been sent.
						if (resultSent)
							return;

						if (err == null)
							onImageLoaded();
						else sendFail("[PhotoChooser.java] error: " + err);
					}
				}.execute(bmp);

			}
			else if (resultCode == Activity.RESULT_CANCELED)
				sendCancel();

			break;
		}
	}

	public void onCancelButtonPressed(View view)
	{
		if (!resultSent)
			sendCancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_barber);

		mainLayout = findViewById(R.id.barber_main_layout);
		actualView = findViewById(R.id.barber_actual_view);
		buttonsLayout = findViewById(R.id.barber_buttons_layout);
		splashView = findViewById(R.id.barber_splash);

		Bundle bundle = getIntent().getExtras();

		if (bundle == null)
		{
			sendFail("[PhotoChooser.java] extras is null");
			return;
		}

		useCamera = bundle.getBoolean("use_camera");
		String name = bundle.getString("name");
		scheme = bundle.getString("scheme");
		editing = bundle.getBoolean("editing");
		targetWidth = bundle.getInt("width");
		targetHeight = bundle.getInt("height");

		File dir = null;
		// External cache when storage is mounted, otherwise internal cache. The file is named from
		// the "name" extra, so reusing a name overwrites the earlier photo.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			dir = new File(getExternalCacheDir(), "photos");
		}
		else
		{
			dir = new File(getCacheDir(), "photos");
		}

		dir.mkdirs();
		outputFile = new File(dir, name + ".jpg");

		// outputFile is set up before this return, so a re-created activity still finds the file
		// when the pending result arrives. Only a first creation launches the picker.
		if (savedInstanceState != null)
			return;

		// On API 23 and up, the camera permission is asked for only when the manifest declares it.
		// Otherwise the capture intent is launched without asking.
		if (!useCamera
		|| Build.VERSION.SDK_INT < Build.VERSION_CODES.M
		|| !hasRequestedPermission(Manifest.permission.CAMERA))
		{
			launchPicker();
		}
		else
		{
			int permissionCheck = ContextCompat.checkSelfPermission(PhotoChooser.this, Manifest.permission.CAMERA);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED)
				launchPicker();
			else ActivityCompat.requestPermissions(this,
										new String[] { Manifest.permission.CAMERA },
										REQUEST_PERMISSIONS);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Leaving the screen while not busy counts as a cancel. While busy, the save path sends
		// the result instead.
		if (isFinishing() && !resultSent && !busy)
			sendCancel();
	}

	public void onOKButtonPressed(View view)
	{
		if (!resultSent && !busy)
			cropAndSave();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode)
		{
			case REQUEST_PERMISSIONS:
			{
				// The first CAMERA entry decides the outcome: granted launches the picker, denied
				// sends a failure.
				for (int i = 0; i < permissions.length; i++)
				{
					switch (permissions[i])
					{
						case Manifest.permission.CAMERA:
						{
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
								launchPicker();
							else sendFail("[PhotoChooser.java] not enough permissions");

							return;
						}
					}
				}
				// An interrupted request gives no result for CAMERA.
				sendCancel();
			}
		}
	}

    /*
    * PRIVATE METHODS
    * */

	@TargetApi(Build.VERSION_CODES.M)
	private boolean hasRequestedPermission(@NonNull String permission)
	{
		// Missing package info, a missing permission list or a lookup failure all count as
		// declared. In those cases the caller goes on to check the permission at runtime.
		PackageManager pm = this.getPackageManager();
		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
			if(packageInfo == null)
				return true;

			String[] permissions = packageInfo.requestedPermissions;
			if(permissions == null)
				return true;

			for(String info : permissions)
				if(permission.equals(info))
					return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return true;
		}

		return false;
	}

	private void cropAndSave()
	{
		try
		{
			// The crop reads the saved outputFile at full resolution, using the view's crop area.
			// busy is set only after the crop succeeds.
			Bitmap bmp = ImageUtils.cropKosher(outputFile.getAbsolutePath(), getImageView().GetCropArea());
			busy = true;
			processAndSave(bmp);
		}
		catch (IOException e)
		{
			busy = false;
			e.printStackTrace();
			sendFail("[PhotoChooser.java] error: " + e.getMessage());
		}
	}

	private TouchImageView getImageView()
	{
		return findViewById(R.id.barber_image_main);
	}

	private void launchPicker()
	{
		int requestCode;
		Intent intent;
		if (useCamera)
		{
			requestCode = REQUEST_TAKE_PHOTO;
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			{
				// The authority must match a FileProvider declared as the package name plus
				// ".ImageCacheProvider". Read and write grants go to every app that can handle the
				// capture intent, so the camera app can write into the cache file.
				Uri outputUri = FileProvider.getUriForFile(this, getPackageName() + ".ImageCacheProvider", outputFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

				List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
					String packageName = resolvedIntentInfo.activityInfo.packageName;

					int permission = Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;

					this.grantUriPermission(packageName, outputUri, permission);
				}
			}
		}
		else
		{
			requestCode = REQUEST_CHOOSE_PHOTO;
            String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? android.provider.MediaStore.ACTION_PICK_IMAGES
                : android.content.Intent.ACTION_GET_CONTENT;
			intent = new Intent(action);
			intent.setType("image/*");
		}

		intent.putExtra("return-data", false);
		startActivityForResult(Intent.createChooser(intent, null), requestCode);
	}

	private void onImageLoaded()
	{
		if(!editing)
		{
			processAndSave(null);
			return;
		}

		splashView.setVisibility(View.GONE);

		actualView.invalidate();

		try
		{
			// The preview is sampled toward half the display width on each side to save memory.
			// The crop itself later goes back to the full file.
			int bound = getWindowManager().getDefaultDisplay().getWidth() / 2;
			getImageView().setImageBitmap(ImageUtils.resizeImageToNearestSize(outputFile.getAbsolutePath(), bound, bound));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		getImageView().DefaultPos(mainLayout.getWidth(), mainLayout.getHeight(),  actualView.getWidth());
		updateLayoutForOrientation(getResources().getConfiguration());
	}

	private void processAndSave(Bitmap bmp)
	{
		// With no positive target size a cropped bitmap is saved at its own size and the file is
		// sent; otherwise shrinking and saving run on a worker thread, and the results are sent
		// from that thread.
		if (targetWidth * targetHeight > 0)
		{
			final Bitmap bmpFinal = bmp;
			busy = true;
			new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Bitmap bmp;

							// Without a cropped bitmap, the saved file is shrunk; with one, the
							// crop is shrunk. Either way the result overwrites outputFile.
							if(bmpFinal == null)
								bmp = ImageUtils.shrinkBitmap(outputFile.getAbsolutePath(), targetWidth, targetHeight);
							else bmp = ImageUtils.shrinkBitmap(bmpFinal, targetWidth, targetHeight);

							ImageUtils.saveJPEG(outputFile.getAbsolutePath(), bmp, 0);
							bmp.recycle();
							if(bmpFinal != null)
								bmpFinal.recycle();
							System.gc();

							// sendSuccess and sendFail are called on this worker thread, and their
							// finish call is made from here.
							sendSuccess(outputFile.getAbsolutePath());
						}
						catch (IOException e)
						{
							e.printStackTrace();
							sendFail("[PhotoChooser.java] error: " + e.getMessage());
						}
					}
				}).start();
		}
		else
		{
			try
			{
				if (bmp != null)
					ImageUtils.saveJPEG(outputFile.getAbsolutePath(), bmp, 0);
				sendSuccess(outputFile.getAbsolutePath());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				sendFail("[PhotoChooser.java] error: " + e.getMessage());
			}
		}
	}

	private void sendCancel()
	{
		resultSent = true;
		HWUtils.UnitySendMessage("PhotoPicker", "OnCancel", "");

		finish();
	}

	private void sendFail(String err)
	{
		resultSent = true;
		HWUtils.UnitySendMessage("PhotoPicker", "OnFail", err);

		finish();
	}

	private void sendSchemeAvatar(String localCoverPath)
	{
		// The fallback needs a non-empty scheme. Without one, nothing beyond the Unity message
		// attempt is done.
		if(scheme == null || scheme.isEmpty())
			return;

		Intent intent = new Intent(Intent.ACTION_VIEW,
				new Uri.Builder().scheme(scheme)
						.authority("cmd")
						.appendPath("avatar")
						.appendQueryParameter("path", localCoverPath)
						.build());

		startActivity(intent);
	}

	private void sendSuccess(String path)
	{
		resultSent = true;
		// The scheme intent is used only when the Unity message reports it was not delivered.
		if (!HWUtils.UnitySendMessage("PhotoPicker", "OnSuccess", path))
			sendSchemeAvatar(path);

		finish();
	}

	private void updateLayoutForOrientation(Configuration newConfig)
	{
		// Both alignment rules are cleared first so only one side applies. Landscape puts the
		// buttons in a column on the right, and portrait puts them in a row at the bottom.
		RelativeLayout.LayoutParams prms = (RelativeLayout.LayoutParams)buttonsLayout.getLayoutParams();
		prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonsLayout.setOrientation(LinearLayout.VERTICAL);
			prms.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			prms.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		else
		{
			prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
			prms.width = ViewGroup.LayoutParams.MATCH_PARENT;
			prms.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		buttonsLayout.setLayoutParams(prms);
	}
}
