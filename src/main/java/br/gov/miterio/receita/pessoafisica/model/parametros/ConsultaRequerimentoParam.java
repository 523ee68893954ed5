/*
 * Parameter holder extending ParametroPadrao with public fields idDispositivo, ni and protocolo,
 * plus an Integer so that stays null unless assigned.
 */
package br.gov.miterio.receita.pessoafisica.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

public class ConsultaRequerimentoParam extends ParametroPadrao {
    public String idDispositivo;
    public String ni;
    public String protocolo;
    public Integer so;
}
