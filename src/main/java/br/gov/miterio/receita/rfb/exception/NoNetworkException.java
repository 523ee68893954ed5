package br.gov.miterio.receita.rfb.exception;

/**
 * O aparelho está sem conexão de rede.
 */
public class NoNetworkException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
