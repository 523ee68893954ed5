package br.gov.miterio.receita.rfb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoImeEditText extends EditText {

    // CONSTRUTOR IMPLEMENTADO E CHAMADO EM RUNTIME AO SET LAYOUT, COM BASE
    // NO XML
    public NoImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // FUNCAO QUE DENTRE OUTRAS RESPONSABILIDADES, ABRE O TECLADO VIRTUAL COM O
    // TOQUE NA EDITTEXT
    // --- FOI SOBRESCRITA PARA EVITAR A ABERTURA DO TECLADO ---
    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }
}
