/*
 * Queries the registration status of a CPF on a background thread. It checks connectivity,
 * requires a non-empty token id from TokenStore, and then calls
 * SituacaoCadastralCPF.obterSituacaoCadastral with the CPF, birth date and token. setCpf and
 * setDataNascimento must be called before execute. A null result always comes with the cause
 * stored in exception.
 */
package br.gov.miterio.receita.pessoafisica.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;
import br.gov.miterio.receita.pessoafisica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ConsultaSituacaoCPFTask extends AsyncTask<Void, Void, SituacaoCadastralCPF> {

    private Activity activity;
    public Exception exception;

    private String cpf;
    private String dataNascimento;

    public ConsultaSituacaoCPFTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected SituacaoCadastralCPF doInBackground(Void... voids) {
        try {
            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            String tokenId = TokenStore.getTokenId();

            // An empty token id is reported as UsuarioSemPermissaoDeAcessoException, so the caller
            // can tell a missing session apart from a network error.
            if (tokenId.equals("")) throw new UsuarioSemPermissaoDeAcessoException();

            return SituacaoCadastralCPF.obterSituacaoCadastral(cpf, dataNascimento, tokenId);
        }
        catch (Exception e) {
            exception = e;
            return null;
        }

    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }
}
