/*
 * Reads the legacy registration id from the same private preferences file FCM uses and returns an
 * empty string when none is stored; FCM sends it as the old device id.
 */
package br.gov.miterio.receita.pessoafisica.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;

public class GCM {

	static final String TAG = RestituicaoApplication.class.getSimpleName();
    private static final String PROPERTY_REG_ID = "registration_id";

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // A missing key and a stored empty string both come back as "", so callers cannot tell
        // them apart.
        if (registrationId.isEmpty()) {
            return "";
        }
        return registrationId;
    }

    public static String getRegistrationId() {
    	return getRegistrationId(RestituicaoApplication.getContext());
    }

	public static SharedPreferences getGCMPreferences(Context context) {
    	return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
}
