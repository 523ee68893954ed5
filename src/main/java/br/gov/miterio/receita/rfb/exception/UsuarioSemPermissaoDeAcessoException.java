package br.gov.miterio.receita.rfb.exception;

/**
 * Sem permissão de acesso ao serviço: token ausente ou desconhecido (código 02).
 */
public class UsuarioSemPermissaoDeAcessoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
