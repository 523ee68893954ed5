package br.gov.miterio.receita.rfb.util;

public final class CPF {

    /**
     * Construtor privado. Essa classe não pode ser instanciada.
     */
    private CPF() {
        throw new AssertionError();
    }

    /**
     * Formata um determinado CPF.
     *
     * @param cpf
     * @return Retorna o cpf formatado.
     */
    public static String formatar(final String cpf) {
        if (cpf == null || "".equals(cpf)) {
            return "";
        }

        // Only dots and hyphens are removed. "12345678901" becomes "123.456.789-01"; under eleven
        // characters throws, and anything past the eleventh is dropped.
        String aux = cpf.replaceAll("\\.", "");
        aux = aux.replaceAll("\\-", "");

        aux = aux.substring(0, 3) + "." + aux.substring(3, 6) + "." + aux.substring(6, 9) + "-" + aux.substring(9, 11);

        return aux;
    }
}
