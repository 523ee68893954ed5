package br.gov.miterio.receita.rfb.model;

/**
 * Base dos parâmetros das chamadas REST.
 */
public class ParametroPadrao {
    public String tokenAuth;
}
