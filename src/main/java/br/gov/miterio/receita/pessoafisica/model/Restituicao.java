/*
 * Looks up a CPF's income tax refund for one year on a REST service and keeps a local table of the
 * refunds the user tracks or favorites. obterRestituicao validates the CPF, posts the query,
 * copies the response into a new Restituicao and, when a row with the same CPF and year is stored,
 * saves the new data over it with the unread flag cleared. registrarAcompanhar tells the server to
 * start or stop tracking and then adds or removes the local row, while setFavorito toggles the row
 * without contacting the server. Lists read back from the table are ordered by dataConsulta, and
 * the unread rows feed a badge counter in shared preferences.
 */
package br.gov.miterio.receita.pessoafisica.model;

import android.content.Context;
import android.content.SharedPreferences;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.parametros.ConsultaRestituicaoParam;
import br.gov.miterio.receita.pessoafisica.model.resultado.ConsultaRestituicaoResult;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.pessoafisica.util.GCM;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CPFInvalidoException;
import br.gov.miterio.receita.rfb.exception.CPFNaoInformadoException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.OperacaoInvalidaException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.DatabaseUtil;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;
import br.gov.miterio.receita.rfb.util.Validador;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Restituicao extends Model implements Serializable, Comparable<Restituicao> {

	@Transient
	private static final long serialVersionUID = 1L;

	private static final String TAG = Restituicao.class.getSimpleName();

	public String nome = "";

	public String exercicio = "";

	public String cpf = "";

	@Transient
	public String tipoDeclaracao = "";

	@Transient
	public String mensagemStatus = "";

	public String mensagensInformativas;

	@Transient
	public String banco = "";

	@Transient
	public String agencia = "";

	@Transient
	public String dataEmissao = "";

	@Transient
	public String horaEmissao = "";

	@Transient
	public String local = "";

	@Transient
	public String lote = "";

	@Transient
	public String disponivelEm = "";

	/**
	 * Filled from the response's emission date and time, not from the moment of the look-up except
	 * on a parse failure; compareTo and every ORDER BY here use it.
	 */
	public Date dataConsulta;

	@Transient
	public String resultado = "";

	@Transient
	public String observacao = "";

	@Transient
	public String observacao2 = "";

	public Integer acompanhamento;
	
	public Integer naoLido;

	public static Restituicao obterRestituicao(String cpf, String exercicio, String tokenAuth) {

		// preRest
		cpf = cpf.replaceAll("\\.", "");
		// Same normalization as the refund key: "123.456.789-09" becomes "12345678909", and a
		// blank entry fails before the validity check.
		cpf = cpf.replace("-", "");
		if (cpf.equals("")) {
			throw new CPFNaoInformadoException();
		}
		if (!Validador.isCPFValido(cpf)) {
			throw new CPFInvalidoException();
		}

		ConsultaRestituicaoResult restResult;
		try {
			// REST
			String endpoint = Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_RESTITUICAO_JSON_REST;
			ConsultaRestituicaoParam restParam = new ConsultaRestituicaoParam();
			restParam.cpf = cpf;
			restParam.exercicio = exercicio;
			restParam.tokenAuth = tokenAuth;
			HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP);
			// Any failure here, and a null result below, is reported as
			// AmbienteIndisponivelException.
			restResult = URLConnectionUtil.doPost(endpoint, header, restParam, ConsultaRestituicaoResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		if (restResult == null) {
			throw new AmbienteIndisponivelException();
		}
		String codigoRetorno = restResult.codigoRetorno;
		String mensagemRetorno = restResult.mensagemRetorno;

		// posRest
		int codigoSituacao = 0;
		if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
			Restituicao restituicaoRetorno = new Restituicao();
			// The CPF from the response is stripped the same way, so the cpf and exercicio pair
			// matches rows stored by earlier look-ups; exercicio comes from the request, not the
			// response.
			restituicaoRetorno.cpf = restResult.cpf.replaceAll("\\.", "");
			restituicaoRetorno.cpf = restituicaoRetorno.cpf.replace("-", "");
			restituicaoRetorno.exercicio = exercicio;
			restituicaoRetorno.local = "Bras" + "ília-DF";
			// A blank name after trimming is replaced by a string resource; nomeContribuinte must
			// not be null.
			restituicaoRetorno.nome = Strings.isEmpty(restResult.nomeContribuinte.trim()) ? RestituicaoApplication.getContext().getString(R.string.cpfNaoConstaNaBase)
					: restResult.nomeContribuinte;
			codigoSituacao = restResult.codSituacao;
			// Declaration type is copied only for situations 1 to 6, and bank details only for
			// situation 2; in every other case those fields keep their empty defaults.
			if (codigoSituacao >= 1 && codigoSituacao <= 6) {
				restituicaoRetorno.tipoDeclaracao = restResult.tipoDecl;
			}
			if (codigoSituacao == 2) {
				restituicaoRetorno.banco = restResult.banco;
				restituicaoRetorno.agencia = restResult.agencia;
				restituicaoRetorno.lote = restResult.lote;
				restituicaoRetorno.disponivelEm = restResult.disponivelEm;
			}
			restituicaoRetorno.resultado = restResult.resultado;
			restituicaoRetorno.mensagensInformativas = restResult.msgInfo;
			restituicaoRetorno.observacao = restResult.observacao;
			restituicaoRetorno.observacao2 = restResult.observacao2;
			restituicaoRetorno.mensagemStatus = restResult.msgStatus;
			restituicaoRetorno.horaEmissao = restResult.horaEmissao;
			restituicaoRetorno.dataEmissao = restResult.dataEmissao;
			// Must match "dd/MM/yyyy HH:mm:ss". On a parse failure dataConsulta is the time of
			// this look-up, so sorting by compareTo never meets a null.
			String strData = restituicaoRetorno.dataEmissao + " " + restituicaoRetorno.horaEmissao;
			try {
				restituicaoRetorno.dataConsulta = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt", "BR")).parse(strData);
			} catch (Exception e) {
				restituicaoRetorno.dataConsulta = new Date();
				e.printStackTrace();
			}
			Restituicao favorito = getFavorito(restituicaoRetorno);
			if (favorito != null) {
				// keep the local tracking state and refresh the stored record
				restituicaoRetorno._id = favorito._id;
				// A stored refund is saved with naoLido 0, so looking it up removes it from the
				// unread count that recarregarContadorBadge reads.
				restituicaoRetorno.naoLido = 0;
				restituicaoRetorno.acompanhamento = favorito.acompanhamento;
				restituicaoRetorno.save();
			} 
			else {
				// A refund with no stored row is not saved, and its naoLido stays null.
				restituicaoRetorno.acompanhamento = 0;
			}
			// inclusão de mensagem para situação 70
			if (codigoSituacao == 70 && restituicaoRetorno.acompanhamento == 0) {
				restituicaoRetorno.mensagemStatus += "<br /><br />Caso deseje receber alerta quando a restituição for enviada para o banco, clique na estrela.";
			}
			return restituicaoRetorno;
		}
		else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			// ERRO_03 here means no record found rather than a generic server error, unlike the
			// request look-up.
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
			throw new ParametrosInformadosNaoInformadosException();
		}
		else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
			throw new UsuarioSemPermissaoDeAcessoException();
		}
		else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			throw new NenhumRegistroEncontradoException();
		}
		else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		else {
			// An unknown code whose message is null or contains "Sucesso" yields an empty
			// Restituicao instead of an exception.
			return new Restituicao();
		}
	}

	/**
	 * The NOT NULL DEFAULT (0) on both added columns gives existing rows 0 for naoLido and
	 * acompanhamento.
	 */
	@Transient
	public static final String ALTER_NAO_LIDO = "ALTER TABLE Restituicao ADD COLUMN naoLido INTEGER NOT NULL DEFAULT (0)";
	
	@Transient
	public static final String ALTER_ACOMPANHAMENTO = "ALTER TABLE Restituicao ADD COLUMN acompanhamento INTEGER NOT NULL DEFAULT (0)";

	@Transient
	public static final String DROP_RESTITUICAO = "DROP TABLE IF EXISTS Restituicao";

	// years 2019 down to 1999, newest first
	public static String[] obterAnosDisponiveis() {
		String[] retorno;
		int quantidadeDeExerciciosAntigos = 20;
		// 20 + 1 slots hold the 21 years from 2019 to 1999 inclusive, so index 0 is "2019" and
		// index 20 is "1999".
		retorno = new String[quantidadeDeExerciciosAntigos + 1];
		int exercicio = 2019;
		int indice = 0;
		while (exercicio >= 1999) {
			retorno[indice] = String.valueOf(exercicio);
			exercicio--;
			indice ++;
		}
		return retorno;
	}

	public static List<Restituicao> consultarAcompanhados(boolean consultaNaoLidos) {
		String whereString = "";
		whereString += consultaNaoLidos ? " naoLido = 1" : " 1=1";
		// Ascending order by date, unlike the descending order used for requests.
		whereString += " ORDER BY dataConsulta";
		return Restituicao.where(Restituicao.class, whereString);
	}

	public static List<Restituicao> consultarAcompanhados() {
		List<Restituicao> restituicoes = consultarAcompanhados(false);
		// compareTo sorts oldest first and reverse makes it newest first; every row needs a
		// non-null dataConsulta for the sort.
		Collections.sort(restituicoes);
		Collections.reverse(restituicoes);
		return restituicoes;
	}

	public static List<Restituicao> consultarFavoritos() {
		// Returns every stored row, tracked or not, newest first by reversing the ascending SQL
		// order rather than sorting with compareTo.
		List<Restituicao> restituicoes = Restituicao.where(Restituicao.class, " 1=1 " + " ORDER BY dataConsulta");
		Collections.reverse(restituicoes);
		return restituicoes;
	}

	public static Restituicao getFavorito(Restituicao restituicao) {
		// With several rows for one CPF and year, the one with the earliest dataConsulta is
		// returned.
		List<Restituicao> restituicoes = Restituicao.where(Restituicao.class, "cpf = ? and exercicio = ? ORDER BY dataConsulta", restituicao.cpf, restituicao.exercicio);
		return restituicoes.size() > 0 ? restituicoes.get(0) : null;
	}

	public static boolean isFavorito(Restituicao restituicao) {
		List<Restituicao> restituicoes = Restituicao.where(Restituicao.class, "cpf = ? and exercicio = ? ORDER BY dataConsulta", restituicao.cpf, restituicao.exercicio);
		// Any stored row counts, whatever its acompanhamento value.
		return restituicoes.size() > 0 ? true : false;
	}
	
	public static void recarregarContadorBadge(Context context) {
		List<Restituicao> restituicoes = consultarAcompanhados(true);
		SharedPreferences.Editor editor = GCM.getGCMPreferences(context).edit();
		// Empty string when no row is unread, otherwise the count as text, such as "2".
		editor.putString(Constantes.BADGE_RESTITUICAO_COUNT, restituicoes.size() == 0 ? "" : String.valueOf(restituicoes.size()));
		editor.apply();
	}

	public static boolean setFavorito(Restituicao restituicao) {
		if (isFavorito(restituicao)) {
			// Removes every row for the CPF and year, tracked ones included, and the server is not
			// told.
			Model.executeSQL("DELETE FROM Restituicao WHERE cpf = ? and exercicio = ? ", restituicao.cpf, restituicao.exercicio);
			restituicao._id = null;
			return true;
		}
		else {
			// Adding delegates to gravarFavorito with the refund history limit and returns its
			// result.
			return DatabaseUtil.gravarFavorito(restituicao, Constantes.MAX_HISTORICO_CONSULTA_RESTITUICAO);
		}
	}

	@Override
	public int compareTo(Restituicao o) {
		// Orders by dataConsulta, oldest first.
		return this.dataConsulta.compareTo(o.dataConsulta);
	}

	public static Boolean registrarAcompanhar(Restituicao restituicao, String idDispositivo, String operacao, String origemSolicitante) {
		String endpoint = Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_ACOMPANHAR;
		// The key joins CPF, year, device id, operation and "A"; for "12345678909", "2019", "abc"
		// and "I" it is "123456789092019abcIA".
		String chave = restituicao.cpf + restituicao.exercicio + idDispositivo + operacao + "A";
		HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP, chave);
		RetornoPadrao restResult;
		try {
			ConsultaRestituicaoParam restParam = new ConsultaRestituicaoParam();
			restParam.cpf = restituicao.cpf;
			restParam.exercicio = restituicao.exercicio;
			restParam.idDispositivo = idDispositivo;
			restParam.operacao = operacao;
			restParam.so = "A";
			restResult = URLConnectionUtil.doPost(endpoint, header, restParam, RetornoPadrao.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		if (restResult == null) {
			throw new AmbienteIndisponivelException();
		}
		String codigoRetorno = restResult.codigoRetorno;
		// Only ERRO_99 and ERRO_01 raise; any other return code goes on to the local change.
		if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
			throw new OperacaoInvalidaException();
		}

		// "I" stores the refund as tracked, "R" removes its local row, and any other operation
		// leaves the table unchanged.
		if (operacao.equals("I")) {
			Restituicao restituicaoAcompanhado = obterAcompanhado(restituicao.cpf, restituicao.exercicio);
			// The _id of the oldest row for this CPF and year is reused, or cleared when none
			// exists, before gravarAcompanhamento gets the record.
			restituicao._id = restituicaoAcompanhado != null ? restituicaoAcompanhado._id : null;
			restituicao.acompanhamento = 1;
			DatabaseUtil.gravarAcompanhamento(restituicao, Constantes.MAX_HISTORICO_CONSULTA_RESTITUICAO);
		}
		else if (operacao.equals("R")) {
			// With no stored row, nothing is deleted and the call still returns true.
			Restituicao restituicaoAcompanhado = obterAcompanhado(restituicao.cpf, restituicao.exercicio);
			if (restituicaoAcompanhado != null) {
				restituicao._id = restituicaoAcompanhado._id;
				restituicao.delete();
			}
		}

		return true;
	}

	public static Restituicao obterAcompanhado(String cpf, String exercicio) {
		// Same query as getFavorito: the earliest row by dataConsulta, or null.
		List<Restituicao> listAcompanhados = Restituicao.where(Restituicao.class, "cpf = ? and exercicio = ? ORDER BY dataConsulta", cpf, exercicio);
		return listAcompanhados.size() > 0 ? listAcompanhados.get(0) : null;
	}

}
