/*
 * Fetches the list of Requerimento records for a requester's NI on a background thread by calling
 * Requerimento.obterRequerimentosPorNi with the FCM registration id. setNiRequerente must be
 * called before execute. A null result means failure, and the cause is then in exception. The
 * caller can read back the NI it queried through getNiRequerente.
 */
package br.gov.miterio.receita.pessoafisica.ui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.util.FCM;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

import java.util.List;

public class ConsultaRequerimentoPorNiTask extends AsyncTask<Void, Void, List<Requerimento>> {

    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    public Exception exception;

    private String niRequerente;

    protected ConsultaRequerimentoPorNiTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected List<Requerimento> doInBackground(Void... voids) {
        try {
            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            // A null niRequerente is passed straight to the model call, because nothing here
            // checks it.
            return Requerimento.obterRequerimentosPorNi(niRequerente, FCM.getRegistrationId());
        }
        catch (Exception e) {
            // Every exception is caught here, including NoNetworkException, so onPostExecute
            // always runs and must check this field.
            exception = e;
            return null;
        }
    }

    public void setNiRequerente(String niRequerente) {
        this.niRequerente = niRequerente;
    }

    public String getNiRequerente() {
        return niRequerente;
    }
}
