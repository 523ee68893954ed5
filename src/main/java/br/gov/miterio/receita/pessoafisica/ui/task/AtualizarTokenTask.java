/*
 * Sends an FCM registration token to the server on a background thread. Each constructor fills a
 * different set of fields: the Activity constructor leaves tokenFCM null, while the Context
 * constructor supplies a specific token. Errors are stored in exception rather than thrown.
 */
package br.gov.miterio.receita.pessoafisica.ui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoafisica.util.FCM;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class AtualizarTokenTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    public Activity activity;

    public Context context;
    public String tokenFCM;

    public Exception exception;

    public AtualizarTokenTask(Activity activity) {
        this.activity = activity;
    }

    public AtualizarTokenTask(Context context, String tokenFCM) {
        this.context = context;
        this.tokenFCM = tokenFCM;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            // Whichever of activity or context is set is used for the connectivity check. If both
            // are null, no check runs and the send is attempted anyway.
            if ((activity != null && !HttpUtil.isOnline(activity)) ||
                (context != null && !HttpUtil.isOnline(context))) {
                throw new NoNetworkException();
            }

            // For example, new AtualizarTokenTask(ctx, "t1") sends "t1", while the Activity
            // constructor leaves tokenFCM null and falls back to FCM.getRegistrationId().
            FCM.sendRegistrationToServer((tokenFCM != null) ? tokenFCM : FCM.getRegistrationId());

        } catch (Exception e) {
            exception = e;
        }

        return null;
    }
}
