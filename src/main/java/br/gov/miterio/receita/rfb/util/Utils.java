package br.gov.miterio.receita.rfb.util;

import android.app.AlertDialog;
import android.content.Context;

public final class Utils {

    /**
     * Construtor privado. Essa classe não pode ser instanciada.
     */
    private Utils() {
        throw new AssertionError();
    }

    /**
     * Mostra um alerta com título, mensagem e um único botão, que apenas fecha o alerta.
     *
     * @param titulo título do alerta
     * @param textoBotao texto do botão
     * @param context tela sobre a qual o alerta é aberto
     * @param mensagem mensagem do alerta
     */
    public static void mensagemDeAlerta(String titulo, String textoBotao, Context context, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setPositiveButton(textoBotao, null);
        builder.create().show();
    }
}
