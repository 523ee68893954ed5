/*
 * Holds one app rating with four category scores, a comment, an optional email and device data,
 * and sends per-service ratings to a REST endpoint. enviarAvaliacaoRest builds the request header
 * and body from the instance's app and device fields, turns transport failures and known error
 * codes into exceptions, and otherwise returns the server's code. SERVICO_AVALIACAO_URL and
 * SERVICO_AVALIACAO_PORTA must be set before sending, since they are only read here.
 */
package br.gov.miterio.receita.avaliacao.model;

import br.gov.miterio.receita.avaliacao.model.parametros.AvaliacaoParam;
import br.gov.miterio.receita.avaliacao.model.parametros.Funcionalidade;
import br.gov.miterio.receita.avaliacao.model.parametros.Item;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CategoriasNaoAvaliadasException;
import br.gov.miterio.receita.rfb.exception.EmailInvalidoException;
import br.gov.miterio.receita.rfb.exception.OperacaoInvalidaException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;
import br.gov.miterio.receita.rfb.util.Validador;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Avaliacao extends Model {
	private static final String TAG = "Avaliacao";

	@Transient
	public static final String ALTER_VERSION_APP_AVALIACAO = "ALTER TABLE Avaliacao ADD COLUMN versao_app TEXT";
	@Transient
	public static final String ALTER_VERSION_CODE_AVALIACAO = "ALTER TABLE Avaliacao ADD COLUMN versao_code INTEGER NOT NULL DEFAULT (0)";

	@Transient
	public static final String SERVICO_AVALIACAO_PATH = "/servicos-rfb/Avaliacao";
	@Transient
	public static final String SERVICO_AVALIACAO_REST_PATH = "/servicos-rfb/v2/Util/avaliar";
	
	@Transient
	public int SERVICO_AVALIACAO_PORTA;
	
	@Transient
	public String SERVICO_AVALIACAO_URL;
		
	public Float ratingAplicativo;
	
	public Float ratingServicosDisponibilizados;
	
	public Float ratingFacilidadeNavegacao;
	
	public Float ratingClarezaInformacoes;
	
	public String comentario;
	
	public String email;
	
	public String aplicativo;
	
	public String versao;
	
	public String modeloDispositivo;	
	
	public String versao_app;
	
	public int versao_code;
	
	public Date dataAvaliacao;
	
	public String enviarAvaliacaoRest(List<AvaliacaoServico> servicos) {
		
		// Host, port and path are joined as given, so with port 8443 the URL ends in
		// ":8443/servicos-rfb/v2/Util/avaliar".
		String urlServico = SERVICO_AVALIACAO_URL + ":" + SERVICO_AVALIACAO_PORTA + SERVICO_AVALIACAO_REST_PATH;

		HeaderPadrao header;
		
		RetornoPadrao retorno;
		
		header = new HeaderPadrao(this.aplicativo, this.versao,
				this.modeloDispositivo, versao_app, "");
		
		try {
			
			AvaliacaoParam parametro = new AvaliacaoParam();
			
			parametro.aplicativo = this.aplicativo;
			// The platform is fixed, and the app's own four rating fields are not sent; only the
			// per-service ratings are.
			parametro.so = "Android";
			parametro.email = this.email;
			parametro.comentario = this.comentario;
			parametro.listFuncionalidade = new ArrayList<Funcionalidade>();
			
			Funcionalidade funcionalidade;
			
			Item item;
			
			// Each service becomes one functionality with exactly two items, and an empty list
			// sends a request with no functionalities.
			for (AvaliacaoServico avaliacaoServico : servicos) {
				
				funcionalidade = new Funcionalidade();
				
				funcionalidade.funcionalidade = avaliacaoServico.servico;
				
				funcionalidade.listItem = new ArrayList<Item>();				
				
				item = new Item();				
				item.item = "Facilidade de Navegação";				
				// A service left unrated is sent with a score of 0 rather than left out.
				item.nota = (avaliacaoServico.ratingFacilidadeNavegacao != null) ? avaliacaoServico.ratingFacilidadeNavegacao : 0F;				
				
				funcionalidade.listItem.add(item);
				
				item = new Item();
				item.item = "Clareza das Informações";
				item.nota = (avaliacaoServico.ratingClarezaInformacoes != null) ? avaliacaoServico.ratingClarezaInformacoes : 0F;
				
				funcionalidade.listItem.add(item);
				
				parametro.listFuncionalidade.add(funcionalidade);
				
			}			
										
			retorno = URLConnectionUtil.doPost(urlServico, header, parametro, RetornoPadrao.class);
			
		} catch (Exception e) {
			
			// Any failure while building or posting, including a null services list, is reported
			// as the environment being unavailable; the original exception is only printed.
			e.printStackTrace();
			
			throw new AmbienteIndisponivelException();
		}
		
		if (retorno == null) {
			throw new AmbienteIndisponivelException();
		}				
		
		String codRetorno = retorno.codigoRetorno;
				
		// Code 99 and a null response both mean the service could not answer, and code 01 means
		// the server rejected the operation; any other code, including null, is returned to the
		// caller.
		if (CodigoRetorno.ERRO_99.getValue().equals(codRetorno)) {
			throw new AmbienteIndisponivelException();
		}
		
		if (CodigoRetorno.ERRO_01.getValue().equals(codRetorno)) {
			throw new OperacaoInvalidaException();
		}
		
		return codRetorno;
	}
	
	/**
	 * Rejects the rating when any of the four categories is 0, and checks the email format only
	 * when one was filled in, so a blank email passes.
	 */
	private void validar() {

		if (ratingAplicativo.equals(0F) || ratingServicosDisponibilizados.equals(0F)
				|| ratingFacilidadeNavegacao.equals(0F)
				|| ratingClarezaInformacoes.equals(0F)) {

			throw new CategoriasNaoAvaliadasException();
			
		}
		
		if (this.email != null && !this.email.trim().equals("")) {
			if (!Validador.isEmailValido(this.email)) {
				throw new EmailInvalidoException();
			}
		}
		
	}

}
