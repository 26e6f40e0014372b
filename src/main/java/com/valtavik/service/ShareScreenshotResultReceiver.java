/*
 * Tells MailComposer that a screenshot share succeeded whenever this broadcast arrives, without
 * reading the intent.
 */
package com.valtavik.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareScreenshotResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {
        MailComposer.invokeShareScreenshotSuccess();
    }
}
