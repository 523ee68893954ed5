package br.gov.miterio.receita.pessoafisica.fcm;

import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.pessoafisica.ui.task.AtualizarTokenTask;
import br.gov.miterio.receita.pessoafisica.util.FCM;
import br.gov.miterio.receita.pessoafisica.util.GCM;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives Firebase token refreshes, stores the new token and passes it on for the server update.
 */
public class ProcessoInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = RestituicaoApplication.class.getSimpleName();

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            // The token is stored before the server update and whether or not that update runs.
            FCM.storeRegistrationId(refreshedToken);

        sendRegistrationToServer(refreshedToken);

    }


    /**
     * Sends the new token to the server, only when a registration id is already stored.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

                        if (!GCM.getRegistrationId().equals("")) {
                          // The task gets the application context and the new token, not this
                          // service.
                          new AtualizarTokenTask(RestituicaoApplication.getContext(),token).execute();
                            }

    }

}
