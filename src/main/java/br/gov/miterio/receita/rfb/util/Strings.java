package br.gov.miterio.receita.rfb.util;

import android.os.Build;
import android.text.Html;

public class Strings {

    /**
     * True para null ou "". Espaços não contam como vazio.
     */
    public static boolean isEmpty(String texto) {
        return texto == null || texto.length() == 0;
    }

    public static boolean isNotEmpty(String texto) {
        return !isEmpty(texto);
    }

    /**
     * Troca cada caractere fora do ASCII pela sua entidade HTML numérica ("á" vira "&#225;"). As
     * marcações HTML do texto são mantidas. Null vira "".
     */
    public static String converterParaElementosHTMLEspeciais(String texto) {
        if (texto == null) {
            return "";
        }
        StringBuilder resultado = new StringBuilder();
        int i = 0;
        while (i < texto.length()) {
            int codigo = texto.codePointAt(i);
            if (codigo > 127) {
                resultado.append("&#").append(codigo).append(';');
            } else {
                resultado.append((char) codigo);
            }
            i += Character.charCount(codigo);
        }
        return resultado.toString();
    }

    /**
     * Converte o HTML em texto simples: entidades voltam a ser caracteres e as marcações saem.
     * flags são as de Html.fromHtml (0 = Html.FROM_HTML_MODE_LEGACY).
     */
    public static String desconverterElementosHTMLEspeciais(String texto, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(texto, flags).toString();
        }
        return Html.fromHtml(texto).toString();
    }
}
