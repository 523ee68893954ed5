package br.gov.miterio.receita.rfb.exception;

/**
 * Alguma categoria da avaliação ficou sem nota.
 */
public class CategoriasNaoAvaliadasException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
