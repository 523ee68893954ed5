package br.gov.miterio.receita.rfb.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Conversão de valores monetários no formato brasileiro ("R$ 1.234,56").
 */
public final class MoedaUtil {

    private static final Locale LOCALE_BRASIL = new Locale("pt", "BR");

    /**
     * Construtor privado. Essa classe não pode ser instanciada.
     */
    private MoedaUtil() {
        throw new AssertionError();
    }

    /**
     * Formata um valor como moeda: 1234.5 vira "R$ 1.234,50".
     *
     * @param valor
     * @return Retorna o valor formatado.
     */
    public static String converterMoney(BigDecimal valor) {
        DecimalFormat formato = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(LOCALE_BRASIL));
        return "R$ " + formato.format(valor);
    }

    /**
     * Lê um valor em moeda: "R$ 1.234,56" vira 1234.56. Os pontos são separadores de milhar e a
     * vírgula separa os centavos; um texto sem números vale zero.
     *
     * @param valor
     * @return Retorna o valor numérico.
     */
    public static BigDecimal converterMoney(String valor) {
        String numero = valor.replaceAll("[^0-9,]", "").replace(',', '.');

        if (numero.isEmpty()) {
            return BigDecimal.ZERO;
        }

        return new BigDecimal(numero);
    }
}
