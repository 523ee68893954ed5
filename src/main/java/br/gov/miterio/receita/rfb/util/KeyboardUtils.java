package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Teclado virtual: esconder e passar de um campo ao próximo com a tecla Enter.
 */
public final class KeyboardUtils {

    /**
     * Construtor privado. Essa classe não pode ser instanciada.
     */
    private KeyboardUtils() {
        throw new AssertionError();
    }

    /**
     * Esconde o teclado virtual aberto para a janela do token informado.
     */
    public static void esconderTeclado(Context context, IBinder windowToken) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Ao apertar Enter num campo, leva o foco ao próximo campo; no último campo (construtor com a
     * activity) esconde o teclado.
     */
    public static class ConcreteKeyListener implements View.OnKeyListener {

        private final Activity activity;
        private final View campo;

        /**
         * @param proximoCampo campo que recebe o foco
         */
        public ConcreteKeyListener(View proximoCampo) {
            this.activity = null;
            this.campo = proximoCampo;
        }

        /**
         * @param activity tela cujo teclado é escondido
         * @param ultimoCampo último campo do formulário
         */
        public ConcreteKeyListener(Activity activity, View ultimoCampo) {
            this.activity = activity;
            this.campo = ultimoCampo;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (activity != null) {
                    esconderTeclado(activity, campo.getWindowToken());
                } else {
                    campo.requestFocus();
                }
                return true;
            }
            return false;
        }
    }
}
