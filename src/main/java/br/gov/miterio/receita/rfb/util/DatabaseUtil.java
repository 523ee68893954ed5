package br.gov.miterio.receita.rfb.util;

import com.alienlabz.activerecord.Model;

public class DatabaseUtil {

    /**
     * Grava o favorito, salvo se a tabela do modelo já tiver max registros; retorna false nesse
     * caso. Um registro já gravado (com _id) é sempre atualizado.
     */
    public static boolean gravarFavorito(Model model, int max) {
        return gravar(model, max);
    }

    /**
     * Grava o acompanhamento com a mesma regra de gravarFavorito.
     */
    public static boolean gravarAcompanhamento(Model model, int max) {
        return gravar(model, max);
    }

    private static boolean gravar(Model model, int max) {
        boolean jaGravado = model._id != null && !Model.where(model.getClass(), "_id = ?", model._id).isEmpty();
        if (!jaGravado) {
            if (Model.where(model.getClass(), "1=1").size() >= max) {
                return false;
            }
            // um _id sem linha na tabela (registro já excluído) vira uma inclusão
            model._id = null;
        }
        model.save();
        return true;
    }
}
