package com.solnonix.selfie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class GoodEditText extends EditText{

    public GoodEditText(Context context) {
        super(context);
    }

    public GoodEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GoodEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    /**
     * Back with the keyboard open clears focus, so the field does not stay focused once the
     * keyboard closes. The event is still passed on to the keyboard.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
