/*
 * Adds app-wide constants to the inherited ones: history caps, REST paths that callers append to
 * the base URL, header values that describe the device and app, SQL that drops or alters local
 * tables, screen keys and preference keys for badge counts.
 */
package br.gov.miterio.receita.pessoafisica.util;

import android.os.Build;

public class Constantes extends br.gov.miterio.receita.rfb.util.Constantes {
	public static final int MAX_HISTORICO_CONSULTA_RESTITUICAO = 40;
	public static final int MAX_HISTORICO_CONSULTA_REQUERIMENTO = 40;
	public static final int MAX_HISTORICO_CONSULTA_CPF = 40;
	/**
	 * The base URL carries its port, and each SERVICO_ path below is concatenated to it; base plus
	 * the alterarToken path gives the endpoint FCM.updateToken posts to.
	 */
	public static final String SERVICOS_RFB_REST_BASE_URL = "https://movel02.receita.miterio.gov.br:443";
	public static final String SERVICO_CONSULTA_RESTITUICAO_JSON_REST = "/servicos-rfb/v2/IRPF/restituicao/consultar";
	public static final String SERVICO_CONSULTA_REQUERIMENTO_JSON_REST = "/servicos-rfb/v2/IRPF/requerimento/consultar";
	public static final String SERVICO_CONSULTA_CPF_JSON_REST = "/servicos-rfb/v2/IRPF/cpf/consultar";
	public static final String SERVICO_EMITIR_COMPROVANTE_REST = "/servicos-rfb/v2/IRPF/cpf/emitirComprovante";
	public static final String SERVICO_ACOMPANHAR_REQUERIMENTO_JSON_REST = "/servicos-rfb/v2/IRPF/requerimento/acompanhar";
	public static final String SERVICO_ACOMPANHAR = "/servicos-rfb/v2/IRPF/restituicao/acompanhar";
	public static final String SERVICO_OBTER_TOKEN_JSON_REST = "/servicos-rfb/v2/Util/obterToken";
	public static final String SERVICO_ALTERAR_TOKEN_JSON_REST = "/servicos-rfb/v2/IRPF/restituicao/alterarToken";
	/**
	 * VERSAO and DISPOSITIVO come from the running device's Build values when the class
	 * initializes, so they differ per device, unlike VERSAO_APP and NOME_APP; the four together
	 * build the HeaderPadrao that FCM and TokenStore send.
	 */
	public static final String VERSAO = Build.VERSION.RELEASE;
	public static final String DISPOSITIVO = Build.MODEL;
	public static final String VERSAO_APP = "7.1";
	public static final String NOME_APP = "Pessoa Física";
	public static final String DROP_PERGUNTAO = "DROP TABLE IF EXISTS PerguntaPerguntao";
	public static final String DROP_PERGUNTAS = "DROP TABLE IF EXISTS Perguntas";
	public static final String DROP_DEC = "DROP TABLE IF EXISTS Dec";
	public static final String DROP_CPF = "DROP TABLE IF EXISTS SituacaoCadastralCPF";
	public static final String DROP_RESTITUICAO = "DROP TABLE IF EXISTS Restituicao";
	/**
	 * Each ALTER statement adds one column; if it runs again on a table that already has that
	 * column, SQLite rejects it as a duplicate.
	 */
	public static final String ALTER_CPF = "ALTER TABLE SituacaoCadastralCPF ADD COLUMN dataNascimento TEXT";
	public static final String TELA_UNIDADES_RFB = "unidadesRFB";
	public static final String TELA_IRPF = "irpf";
	public static final String TELA_CPF = "cpf";
	public static final String TELA_OUTROS_SERVICOS = "outrosServicos";
	public static final String ALTER_AVALIACAO = "ALTER TABLE Avaliacao ADD COLUMN dataAvaliacao date";
	public static final String BADGE_RESTITUICAO_COUNT = "badge_restituicao_count";
	public static final String BADGE_REQUERIMENTO_COUNT = "badge_requerimento_count";
}
