package br.gov.miterio.receita.rfb.util;

import android.support.v4.app.FragmentManager;

/**
 * Forma de instância de br.gov.miterio.receita.pessoafisica.util.FragmentUtil: guarda o
 * FragmentManager e usa as mesmas transações para mostrar e esconder fragmentos.
 */
public class FragmentUtil extends br.gov.miterio.receita.pessoafisica.util.FragmentUtil {

    private final FragmentManager fragmentManager;

    public FragmentUtil(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void show(int fragmentId, boolean singlePane) {
        showFragment(fragmentManager, fragmentId, singlePane);
    }

    public void hide(int fragmentId, boolean singlePane) {
        hideFragment(fragmentManager, fragmentId, singlePane);
    }
}
