package br.gov.miterio.receita.rfb.exception;

/**
 * O serviço recusou a operação (código 01).
 */
public class OperacaoInvalidaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
