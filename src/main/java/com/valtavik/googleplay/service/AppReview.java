/*
 * Asks Google Play's in-app review API for a review on the current Unity activity and reports
 * through a two-method listener. Devices below Lollipop fail at once. Otherwise a review request
 * is made, and only a successful request goes on to launch the review flow.
 */
package com.valtavik.googleplay.service;

import android.os.Build;

import com.valtavik.utils.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

public class AppReview
{
	public interface IAppReviewListener
	{
		void onSuccess();
		void onFail();
	}

	public void startReview(IAppReviewListener listener)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			Log.e("In-app Google play review not supported");
			listener.onFail();

			return;
		}

		ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
		
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful())
			{
				ReviewInfo reviewInfo = task.getResult();

				Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
				// onSuccess fires whenever the launched flow completes, whatever its own result.
				flow.addOnCompleteListener(flowTask -> {
					listener.onSuccess();
				});
			}
			else
			{
				listener.onFail();
			}
		});
	}
}
