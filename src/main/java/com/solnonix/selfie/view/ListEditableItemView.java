/*
 * A settings row with a label and a single-line edit field, both set up from XML attributes. The
 * attribute constructors read the label and an input type, and onFinishInflate applies them once
 * the children exist. A tap anywhere on the row focuses the field and asks for the keyboard.
 */
package com.solnonix.selfie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobileinfo.selfie.R;

public class ListEditableItemView extends LinearLayout {
    private String label;
    /**
     * The order matters: the type attribute's integer indexes values(), so 0 is TEXT, 1 is EMAIL
     * and 2 is PASSWORD. Any other value throws ArrayIndexOutOfBoundsException.
     */
    enum ItemInputType{
        TEXT, EMAIL, PASSWORD,
    }
    private ItemInputType inputType;

    EditText editText;

    public EditText getEditText() {
        return editText;
    }

    /**
     * Sets neither label nor inputType; initView switches on inputType, so inflation relies on a
     * constructor that reads attributes.
     */
    public ListEditableItemView(Context context) {
        super(context);
    }

    public ListEditableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs);
    }

    public ListEditableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(attrs);
    }

    public ListEditableItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWithAttrs(attrs);
    }

    private void initView(){
        TextView labelView = (TextView) findViewById(R.id.label);
        labelView.setText(label);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setSingleLine();
        // The keyboard's action key moves focus to the next field instead of finishing input.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setBackgroundResource(R.drawable.list_image_item_selector_background);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                // SHOW_IMPLICIT requests the keyboard without forcing it, which matches a tap on
                // the row.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        switch (inputType){
            case TEXT:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case EMAIL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case PASSWORD:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Masks the typed characters in addition to the password input variation.
                editText.setTransformationMethod(new PasswordTransformationMethod());
                break;
        }
    }

    private void initWithAttrs(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ListEditableItemView,
                0,0
        );
        // index 0: label text, index 1: input type
        this.label = a.getString(R.styleable.ListEditableItemView_label);
        // With no type attribute, the default 0 selects TEXT.
        this.inputType = ItemInputType.values()[a.getInteger(R.styleable.ListEditableItemView_type, 0)];
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs here because initView looks up child views that exist only after inflation.
        initView();
    }
}
