/*
 * Converts between text and Date in the Brazilian Portuguese locale, using one pattern for dates
 * and one for date and time. Both parse methods go through one helper, which turns a
 * ParseException into an unchecked IllegalArgumentException.
 */
package br.gov.miterio.receita.rfb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtil {

    public static final Locale LOC_PtBr = new Locale("pt", "BR");

    private static final String FORMATO_DATA = "dd/MM/yyyy";

    private static final String FORMATO_DATA_HORA = "dd/MM/yyyy HH:mm:ss";

    /**
     * "dd/MM/yyyy". Um texto fora do formato lança IllegalArgumentException.
     */
    public static Date parseDate(String data) {
        return parse(data, FORMATO_DATA);
    }

    /**
     * "dd/MM/yyyy HH:mm:ss". Um texto fora do formato lança IllegalArgumentException.
     */
    public static Date parseDateTime(String dataHora) {
        return parse(dataHora, FORMATO_DATA_HORA);
    }

    public static String formatDate(Date data) {
        return new SimpleDateFormat(FORMATO_DATA, LOC_PtBr).format(data);
    }

    private static Date parse(String texto, String formato) {
        try {
            // Each call builds its own SimpleDateFormat because instances keep mutable state and
            // cannot be shared across threads.
            return new SimpleDateFormat(formato, LOC_PtBr).parse(texto);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Data fora do formato " + formato + ": " + texto, e);
        }
    }
}
