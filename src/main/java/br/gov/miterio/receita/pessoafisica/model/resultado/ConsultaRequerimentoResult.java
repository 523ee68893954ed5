/*
 * Result holder extending RetornoPadrao that carries listRequerimentos, a public list that stays
 * null until it is assigned.
 */
package br.gov.miterio.receita.pessoafisica.model.resultado;

import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.util.List;

public class ConsultaRequerimentoResult extends RetornoPadrao {
    public List<Requerimento> listRequerimentos;
}
