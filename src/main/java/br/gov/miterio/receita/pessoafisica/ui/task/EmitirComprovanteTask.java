/*
 * Requests a CPF registration receipt on a background thread through
 * SituacaoCadastralCPF.emitirComprovante. It uses a SituacaoCadastralCPF from an earlier status
 * query, the mother's name, the voter title and the TokenStore token. The caller sets these three
 * fields before execute, and the order of the setter calls does not matter. The task follows the
 * same order of steps as the other query tasks: network check, then non-empty token check, then
 * the server call. On failure it returns null and stores the cause in exception.
 */
package br.gov.miterio.receita.pessoafisica.ui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;
import br.gov.miterio.receita.pessoafisica.model.resultado.EmitirComprovanteResult;
import br.gov.miterio.receita.pessoafisica.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class EmitirComprovanteTask extends AsyncTask<Void, Void, EmitirComprovanteResult> {

    @SuppressLint("StaticFieldLeak")
    public Activity activity;
    public Exception exception;

    private SituacaoCadastralCPF objCpf;
    private String nomeMae;
    private String tituloEleitor;

    protected EmitirComprovanteTask(Activity activity) {
        this.activity = activity;
    }


    @Override
    protected EmitirComprovanteResult doInBackground(Void... voids) {
        try {
            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            String tokenId = TokenStore.getTokenId();

            if (tokenId.equals("")) throw new UsuarioSemPermissaoDeAcessoException();

            // nomeMae and tituloEleitor are passed through without checks, so any of them may
            // reach the model call as null if its setter was never called.
            return SituacaoCadastralCPF.emitirComprovante(objCpf, nomeMae, tituloEleitor, tokenId);
        }
        catch (Exception e) {
            exception = e;
            return null;
        }
    }

    public void setObjCpf(SituacaoCadastralCPF objCpf) {
        this.objCpf = objCpf;
    }

    public void setNomeMae(String nomeMae) {
        this.nomeMae = nomeMae;
    }

    public void setTituloEleitor(String tituloEleitor) {
        this.tituloEleitor = tituloEleitor;
    }
}
