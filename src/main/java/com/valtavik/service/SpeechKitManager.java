/*
 * Wraps Android's SpeechRecognizer for Unity and reports each step to the Unity object SpeechKit
 * through HWUtils.UnitySendMessage. init must run first: it asks for RECORD_AUDIO and, when that
 * is granted and recognition is available, creates the shared recognizer and its listener. start
 * and stop act only on that recognizer. Recognizer work is posted to the UI thread, and the
 * recognizer is destroyed after a result, a final error or cancel, so init is needed again before
 * the next start. All state sits in static fields shared by every caller.
 */
package com.valtavik.service;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.valtavik.utils.PermissionManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class SpeechKitManager {
    /**
     * Null until init succeeds and again after release; start and stop do nothing while it is
     * null.
     */
    private static SpeechRecognizer recognizer;
    /**
     * Counts the NO_MATCH retries since the last onReadyForSpeech; it is capped by maxRetries.
     */
    private static int retryCount;
    /**
     * Set false by start and true once onReadyForSpeech fires, so onError can tell whether
     * listening had begun.
     */
    private static Boolean isListening = false;
    private static int maxRetries = 5;

    /**
     * Sends InvokeFinishRecording right away. Then, on the UI thread, it destroys the recognizer
     * and reports a failure with an empty error string.
     */
    public static void cancel(){
        invokeFinishRecording();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseRecognizer();
                invokeFailedRecognize("");
            }
        }); 
    }

    static void releaseRecognizer() {
        destroyRecognizer();
    }

    /**
     * The current activity must be a MainActivity, or the cast below throws on the UI thread.
     */
    public static void init() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) UnityPlayer.currentActivity;

                activity.getPermissionManager().requestPermission(Manifest.permission.RECORD_AUDIO, new PermissionManager.PermissionListener() {
                    @Override
                    public void onSuccess(boolean result) {

                        // A granted permission alone is not enough; recognition must also be
                        // available, and this combined value is what Unity receives.
                        boolean permissionIsGranted = result && SpeechRecognizer.isRecognitionAvailable(UnityPlayer.currentActivity.getApplicationContext());
                        if (permissionIsGranted) {
                            recognizer = SpeechRecognizer.createSpeechRecognizer(UnityPlayer.currentActivity.getApplicationContext());
                            recognizer.setRecognitionListener(new RecognitionListener() {
                                @Override
                                public void onReadyForSpeech(Bundle params) {
                                    // Reset here so that the retry budget starts over once the
                                    // recognizer is actually listening.
                                    isListening = true;
                                    retryCount = 0;

                                    invokeBeginRecording();
                                }

                                @Override
                                public void onBeginningOfSpeech() {
                                }


                                @Override
                                public void onRmsChanged(float rmsdB) {
                                }

                                @Override
                                public void onBufferReceived(byte[] buffer) {
                                }

                                @Override
                                public void onEndOfSpeech() {
                                }

                                @Override
                                public void onError(int error) {
                                    // Only a NO_MATCH that arrives before onReadyForSpeech is
                                    // retried, up to maxRetries times; with 5, the sixth such
                                    // error in a row is reported. Any other error, or a NO_MATCH
                                    // after listening began, releases the recognizer and sends the
                                    // error code as a string.
                                    if (error == SpeechRecognizer.ERROR_NO_MATCH && !isListening && retryCount < maxRetries) {
                                        retryCount++;
                                        start();
                                    } else {
                                        retryCount = 0;
                                        releaseRecognizer();
                                        invokeFailedRecognize(Integer.toString(error));
                                    }
                                }

                                @Override
                                public void onResults(Bundle results) {
                                    ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                                    if (matches != null) {
                                        // Only the first match is sent. When the list is null,
                                        // nothing is sent and the recognizer is kept.
                                        invokeSuccessRecognize(matches.get(0));
                                        releaseRecognizer();
                                    }
                                }

                                @Override
                                public void onPartialResults(Bundle partialResults) {
                                }

                                @Override
                                public void onEvent(int eventType, Bundle params) {
                                }
                            });
                        }

                        invokePermissionResponseGranted(permissionIsGranted);
                    }
                });
            }
        });
    }

    // -------- getters ---------

    public static boolean isRecognitionAvailable() {
        // Checks availability without asking for permission or creating a recognizer.
        return SpeechRecognizer.isRecognitionAvailable(UnityPlayer.currentActivity.getApplicationContext());
    }

    //---------PRIVATE SECTION----------

    private static void destroyRecognizer() {
        // The null check makes calls after the first do nothing.
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    // ------------ native callbacks ---------------

    private static void invokeBeginRecording() {
        Log.d("xxx 3" + "begin" + "3 recording");
        HWUtils.UnitySendMessage("SpeechKit", "InvokeBeginRecording", "");
    }

    private static void invokeFailedRecognize(String error) {
        Log.d("xxx 3" + "begin" + " invokeFailedRecognize");
        HWUtils.UnitySendMessage("SpeechKit", "InvokeFailedRecognize", error);
    }

    private static void invokeFinishRecording() {
        Log.d("xxx 3" + "begin" + " 3invokeFinishRecording");
        HWUtils.UnitySendMessage("SpeechKit", "InvokeFinishRecording", "");
    }


    private static void invokePermissionResponseGranted(boolean granted) {
        Log.d("xxx 3" + "begin" + " invokePermissionResponseGranted");
        // Unity receives the permission result as "1" or "0".
        HWUtils.UnitySendMessage("SpeechKit", "InvokePermissionResponseGranted", granted ? "1" : "0");
    }

    private static void invokeSuccessRecognize(String text) {
        Log.d("xxx 3" + "begin" + " 3invokeSuccessRecognize");
        HWUtils.UnitySendMessage("SpeechKit", "InvokeSuccessRecognize", text);
    }

    /**
     * Has no effect until init has created a recognizer. Partial results are turned off, so only
     * onResults delivers text.
     */
    public static void start() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recognizer != null) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);

                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, UnityPlayer.currentActivity.getApplicationContext().getPackageName());
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                    // Cleared before each listen, so a NO_MATCH that comes before onReadyForSpeech
                    // counts as retryable.
                    isListening = false;
                    recognizer.startListening(intent);
                }
            }
        });
    }

    /**
     * Reports the finish to Unity immediately, then asks the recognizer to stop. The final result
     * or error still arrives later through the listener, which releases the recognizer.
     */
    public static void stop() {
        invokeFinishRecording();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recognizer != null) {
                    recognizer.stopListening();
                }
            }
        });
    }
}
