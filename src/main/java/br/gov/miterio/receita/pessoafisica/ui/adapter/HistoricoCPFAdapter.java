/*
 * Binds each SituacaoCadastralCPF record from the inherited list into a row that shows name,
 * situation, CPF and query date. getView inflates a row only when none is recycled and caches its
 * child views in a ViewHolder kept as the row's tag; every call then refills those views from
 * getItem. The row background follows the inherited multiMode flag and whether checkedItems holds
 * the position. A receipt button appears only when the record names a file that opens and reports
 * ready; tapping it passes the record to SituacaoCadastralCPF.visualizarComprovante.
 */
package br.gov.miterio.receita.pessoafisica.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HistoricoCPFAdapter extends RFBBaseAdapter<SituacaoCadastralCPF> {
	/**
	 * Holds the row's child views so a recycled row is refilled without new findViewById lookups;
	 * position is the position the row was first built for.
	 */
	static class ViewHolder {
		TextView textViewNome, textViewSituacao, textViewCpf, textViewData;
		ImageView button;
		int position;
	}
	
	public HistoricoCPFAdapter(Context context, List<SituacaoCadastralCPF> cpfs) {
		super(context, cpfs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.listview_historico_cpf_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewNome = rowView.findViewById(R.id.historico_nome);
			viewHolder.textViewSituacao = rowView.findViewById(R.id.historico_situacao);
			viewHolder.textViewCpf = rowView.findViewById(R.id.historico_cpf);
			viewHolder.textViewData = rowView.findViewById(R.id.historico_data);
			viewHolder.button = rowView.findViewById(R.id.imagem_button);
			
			viewHolder.position = position;
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		final SituacaoCadastralCPF item = getItem(position);
		if (item != null) {
			viewHolder.textViewNome.setText(item.nome);
			// situacao must be non-null, since it is trimmed before display.
			viewHolder.textViewSituacao.setText(item.situacao.trim());
			viewHolder.textViewCpf.setText(item.cpf);
			
			try {
				// Day/month/year with 24-hour time. A formatting failure is logged and leaves the
				// date text empty.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				String data = sdf.format(item.dataConsulta);
				viewHolder.textViewData.setText(data);
			} catch (Exception e) {
				viewHolder.textViewData.setText("");
				e.printStackTrace();
			}
		
		    // Set on every bind, because a recycled row may have been built under the other
		    // selection mode. The checked state is then pushed to the drawable; a negated
		    // attribute id means "not checked" in a state list.
		    rowView.setBackgroundResource(multiMode ? R.drawable.selector_list_multimode : R.drawable.selector_list);
			if (checkedItems.contains(position)) {
	        	rowView.getBackground().setState(new int[]{android.R.attr.state_checked});
			} else {
	        	rowView.getBackground().setState(new int[]{-android.R.attr.state_checked});
			}
			
			// A null or empty path hides the button, so a recycled row never keeps the previous
			// item's button.
			if (item.comprovante == null || item.comprovante.isEmpty()) {
				viewHolder.button.setVisibility(View.GONE);
			} else {
				boolean existeArquivo = false;
				// If the file cannot be opened, the constructor throws and existeArquivo stays
				// false. ready() must also return true, so a file that opens but has nothing to
				// read still hides the button.
				try (FileReader reader = new FileReader(item.comprovante)) {
					existeArquivo = reader.ready();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (existeArquivo) 	{
					viewHolder.button.setTag(item.comprovante);
					viewHolder.button.setVisibility(View.VISIBLE);
					// The listener is replaced on each bind and captures the final item, so a
					// recycled row opens the current record's receipt.
					viewHolder.button.setOnClickListener(view -> {
						SituacaoCadastralCPF.visualizarComprovante(context, item);
					});
				} else {
					viewHolder.button.setVisibility(View.GONE);
				}
			}
		}

		return rowView;
	}
}
