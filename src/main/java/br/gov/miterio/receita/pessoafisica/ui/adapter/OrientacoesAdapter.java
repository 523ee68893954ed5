/*
 * Plain BaseAdapter that shows the titulo of each Orientacao as one text view per row. Unlike the
 * other adapters here, it keeps its own list and context and gets a LayoutInflater from the
 * context the first time each row is built.
 */
package br.gov.miterio.receita.pessoafisica.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Orientacao;

import java.util.Collections;
import java.util.List;

public class OrientacoesAdapter extends BaseAdapter {
	/**
	 * The empty default is replaced by the constructor argument, which must be non-null, because
	 * getCount and getItem read it directly.
	 */
	private List<Orientacao> orientacoes = Collections.emptyList();
	private Context context;

	public OrientacoesAdapter(Context context, List<Orientacao> orientacoes) {
		this.context = context;
		this.orientacoes = orientacoes;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_orientacoes_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = convertView.findViewById(R.id.textview_orientacao);
			viewHolder.position = position;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// getItem returns Object, hence the cast. The list's element type guarantees it succeeds.
		final Orientacao item = (Orientacao) getItem(position);
		if (item != null) {
			viewHolder.textView.setText(item.titulo);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return orientacoes.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list makes List.get throw, so callers must stay within getCount.
		return orientacoes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable if the list is reordered.
		return position;
	}

	static class ViewHolder {
		TextView textView;
		int position;
	}
}
