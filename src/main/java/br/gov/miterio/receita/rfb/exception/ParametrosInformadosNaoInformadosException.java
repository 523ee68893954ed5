package br.gov.miterio.receita.rfb.exception;

/**
 * Parâmetros ausentes ou inválidos na chamada ao serviço (código 01).
 */
public class ParametrosInformadosNaoInformadosException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
