package br.gov.miterio.receita.rfb.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;

/**
 * Mantém no campo a quantidade de dependentes: só números, sem zeros à esquerda, e "0" quando o
 * campo fica vazio. Digitar 2 sobre "0" dá "2".
 */
public class DependentesFormat implements TextWatcher {

    private final EditText editText;
    private boolean atualizando;

    public DependentesFormat(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        if (atualizando) {
            return;
        }
        String numeros = s.toString().replaceAll("[^0-9]", "");
        String texto = numeros.isEmpty() ? "0" : new BigInteger(numeros).toString();

        if (!texto.equals(s.toString())) {
            // A troca dispara de novo este watcher, que a ignora.
            atualizando = true;
            s.replace(0, s.length(), texto);
            editText.setSelection(s.length());
            atualizando = false;
        }
    }
}
