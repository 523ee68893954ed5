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
import br.gov.miterio.receita.rfb.ui.layout.DashboardLayout;

import com.readystatesoftware.viewbadger.BadgeView;

/**
 * Retorna a opção selecionada pelo usuário no dashboard de pedidos de isenção para a activity.
 */
public class PedidosIsencaoFragment extends Fragment {

    private Button buttonFavoritos;
    private Button buttonOrientacoes;
    private DashboardLayout dashboardLayout;

    private BadgeView badgeRequerimento;

    private OnDashboardOptionClickedListener mOnDashboardOptionClickedListener;
    private SharedPreferences.OnSharedPreferenceChangeListener badgeListener;

    public PedidosIsencaoFragment() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pedidos_isencao, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The buttons and dashboard must be found before the calls below, which attach listeners
        // and a badge to them.
        if (getView() != null) {
            buttonFavoritos = getView().findViewById(R.id.dashboard_favoritos);
            buttonOrientacoes = getView().findViewById(R.id.dashboard_orientacoes);

            dashboardLayout = getView().findViewById(R.id.dashboard_layout);
            // define o mínimo de 2 colunas no dashboard
            dashboardLayout.setMinColumns(2);
        }

        // The click lambda reads badgeRequerimento only when clicked, so setBadges may run after
        // this.
        setButtonListener(buttonFavoritos, R.id.dashboard_favoritos);
        setButtonListener(buttonOrientacoes, R.id.dashboard_orientacoes);

        // This runs in onViewCreated, before onResume, so badgeRequerimento already exists when
        // setBadgesCount updates it.
        setBadges();
    }

    @Override
    public void onResume() {
        super.onResume();

        // remove o backgound marcado clicado
        buttonFavoritos.setBackgroundResource(android.R.color.transparent);
        buttonOrientacoes.setBackgroundResource(android.R.color.transparent);

        // The badge text is read again on every resume, and a preference listener keeps it updated
        // while the count changes, until the next pause.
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

        try {
            // The host activity must implement OnDashboardOptionClickedListener, or attaching
            // fails with a ClassCastException.
            mOnDashboardOptionClickedListener = (OnDashboardOptionClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar a interface DashboardFragment.OnRestituicaoClickedListener");
        }
    }

    private void setBadges() {
        // The badge is anchored on the favourites button. Position 4 and the extra 30 and 100
        // margins move it away from the library defaults.
        badgeRequerimento = new BadgeView(getActivity(), buttonFavoritos);
        badgeRequerimento.setBadgePosition(4);
        badgeRequerimento.setBadgeMargin(badgeRequerimento.getHorizontalBadgeMargin() + 30,
                badgeRequerimento.getVerticalBadgeMargin() + 100);
    }

    private void setBadgesCount() {
        SharedPreferences sharedPreferences = GCM.getGCMPreferences(getActivity());

        setBadgeRequerimento(sharedPreferences);

        sharedPreferences.registerOnSharedPreferenceChangeListener(badgeListener =
                (prefs, key) -> {
                    // Only the requerimento count key refreshes the badge. Changes to other keys
                    // in the same preferences are ignored.
                    if (key.equals(Constantes.BADGE_REQUERIMENTO_COUNT)) {
                        setBadgeRequerimento(prefs);
                    }
                });
    }

    private void setBadgeRequerimento(SharedPreferences sharedPreferences) {
        String requerimentoCount = sharedPreferences.getString(Constantes.BADGE_REQUERIMENTO_COUNT, "");

        // An empty or missing count leaves the badge as it is. A badge already shown keeps its old
        // text.
        if (!requerimentoCount.isEmpty()) {
            badgeRequerimento.setText(requerimentoCount);
            badgeRequerimento.show();
        }
    }

    /**
     * Retorna o identificador da opção selecionada (favoritos, orientações) para a activity
     * @param button botão da opção
     * @param buttonId identificador da opção
     */
    private void setButtonListener(Button button, int buttonId) {
        button.setOnClickListener(v -> {
            // Opening favourites hides a visible badge. The stored count is unchanged, so the next
            // resume shows the badge again if the count is still non-empty.
            if (button.equals(buttonFavoritos) && badgeRequerimento.isShown()) {
                badgeRequerimento.toggle();
            }

            // The listener is null until onAttach runs.
            if (mOnDashboardOptionClickedListener != null) {
                mOnDashboardOptionClickedListener.onDashboardOptionClicked(buttonId);
            }
        });
    }

    /**
     * buttonId is R.id.dashboard_favoritos or R.id.dashboard_orientacoes.
     */
    public interface OnDashboardOptionClickedListener {
        void onDashboardOptionClicked(int buttonId);
    }
}
