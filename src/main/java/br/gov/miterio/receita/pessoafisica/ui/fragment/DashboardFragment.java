/*
 * Shows six option buttons and forwards each click, as that button's layout id, to the host
 * activity. The host must implement OnDashboardOptionClickedListener, which onAttach enforces. The
 * refund button carries a badge whose text comes from a count stored in the GCM shared
 * preferences. onResume clears the button backgrounds, reads that count and registers a preference
 * listener that refreshes the badge when the count changes. onPause unregisters it, so the
 * listener is only active while the fragment is resumed.
 */
package br.gov.miterio.receita.pessoafisica.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.pessoafisica.util.GCM;

import com.readystatesoftware.viewbadger.BadgeView;

public class DashboardFragment extends Fragment {

	public interface OnDashboardOptionClickedListener {
		/**
		 * Receives the R.id of the pressed button, e.g. R.id.dashboard_irpf.
		 */
		void onDashboardOptionClicked(int buttonId);
	}

	private OnDashboardOptionClickedListener mOnDashboardOptionClickedListener;
	/**
	 * Kept so that onPause can unregister the same instance that setBadgesCount registered.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener badgeListener;

	private Button buttonAvaliacao;
	private Button buttonConsultaCPF;
	private Button buttonCPF;
	private Button buttonIRPF;
	private Button buttonOutrosServicos;
	private Button buttonRestituicao;

	private BadgeView badgeRestituicao;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dashboard, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getView() != null) {
			buttonAvaliacao = getView().findViewById(R.id.dashboard_avaliacao);
			buttonConsultaCPF = getView().findViewById(R.id.dashboard_consulta_cpf);
			buttonCPF = getView().findViewById(R.id.dashboard_cpf);
			buttonIRPF = getView().findViewById(R.id.dashboard_irpf);
			buttonOutrosServicos = getView().findViewById(R.id.dashboard_outros_servicos);
			buttonRestituicao = getView().findViewById(R.id.dashboard_restituicao);
		}

		// Adiciona Listeners
		setButtonListener(buttonAvaliacao, R.id.dashboard_avaliacao);
		setButtonListener(buttonConsultaCPF, R.id.dashboard_consulta_cpf);
		setButtonListener(buttonCPF, R.id.dashboard_cpf);
		setButtonListener(buttonIRPF, R.id.dashboard_irpf);
		setButtonListener(buttonOutrosServicos, R.id.dashboard_outros_servicos);
		setButtonListener(buttonRestituicao, R.id.dashboard_restituicao);

		// Inicializa Badges
		setBadges();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Remove a seleção padrão dos botões
		buttonAvaliacao.setBackgroundResource(android.R.color.transparent);
		buttonConsultaCPF.setBackgroundResource(android.R.color.transparent);
		buttonCPF.setBackgroundResource(android.R.color.transparent);
		buttonIRPF.setBackgroundResource(android.R.color.transparent);
		buttonOutrosServicos.setBackgroundResource(android.R.color.transparent);
		buttonRestituicao.setBackgroundResource(android.R.color.transparent);

		setBadgesCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		// setBadgesCount registers the listener again on the next resume.
		GCM.getGCMPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(badgeListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Fails fast when the host does not implement the callback, instead of leaving the
			// listener null.
			mOnDashboardOptionClickedListener = (OnDashboardOptionClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar a interface " +
					"DashboardFragment.OnRestituicaoClickedListener");
		}
	}

	private void setBadges() {

		// Attached to the refund button; its text and visibility are set later by
		// setBadgeRestituicao.
		badgeRestituicao = new BadgeView(getActivity(), buttonRestituicao);
		// posição inferior direita
		badgeRestituicao.setBadgePosition(4);
		// Adds 30 horizontally and 100 vertically to the badge's current margins.
		badgeRestituicao.setBadgeMargin(
				badgeRestituicao.getHorizontalBadgeMargin() + 30,
				badgeRestituicao.getVerticalBadgeMargin() + 100
		);
	}

	private void setBadgeRestituicao(SharedPreferences prefs) {
		// An empty or missing count leaves the badge unchanged; any other value replaces its text
		// and shows it.
		String badgeCount = prefs.getString(Constantes.BADGE_RESTITUICAO_COUNT, "");

		if (!badgeCount.isEmpty()) {
			badgeRestituicao.setText(badgeCount);
			badgeRestituicao.show();
		}
	}

	private void setBadgesCount() {
		SharedPreferences prefs = GCM.getGCMPreferences(getActivity());
		setBadgeRestituicao(prefs);

		// A new listener is created and stored on every resume. It only reacts to the refund count
		// key and rereads that value from the preferences it is handed.
		prefs.registerOnSharedPreferenceChangeListener(badgeListener = (prefs1, key) -> {
			if (key.equals(Constantes.BADGE_RESTITUICAO_COUNT)) {
				setBadgeRestituicao(prefs1);
			}
		});
	}

	private void setButtonListener(final Button button, final int buttonId) {
		button.setOnClickListener(view -> {
			// Esconde o badge, no caso de buttonRestituicao ser selecionado
			if (button.equals(buttonRestituicao) && badgeRestituicao.isShown()) {
				badgeRestituicao.toggle();
			}

			// The id passed on is the one given to setButtonListener, not read from the clicked
			// view.
			if (mOnDashboardOptionClickedListener != null) {
				mOnDashboardOptionClickedListener.onDashboardOptionClicked(buttonId);
			}
		});
	}

}
