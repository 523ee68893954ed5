/*
 * Shows or hides the fragment found by its container id in one committed transaction, using either
 * the framework fade animations or animation resources that the caller passes in.
 */
package br.gov.miterio.receita.pessoafisica.util;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {

	public static void showFragment(FragmentManager fragmentManager, Integer fragmentId, Boolean singlePane) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// singlePane is a Boolean, so passing null throws NullPointerException when it is unboxed.
		if (singlePane) {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		// commit is asynchronous: the fragment becomes visible only when the manager runs its
		// pending transactions, not on return.
		ft.show(fragmentManager.findFragmentById(fragmentId)).commit();
	}

	public static void showFragment(FragmentManager fragmentManager, Integer fragmentId, Integer enter, Integer exit) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(enter, exit);
		ft.show(fragmentManager.findFragmentById(fragmentId)).commit();
	}

	public static void hideFragment(FragmentManager fragmentManager, Integer fragmentId, Boolean singlePane) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (singlePane) {
			// In single-pane mode, hiding clears the transition and sets no custom animations,
			// unlike showing, which fades.
			ft.setTransition(FragmentTransaction.TRANSIT_UNSET);
		}
		ft.hide(fragmentManager.findFragmentById(fragmentId)).commit();
	}

	public static void hideFragment(FragmentManager fragmentManager, Integer fragmentId, Integer enter, Integer exit) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(enter, exit);
		ft.hide(fragmentManager.findFragmentById(fragmentId)).commit();
	}
}
