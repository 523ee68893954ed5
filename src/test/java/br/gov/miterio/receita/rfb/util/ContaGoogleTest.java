package br.gov.miterio.receita.rfb.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.rfb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library calls of rfb.util, made as a calling screen would. */
public class ContaGoogleTest extends TesteApp {

	@Test
	public void contaGoogleSemPermissaoComSeletorTokenEEmailSalvo() throws Exception {
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		assertNull(ContaGoogle.pickUserAccount(tela));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		assertNull(ContaGoogle.pickUserAccount(tela));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tela.getString(R.string.acessoContaGoogleDenied), shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		ShadowActivity.IntentForResult seletor = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(ContaGoogle.REQUEST_CODE_PICK_ACCOUNT, seletor.requestCode);
		assertEquals("com.google", seletor.intent.getStringArrayExtra("allowableAccountTypes")[0]);

		String escopo = "oauth2:https://www.googleapis.com/auth/userinfo.email";
		String token = ContaGoogle.getToken(tela, "maria@gmail.com", escopo);
		assertTrue(new String(Base64.decode(token, Base64.URL_SAFE)).startsWith("maria@gmail.com:" + escopo + ":"));
		ContaGoogle.invalidarToken(tela, token);

		ContaGoogle.salvaEmail(tela, "maria@gmail.com");
		assertEquals("maria@gmail.com", ContaGoogle.pickUserAccount(tela));
	}

	@Test
	public void formatadoresDeCpfCnpjECep() {
		assertEquals("529.982.247-25", CPF.formatar("52998224725"));
		assertEquals("529.982.247-25", CPF.formatar("529.982.247-25"));
		assertEquals("", CPF.formatar(null));
		assertEquals("12.345.678/0001-95", CNPJ.formatar("12345678000195"));
		assertEquals("12.345.678/0001-95", CNPJ.formatar("12.345.678/0001-95"));
		assertEquals("", CNPJ.formatar(""));
		assertEquals("01310-100", CEP.formatar("01310100"));
		assertEquals("01310-100", CEP.formatar("01310-100"));
	}
}
