package br.gov.miterio.receita.rfb.model;

/**
 * Parâmetros da obtenção do token de sessão.
 */
public class JsonParam {
    public String idNuvem;
    public String aplicativo;
    public String so;
    public boolean fcm;
}
