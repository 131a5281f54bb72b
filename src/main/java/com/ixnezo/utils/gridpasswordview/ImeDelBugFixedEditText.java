/*
 * An EditText that lets a listener see delete presses however the soft keyboard sends them.
 * onCreateInputConnection wraps the framework's input connection in ZanyInputConnection. That
 * wrapper catches DEL key-down events and, when a listener is set, calls onDeleteClick instead of
 * passing the event on. Keyboards that delete by calling deleteSurroundingText(1, 0) have that
 * call turned into a DEL down/up pair, so both paths reach the same listener.
 */
package com.ixnezo.utils.gridpasswordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ImeDelBugFixedEditText extends EditText {
    private OnDelKeyEventListener delKeyEventListener;

    public ImeDelBugFixedEditText(Context context) {
        super(context);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeDelBugFixedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    public void setDelKeyEventListener(OnDelKeyEventListener delKeyEventListener) {
        this.delKeyEventListener = delKeyEventListener;
    }

    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            boolean result;
            // Only key-down is intercepted; the matching key-up still goes to the wrapped
            // connection. With no listener set, DEL is handled normally.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && delKeyEventListener != null) {
                delKeyEventListener.onDeleteClick();
                result = true;
            } else {
                result = super.sendKeyEvent(event);
            }
            return result;
        }

        // A single-character backspace is turned into DEL key events so the listener sees it
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean result;
            if (beforeLength == 1 && afterLength == 0) {
                // With a listener set, the down event returns true and the up event is forwarded,
                // so the result is the wrapped connection's answer for the up event. The && skips
                // the up event whenever the down event returns false.
                result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                result = super.deleteSurroundingText(beforeLength, afterLength);
            }
            return result;
        }
    }

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }
}
