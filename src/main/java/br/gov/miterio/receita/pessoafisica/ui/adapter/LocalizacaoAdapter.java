/*
 * Lists Localizacao entries with title, distance, an HTML-rendered address and hours. A map button
 * per row opens the address in an external viewer. getView follows the cached-holder pattern.
 * abrirMapa strips placeholder text from the raw address, URL-encodes it and fires an ACTION_VIEW
 * intent through the adapter's context. Checked rows get a fixed background colour, and all other
 * rows are transparent.
 */
package br.gov.miterio.receita.pessoafisica.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Localizacao;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class LocalizacaoAdapter extends RFBBaseAdapter<Localizacao> {
	static class ViewHolder {
		TextView textViewTitulo;
		TextView textViewDistancia;
		TextView textViewEndereco;
		TextView textViewHorario;
		ImageButton imageButtonMapa;
		int position;
	}
	
	public LocalizacaoAdapter(Context context, List<Localizacao> localizacoes) {
		super(context, localizacoes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.listview_localizacao_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewTitulo = rowView.findViewById(R.id.textview_titulo);
			viewHolder.textViewDistancia = rowView.findViewById(R.id.textview_distancia);
			viewHolder.textViewEndereco = rowView.findViewById(R.id.textview_endereco);
			viewHolder.textViewHorario = rowView.findViewById(R.id.textview_horario);
			viewHolder.imageButtonMapa = rowView.findViewById(R.id.imagebutton_mapa);
			
			viewHolder.position = position;
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		final Localizacao item = getItem(position);
		if (item != null) {
			viewHolder.textViewTitulo.setText(item.titulo);
			viewHolder.textViewDistancia.setText(item.distancia);
			// The address is parsed as HTML for display, so tags such as <br/> become line breaks.
			// The raw string is still passed to the map query.
			viewHolder.textViewEndereco.setText(Html.fromHtml(item.endereco));
			viewHolder.textViewHorario.setText(item.horario);
			
			// The lambda captures the final item, so the click on a recycled row opens the current
			// entry's address.
			viewHolder.imageButtonMapa.setOnClickListener(view -> {
				abrirMapa(item.endereco);
			});
		}

		// This runs outside the null check, so every row, including one with a null item, has its
		// background reset on each bind.
		rowView.setBackgroundColor(isChecked(position) ? -1724598812 : Color.TRANSPARENT);

		return rowView;
	}
	
	/**
	 * Removes the literal text "null" in exactly the three casings below and turns <br/> into a
	 * space, then encodes the result for use as a query parameter. For example, "Rua A
	 * null<br/>Centro" becomes "Rua A  Centro" before encoding. The z=16 parameter sets the zoom.
	 */
	private void abrirMapa(String endereco) {
		endereco = endereco.replace("null", "");
		endereco = endereco.replace("Null", "");
		endereco = endereco.replace("NULL", "");
		endereco = endereco.replace("<br/>", " ");
		endereco = Uri.encode(endereco);
		String url = "http://maps.google.com/maps?q=" + endereco + "&z=16";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
}
