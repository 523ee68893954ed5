/*
 * Serializable wrapper around a list of Requerimento that stores the given list reference as is,
 * so later changes to that list show through the public field.
 */
package br.gov.miterio.receita.pessoafisica.model.parametros;

import br.gov.miterio.receita.pessoafisica.model.Requerimento;

import java.io.Serializable;
import java.util.List;

public class TransporteRequerimentos implements Serializable {
    public List<Requerimento> list;

    public TransporteRequerimentos(List<Requerimento> list) {
        this.list = list;
    }
}
