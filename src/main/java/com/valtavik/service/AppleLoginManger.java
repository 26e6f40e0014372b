/*
 * Starts AppleLoginActivity from Unity's current activity, passing the client id as the client_id
 * extra the activity reads in onCreate.
 */
package com.valtavik.service;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class AppleLoginManger {
  public static void DoLogin(String clientId) {
    Intent intent  = new Intent(UnityPlayer.currentActivity, AppleLoginActivity.class);
    intent.putExtra("client_id", clientId);
    UnityPlayer.currentActivity.startActivityForResult(intent, /* request code */ 0x414C4D);
  }
}
