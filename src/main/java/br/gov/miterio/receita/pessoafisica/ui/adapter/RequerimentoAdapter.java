/*
 * Shows exemption requests with protocol number, transmission date, profile type and result, and
 * lets the list screen mark them with a star. When podeFavoritar is set, marking is done remotely
 * by an AcompanharRequerimentoTask with operation "A" to mark or "D" to unmark, while the injected
 * ProgressDialog is shown. Otherwise the request is a local favourite through
 * Requerimento.setFavorito. configurarFavorito chooses which of the two star images is visible
 * from acompanhamento and favorito, and the task's onPostExecute switches them after a successful
 * answer. The context is cast to Activity in several places, so the adapter needs an Activity
 * context.
 */
package br.gov.miterio.receita.pessoafisica.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.ui.activity.PedidosIsencaoFavoritosActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.PedidosIsencaoListaActivity;
import br.gov.miterio.receita.pessoafisica.ui.task.AcompanharRequerimentoTask;
import br.gov.miterio.receita.pessoafisica.util.Analytics;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.List;

public class RequerimentoAdapter extends RFBBaseAdapter<Requerimento> {
	/**
	 * button is the unmarked star and buttonMark the marked one. configurarFavorito leaves exactly
	 * one of them visible.
	 */
	static class ViewHolder {
		TextView textViewNumero;
		TextView textViewData;
		TextView textViewTipo;
		TextView textViewStatus;
		ImageView button;
		ImageView buttonMark;
		int position;
	}
	
	public RequerimentoAdapter(Context context, List<Requerimento> requerimentos, ProgressDialog pd) {
		super(context, requerimentos);
		// The dialog is shown and hidden by every push task, so it must be non-null before any row
		// is tapped.
		dialog = pd;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.listview_requerimento_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewNumero = rowView.findViewById(R.id.historico_numero);
			viewHolder.textViewData = rowView.findViewById(R.id.historico_data);
			viewHolder.textViewTipo = rowView.findViewById(R.id.historico_tipo);
			viewHolder.textViewStatus = rowView.findViewById(R.id.historico_situacao);
			viewHolder.button = rowView.findViewById(R.id.imagem_estrela);
			viewHolder.buttonMark = rowView.findViewById(R.id.imagem_estrela_mark);
			viewHolder.position = position;
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		final Requerimento item = getItem(position);
		if (item != null) {
			// Concatenating with an empty string turns the value into a String, whatever the
			// field's type.
			viewHolder.textViewNumero.setText(item.numeroProtocoloFormatado + "");
			// Keeps the text before the first space, so "dd/MM/yyyy HH:mm" shows as "dd/MM/yyyy".
			// A value with no space is shown whole, and a null value throws.
			viewHolder.textViewData.setText(item.dataTransmissao.split(" ")[0]);
			viewHolder.textViewStatus.setText(item.descricaoResultado);

			// The profile is matched ignoring case. Any other profile leaves the type empty, which
			// also clears the text of a recycled row.
			StringBuilder tipo = new StringBuilder();
			if (item.descricaoTipoPerfil.equalsIgnoreCase("TAXISTA")) {
				tipo.append("TAXISTA");
			} else if (item.descricaoTipoPerfil.equalsIgnoreCase("DEFICIENTE")) {
				tipo.append("PESSOAS COM DEFICIÊNCIA");
			}
			viewHolder.textViewTipo.setText(tipo.toString());
			
			configurarFavorito(viewHolder, item);
			
			// Only the list activity may toggle the mark. On other screens both images are made
			// non-clickable.
			if (context instanceof PedidosIsencaoListaActivity) {
				viewHolder.button.setClickable(true);
				viewHolder.buttonMark.setClickable(true);
				viewHolder.button.setOnClickListener(view -> {
					setFavorito(viewHolder, item);
				});
				viewHolder.buttonMark.setOnClickListener(view -> {
					setFavorito(viewHolder, item);
				});
			} else {
				viewHolder.button.setClickable(false);
				viewHolder.buttonMark.setClickable(false);
			}
			
			// A null naoLido counts as read. Every colour is set in both branches so recycled rows
			// don't keep red text.
			if (item.naoLido != null && item.naoLido.intValue() == 1) {
				viewHolder.textViewNumero.setTextColor(context.getResources().getColor(R.color.vermelho));
				viewHolder.textViewStatus.setTextColor(context.getResources().getColor(R.color.vermelho));
				viewHolder.textViewTipo.setTextColor(context.getResources().getColor(R.color.vermelho));
				viewHolder.textViewData.setTextColor(context.getResources().getColor(R.color.vermelho));
            } else {
            	viewHolder.textViewNumero.setTextColor(context.getResources().getColor(android.R.color.black));
            	viewHolder.textViewStatus.setTextColor(context.getResources().getColor(android.R.color.black));
            	viewHolder.textViewTipo.setTextColor(context.getResources().getColor(android.R.color.black));
            	viewHolder.textViewData.setTextColor(context.getResources().getColor(android.R.color.black));
            }
		}

		// Outside the null check, so every row's background is reset to the checked colour or to
		// transparent.
		rowView.setBackgroundColor(isChecked(position) ? -1724598812 : Color.TRANSPARENT);

		return rowView;
	}
	
	
	/**
	 * A request counts as marked when acompanhamento or favorito equals 1. Both must be non-null,
	 * since they are unboxed with intValue.
	 */
	private void configurarFavorito(ViewHolder viewHolder, Requerimento requerimento) {
		viewHolder.button.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.buttonMark.setBackgroundColor(Color.TRANSPARENT);
		if (requerimento.acompanhamento.intValue() == 1 || requerimento.favorito.intValue() == 1) {
			viewHolder.button.setVisibility(View.GONE);
			viewHolder.buttonMark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.button.setVisibility(View.VISIBLE);
			viewHolder.buttonMark.setVisibility(View.GONE);
		}
	}

	@SuppressLint("StringFormatMatches")
	private void setFavorito(ViewHolder viewHolder, Requerimento requerimento) {
		if (requerimento.podeFavoritar) { // push
			// A new task is built for each tap, with callbacks bound to this row's holder and
			// item.
			AcompanharRequerimentoTask acompanharRequerimentoTask = acompanharRequerimentoTask(viewHolder, requerimento);
			acompanharRequerimentoTask.activity = (Activity) this.context;
			acompanharRequerimentoTask.setRequerimento(requerimento);
			// acompanhamento 0 means the request is not followed yet, so marking first counts the
			// requests already followed.
			if (requerimento.acompanhamento.intValue() == 0) { // marcar push
				List<Requerimento> requerimentos = Requerimento.consultarAcompanhados();
				// The equality check blocks marking once the followed count reaches the limit. For
				// example, with a limit of N and N requests already followed, an alert replaces
				// the task.
				if (requerimentos.size() == Constantes.MAX_HISTORICO_CONSULTA_REQUERIMENTO) {
					Utils.mensagemDeAlerta(context.getString(R.string.alertDialogTitle), context.getString(R.string.alertDialogButtonPositive), context, String.format(
							context.getResources().getString(R.string.favoritoLimiteExcedido), Constantes.MAX_HISTORICO_CONSULTA_REQUERIMENTO));
				} else {
					acompanharRequerimentoTask.setOperacao("A");
					acompanharRequerimentoTask.execute();
					Analytics.startGoogleAnalytics((Activity) context, "Pedido de marcação de push de Sisen");
				}
			} else { // desmarcar push
				acompanharRequerimentoTask.setOperacao("D");
				acompanharRequerimentoTask.execute();
				Analytics.startGoogleAnalytics((Activity) context, "Pedido de desmarcação de push de Sisen");
			}
		} else { // favoritar
			// Local favourites need no task or dialog. On success only the star images are
			// refreshed, and a false return shows the limit alert.
			if (Requerimento.setFavorito(requerimento)) {
				configurarFavorito(viewHolder, requerimento);
			} else {
				Utils.mensagemDeAlerta(context.getString(R.string.alertDialogTitle), context.getString(R.string.alertDialogButtonPositive), context, String.format(
						context.getResources().getString(R.string.favoritoLimiteExcedido), Constantes.MAX_HISTORICO_CONSULTA_REQUERIMENTO));
			}
		}
	}

	protected ProgressDialog dialog;

	@SuppressLint("StaticFieldLeak")
	private AcompanharRequerimentoTask acompanharRequerimentoTask(final ViewHolder viewHolder, final Requerimento item) {
		return new AcompanharRequerimentoTask((Activity) context) {
			
			@Override
			protected void onPreExecute() {
				RequerimentoAdapter.this.dialog.show();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (exception != null) {
					if (RequerimentoAdapter.this.context instanceof PedidosIsencaoListaActivity) {
						PedidosIsencaoListaActivity.tratarExcecao(RequerimentoAdapter.this.context, exception);
					} else if (RequerimentoAdapter.this.context instanceof PedidosIsencaoFavoritosActivity) {
						PedidosIsencaoFavoritosActivity.tratarExcecao(RequerimentoAdapter.this.context, exception);
					}
				} else {
					if (result && getOperacao().equals("A")) {
						item.acompanhamento = 1;
						viewHolder.button.setVisibility(View.GONE);
						viewHolder.buttonMark.setVisibility(View.VISIBLE);
						Analytics.startGoogleAnalytics((Activity) RequerimentoAdapter.this.context, "Resultado de marcação de push de Sisen");
					} else if (result && getOperacao().equals("D")) {
						item.acompanhamento = 0;
						viewHolder.button.setVisibility(View.VISIBLE);
						viewHolder.buttonMark.setVisibility(View.GONE);
						Analytics.startGoogleAnalytics((Activity) RequerimentoAdapter.this.context, "Resultado de desmarcação de push de Sisen");
					}
				}
				// Runs after both branches, so the dialog is hidden whether the task failed or
				// succeeded.
				RequerimentoAdapter.this.dialog.hide();
			}
		};
	}
}
