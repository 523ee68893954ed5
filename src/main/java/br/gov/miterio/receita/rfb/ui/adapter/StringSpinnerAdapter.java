package br.gov.miterio.receita.rfb.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adaptador de Spinner para uma lista de textos, com os layouts padrão do Android.
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> {

    public StringSpinnerAdapter(Context context, String[] itens) {
        super(context, android.R.layout.simple_spinner_item, itens);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
