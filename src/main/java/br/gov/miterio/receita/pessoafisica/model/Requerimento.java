/*
 * Looks up exemption requests on a remote REST service, either by protocol number or by CPF, and
 * keeps a local table of the requests the user tracks or favorites. Both look-ups build a
 * parameter object and pass it to obterRequerimentos, which posts it and turns each non-OK return
 * code into an exception. On success, each returned request is matched against the local table by
 * CPF and protocol; a match keeps its stored flags and is saved again. registrarAcompanhar and
 * setFavorito change the same table, and recarregarContadorBadge counts its unread rows into
 * shared preferences.
 */
package br.gov.miterio.receita.pessoafisica.model;

import android.content.Context;
import android.content.SharedPreferences;

import br.gov.miterio.receita.pessoafisica.exception.NumeroProtocoloNaoInformadoException;
import br.gov.miterio.receita.pessoafisica.model.parametros.ConsultaRequerimentoParam;
import br.gov.miterio.receita.pessoafisica.model.parametros.FavoritoRequerimentoParam;
import br.gov.miterio.receita.pessoafisica.model.resultado.ConsultaRequerimentoResult;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.pessoafisica.util.GCM;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CPFInvalidoException;
import br.gov.miterio.receita.rfb.exception.CPFNaoInformadoException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.OperacaoInvalidaException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.DatabaseUtil;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;
import br.gov.miterio.receita.rfb.util.Validador;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Requerimento extends Model implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Transient
	public static final String ISENCAO_IPI = "IPI";
	
	@Transient
	public static final String ISENCAO_IOF = "IOF";

	@Transient
	public static final String RESULTADO_ANALISADO = "ANALISADO";

	@Transient
	public static final String RESULTADO_ANALISE = "EM A" + "NÁLISE";

	@Transient
	public static final String RESULTADO_DEFERIDO = "DEFERIDO";

	@Transient
	public static final String RESULTADO_INDEFERIDO = "INDEFERIDO";

	/**
	 * Together with niRequerente, this is the key every local look-up and delete in this class
	 * matches on.
	 */
	public String numeroProtocolo;

	public String numeroProtocoloFormatado;

	@Transient
	public String niRequerenteFormatado;

	public String niRequerente;

	public String dataTransmissao;

	public String descricaoTipoIsencao;

	public String descricaoResultado;

	public String dataPrevisaoResultado;

	public String nomeRequerente;

	@Transient
	public static final String PERFIL_TAXI = "TAXISTA";

	@Transient
	public static final String PERFIL_PNE = "DEFICIENTE";

	public String descricaoTipoPerfil;

	/**
	 * The acompanhamento, favorito and naoLido flags hold 0 or 1 in this class; requests not found
	 * locally get 0 in all three.
	 */
	public Integer acompanhamento;
	
	public Integer favorito;
	
	public boolean ciencia;
	
	public boolean podeFavoritar;
	
	public Integer naoLido;
	
	/**
	 * Copied from the response and used with horaConsulta to order consultarAcompanhados newest
	 * first.
	 */
	public String dataConsulta;
	
	public String horaConsulta;

	public static List<Requerimento> obterRequerimentosPorProtocolo(String numeroProtocolo, String idDispositivo) {
		// Strips mask characters before the empty check, so "12345.678901/2020-11" is sent as
		// "12345678901202011" and input made only of mask characters counts as not informed; the
		// argument must not be null.
		numeroProtocolo = numeroProtocolo.replaceAll("(\\.|-|_|/)", "");
		if (numeroProtocolo.equals("")) {
			throw new NumeroProtocoloNaoInformadoException();
		}
		ConsultaRequerimentoParam restParam = new ConsultaRequerimentoParam();
		restParam.protocolo = numeroProtocolo;
		restParam.idDispositivo = idDispositivo;
		return obterRequerimentos(restParam);
	}

	public static List<Requerimento> obterRequerimentosPorNi(String ni, String idDispositivo) {
		// Only dots and hyphens are removed, so "123.456.789-09" becomes "12345678909"; the empty
		// check runs first so a blank entry raises CPFNaoInformadoException rather than
		// CPFInvalidoException.
		ni = ni.replaceAll("\\.", "");
		ni = ni.replace("-", "");
		if (ni.equals("")) {
			throw new CPFNaoInformadoException();
		}
		if (!Validador.isCPFValido(ni)) {
			throw new CPFInvalidoException();
		}
		ConsultaRequerimentoParam restParam = new ConsultaRequerimentoParam();
		restParam.ni = ni;
		restParam.idDispositivo = idDispositivo;
		return obterRequerimentos(restParam);
	}

	private static List<Requerimento> obterRequerimentos(ConsultaRequerimentoParam restParam) {
		ConsultaRequerimentoResult restResult;
		// Any exception from building or sending the request, or from reading the reply, is
		// reported as AmbienteIndisponivelException, and so is a null result.
		try {
			String endpoint = Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_REQUERIMENTO_JSON_REST;
			HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP);
			// Set here for both callers, so the public look-ups never fill this field themselves.
			restParam.so = 2;
			restResult = URLConnectionUtil.doPost(endpoint, header, restParam, ConsultaRequerimentoResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		if (restResult == null) {
			throw new AmbienteIndisponivelException();
		}
		String codigoRetorno = restResult.codigoRetorno;
		String mensagemRetorno = restResult.mensagemRetorno;
		if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
			List<Requerimento> requerimentosRetorno = new ArrayList<Requerimento>();
			// A null or empty list from the server yields an empty list, not an exception.
			if (restResult.listRequerimentos != null && restResult.listRequerimentos.size() > 0) {
				for (Requerimento requerimento : restResult.listRequerimentos) {
					requerimento.dataConsulta = restResult.dataConsulta;
					requerimento.horaConsulta = restResult.horaConsulta;
					Requerimento requerimentoAcompanhado = obterAcompanhado(requerimento);
					if (requerimentoAcompanhado != null) {
						// keep the local tracking state and refresh the stored record
						requerimento._id = requerimentoAcompanhado._id;
						requerimento.naoLido = requerimentoAcompanhado.naoLido;
						requerimento.acompanhamento = requerimentoAcompanhado.acompanhamento;
						requerimento.favorito = requerimentoAcompanhado.favorito;
						requerimento.save();
					}
					else {
						// Requests with no local row get zeroed flags but are not saved.
						requerimento.naoLido = 0;
						requerimento.acompanhamento = 0;
						requerimento.favorito = 0;
					}
					requerimentosRetorno.add(requerimento);
				}
			}
			return requerimentosRetorno;
		}
		else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			// Error codes are checked in this order; only ERRO_03 carries the server message into
			// the exception.
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
			throw new ParametrosInformadosNaoInformadosException();
		}
		else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
			throw new UsuarioSemPermissaoDeAcessoException();
		}
		else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
			throw new ErroGenericoServidorException(mensagemRetorno);
		}
		// Reached for an unknown code whose message is null or contains "Sucesso".
		throw new AmbienteIndisponivelException();
	}

	/**
	 * Only ERRO_99 and ERRO_01 raise; for any other return code the local change below is applied
	 * and the method returns true.
	 */
	public static Boolean registrarAcompanhar(Requerimento requerimento, String idDispositivo, String operacao) {
		String endpoint = Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_ACOMPANHAR_REQUERIMENTO_JSON_REST;
		HeaderPadrao header = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP);
		RetornoPadrao restResult;
		try {
			FavoritoRequerimentoParam restParam = new FavoritoRequerimentoParam();
			restParam.idDispositivo = idDispositivo;
			restParam.operacao = operacao;
			restParam.protocolo = requerimento.numeroProtocolo;
			restParam.so = 2;
			restResult = URLConnectionUtil.doPost(endpoint, header, restParam, RetornoPadrao.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}
		if (restResult == null) {
			throw new AmbienteIndisponivelException();
		}
		String codigoRetorno = restResult.codigoRetorno;
		if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
			throw new AmbienteIndisponivelException();
		}
		else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
			throw new OperacaoInvalidaException();
		}

		// "A" stores the request as tracked, "D" removes its local row, and any other operation
		// leaves the table unchanged.
		if (operacao.equals("A")) {
			Requerimento requerimentoAcompanhado = obterAcompanhado(requerimento);
			// The _id of an existing row for the same CPF and protocol is reused, or cleared when
			// none exists, before gravarAcompanhamento gets the record with the history limit.
			requerimento._id = requerimentoAcompanhado != null ? requerimentoAcompanhado._id : null;
			requerimento.acompanhamento = 1;
			requerimento.favorito = 0;
			DatabaseUtil.gravarAcompanhamento(requerimento, Constantes.MAX_HISTORICO_CONSULTA_REQUERIMENTO);
		} 
		else if (operacao.equals("D")) {
			// With no stored row, nothing is deleted and the call still returns true.
			Requerimento requerimentoAcompanhado = obterAcompanhado(requerimento);
			if (requerimentoAcompanhado != null) {
				requerimento._id = requerimentoAcompanhado._id;
				requerimento.delete();
			}
		}
		
		return true;
	}
	
	public static List<Requerimento> consultarAcompanhados() {
		return consultarAcompanhados(false);
	}

	public static List<Requerimento> consultarAcompanhados(boolean consultaNaoLidos) {
		String whereString = "";
		// "1=1" gives the ORDER BY a condition to follow when no unread filter is wanted.
		whereString += consultaNaoLidos ? " naoLido = 1" : " 1=1";
		whereString += " ORDER BY dataConsulta DESC, horaConsulta DESC"; 
		return Requerimento.where(Requerimento.class, whereString);
	}
	
	/**
	 * Matches on protocol alone and returns the first row, or null when none matches.
	 */
	public static Requerimento obterAcompanhado(String numeroProtocolo) {
		List<Requerimento> listAcompanhados = Requerimento.where(Requerimento.class, "numeroProtocolo = ?", numeroProtocolo);
		return listAcompanhados.size() > 0 ? listAcompanhados.get(0) : null;
	}
	
	public static Requerimento obterAcompanhado(Requerimento requerimento) {
		List<Requerimento> listAcompanhados = Requerimento.where(Requerimento.class, "niRequerente = ? and numeroProtocolo = ?", requerimento.niRequerente, requerimento.numeroProtocolo);
		return listAcompanhados.size() > 0 ? listAcompanhados.get(0) : null;
	}
	
	/**
	 * True when any local row exists for the CPF and protocol, whatever its favorito flag holds.
	 */
	public static boolean isFavorito(Requerimento requerimento) {
		List<Requerimento> listAcompanhados = Requerimento.where(Requerimento.class, "niRequerente = ? and numeroProtocolo = ?", requerimento.niRequerente, requerimento.numeroProtocolo);
		return listAcompanhados.size() > 0 ? true : false;
	}

	public static boolean setFavorito(Requerimento requerimento) {
		boolean result = true;
		if (isFavorito(requerimento)) { // remover
			// Deletes every row for this CPF and protocol, tracked ones included, and the _id is
			// cleared so the object no longer points at a deleted row.
			Model.executeSQL("DELETE FROM Requerimento WHERE niRequerente = ? and numeroProtocolo = ?", requerimento.niRequerente, requerimento.numeroProtocolo);
			requerimento._id = null;
			requerimento.favorito = 0;
		}
		else { // adicionar
			requerimento.favorito = 1;
			result = DatabaseUtil.gravarFavorito(requerimento, Constantes.MAX_HISTORICO_CONSULTA_REQUERIMENTO);
			// When gravarFavorito reports failure, the flag is set back so the object matches the
			// table.
			if (!result) {
				requerimento.favorito = 0;
			}
		}
	    return result;
	}
	
	public static void recarregarContadorBadge(Context context) {
		List<Requerimento> list = consultarAcompanhados(true);
		SharedPreferences.Editor editor = GCM.getGCMPreferences(context).edit();
		// An empty string rather than "0" is stored when nothing is unread; three unread rows
		// store "3".
		editor.putString(Constantes.BADGE_REQUERIMENTO_COUNT, list.size() == 0 ? "" : String.valueOf(list.size()));
		editor.apply();
	}
	
	// formats a protocol number as 00000.000000/0000-...
	public static String formatar(String numeroProtocolo) {
		String result = "";
		if (numeroProtocolo != null && !"".equals(numeroProtocolo)) {
			numeroProtocolo = numeroProtocolo.replaceAll("(\\.|-|_|/)", "");
			// Splits at offsets 5, 11 and 15, so "12345678901202011" becomes
			// "12345.678901/2020-11"; needs at least 15 characters after stripping.
			result = numeroProtocolo.substring(0, 5) + "." + numeroProtocolo.substring(5, 11) + "/" + numeroProtocolo.substring(11, 15) + "-" + numeroProtocolo.substring(15, numeroProtocolo.length());
		}
		return result;
	}

}
