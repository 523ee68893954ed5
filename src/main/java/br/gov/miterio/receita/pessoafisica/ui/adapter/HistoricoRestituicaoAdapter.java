/*
 * Fills recycled rows for Restituicao records with name, CPF, exercicio, an informative message
 * and the query date, using the same cached-holder pattern as the other list adapters. A blank
 * name is overwritten on the record itself with a localized string, so binding changes the model
 * object. Unread records (naoLido equal to 1) are drawn in red and all others in black. Each text
 * view is recoloured on every bind.
 */
package br.gov.miterio.receita.pessoafisica.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;
import br.gov.miterio.receita.rfb.util.Strings;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoricoRestituicaoAdapter extends RFBBaseAdapter<Restituicao> {
	/**
	 * Caches the five text views of a row. position records where the row was first built.
	 */
	static class ViewHolder {
		TextView textViewNome, textViewCpf, textViewExercicio, textViewSituacao, textViewData;
		int position;
	}
	
	public HistoricoRestituicaoAdapter(Context context, List<Restituicao> restituicoes) {
		super(context, restituicoes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.listview_historico_restituicao_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewNome = rowView.findViewById(R.id.historico_nome);
			viewHolder.textViewCpf = rowView.findViewById(R.id.historico_cpf);
			viewHolder.textViewExercicio = rowView.findViewById(R.id.historico_exercicio);
			viewHolder.textViewSituacao = rowView.findViewById(R.id.historico_situacao);
			viewHolder.textViewData = rowView.findViewById(R.id.historico_data);
			
			viewHolder.position = position;
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		Restituicao item = getItem(position);
		if (item != null) {
			// item.nome must be non-null because it is trimmed. When the trimmed name is empty,
			// the replacement string is written into the record, so it remains after the row is
			// rebound.
			if (Strings.isEmpty(item.nome.trim()) ) {
				item.nome = context.getString(R.string.cpfNaoConstaNaBase);
			}
			viewHolder.textViewNome.setText(item.nome);
			viewHolder.textViewCpf.setText(item.cpf);
			viewHolder.textViewExercicio.setText(item.exercicio);
			if (!Strings.isEmpty(item.mensagensInformativas)) {
				// Drops the first 31 characters of the unescaped message and shows the rest; a
				// shorter message is shown whole.
				String mensagem = Strings.desconverterElementosHTMLEspeciais(item.mensagensInformativas, 0);
				// For example, a 40-character message keeps its last 9 characters before trimming.
				// A message of exactly 31 characters is shown whole.
				viewHolder.textViewSituacao.setText((mensagem.length() > 31 ? mensagem.substring(31) : mensagem).trim());
			} else {
				// Clearing the text matters because a recycled row would otherwise keep the
				// previous item's message.
				viewHolder.textViewSituacao.setText("");
			}
			// Any exception from formatting dataConsulta clears the date and prints the trace
			// instead of failing the whole row.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				String data = sdf.format(item.dataConsulta);
				viewHolder.textViewData.setText(data);
			} catch (Exception e) {
				viewHolder.textViewData.setText("");
				e.printStackTrace();
			}
		
		    // Selector background and checked state are reapplied on every bind, the same way as
		    // in the CPF history adapter.
		    rowView.setBackgroundResource(multiMode ? R.drawable.selector_list_multimode : R.drawable.selector_list);
			if (checkedItems.contains(position)) {
	        	rowView.getBackground().setState(new int[]{android.R.attr.state_checked});
			} else {
	        	rowView.getBackground().setState(new int[]{-android.R.attr.state_checked});
			}

			// A null naoLido counts as read. Both branches set every colour because a recycled row
			// would otherwise keep the red of an earlier unread item.
			if (item.naoLido != null && item.naoLido.intValue() == 1) {
				viewHolder.textViewNome.setTextColor(context.getResources().getColor(R.color.vermelho));
				viewHolder.textViewCpf.setTextColor(context.getResources().getColor(R.color.vermelho));
				viewHolder.textViewExercicio.setTextColor(context.getResources().getColor(R.color.vermelho));
				viewHolder.textViewSituacao.setTextColor(context.getResources().getColor(R.color.vermelho));
				viewHolder.textViewData.setTextColor(context.getResources().getColor(R.color.vermelho));
            } else {
            	viewHolder.textViewNome.setTextColor(context.getResources().getColor(android.R.color.black));
            	viewHolder.textViewCpf.setTextColor(context.getResources().getColor(android.R.color.black));
            	viewHolder.textViewExercicio.setTextColor(context.getResources().getColor(android.R.color.black));
				viewHolder.textViewSituacao.setTextColor(context.getResources().getColor(android.R.color.black));
				viewHolder.textViewData.setTextColor(context.getResources().getColor(android.R.color.black));
            }
		}

		return rowView;
	}
}
