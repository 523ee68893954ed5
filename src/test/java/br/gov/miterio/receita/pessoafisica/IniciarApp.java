/*
 * Starts the app through the shared test base and prints every visible non-empty text on the
 * dashboard. It then renders the whole window into a PNG file.
 */
package br.gov.miterio.receita.pessoafisica;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import br.gov.miterio.receita.pessoafisica.ui.activity.DashboardActivity;

/**
 * The README's start command: launches the app from SplashActivity, prints the dashboard's
 * visible texts and saves its picture to target/dashboard.png. Run only when named (-Dtest=IniciarApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class IniciarApp extends TesteApp {

	@Test
	public void iniciar() throws Exception {
		DashboardActivity dashboard = iniciarApp();
		View raiz = dashboard.getWindow().getDecorView();
		imprimirTextos(raiz);
		// The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifier sets,
		// so the picture has that screen's proportions.
		Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagem));
		try (FileOutputStream saida = new FileOutputStream("target/dashboard.png")) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Imagem do painel: target/dashboard.png");
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped along with
	 * all its children, so texts inside hidden or gone groups are never printed.
	 */
	private static void imprimirTextos(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imprimirTextos(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
