package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.List;

/**
 * Verificação das permissões pedidas em tempo de execução.
 */
public final class PermissionUtil {

    /**
     * Construtor privado. Essa classe não pode ser instanciada.
     */
    private PermissionUtil() {
        throw new AssertionError();
    }

    /**
     * Acrescenta a permissão à lista quando ela ainda não foi concedida.
     *
     * @param activity tela que vai pedir as permissões
     * @param permissoes lista das permissões que faltam
     * @param permissao permissão a verificar
     */
    public static void addPermission(Activity activity, List<String> permissoes, String permissao) {
        if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
            permissoes.add(permissao);
        }
    }

    /**
     * @return true quando todas as permissões foram concedidas.
     */
    public static boolean hasPermissions(Context context, String... permissoes) {
        for (String permissao : permissoes) {
            if (ContextCompat.checkSelfPermission(context, permissao) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
