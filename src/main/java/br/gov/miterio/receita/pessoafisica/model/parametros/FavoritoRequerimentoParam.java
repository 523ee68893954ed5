/*
 * Parameter holder extending ParametroPadrao with idDispositivo, operacao and protocolo, plus a
 * nullable Integer so, all set through public fields.
 */
package br.gov.miterio.receita.pessoafisica.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

public class FavoritoRequerimentoParam extends ParametroPadrao {
    public String idDispositivo;
    public String operacao;
    public String protocolo;
    public Integer so;
}
