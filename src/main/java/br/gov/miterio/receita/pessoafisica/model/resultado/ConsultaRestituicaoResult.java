/*
 * Result holder extending RetornoPadrao with public fields, where codSituacao is the only Integer
 * and so can be null. Every other value, including the dates, lote and the bank fields, is kept as
 * a String.
 */
package br.gov.miterio.receita.pessoafisica.model.resultado;

import br.gov.miterio.receita.rfb.model.RetornoPadrao;

public class ConsultaRestituicaoResult extends RetornoPadrao {
    public String agencia;
    public String banco;
    public Integer codSituacao;
    public String cpf;
    public String dataEmissao;
    public String disponivelEm;
    public String horaEmissao;
    public String lote;
    public String msgInfo;
    public String msgStatus;
    public String nomeContribuinte;
    public String observacao;
    public String observacao2;
    public String resultado;
    public String tipoDecl;
}
