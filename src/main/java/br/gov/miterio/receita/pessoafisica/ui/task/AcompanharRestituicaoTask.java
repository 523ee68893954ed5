/*
 * Registers or changes follow-up of a Restituicao on a background thread by calling
 * Restituicao.registrarAcompanhar. It sends the FCM registration id, the operation and the current
 * token id from TokenStore. Callers must set restituicao and operacao before execute. A failure
 * returns null and keeps the cause in exception, and the caller reads getOperacao to know which
 * action the result belongs to.
 */
package br.gov.miterio.receita.pessoafisica.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.ui.activity.RestituicaoActivity;
import br.gov.miterio.receita.pessoafisica.util.FCM;
import br.gov.miterio.receita.pessoafisica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

import java.lang.ref.WeakReference;

public class AcompanharRestituicaoTask extends AsyncTask<Void, Void, Boolean> {

    public Activity activity;
    public WeakReference<RestituicaoActivity> restituicaoActivityWeakReference;

    private Restituicao restituicao;
    public Exception exception;

    private String operacao;

    protected AcompanharRestituicaoTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Checking connectivity first makes an offline attempt end as a NoNetworkException
            // that the catch below records.
            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            // Unlike the query tasks, there is no empty-token check here, so the token id is
            // passed through exactly as TokenStore returns it.
            return Restituicao.registrarAcompanhar(restituicao, FCM.getRegistrationId(),
                    operacao, TokenStore.getTokenId());

        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    public void setRestituicao(Restituicao restituicao) {
        this.restituicao = restituicao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    public String getOperacao() {
        return operacao;
    }
}
