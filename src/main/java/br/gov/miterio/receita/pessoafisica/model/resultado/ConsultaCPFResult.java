/*
 * Result holder extending RetornoPadrao in which every field is a public String, so dates, hours
 * and codes such as codSituacaoCadastral stay as unparsed text for the caller to interpret.
 */
package br.gov.miterio.receita.pessoafisica.model.resultado;

import br.gov.miterio.receita.rfb.model.RetornoPadrao;

public class ConsultaCPFResult extends RetornoPadrao {
    public String anoObito;
    public String codSituacaoCadastral;
    public String codigoControle;
    public String dataEmissao;
    public String dataIsncricao;
    public String dataNascimento;
    public String descSituacaoCadastral;
    public String digitoVerificador;
    public String horaEmissao;
    public String mensagemObito;
    public String nome;
}
