/*
 * Tests the CPF status screen: the proof of registration, its extra-data dialog and sharing. After
 * the CPF is starred, filling the dialog and confirming emits a proof image. It must match the
 * template asset's size, have text drawn in two bands that are blank in the template, be stored as
 * the favourite's proof path and be shown in the image viewer. The dialog rejects a missing
 * mother's name, shows the server's refusal or the unreachable-server message, and keeps what was
 * typed. Sharing goes through a chooser with a PNG from the app's file provider; escuros counts
 * dark pixels to tell drawn content from blank.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;

import static br.gov.miterio.receita.pessoafisica.ui.activity.HistoricoCPFActivityTest.MARIA;
import static br.gov.miterio.receita.pessoafisica.ui.activity.HistoricoCPFActivityTest.NASC_MARIA;
import static br.gov.miterio.receita.pessoafisica.ui.activity.HistoricoCPFActivityTest.alerta;
import static br.gov.miterio.receita.pessoafisica.ui.activity.HistoricoCPFActivityTest.consultar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Robolectric decode and draw real pixels, which the pixel counts rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CPFActivityTest extends TesteApp {

	@Test
	public void comprovanteDesenhadoGravadoEMostrado() throws Exception {
		CPFActivity cpf = consultar(iniciarApp(), MARIA, NASC_MARIA);
		// Starring saves the CPF as a favourite, so its proof path can later be read by CPF.
		cpf.findViewById(R.id.image_star).performClick();

		AlertDialog dados = abrirDadosComplementares(cpf);
		// For this person the voter-registration field is shown; for the second person below it is
		// hidden.
		assertEquals(View.VISIBLE, dados.findViewById(R.id.editTextTituloEleitor).getVisibility());
		((EditText) dados.findViewById(R.id.editTextNomeMae)).setText("Ana Lucia dos Santos");
		((EditText) dados.findViewById(R.id.editTextTituloEleitor)).setText("102345670191");
		confirmar(dados);

		assertEquals("Comprovante gerado com sucesso!", ShadowToast.getTextOfLatestToast());
		String caminho = SituacaoCadastralCPF.getCpfFavorito(MARIA).comprovante;
		assertTrue(new File(caminho).isFile());
		Bitmap comprovante = BitmapFactory.decodeFile(caminho);
		Bitmap modelo;
		try (InputStream in = cpf.getAssets().open("comprovante.png")) {
			modelo = BitmapFactory.decodeStream(in);
		}
		assertEquals(modelo.getWidth(), comprovante.getWidth());
		assertEquals(modelo.getHeight(), comprovante.getHeight());
		// the CPF line (baseline 123) and the issue line (baseline 420) are drawn over a blank template
		assertEquals(0, escuros(modelo, 105, 130) + escuros(modelo, 405, 425));
		assertTrue(escuros(comprovante, 105, 130) > 50);
		assertTrue(escuros(comprovante, 405, 425) > 50);

		// After emission the app opens the image viewer with the saved file's path.
		ImageViewActivity imagem = proxima(cpf, ImageViewActivity.class);
		assertEquals(caminho, imagem.getIntent().getStringExtra("filePath"));
		ImageView vista = imagem.findViewById(R.id.imageview_imagem);
		assertTrue(((BitmapDrawable) vista.getDrawable()).getBitmap().sameAs(comprovante));
	}

	@Test
	public void dadosComplementaresEErrosDaEmissao() throws Exception {
		CPFActivity lucas = consultar(iniciarApp(), "453.178.287-91", "15/03/2012");
		AlertDialog dados = abrirDadosComplementares(lucas);
		assertEquals(View.GONE, dados.findViewById(R.id.editTextTituloEleitor).getVisibility());
		// Confirming with no mother's name shows an alert and leaves the dialog open.
		dados.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(lucas.getString(R.string.nomeMaeNaoInformado), alerta());
		assertTrue(dados.isShowing());

		((EditText) dados.findViewById(R.id.editTextNomeMae)).setText("MARIA COSTA");
		confirmar(dados);
		assertEquals("Nome da mãe não confere com o cadastro do CPF.", alerta());

		// the dialog keeps what was typed; this time the server is down
		dados = abrirDadosComplementares(lucas);
		assertEquals("MARIA COSTA", ((EditText) dados.findViewById(R.id.editTextNomeMae)).getText().toString());
		((EditText) dados.findViewById(R.id.editTextNomeMae)).setText("PATRICIA OLIVEIRA COSTA");
		pararDeUsarOServidor();
		confirmar(dados);
		assertEquals(lucas.getString(R.string.Erro99), alerta());
		// A failed emission starts no activity.
		assertNull(shadowOf(lucas).getNextStartedActivity());
	}

	@Test
	public void compartilharTela() {
		CPFActivity cpf = consultar(iniciarApp(), MARIA, NASC_MARIA);
		shadowOf(cpf).clickMenuItem(R.id.action_share);
		Intent seletor = shadowOf(cpf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
		assertEquals(cpf.getString(R.string.actionmenu_share_with), seletor.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent envio = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", envio.getType());
		Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("br.gov.miterio.receita.pessoafisica.provider", uri.getAuthority());
		// The shared file is found in the external pictures directory by the URI's last path
		// segment.
		File arquivo = new File(cpf.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
		Bitmap tela = BitmapFactory.decodeFile(arquivo.getPath());
		// More than 100 dark pixels show that the screen was actually drawn into the image.
		assertTrue(tela.getHeight() > 0 && escuros(tela, 0, tela.getHeight()) > 100);
	}

	private static AlertDialog abrirDadosComplementares(CPFActivity cpf) {
		shadowOf(cpf).clickMenuItem(R.id.action_visualizar);
		// Running the main looper's queued work lets the dialog appear before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Confirms the dialog: token, pushed token delivered, then the emission. */
	private static void confirmar(AlertDialog dados) {
		dados.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		entregarPush();
		esperar();
	}

	/** Pixels darker than mid grey in the rows [de, ate). */
	private static int escuros(Bitmap bitmap, int de, int ate) {
		int n = 0;
		for (int y = de; y < ate; y++) {
			// A 10-pixel margin on each side is skipped.
			for (int x = 10; x < bitmap.getWidth() - 10; x++) {
				int p = bitmap.getPixel(x, y);
				// Only red and alpha are tested: 0xFF202020 counts (red 0x20, alpha 0xFF), while a
				// transparent 0x00000000 does not.
				if (((p >> 16) & 0xff) < 0x80 && (p >>> 24) > 0x80) n++;
			}
		}
		return n;
	}
}
