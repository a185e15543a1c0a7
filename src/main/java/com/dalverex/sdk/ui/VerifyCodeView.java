/*
 * Wraps one number-only EditText capped at 6 characters and relays its text changes to a single
 * listener. getEditContent reads the current text at any time, whether or not a listener is set.
 * There is only the two-argument constructor, the one layout inflation uses.
 */
package com.dalverex.sdk.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 6 位验证码输入框：reports each change, and the whole code once all 6 digits are in.
 */
public class VerifyCodeView extends LinearLayout {
    private static final int LENGTH = 6;
    private final EditText editText;
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter stops typing or pasting past 6 characters, so the length check below can
        // reach 6 but never pass it.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        editText.setHint("请输入6位验证码");
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before a listener is set are not replayed later.
                if (inputCompleteListener == null) {
                    return;
                }
                inputCompleteListener.onInputChanged();
                // Fires on every change that leaves 6 characters, so replacing one digit of a full
                // code reports completion again.
                if (s.length() == LENGTH) {
                    inputCompleteListener.onInputComplete();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public interface InputCompleteListener {
        void onInputChanged();

        void onInputComplete();
    }
}
