package br.gov.miterio.receita.rfb.util;

public final class CNPJ {

    /**
     * Construtor privado. Essa classe nao pode ser instanciada.
     */
    private CNPJ() {
        throw new AssertionError();
    }

    /**
     * Formata um determinado cnpj.
     *
     * @param cnpj
     * @return Retorna o cnpj formatado.
     */
    public static String formatar(final String cnpj) {
        if (cnpj == null || "".equals(cnpj)) {
            return "";
        }

        // Dots, hyphens, underscores and slashes are stripped first, so formatted input is
        // regrouped: "12345678000195" becomes "12.345.678/0001-95". Under twelve characters
        // throws.
        String aux = cnpj.replaceAll("(\\.|-|_|/)", "");

        aux = aux.substring(0,2) + "." + aux.substring(2,5) + "." + aux.substring(5,8) + "/" + aux.substring(8,12) + "-" + aux.substring(12,aux.length());

        return aux;
    }

}
