package br.gov.miterio.receita.rfb.model;

/**
 * Base dos retornos das chamadas REST. dataConsulta vem como "dd/MM/yyyy" e horaConsulta como
 * "HH:mm:ss".
 */
public class RetornoPadrao {
    public String codigoRetorno;
    public String mensagemRetorno;
    public String dataConsulta;
    public String horaConsulta;
}
