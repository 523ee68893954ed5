package br.gov.miterio.receita.pessoafisica.exception;

/**
 * Erro interno do serviço de grande porte.
 */
public class ErroInternoGrandePorteException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
