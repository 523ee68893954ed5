/*
 * Parameter holder extending ParametroPadrao, with public fields for a dispositivo and for the old
 * and new aparelho ids.
 */
package br.gov.miterio.receita.pessoafisica.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

public class AlterarTokenParam extends ParametroPadrao {
    public String dispositivo;
    public String idAparelhoAntigo;
    public String idAparelhoNovo;
}
