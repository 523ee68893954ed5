package br.gov.miterio.receita.rfb.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscara de digitação: cada '#' da máscara recebe um caractere digitado e os demais caracteres
 * da máscara são inseridos à medida que o texto chega a eles. Por exemplo, com "###.###-##",
 * "1234" fica "123.4".
 */
public final class Mask {

    /**
     * Construtor privado. Essa classe não pode ser instanciada.
     */
    private Mask() {
        throw new AssertionError();
    }

    /**
     * @param mascara máscara, com '#' no lugar de cada caractere digitado
     * @param editText campo que recebe a máscara
     * @return Retorna o TextWatcher a ser adicionado ao campo.
     */
    public static TextWatcher insert(final String mascara, final EditText editText) {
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
                String texto = aplicar(mascara, desmascarar(mascara, s.toString()));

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

    /**
     * Remove do texto os caracteres fixos da máscara.
     */
    static String desmascarar(String mascara, String texto) {
        String fixos = mascara.replace("#", "");
        StringBuilder valor = new StringBuilder();
        for (char c : texto.toCharArray()) {
            if (fixos.indexOf(c) < 0) {
                valor.append(c);
            }
        }
        return valor.toString();
    }

    /**
     * Encaixa o valor na máscara. O que passar do tamanho da máscara é descartado.
     */
    static String aplicar(String mascara, String valor) {
        StringBuilder texto = new StringBuilder();
        int i = 0;
        for (char m : mascara.toCharArray()) {
            if (i >= valor.length()) {
                break;
            }
            if (m == '#') {
                texto.append(valor.charAt(i++));
            } else {
                texto.append(m);
            }
        }
        return texto.toString();
    }
}
