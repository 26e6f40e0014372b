/*
 * Shows an editable text field inside a transparent dialog over the activity, placed at a screen
 * rectangle the caller supplies, and reports back through listener interfaces. show configures and
 * lays out the field on the UI thread; hide dismisses the dialog and returns focus to
 * MainActivity. While the dialog is started, one global layout listener on both the activity decor
 * view and the dialog container reports the current visible frame, clipped against a baseline
 * captured by check. Touches on the dialog, text edits, Back, and the IME Done, Send or Enter
 * action are forwarded to their listeners. clipToVisibleFrame reads the baseline, so check must
 * run before any rect is computed.
 */
package com.valtavik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.emoji2.widget.EmojiEditText;

import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;
import com.valtavik.service.ImmersiveModeProvider;
import com.valtavik.text.Emoji;

import java.lang.reflect.Field;

/**
 * Single owner of the keyboard dialog and its views; listeners set on it are read from both the
 * caller's thread and the UI thread.
 */
@SuppressWarnings("UnusedDeclaration")
public class UIKeyboard {
    private final Activity activity;

    /**
     * Reused by every getScreenRectWrapper call, so callers get the same array back and must copy
     * it if they keep values across calls.
     */
    private final int[] screenRectBuffer = new int[4];

    private final RelativeLayout container;
    private final EmojiEditText inputField;
    private final View clearButton;
    private boolean showClearButton = false;
    private boolean rightToLeft = false;

    /**
     * Bound to notifyRectChanged. The same instance is added in onStart and removed in onStop,
     * which is why it is kept in a field.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private final KeyboardDialog dialog;

    /**
     * Baseline frame captured once by check. clipToVisibleFrame uses its left and right as bounds
     * and its bottom as the bottom of every reported rect.
     */
    private Rect visibleFrame;

    private RectChangedListener rectListener = null;
    private KeyboardStateChangedListener stateListener = null;
    private SpecialKeyListener specialKeyListener = null;
    private TextChangedListener textListener = null;

    private TouchEventListener touchListener = null;
    /**
     * Raw screen position of the touch still in progress on the dialog. onStop uses it to send a
     * TouchUp when the dialog closes mid-touch.
     */
    private PointF lastTouchPoint = null;

    /**
     * Builds the dialog, container, input field and clear button once; show and hide only
     * reconfigure and toggle them. setupWindow runs before setContentView because window features
     * must be requested before content is added.
     */
    public UIKeyboard(final @NonNull Activity activity) {
        globalLayoutListener = this::notifyRectChanged;
        this.activity = activity;

        dialog = new KeyboardDialog();
        container = new KeyboardContainer(dialog.getContext());

        dialog.setupWindow();
        Emoji.init(null);

        // Back is caught before the IME handles it, so it reaches the special key listener instead
        // of only closing the soft keyboard.
        inputField = new EmojiEditText(activity) {
            @Override
            public boolean dispatchKeyEventPreIme(final KeyEvent event) {
                // Forward the Back key to the special key listener
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    notifySpecialKeyBack();
                    return true;
                }

                return super.dispatchKeyEventPreIme(event);
            }
        };

        // Lifts EmojiEditText's per-field emoji limit, so every emoji in the text is processed.
        inputField.setMaxEmojiCount(Integer.MAX_VALUE);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

            @Override
            public void afterTextChanged(final Editable s) {
                onInputTextChanged(s.toString());
            }
        });
        inputField.setBackgroundColor(Color.TRANSPARENT);
        inputField.setLongClickable(true);
        inputField.setGravity(Gravity.CENTER_VERTICAL);
        inputField.setSelectAllOnFocus(true);
        setCursorDrawable(inputField);

        // Starts at 1x1 px; layoutViews gives the field its real size and margins when show runs.
        container.addView(inputField, new RelativeLayout.LayoutParams(1, 1));


        clearButton = new ImageView(activity);
        ((ImageView) clearButton).setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((ImageView) clearButton).setImageResource(R.drawable.clear_text_field);
        // Clearing the text fires afterTextChanged, which hides this button again and reports the
        // empty string to the text listener.
        clearButton.setOnClickListener(v -> {
            inputField.setText("");
            inputField.setSelection(inputField.getText().length());
        });
        container.addView(clearButton, new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // The container is fixed to left-to-right so the margins set in layoutViews always count
        // from the left edge. Right-to-left mode affects only the field's text direction and which
        // side the button is on.
        ViewCompat.setLayoutDirection(container, ViewCompat.LAYOUT_DIRECTION_LTR);

        dialog.setContentView(container, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    public void setTouchEventListener(final TouchEventListener listener) {
        touchListener = listener;
    }

    public void setKeyboardStateChangedListener(final KeyboardStateChangedListener listener) {
        stateListener = listener;
    }
    public void setKeyboardRectChangedListener(final RectChangedListener listener) {
        rectListener = listener;
    }

    /**
     * Captures the baseline only on the first call; later calls keep that first value.
     */
    public void check() {
        if (visibleFrame == null) {
            visibleFrame = getVisibleFrame();
        }
    }

    /**
     * Example: with a baseline of (0,0,1080,2340) and a current visible frame of (0,0,1080,1500),
     * the result is (0,1500,1080,2340), the strip between the visible frame's bottom and the
     * baseline's bottom.
     */
    public int[] getScreenRectWrapper() {
        final Rect rect = clipToVisibleFrame(getVisibleFrame());
        screenRectBuffer[0] = rect.left;
        screenRectBuffer[1] = rect.top;
        screenRectBuffer[2] = rect.right;
        screenRectBuffer[3] = rect.bottom;
        return screenRectBuffer;
    }

    public boolean isSoftwareKeyboard() {
        // True when the configuration reports no hardware keyboard.
        return activity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * The special key and text listeners are stored immediately on the calling thread, while all
     * view work is posted to the UI thread. withClearButton also makes the field single-line,
     * because setOptions receives !withClearButton as its multiline flag.
     */
    public void show(
        final float fontSize, final int inputKind, final String hintText, final String colorText, 
        final SpecialKeyListener specialKeyListener, final int maxLength, final TextChangedListener textListener,
        final int x, final int y, final int width, final int height,
        final boolean withClearButton, final boolean rightToLeft) {

        this.specialKeyListener = specialKeyListener;
        this.textListener = textListener;

        activity.runOnUiThread(() -> {
            dialog.show();

            InputKind.fromInt(inputKind).setOptions(inputField, !withClearButton);
            inputField.setOnEditorActionListener((v, actionId, event) -> {
                // The action bits are masked out of actionId. IME_NULL together with a key-down
                // event covers the Enter key, for which the key event is passed in.
                final int action = actionId & EditorInfo.IME_MASK_ACTION;
                if (action == EditorInfo.IME_ACTION_DONE
                    || action == EditorInfo.IME_ACTION_SEND
                    || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    if (this.specialKeyListener != null)
                        this.specialKeyListener.enter();

                    return true;
                }

                return false;
            });

            // colorText must be a string Color.parseColor accepts, such as #RRGGBB. The same color
            // also tints the cursor (API 29 and later) and the clear button.
            final int typedColor = Color.parseColor(colorText);
            inputField.setTextColor(typedColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                inputField.getTextCursorDrawable().setTint(typedColor);

            ((ImageView)clearButton).setColorFilter(typedColor);

            // Replaces any earlier filters. maxLength caps the content, and the setText below also
            // passes through this filter.
            inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            // hintText becomes the field's actual content, not an Android hint. This block already
            // runs on the UI thread, so setText's runOnUiThread executes at once, and the
            // selection and clear button below see the new text.
            setText(hintText);

            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            inputField.setPadding(0, 0, 0, 0);
            inputField.requestFocus();
            inputField.requestFocusFromTouch();
            inputField.setSelection(inputField.getText().length());
            inputField.setLayoutDirection(rightToLeft ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

            // Both flags are stored before layoutViews, which reads them to size and place the
            // field and the button.
            showClearButton = withClearButton;
            this.rightToLeft = rightToLeft;

            layoutViews(x, y, width, height);
            updateClearButton(inputField.getText().toString());
        });
    }

    /**
     * The text listener is cleared on the calling thread, so later text changes are not reported
     * to it. onStop still fires the state and rect callbacks when the dialog closes.
     */
    public void hide() {
        textListener = null;
        activity.runOnUiThread(() -> {
            dialog.dismiss();
            requestFocusToPlayer();
        });
    }

    public void moveTextFieldTo(final int x, final int y, final int w, final int h) {
        activity.runOnUiThread(() -> {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputField.getLayoutParams();
            // Skips the relayout when size and position are unchanged.
            if (layoutParams.width == w
                && layoutParams.height == h
                && layoutParams.leftMargin == x
                && layoutParams.topMargin == y)
            {
                return;
            }

            // Relayout both views, the clear button is centered vertically
            layoutViews(x, y, w, h);
        });
    }

    public void setText(final String text) {
        activity.runOnUiThread(() -> {
            // Replaces the text only when it differs, which avoids an extra afterTextChanged
            // callback. When the text is replaced, the cursor moves to the end.
            if (!text.equals(inputField.getText().toString())) {
                inputField.setText(text);
                inputField.setSelection(inputField.getText().length());
            }
        });
    }

    private void updateClearButton(final String text) {
        // Visible only when show enabled the button and the text is non-empty. INVISIBLE keeps the
        // button's layout space.
        clearButton.setVisibility(this.showClearButton && text != null && !text.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    private void setCursorDrawable(EditText editText) {
        // From API 29 on, the app's cursor drawable is used. Before that, the hidden TextView
        // field mCursorDrawableRes is set to 0 by reflection.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editText.setTextCursorDrawable(R.drawable.text_cursor);
            }
            else {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(editText, 0);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the field is missing or not accessible, the error is logged and the cursor is
            // left unchanged.
            Log.e("" + e);
        }
    }

    public interface KeyboardStateChangedListener {
        void stateChanged(final boolean visible);
    }

    public interface RectChangedListener {
        void rectChanged(final int x, final int y, final int width, final int height);
    }

    public interface TouchEventListener {
        void touch(final int touchAction, final float x, final float y, final float dX, final float dY);
    }

    public interface SpecialKeyListener {
        void back();
        void enter();
    }

    public interface TextChangedListener {
        void textChanged(final String text);
    }

    @NonNull
    private Rect clipToVisibleFrame(final @Nullable Rect visibleRect) {
        if (visibleRect == null)
            return visibleFrame;

        return new Rect(
            Math.max(visibleRect.left, visibleFrame.left),
            Math.min(visibleRect.bottom, visibleFrame.bottom),
            Math.min(visibleRect.right, visibleFrame.right),
            visibleFrame.bottom
        );
    }

    @NonNull
    private Rect getVisibleFrame() {
        final Rect visibleRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        return visibleRect;
    }

    private void requestFocusToPlayer() {
        // VERY IMPORTANT! Return focus right to player (not to keyboard)
        ((MainActivity) activity).requestFocusToPlayer();
    }

    private void layoutViews(final int x, final int y, final int w, final int h) {
        // Example: h=100 gives a 60 px tall button in an 80 px wide slot. When the button is
        // shown, the field loses 80 px of width, and the button's top margin is y+20 to center it
        // vertically.
        final int actualClearWidth = h * 3 / 5;
        final int clearWidth = actualClearWidth + h / 5;

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputField.getLayoutParams();
        layoutParams.width = w - (this.showClearButton ? clearWidth : 0);
        layoutParams.height = h;
        // In right-to-left mode the button sits on the left, so the field is shifted right by the
        // slot width.
        layoutParams.leftMargin = x + (showClearButton && rightToLeft ? clearWidth : 0);
        layoutParams.topMargin = y;
        inputField.setLayoutParams(layoutParams);

        final RelativeLayout.LayoutParams clearParams = (RelativeLayout.LayoutParams) clearButton.getLayoutParams();
        clearParams.width = clearWidth;
        clearParams.height = actualClearWidth;
        // The button goes at the right end in left-to-right mode and at x in right-to-left mode.
        // It is positioned even when it is hidden.
        clearParams.leftMargin = x + (!rightToLeft ? w - clearWidth : 0);
        clearParams.topMargin = y + (h - actualClearWidth) / 2;
        clearButton.setLayoutParams(clearParams);
    }

    private void notifyRectChanged() {
        // Runs on every global layout of the activity decor view or the container while the dialog
        // is started. It reports x, y, width and height of the clipped rect.
        final Rect freeArea = getVisibleFrame();

        if (rectListener != null) {
            final Rect visibleRect = clipToVisibleFrame(freeArea);
            rectListener.rectChanged(
                visibleRect.left,
                visibleRect.top,
                visibleRect.right - visibleRect.left,
                visibleRect.bottom - visibleRect.top
            );
        }
    }

    private void notifySpecialKeyBack() {
        if (specialKeyListener != null)
            specialKeyListener.back();
    }

    private void onInputTextChanged(final String text) {
        updateClearButton(text);
        if (textListener != null)
            textListener.textChanged(text);
    }

    /**
     * The ints are the codes callers pass to show; fromInt maps an unknown code to Text.
     */
    private enum InputKind {
        Email(0),
        Password(1),
        Message(2),
        Text(3),
        Numbers(4);

        private final int value;

        InputKind(int value) {
            this.value = value;
        }

        int toInputType(final boolean isMultiline) {
            // Default kept by Message and Text: plain text without suggestions.
            int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            switch (this) {
                case Email:
                    type = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                    break;
                case Password:
                    type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    break;
                case Numbers:
                    type = InputType.TYPE_CLASS_NUMBER;
                    break;
            }

            if (isMultiline)
                type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            
            return type;
        }

        void setOptions(final EditText editText, final boolean isMultiline) {
            editText.setInputType(toInputType(isMultiline));

            switch (this) {
                case Message:
                    // Message gets a Send action and every other kind gets Done; the editor action
                    // handler in show maps both to specialKeyListener.enter.
                    editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
                    break;
                default:
                    editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | EditorInfo.IME_FLAG_NO_FULLSCREEN
                        | EditorInfo.IME_ACTION_DONE);
                    break;
            }
        }

        public static InputKind fromInt(final int value) {
            for (InputKind e : values())
                if (e.value == value)
                    return e;

            return Text;
        }
    }

    /**
     * The ints passed as the first argument of TouchEventListener.touch.
     */
    private enum TouchAction {
        TouchDown(0),
        TouchUp(1),
        Move(2);

        private final int value;

        TouchAction(final int value) {
            this.value = value;
        }

        public int toInt() { return this.value; }
    }

    private static class KeyboardContainer extends RelativeLayout {
        public KeyboardContainer(Context context) {
            super(context);
        }
    }

    /**
     * Hosts the container and ties listener registration and the state and rect callbacks to its
     * start and stop. It also gives ImmersiveModeProvider access to its window.
     */
    private class KeyboardDialog
        extends Dialog
        implements ImmersiveModeProvider.Getter {

        KeyboardDialog() {
            super(UIKeyboard.this.activity, R.style.Keyboard_Dialog);
        }

        void setupWindow() {
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
                // Copies the activity's current system UI visibility flags onto the dialog's decor
                // view.
                getWindow().getDecorView().setSystemUiVisibility(
                    UIKeyboard.this.activity.getWindow().getDecorView().getSystemUiVisibility());

                ImmersiveModeProvider.initFor(this);
                configureSoftInputMode();
            }
        }

        void configureSoftInputMode() {
            // The soft keyboard is always shown when this window gains focus, and the window is
            // neither resized nor panned, so the positions set by layoutViews stay fixed on
            // screen.
            if (getWindow() != null)
                getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();

            // Forward the system Back press to the special key listener
            UIKeyboard.this.notifySpecialKeyBack();
        }

        @Override
        protected void onStart() {
            // The layout listener is registered on both view trees before super.onStart. onStop
            // removes both, so each show and hide pair adds and removes it once.
            UIKeyboard.this.activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(UIKeyboard.this.globalLayoutListener);
            UIKeyboard.this.container.getViewTreeObserver().addOnGlobalLayoutListener(UIKeyboard.this.globalLayoutListener);

            super.onStart();

            ImmersiveModeProvider.set(this);

            if (UIKeyboard.this.stateListener != null)
                UIKeyboard.this.stateListener.stateChanged(true);
        }

        @Override
        public void onStop() {
            requestFocusToPlayer();

            // Sends a TouchUp at the last position if a touch was still in progress when the
            // dialog stopped.
            if (UIKeyboard.this.lastTouchPoint != null) {
                // cancel last touch
                UIKeyboard.this.touchListener.touch(TouchAction.TouchUp.toInt(),
                    UIKeyboard.this.lastTouchPoint.x,
                    UIKeyboard.this.lastTouchPoint.y,
                    0, 0);
                UIKeyboard.this.lastTouchPoint = null;
            }

            UIKeyboard.this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(UIKeyboard.this.globalLayoutListener);
            UIKeyboard.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(UIKeyboard.this.globalLayoutListener);

            // Passing the baseline clips it to a zero-height rect at its own bottom. For example,
            // a baseline of (0,0,1080,2340) is reported as x 0, y 2340, width 1080, height 0.
            if (UIKeyboard.this.rectListener != null) {
                final Rect clipped = clipToVisibleFrame(UIKeyboard.this.visibleFrame);
                UIKeyboard.this.rectListener.rectChanged(clipped.left, clipped.top, clipped.width(), clipped.height());
            }

            if (UIKeyboard.this.stateListener != null)
                UIKeyboard.this.stateListener.stateChanged(false);

            super.onStop();
        }

        @Override
        public boolean onTouchEvent(@NonNull final MotionEvent event) {
            if (UIKeyboard.this.touchListener != null) {
                // Raw screen coordinates are recorded for each event while a touch listener is
                // set. The ACTION_MOVE branch sends the offset between the current position and
                // the oldest historical position of the batch.
                UIKeyboard.this.lastTouchPoint = new PointF(event.getRawX(), event.getRawY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        UIKeyboard.this.touchListener.touch(TouchAction.TouchDown.toInt(),
                            UIKeyboard.this.lastTouchPoint.x,
                            UIKeyboard.this.lastTouchPoint.y,
                            0, 0);
                        break;

                    case MotionEvent.ACTION_UP:
                        UIKeyboard.this.touchListener.touch(TouchAction.TouchUp.toInt(),
                            UIKeyboard.this.lastTouchPoint.x,
                            UIKeyboard.this.lastTouchPoint.y,
                            0, 0);
                        UIKeyboard.this.lastTouchPoint = null;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A move event without batched history sends nothing.
                        if (event.getHistorySize() > 0) {
                            UIKeyboard.this.touchListener.touch(TouchAction.Move.toInt(),
                                UIKeyboard.this.lastTouchPoint.x,
                                UIKeyboard.this.lastTouchPoint.y,
                                event.getX() - event.getHistoricalX(0),
                                event.getY() - event.getHistoricalY(0));
                        }
                        break;
                }
            }

            return super.onTouchEvent(event);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            ImmersiveModeProvider.onWindowFocusChanged(this, hasFocus);
        }
    }
}
