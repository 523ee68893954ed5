/*
 * Registers or changes follow-up of a Requerimento on a background thread by calling
 * Requerimento.registrarAcompanhar with the device's FCM registration id and the chosen operation.
 * Callers must call setRequerimento and setOperacao before execute, because doInBackground only
 * reads those fields. Any failure, including having no network, makes the task return null and
 * store the cause in exception.
 */
package br.gov.miterio.receita.pessoafisica.ui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.util.FCM;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class AcompanharRequerimentoTask extends AsyncTask<Void, Void, Boolean> {

    private Requerimento requerimento;
    @SuppressLint("StaticFieldLeak")
    public Activity activity;
    public Exception exception;

    private String operacao;

    /**
     * The constructor is protected, so instances come from subclasses or from classes in this
     * package.
     */
    protected AcompanharRequerimentoTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            if (!HttpUtil.isOnline(activity)) throw new NoNetworkException();

            return Requerimento.registrarAcompanhar(requerimento, FCM.getRegistrationId(), operacao);

        } catch (Exception e) {
            // The result handler checks this field to tell a failure apart from a false answer
            // from the server.
            exception = e;
            return null;
        }
    }

    public void setRequerimento(Requerimento requerimento) {
        this.requerimento = requerimento;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    public String getOperacao() {
        return operacao;
    }
}
