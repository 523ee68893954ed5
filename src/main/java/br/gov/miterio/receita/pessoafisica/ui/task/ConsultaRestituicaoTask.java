/*
 * Looks up a Restituicao for a CPF and tax year on a background thread, using the session token
 * from TokenStore. The steps run in order: connectivity check, token check, then
 * Restituicao.obterRestituicao. setCpf and setExercicio must be called before execute. Any failure
 * returns null and leaves the cause in exception.
 */
package br.gov.miterio.receita.pessoafisica.ui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ConsultaRestituicaoTask extends AsyncTask<Void, Void, Restituicao> {

    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    public Exception exception;

    private String cpf;
    private String exercicio;

    protected ConsultaRestituicaoTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Restituicao doInBackground(Void... voids) {
        try {
            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            String tokenId = TokenStore.getTokenId();

            // When TokenStore returns an empty token id, the task fails with
            // UsuarioSemPermissaoDeAcessoException instead of calling the server. A null token id
            // would throw NullPointerException here, and the catch below records it as well.
            if (tokenId.equals("")) throw new UsuarioSemPermissaoDeAcessoException();

            return Restituicao.obterRestituicao(cpf, exercicio, tokenId);
        }
        catch (Exception e) {
            exception = e;
            return null;
        }
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setExercicio(String exercicio) {
        this.exercicio = exercicio;
    }
}
