/*
 * Drives UIKeyboard's overlay end to end: it shows a text field in a dialog over MainActivity and
 * sends typing, the clear button, editor actions, the back key, text and position changes and a
 * touch through it. It then checks the single ordered list of callbacks these produce. The kind
 * passed to show picks the field's input type and action key, and the last three assertions check
 * this for kinds 1, 4 and 2.
 */
package com.valtavik.utils;

import static android.text.InputType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIKeyboardTest {
    private final List<String> calls = new ArrayList<>();

    private final UIKeyboard.SpecialKeyListener keys = new UIKeyboard.SpecialKeyListener() {
        public void back() { calls.add("back"); }
        public void enter() { calls.add("enter"); }
    };

    private EditText show(UIKeyboard keyboard, int kind, String text, boolean clearButton) {
        keyboard.show(24f, kind, text, "#FF336699", keys, 10, typed -> calls.add("text " + typed),
                10, 20, 200, 40, clearButton, false);
        ViewGroup container = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The field is the first child of the first view in the dialog's content; the clear button
        // is its sibling at index 1.
        return (EditText) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void keyboardOverlayReportsTextKeysStateAndTouches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UIKeyboard keyboard = new UIKeyboard(main);
        // Called before the listeners are set and before show; the case relies on this order.
        keyboard.check();
        keyboard.setKeyboardStateChangedListener(visible -> calls.add("visible " + visible));
        keyboard.setKeyboardRectChangedListener((x, y, w, h) -> calls.add("rect"));
        keyboard.setTouchEventListener((action, x, y, dx, dy) -> calls.add("touch " + action + " " + x + "," + y));

        EditText field = show(keyboard, 0, "me@", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS | TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());
        field.getText().append("mail.com");
        // Ten characters are kept: "me@" plus the first seven of "mail.com".
        assertEquals("me@mail.co", field.getText().toString());
        View clear = ((ViewGroup) field.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, clear.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals("10,20 168x40", params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height);

        // Clearing empties the text, reported as "text ", and hides the button again.
        clear.performClick();
        assertEquals(View.INVISIBLE, clear.getVisibility());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keyboard.setText("42");
        keyboard.moveTextFieldTo(5, 6, 100, 30);
        params = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals("5,6 76x30", params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height);
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, 4, 0));

        assertEquals("[0, 470, 320, 470]", Arrays.toString(keyboard.getScreenRectWrapper()));
        keyboard.hide();
        assertFalse(dialog.isShowing());
        // Showing reports "visible true" and two empty texts before anything is typed; each later
        // step adds its entries in order, and the one down event is reported as action 0 and then
        // action 1 at 3,4.
        assertEquals(List.of("visible true", "text ", "text ", "text me@", "text me@mail.co", "text ", "enter", "back",
                "text 42", "touch 0 3.0,4.0", "touch 1 3.0,4.0", "rect", "visible false"), calls);

        // Kind 1 gives a multi-line password field, kind 4 a number field and kind 2 a Send action
        // key.
        assertEquals(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_MULTI_LINE, show(keyboard, 1, "", false).getInputType());
        assertEquals(TYPE_CLASS_NUMBER, show(keyboard, 4, "", true).getInputType());
        assertEquals(EditorInfo.IME_ACTION_SEND, show(keyboard, 2, "", true).getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }
}
