/*
 * Reads and writes a JWT string under the tokenJWT key of the application's shared preferences,
 * and posts a token request for a given cloud id. The reply body is not parsed, and an exception
 * only prints a stack trace, so callers get no signal of success or failure.
 */
package br.gov.miterio.receita.pessoafisica.util;

import android.content.SharedPreferences;
import android.util.Log;

import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.JsonParam;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

public class TokenStore {

	private static final String TAG = "TokenStore";

	public static final String PROPERTY_TOKEN_ID = "tokenJWT";
	
    public static String getTokenId() {
        final SharedPreferences prefs = RestituicaoApplication.getPreferences();
        String tokenId = prefs.getString(PROPERTY_TOKEN_ID, "");
        // A missing key and a stored empty string both return "".
        if (tokenId.isEmpty()) {
            return "";
        }
        return tokenId;
    }
    
    public static void storeTokenId(String tokenId) {
        SharedPreferences.Editor editor = RestituicaoApplication.getPreferences().edit();
        editor.putString(PROPERTY_TOKEN_ID, tokenId);
        // apply writes to disk asynchronously, but the in-memory map updates at once, so an
        // immediate getTokenId already sees the new value.
        editor.apply();
    }

	public static void obterTokenNuvem(String idNuvem) {
		String retorno = null;
		try {
	        final JsonParam param = new JsonParam();
	        param.idNuvem = idNuvem;
			param.aplicativo = Constantes.NOME_APP;
			param.so = "Android";
	        param.fcm = true;
	        retorno = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_OBTER_TOKEN_JSON_REST, new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (retorno != null) {
			// The token itself comes by push (tokenJWT), so only the reply's arrival is logged.
			Log.i(TAG, "Retorno recebido");
		}
	}
}
