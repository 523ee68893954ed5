/*
 * Finds the Google account email the app uses, requests and clears auth tokens for it, and keeps
 * the chosen email in the private "accountPref" preferences under "email". pickUserAccount returns
 * the saved email first. Otherwise it needs GET_ACCOUNTS on API 23 and later, and on API 26 and
 * later it shows a dialog that opens the account picker and returns null. In that case the choice
 * arrives through the activity's result, not the return value. getToken then uses the email, and
 * invalidarToken clears a token.
 */
package br.gov.miterio.receita.rfb.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import br.gov.miterio.receita.rfb.R;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;

import java.io.IOException;
import java.util.Calendar;

public class ContaGoogle {

    /**
     * Request code given to startActivityForResult for the account picker, so the activity can
     * recognise the picker's result.
     */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

    public  static String pickUserAccount(final Activity activity) {


        SharedPreferences prefs       = activity.getSharedPreferences("accountPref", Context.MODE_PRIVATE);
        String            savedEmail  = prefs.getString("email", null);


        // A saved email is returned as is, without any permission check or account lookup.
        if (savedEmail == null){

            Account[] listaContas = null;
            AccountManager am = AccountManager.get(activity.getApplicationContext());

            // APENAS PARA APIS SUPERIORES AO 23 E NECESSARIO REQUISITAR A PERMISSO
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 23

                // Without the runtime permission the method returns null rather than asking for
                // it.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED){
                    return null;
                }
            }

            // On API 26 and later no account is read here; the user has to choose one through the
            // picker instead.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(activity.getString(R.string.alertDialogTitle))
                        .setPositiveButton(activity.getString(R.string.alertDialogSelecionarButton), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = AccountPicker.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, false, null, null, null, null);
                                activity.startActivityForResult(i, REQUEST_CODE_PICK_ACCOUNT);
                            }
                        });
                builder.setMessage(activity.getString(R.string.acessoContaGoogleDenied));
                builder.create().show();

                return null;
            }
            else{

                listaContas = am.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);

                // Below API 26 the first Google account returned is used, and null is returned
                // when there are none.
                if (listaContas.length < 1)
                    return null;
                else
                    return listaContas[0].name;
            }
        }
        else {
            return savedEmail;
        }
    }

    public static String getToken(final Activity activity, String email, String tipoConexao) throws GoogleAuthException, IOException{

        Account account = new Account( email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        Bundle bundle   = new Bundle();

        final Calendar dataAtual = Calendar.getInstance();

        bundle.putLong("time", dataAtual.getTimeInMillis());

        // tipoConexao is passed as the token scope; failures reach the caller as
        // GoogleAuthException or IOException.
        return GoogleAuthUtil.getTokenWithNotification(activity.getApplicationContext(), account, tipoConexao, bundle);
    }

    public static void invalidarToken(final Activity activity, String token){

        try{

            // Failures are only printed, so the caller cannot tell whether the token was cleared.
            GoogleAuthUtil.clearToken(activity.getApplicationContext(), token);

        } catch (GoogleAuthException gae){
            // LOG
            gae.printStackTrace();
        } catch (IOException ioe){
            // LOG
            ioe.printStackTrace();
        }
    }

    public static void salvaEmail(final Activity activity, String email){

        SharedPreferences prefs  = activity.getSharedPreferences("accountPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", email);
        // apply persists in the background, but reads through these preferences see the new email
        // immediately.
        editor.apply();

    }

}
