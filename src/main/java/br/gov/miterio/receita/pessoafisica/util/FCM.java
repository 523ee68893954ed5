/*
 * Keeps the Firebase push token in private shared preferences and asks the server to replace the
 * older GCM id with it. getRegistrationId returns the stored token only when it was saved under
 * the current app version code; otherwise it asks FirebaseInstanceId. storeRegistrationId saves
 * the token and the version together. sendRegistrationToServer reads the GCM id and posts both ids
 * through updateToken, which sets a flag on an OK reply so later calls skip the request. GCM and
 * FCM open the same preferences file, which is named after the application class.
 */
package br.gov.miterio.receita.pessoafisica.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import br.gov.miterio.receita.pessoafisica.model.parametros.AlterarTokenParam;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.google.firebase.iid.FirebaseInstanceId;

public class FCM {

	/**
	 * TAG names the preferences file and equals GCM.TAG, so this class's keys and the GCM key live
	 * in one file.
	 */
	static final String TAG = RestituicaoApplication.class.getSimpleName();
    private static final String PROPERTY_REG_ID = "fcm_registration_id";
    public static final String PROPERTY_UPDATE_TOKEN = "fcm_update_token";
    private static final String PROPERTY_APP_VERSION = "fcm_appVersion";

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (!registrationId.isEmpty()) {
        	// With MIN_VALUE as the default, a missing stored version differs from real version
        	// codes, so a fresh token is fetched.
        	int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        	if (registeredVersion != FCM.getAppVersion(context)) {
        		return FirebaseInstanceId.getInstance().getToken();
        	}
        	return registrationId;
        }
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static String getRegistrationId() {
    	return getRegistrationId(RestituicaoApplication.getContext());
    }

	public static SharedPreferences getPreferences(Context context) {
    	return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

	private static int getAppVersion(Context context) {
	    try {
	    	return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    	throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	public static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }
    
    public static void storeRegistrationId(String regId) {
    	FCM.storeRegistrationId(RestituicaoApplication.getContext(), regId);
    }

	public static void sendRegistrationToServer() {
		sendRegistrationToServer(getRegistrationId());
	}
    
	public static void sendRegistrationToServer(final String tokenId) {
		SharedPreferences preferences = FCM.getPreferences(RestituicaoApplication.getContext());
		// Once the server accepts a swap the flag stays true, and no request is sent again;
		// nothing here resets it.
		if (!preferences.getBoolean(PROPERTY_UPDATE_TOKEN, false)) {
			updateToken(GCM.getRegistrationId(), tokenId);
		}
	}

	public static void updateToken(String idAparelhoAntigo, String idAparelhoNovo) {
		RetornoPadrao retornoPadrao = null;
		try {
			AlterarTokenParam param = new AlterarTokenParam();
	        param.dispositivo = "A";
	        param.idAparelhoAntigo = idAparelhoAntigo;
	        param.idAparelhoNovo = idAparelhoNovo;
	        retornoPadrao = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_ALTERAR_TOKEN_JSON_REST, new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP), param, RetornoPadrao.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result, whether from a caught exception or from doPost, leaves the flag false, so
		// the next call tries again.
		if (retornoPadrao != null) {
			// Calling equals on the constant makes a null codigoRetorno simply fail the test
			// instead of throwing.
			if (CodigoRetorno.OK.getValue().equals(retornoPadrao.codigoRetorno)) {
				SharedPreferences.Editor editor = FCM.getPreferences(RestituicaoApplication.getContext()).edit();
				editor.putBoolean(FCM.PROPERTY_UPDATE_TOKEN, true);
				editor.apply();
			}
		}
	}
}
