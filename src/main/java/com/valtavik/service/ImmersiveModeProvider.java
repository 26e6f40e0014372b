/*
 * Keeps an activity window in sticky immersive full-screen mode by setting system UI flags on its
 * decor view. The window is fetched through Getter on every call, and a null window is skipped.
 * initFor applies the flags and reapplies them whenever the system changes UI visibility;
 * onWindowFocusChanged, when the window exists, reapplies them at once and again after 100 ms.
 */
package com.valtavik.service;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helper class to properly handle immersive mode state.
 */

public class ImmersiveModeProvider {
  private static void applyImmersive(@Nullable Window window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
      // Hides the status and navigation bars and lays content out beneath them; with the sticky
      // flag the bars show only briefly after a swipe.
      window.getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }

  public static void initFor(@NonNull Getter getter) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

    set(getter);
    if (getter.getWindow() == null) return;

    getter.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
      @Override
      public void onSystemUiVisibilityChange(int visibility) {
        set(getter);
      }
    });
  }

  public static void onWindowFocusChanged(@NonNull Getter getter, boolean hasFocus) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && hasFocus) return;
    if (getter.getWindow() == null) return;

    set(getter);

    // Apply the flags once more after a short delay.
    getter.getWindow().getDecorView().postDelayed(new Runnable() {
      @Override
      public void run() {
        set(getter);
      }
    }, 100);
  }

  public static void set(@NonNull Getter getter) {
    applyImmersive(getter.getWindow());
  }

  public interface Getter {
    @Nullable
    Window getWindow();
  }
}
