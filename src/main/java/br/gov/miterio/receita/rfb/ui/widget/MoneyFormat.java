package br.gov.miterio.receita.rfb.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.gov.miterio.receita.rfb.util.MoedaUtil;

import java.math.BigDecimal;

/**
 * Mantém o campo no formato "R$ 0,00" enquanto se digita: os números entram pela direita, como
 * centavos. Digitar 1, 2, 3 e 4 sobre "R$ 0,00" dá "R$ 0,01", "R$ 0,12", "R$ 1,23" e "R$ 12,34";
 * apagar o último número volta um passo.
 */
public class MoneyFormat implements TextWatcher {

    private final EditText editText;
    private boolean atualizando;

    public MoneyFormat(EditText editText) {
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
        BigDecimal valor = numeros.isEmpty() ? BigDecimal.ZERO : new BigDecimal(numeros).movePointLeft(2);
        String texto = MoedaUtil.converterMoney(valor);

        if (!texto.equals(s.toString())) {
            // A troca dispara de novo este watcher, que a ignora. setText, e não s.replace: o
            // filtro do teclado numérico do campo tiraria do texto o "R$", o espaço e a vírgula.
            atualizando = true;
            editText.setText(texto);
            editText.setSelection(texto.length());
            atualizando = false;
        }
    }
}
