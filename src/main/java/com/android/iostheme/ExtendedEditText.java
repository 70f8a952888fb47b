/*
 * A text field whose back key is offered to a listener before the input method sees it. A listener
 * that returns true consumes the key; otherwise the field handles it as usual. The field can also
 * ask for the keyboard and tint its cursor.
 */
package com.android.iostheme;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An EditText that reports the back key and can show its keyboard.
 */
public class ExtendedEditText extends EditText {
    private OnBackKeyListener backKeyListener;

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        backKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is offered. The key-down always goes to super, and without a listener
        // back behaves as normal.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && backKeyListener != null && backKeyListener.onBackKey()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field should have focus, or the input method ignores the request.
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setCursorColor(int color) {
        // setTextCursorDrawable exists from Android 10 (API 29); older devices keep the theme's
        // cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            // The cursor is 2dp wide with no height of its own; the field sizes it to the line.
            cursor.setSize(LauncherUtils.dpToPx(2, getContext()), 0);
            setTextCursorDrawable(cursor);
        }
    }

    public interface OnBackKeyListener {
        boolean onBackKey();
    }
}
