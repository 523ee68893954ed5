/*
 * Queries a CPF's registration status through a REST POST and emits a proof of that status through
 * a second POST. Inputs are validated before each request, and the service return code is mapped
 * to specific exceptions. Selected results are kept as favorites through the active-record base
 * class, looked up by cpf. A fresh query reuses a stored row's _id and comprovante so save()
 * updates that row. The expected order is obterSituacaoCadastral, then emitirComprovante with that
 * result, then gerarComprovante, which draws the proof onto a bundled PNG template, writes it to a
 * file, records the path and opens it in an image viewer.
 */
package br.gov.miterio.receita.pessoafisica.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Toast;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.exception.DataNascimentoNaoInformadaException;
import br.gov.miterio.receita.pessoafisica.model.parametros.ConsultaCPFParam;
import br.gov.miterio.receita.pessoafisica.model.parametros.EmissaoComprovanteParam;
import br.gov.miterio.receita.pessoafisica.model.resultado.ConsultaCPFResult;
import br.gov.miterio.receita.pessoafisica.model.resultado.EmitirComprovanteResult;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.pessoafisica.ui.activity.ImageViewActivity;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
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
import br.gov.miterio.receita.rfb.util.CPF;
import br.gov.miterio.receita.rfb.util.DatabaseUtil;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;
import br.gov.miterio.receita.rfb.util.Utils;
import br.gov.miterio.receita.rfb.util.Validador;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Responsável por realizar consultas de Situação Cadastral de CPF
 * 
 */
public class SituacaoCadastralCPF extends Model implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	private static final String TAG = SituacaoCadastralCPF.class.getSimpleName();

	/**
	 * Marked transient so the base class does not treat it as a column.
	 */
	@Transient
	public static final String DROP_SITUACAOCADASTRALCPF = "DROP TABLE IF EXISTS SituacaoCadastralCPF";

	/**
	 * nome, cpf and situacao are persisted columns.
	 */
	public String nome;
	public String cpf;
	public String situacao;
	/**
	 * The transient fields below are filled only from a live service response, so a favorite
	 * loaded from the database has them null.
	 */
	@Transient
	public String codigoSituacao;
	@Transient
	public String codigoControle;
	@Transient
	public String digitoVerificador;
	@Transient
	public String data;
	@Transient
	public String hora;
	@Transient
	public String local;
	@Transient
	public String dataInscricao;
	@Transient
	public String anoObito;
	/**
	 * Persisted as the caller typed it, separators included.
	 */
	public String dataNascimento;
	/**
	 * Built from the emission date and hour. It is the ordering key for every favorites query, and
	 * it stays null when parsing fails.
	 */
	public Date dataConsulta;
	/**
	 * File path of the generated proof image, carried over between queries of the same cpf.
	 */
	public String comprovante;

	public static List<SituacaoCadastralCPF> consultarFavoritos() {
		// "1=1" is an always-true condition that lets ORDER BY be appended to the where clause.
		// Rows come back oldest first, so the reverse puts the newest consultation first.
		List<SituacaoCadastralCPF> cpfs = where(SituacaoCadastralCPF.class, " 1=1 ORDER BY dataConsulta");
		Collections.reverse(cpfs);
		return cpfs;
	}

	@SuppressWarnings("unchecked")
	public static SituacaoCadastralCPF getCpfFavorito(String cpfPesquisado) {
		// Matches the cpf string exactly as stored, so formatting must agree. Returns the row with
		// the oldest dataConsulta, or null when there is none.
		List<SituacaoCadastralCPF> cpfs = where(SituacaoCadastralCPF.class, "cpf = ? ORDER BY dataConsulta",
				cpfPesquisado);
		return cpfs.size() > 0 ? cpfs.get(0) : null;
	}

	@SuppressWarnings("unchecked")
	public static int getFavorito(String cpfPesquisado) {
		List<SituacaoCadastralCPF> cpfs = where(SituacaoCadastralCPF.class, "cpf = ? ORDER BY dataConsulta",
				cpfPesquisado);
		// Returns 0 rather than null when the cpf has no stored row.
		return cpfs.size() > 0 ? cpfs.get(0)._id.intValue() : 0;
	}

	@SuppressWarnings("unchecked")
	public static boolean isFavorito(String cpfPesquisado) {
		List<SituacaoCadastralCPF> cpfs = where(SituacaoCadastralCPF.class, "cpf = ? ORDER BY dataConsulta",
				cpfPesquisado);
		return cpfs.size() > 0;

	}

	/**
	 * Toggles favorite status. If the cpf is stored, every row for it is deleted and true is
	 * returned. Otherwise the record is written through DatabaseUtil, capped at the history limit,
	 * and that call's result is returned.
	 */
	public static boolean setFavorito(SituacaoCadastralCPF ultimaConsultaSituacaoCadastral) {
		if (isFavorito(ultimaConsultaSituacaoCadastral.cpf)) {
			executeSQL("DELETE FROM SituacaoCadastralCPF WHERE cpf = ?", ultimaConsultaSituacaoCadastral.cpf);
			// Clearing _id makes a later save() insert a new row instead of updating the deleted
			// one.
			ultimaConsultaSituacaoCadastral._id = null;
			return true;
		} else {
			return DatabaseUtil.gravarFavorito(ultimaConsultaSituacaoCadastral, Constantes.MAX_HISTORICO_CONSULTA_CPF);
		}
	}

	/**
	 * Abrir dados de Emitir Comprovante Situacao Cadastral de CPF
	 * 
	 * @param context
	 */
	public static void visualizarComprovante(Context context, SituacaoCadastralCPF ultimaConsultaSituacaoCadastral) {
		try {

			// Passes the stored path as the "filePath" extra. A failure while building or starting
			// the intent is reported as a long toast and is not propagated.
			Intent irImageViewActivity = new Intent(context, ImageViewActivity.class);

			irImageViewActivity.putExtra("filePath", ultimaConsultaSituacaoCadastral.comprovante);

			// ir pra a outra activity
			context.startActivity(irImageViewActivity);

		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.erroAbrirComprovante), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Renders the emitted proof onto the template image, saves it as PNG, adds it to the gallery,
	 * stores its path on the given result and on any favorite row, and opens it. The progress
	 * dialog is hidden once the write is attempted.
	 */
	public static void gerarComprovante(SituacaoCadastralCPF ultimaConsultaSituacaoCadastral,
			EmitirComprovanteResult comprovanteResult, ProgressDialog progressDialog, Activity activity) {
		Context context = RestituicaoApplication.getContext();

		Bitmap bitmap = null;

		try (InputStream modelo = context.getAssets().open("comprovante.png")) {
			// bitmap não modificável
			bitmap = BitmapFactory.decodeStream(modelo);
			// bitmap modificável
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.label_comprovante));
		paint.setTextSize(13);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);

		// The width is halved by integer division before conversion, so a width of 601 gives 300.
		// With CENTER alignment, text is centered on this x.
		float canvasWidthMeio = canvas.getWidth() / 2;

		// The y values and offsets are fixed pixel coordinates on the template, so changing
		// comprovante.png means revising these positions.
		canvas.drawText(CPF.formatar(comprovanteResult.cpf), canvasWidthMeio, 123, paint);
		canvas.drawText(comprovanteResult.nome.toUpperCase(), canvasWidthMeio, 156, paint);
		canvas.drawText(comprovanteResult.dataNascimento, canvasWidthMeio, 201, paint);
		canvas.drawText(comprovanteResult.codigoControle, canvasWidthMeio, 293, paint);
		// The hour is centered at x=74 and the date just left of center on the same baseline. The
		// check digit sits 36 pixels right of center, one line lower.
		canvas.drawText(comprovanteResult.horaEmissao, 74, 420, paint);
		canvas.drawText(comprovanteResult.dataEmissao, canvasWidthMeio - 3, 420, paint);
		canvas.drawText(comprovanteResult.digitoVerificador, canvasWidthMeio + 36, 436, paint);

		if (bitmap != null) {
			try {
				// The file name is derived from the cpf, giving one image name per CPF.
				File pictureFile = ImageUtil.getOutputMediaFile(1, "appPessoaFisica",
						comprovanteResult.cpf + "_comprovante.png");

				try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				}
				// Recycled only after compressing, because the bitmap is unusable afterwards.
				bitmap.recycle();

				ImageUtil.adicionarNaGaleria(context, Uri.fromFile(pictureFile));

				Toast.makeText(context, "Comprovante gerado com sucesso!", Toast.LENGTH_SHORT).show();

				// Persists the path so a later query of this cpf, which copies comprovante from
				// the stored row, still finds the image.
				SituacaoCadastralCPF favorito = getCpfFavorito(comprovanteResult.cpf);

				if (favorito != null) {
					favorito.comprovante = pictureFile.getPath();
					favorito.save();
				}

				// atualizar a variavel para que o caminho da imagem exista
				ultimaConsultaSituacaoCadastral.comprovante = pictureFile.getPath();

				// Opened from the activity, while the toast and gallery update use the application
				// context.
				visualizarComprovante(activity, ultimaConsultaSituacaoCadastral);

			} catch (Exception e) {
				// mensagem de alerta de erro ao gerar a imagem do comprovante
				Utils.mensagemDeAlerta("Erro ao gerar Comprovante", "OK", activity, "Erro ao gerar imagem");
			} finally {
				// fechar o dialog
				progressDialog.hide();
			}

		}
	}

	/**
	 * Strips separators, validates in a fixed order (empty cpf, invalid cpf, empty date), posts
	 * the query and maps the return code. The code OK fills the result, and the codes 99, 01, 02
	 * and 03 raise their exceptions. Any other code raises a generic error unless the message is
	 * null or contains "Sucesso", in which case an instance with all fields null is returned.
	 */
	public static SituacaoCadastralCPF obterSituacaoCadastral(String cpf, String dataNascimento, String token)
			throws CPFNaoInformadoException, CPFInvalidoException, DataNascimentoNaoInformadaException,
			AmbienteIndisponivelException, ParametrosInformadosNaoInformadosException,
			UsuarioSemPermissaoDeAcessoException, NenhumRegistroEncontradoException, ErroGenericoServidorException {
		// remover a formatação
		String cpfSemFormatacao = cpf.replaceAll("\\.", "").replace("-", "");
		// For example, "123.456.789-09" becomes "12345678909", and "01/02/1990" becomes
		// "01021990".
		String dataNascimentoSemFormatacao = dataNascimento.replaceAll("/", "");

		// valida se possui valor de CPF informado
		if (cpfSemFormatacao.equals("")) {
			throw new CPFNaoInformadoException();
		}

		// valida se o CPF Informado é válido
		if (!Validador.isCPFValido(cpfSemFormatacao)) {
			throw new CPFInvalidoException();
		}

		// valida se a data de nascimento foi informada
		if (dataNascimentoSemFormatacao.equals("")) {
			throw new DataNascimentoNaoInformadaException();
		}

		ConsultaCPFResult consultaCPFResult = null;

		try {

			ConsultaCPFParam parametros = new ConsultaCPFParam();
			parametros.cpf = cpfSemFormatacao;

			parametros.dataNascimento = dataNascimentoSemFormatacao;

			parametros.tokenAuth = token;

			// Any failure of the POST, including parsing, is turned into
			// AmbienteIndisponivelException, and the original cause is only printed.
			consultaCPFResult = URLConnectionUtil.doPost(
					Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_CONSULTA_CPF_JSON_REST,
					new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, Constantes.VERSAO_APP),
					parametros, ConsultaCPFResult.class);

		} catch (Exception e) {
			e.printStackTrace();
			// mandar erro de Erro ao tentar gerar conexão
			// mandar exception de Ambiente indisponivel
			throw new AmbienteIndisponivelException();
		}

		SituacaoCadastralCPF ultimaConsultaSituacaoCadastral = new SituacaoCadastralCPF();

		// verificar se esta nulo, pois se estiver mandar exception de Ambiente
		// indisponivel
		if (consultaCPFResult == null) {
			throw new AmbienteIndisponivelException();
		} else {
			// Cria Variaves do resultado
			String codigoRetorno = consultaCPFResult.codigoRetorno;
			String mensagemRetorno = consultaCPFResult.mensagemRetorno;

			// se for sucesso
			if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
				// copiar o resultado para a variavel de
				// ultimaConsultaSituacaoCadastral
				ultimaConsultaSituacaoCadastral.cpf = cpf;
				ultimaConsultaSituacaoCadastral.dataNascimento = dataNascimento;

				ultimaConsultaSituacaoCadastral.nome = consultaCPFResult.nome;
				ultimaConsultaSituacaoCadastral.situacao = consultaCPFResult.descSituacaoCadastral;
				// pegar o codigo de controle
				ultimaConsultaSituacaoCadastral.codigoControle = consultaCPFResult.codigoControle;
				// pegar o digito verificador
				ultimaConsultaSituacaoCadastral.digitoVerificador = consultaCPFResult.digitoVerificador;

				ultimaConsultaSituacaoCadastral.data = consultaCPFResult.dataEmissao;
				ultimaConsultaSituacaoCadastral.hora = consultaCPFResult.horaEmissao;

				ultimaConsultaSituacaoCadastral.anoObito = consultaCPFResult.anoObito;
				ultimaConsultaSituacaoCadastral.dataInscricao = consultaCPFResult.dataIsncricao;

				// A fixed location string, not taken from the response.
				ultimaConsultaSituacaoCadastral.local = "Brasília-DF";

				// data da consulta a partir da data e hora de emissão
				try {
					// Expects data as dd/MM/yyyy and hora as HH:mm:ss, joined by a space. On
					// failure the trace is printed and dataConsulta stays null.
					ultimaConsultaSituacaoCadastral.dataConsulta = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm:ss", new Locale("pt", "BR"))
							.parse(ultimaConsultaSituacaoCadastral.data + " " + ultimaConsultaSituacaoCadastral.hora);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// When the cpf is already a favorite, adopting its _id makes save() overwrite that
				// row with fresh data. Keeping its comprovante preserves the path of the proof
				// generated earlier.
				SituacaoCadastralCPF cpfFavorito = getCpfFavorito(cpf);

				if (cpfFavorito != null) {
					ultimaConsultaSituacaoCadastral._id = cpfFavorito._id;
					ultimaConsultaSituacaoCadastral.comprovante = cpfFavorito.comprovante;
					ultimaConsultaSituacaoCadastral.save();
				}

				// senão lançar a exception correspondente ao código de retorno
			} else if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
				throw new AmbienteIndisponivelException();
			} else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
				throw new ParametrosInformadosNaoInformadosException();
			} else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
				throw new UsuarioSemPermissaoDeAcessoException();
			} else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
				throw new NenhumRegistroEncontradoException();
			} else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
				throw new ErroGenericoServidorException(mensagemRetorno);
			}
		}

		return ultimaConsultaSituacaoCadastral;
	}

	/**
	 * Builds a signature by concatenating cpf, birth date, name, mother's name, voter title and
	 * token, sends it in the header and the same values in the body, and maps errors. The code 99
	 * means unavailable, 01 means invalid operation, and any other non-OK code raises a generic
	 * error carrying the server message.
	 */
	public static EmitirComprovanteResult emitirComprovante(SituacaoCadastralCPF cpf, String nomeMae,
			String tituloEleitor, String token) throws AmbienteIndisponivelException, OperacaoInvalidaException,
			ErroGenericoServidorException {

		String assinatura = cpf.cpf + cpf.dataNascimento + cpf.nome + nomeMae + tituloEleitor + token;

		HeaderPadrao headerPadrao = new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO,
				Constantes.VERSAO_APP, assinatura);

		EmitirComprovanteResult emitirComprovanteResult = null;

		try {

			// Setar os parâmetros de chamada do serviço.
			EmissaoComprovanteParam param = new EmissaoComprovanteParam();
			param.cpf = cpf.cpf;
			param.dataNascimento = cpf.dataNascimento;
			param.nome = cpf.nome;
			param.nomeMae = nomeMae;
			param.tituloEleitor = tituloEleitor;
			param.tokenAuth = token;

			// Aguardar chamada do serviço e obter o resultado de consulta.
			emitirComprovanteResult = URLConnectionUtil.doPost(
					Constantes.SERVICOS_RFB_REST_BASE_URL + Constantes.SERVICO_EMITIR_COMPROVANTE_REST,
					headerPadrao, param, EmitirComprovanteResult.class);

		} catch (Exception e) {
			e.printStackTrace();
			// mandar erro de Erro ao tentar gerar conexão
			// mandar exception de Ambiente indisponivel
			throw new AmbienteIndisponivelException();
		}

		// verificar se esta nulo, pois se estiver mandar exception de Ambiente
		// indisponivel
		if (emitirComprovanteResult == null) {
			throw new AmbienteIndisponivelException();
		} else {
			// Cria Variaves do resultado
			String codigoRetorno = emitirComprovanteResult.codigoRetorno;

			// lançar a exception correspondente se não for sucesso
			if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
				throw new AmbienteIndisponivelException();
			} else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
				throw new OperacaoInvalidaException();
			} else if (!CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
				throw new ErroGenericoServidorException(emitirComprovanteResult.mensagemRetorno);
			}
		}

		return emitirComprovanteResult;

	}

}
