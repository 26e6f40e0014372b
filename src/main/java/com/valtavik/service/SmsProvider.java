package com.valtavik.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SmsProvider {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean isSmsCapableDevice()
	{
		// isSmsCapable requires API 21, hence the version gate in isSMSComposerAvailable.
		TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager != null && telephonyManager.isSmsCapable();
	}

	Activity getActivity()
	{
		Activity currentActivity;
		try
		{
			currentActivity = UnityPlayer.currentActivity;
			if (currentActivity == null)
			{
				// Null is returned here after logging, so callers that dereference the result
				// directly will throw.
				Log.e("SmsProvider", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
			}
		}
		catch (Exception e)
		{
			Log.i("SmsProvider","error getting currentActivity: "+e.getMessage());
			currentActivity = null;
		}
		return currentActivity;

	}

	void runOnUiThread(final Runnable command)
	{
		// Exceptions thrown by the command are logged and swallowed on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try
				{
					command.run();
				}
				catch (Exception e)
				{
					Log.e("SmsProvider", "Exception running command on UI thread: "+e.getMessage());
				}
			}
		});

	}

	public boolean isSMSComposerAvailable()
	{
		boolean hasTelephony = false;

		// On API 21+ the device's SMS capability is checked directly; older versions fall back to
		// feature and network checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			hasTelephony = isSmsCapableDevice();
		}
		else
		{
			hasTelephony =  getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

			if (!hasTelephony)	//could be a tablet. make fallback check if device has data connection
			{
				ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null)
				{
					// Presence of a mobile network type is taken as a sign that SMS may be
					// possible.
					hasTelephony = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
				}
			}
		}

		return hasTelephony;
	}

	/**
	 * Shows the general SMS composer.
	 */

	public void showSMSComposer(final String contact_number, final String text)
	{

		// Returns silently apart from a log entry when the device is judged unable to send SMS.
		if (!isSMSComposerAvailable())
		{
			Log.i("SmsProvider", "SMS is not available on this device");
			return ;
		}

		runOnUiThread(new Runnable() {
			public void run() {
				try
				{
					Intent smsIntent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						// Need to change the build to API 19
						String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
						// On API 19+ a plain-text send intent is used, pinned to the default SMS
						// app when one exists.
						smsIntent = new Intent(Intent.ACTION_SEND);
						smsIntent.setType("text/plain");

						smsIntent.putExtra(Intent.EXTRA_TEXT, text);

						// Can be null in case that there is no default, then the user would be able to choose
						// any app that support this intent.
						if (defaultSmsPackageName != null)
						{
							smsIntent.setPackage(defaultSmsPackageName);
						}
					}
					else
					{
						smsIntent = new Intent(Intent.ACTION_VIEW);
						smsIntent.setType("vnd.android-dir/mms-sms");
						smsIntent.putExtra("sms_body", text);
					}

					// Only numbers longer than 10 characters are attached as intent data; shorter
					// ones are ignored and the composer opens without a recipient. The type set
					// above is kept with the data, since setData alone would clear it.
					if(null!=contact_number && contact_number.length()>10) {
						Uri uri = Uri.parse(contact_number);
						smsIntent.setDataAndType(uri, smsIntent.getType());
					}
					Activity activity = getActivity();
					activity.startActivity(smsIntent);
				}
				catch(ActivityNotFoundException e)
				{
					Log.e("SmsProvider", "no SMS actvity found: "+e.getMessage());
				}
			}
		});
	}
}
