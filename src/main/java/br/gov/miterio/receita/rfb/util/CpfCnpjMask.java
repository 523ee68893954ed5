package br.gov.miterio.receita.rfb.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscara de CPF ("###.###.###-##") que passa a ser de CNPJ ("##.###.###/####-##") quando se
 * digitam mais de 11 números. Só números são aceitos.
 */
public final class CpfCnpjMask {

    private static final String MASCARA_CPF = "###.###.###-##";
    private static final String MASCARA_CNPJ = "##.###.###/####-##";

    /**
     * Construtor privado. Essa classe não pode ser instanciada.
     */
    private CpfCnpjMask() {
        throw new AssertionError();
    }

    /**
     * @param editText campo que recebe a máscara
     * @return Retorna o TextWatcher a ser adicionado ao campo.
     */
    public static TextWatcher insert(final EditText editText) {
        return new TextWatcher() {
            private boolean atualizando;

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
                String mascara = numeros.length() > 11 ? MASCARA_CNPJ : MASCARA_CPF;
                String texto = Mask.aplicar(mascara, numeros);

                if (!texto.equals(s.toString())) {
                    // A troca dispara de novo este watcher, que a ignora.
                    atualizando = true;
                    s.replace(0, s.length(), texto);
                    editText.setSelection(s.length());
                    atualizando = false;
                }
            }
        };
    }
}
