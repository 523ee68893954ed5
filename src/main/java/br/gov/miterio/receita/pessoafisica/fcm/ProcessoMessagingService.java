/*
 * Receives Firebase data messages and either saves a carried JWT or turns the payload into a
 * system notification. onMessageReceived sends messages that have a tokenJWT entry to TokenStore
 * and posts nothing for them; every other message goes to sendNotification. sendNotification
 * copies five payload fields into a Bundle. That Bundle goes to SplashActivity as extras of the
 * tap intent and to RestituicaoApplication.updateAcompanhado, and the badge counters of
 * Restituicao and Requerimento are reloaded before posting. On Android 8 and later the
 * notification is posted on the "default" channel, which the same method creates just before
 * notify.
 */
package br.gov.miterio.receita.pessoafisica.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.pessoafisica.ui.activity.SplashActivity;
import br.gov.miterio.receita.pessoafisica.util.TokenStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ProcessoMessagingService extends FirebaseMessagingService {

    private static final String TAG = "ProcessoMessagingService";

    /**
     * Shared by the builder and by the channel created on Android 8+, so both must use the same id
     * for the notification to appear on those versions.
     */
    private static final String CHANNEL_ID = "default";
    private static final String CHANNEL_NAME = "Geral";


    /**
     * Called when message is received.
     *
     * @param message The received RemoteMessage.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Only the data map is read; a message carrying tokenJWT is consumed silently and produces
        // no notification.
        if (message.getData().get("tokenJWT") != null) {
            TokenStore.storeTokenId(message.getData().get("tokenJWT"));
        } else {
            sendNotification(message.getData(), "OK");
        }
    }

    /**
     * The mensagem argument is only a fallback: whenever msg is non-null it is replaced by the
     * payload's "mensagem" value. Keys absent from the payload put null into the Bundle.
     */
    public void sendNotification(Map<String, String> msg, String mensagem) {

        Bundle bundle = new Bundle();
        bundle.putString("data", msg.get("data"));
        bundle.putString("hora", msg.get("hora"));
        bundle.putString("cpf", msg.get("cpf"));
        bundle.putString("exercicio", msg.get("exercicio"));
        bundle.putString("protocolo", msg.get("protocolo"));

        Intent notificationIntent = new Intent();
        notificationIntent.setComponent(new ComponentName(this, SplashActivity.class));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtras(bundle);
        // Random value in 0..59999, used as both the PendingIntent request code and the
        // notification id; for example Math.random() 0.25 gives 15000. Distinct codes keep
        // FLAG_UPDATE_CURRENT from overwriting the extras of another pending notification and keep
        // each notification from replacing an earlier one, unless two draws collide.
        int rand = (int) (Math.random() * 60000);
        PendingIntent intent = PendingIntent.getActivity(this, rand, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String titulo = "";
        String mensagemString = mensagem;
        if (msg != null) {
            try {

                mensagemString = msg.get("mensagem");

                // The title is set before the calls that may throw, so a failure below still
                // yields a titled notification.
                titulo = "Pessoa Física";

                RestituicaoApplication.updateAcompanhado(bundle);

                Restituicao.recarregarContadorBadge(this);
                Requerimento.recarregarContadorBadge(this);

            } catch (Exception e) {
                // Failures while updating tracked state or badge counters are only printed; the
                // notification is still built and posted.
                e.printStackTrace();
            }
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(titulo)
                        .setContentText(mensagemString)
                        .setTicker(mensagemString)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(intent)
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagemString));

        // From Lollipop on, a separate status-bar icon is used with the accent colour and the
        // launcher image as the large icon; older versions use the launcher image as the small
        // icon.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_stat_name);
            builder.setColor(ContextCompat.getColor(this, R.color.ColorAccent));
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating the channel right before notify makes sure it exists on Android 8+. The
        // vibration pattern alternates off and on durations in milliseconds, starting with a 100
        // ms wait.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(rand, builder.build());
    }
}
