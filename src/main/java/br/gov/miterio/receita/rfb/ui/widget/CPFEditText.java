/*
 * Builds both children in code, so the widget needs no layout resource. The mask watcher is
 * registered before the one that shows or hides the clear button, and both run on every change,
 * including the one made by the clear button.
 */
package br.gov.miterio.receita.rfb.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import br.gov.miterio.receita.rfb.util.Mask;

/**
 * Campo de CPF: um EditText com a máscara "###.###.###-##" e, à direita, um botão que limpa o
 * campo. O botão só aparece quando há texto.
 */
public class CPFEditText extends LinearLayout {

    private final EditText editText;
    private final ImageButton clearButton;

    public CPFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setSingleLine(true);
        // 14 is the mask's length: 11 digits, two dots and one dash.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        // Width 0 with weight 1 gives the field whatever width the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new ImageButton(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        // Hidden at first because the field starts empty.
        clearButton.setVisibility(View.GONE);
        // The empty text fires afterTextChanged below, which hides the button again.
        clearButton.setOnClickListener(v -> editText.setText(""));
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(Mask.insert("###.###.###-##", editText));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Callers read and set the CPF through the inner field, since the layout itself holds no text.
     */
    public EditText getEditText() {
        return editText;
    }

    public ImageButton getClearButton() {
        return clearButton;
    }
}
