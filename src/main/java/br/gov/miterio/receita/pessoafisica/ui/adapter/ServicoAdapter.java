/*
 * Lists Servico entries with a name, an optional description and an optional icon. Each optional
 * view is hidden when its value is absent, so the row shrinks to fit. Rows use the cached-holder
 * pattern and the selector background with checked state used by the history adapters.
 */
package br.gov.miterio.receita.pessoafisica.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Servico;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class ServicoAdapter extends RFBBaseAdapter<Servico> {
	static class ViewHolder {
		TextView tvNome, tvDescricao;
		ImageView ivIcone;
		int position;
	}

	public ServicoAdapter(Context context, List<Servico> servicos) {
		super(context, servicos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.listview_servicos_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvNome = rowView.findViewById(R.id.tv_nome);
			viewHolder.tvDescricao = rowView.findViewById(R.id.tv_descricao);
			viewHolder.ivIcone = rowView.findViewById(R.id.image_icone);
			
			viewHolder.position = position;
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		Servico item = getItem(position);
		if (item != null) {
			viewHolder.tvNome.setText(item.nome);
			// A null or empty description hides the view. Its old text stays in place but is not
			// shown.
			if (item.descricao != null && !item.descricao.isEmpty()) {
				viewHolder.tvDescricao.setText(item.descricao);
				viewHolder.tvDescricao.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvDescricao.setVisibility(View.GONE);
			}
			// icone is a drawable resource id, and 0 is never a valid id, so 0 means no icon and
			// the image view is hidden.
			if (item.icone != 0) {
				viewHolder.ivIcone.setImageResource(item.icone);
				viewHolder.ivIcone.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivIcone.setVisibility(View.GONE);
			}

			// The background is set again on every bind, since a recycled row may come from the
			// other selection mode. The checked state is then pushed to the drawable.
			rowView.setBackgroundResource(multiMode ? R.drawable.selector_list_multimode : R.drawable.selector_list);
			if (checkedItems.contains(position)) {
				rowView.getBackground().setState(new int[]{android.R.attr.state_checked});
			} else {
				rowView.getBackground().setState(new int[]{-android.R.attr.state_checked});
			}
		}

		return rowView;
	}
}
