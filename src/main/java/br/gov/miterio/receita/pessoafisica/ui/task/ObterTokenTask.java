/*
 * Obtains a new session token on a background thread by calling TokenStore.obterTokenNuvem with
 * the FCM registration id. The task produces no result value. Callers learn whether it succeeded
 * only by checking exception, which stays null when the call completes without throwing.
 */
package br.gov.miterio.receita.pessoafisica.ui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoafisica.util.FCM;
import br.gov.miterio.receita.pessoafisica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ObterTokenTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    public Activity activity;

    public Exception exception;

    public ObterTokenTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            // The token is kept by TokenStore, and the other tasks read it later through
            // TokenStore.getTokenId.
            TokenStore.obterTokenNuvem(FCM.getRegistrationId());

        } catch (Exception e) {
            exception = e;
        }

        return null;
    }
}
