/*
 * Opens as a viewer for one image file: the path arrives in the launching intent, the file is
 * decoded whole into a Bitmap in onCreate, and the screen closes itself when that fails.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.Toast;

import br.gov.miterio.receita.pessoafisica.R;

/**
 * Mostra a imagem gravada no caminho recebido no extra "filePath" (o comprovante de inscrição).
 */
public class ImageViewActivity extends AppCompatActivity {
	private Toolbar toolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		initToolBar();

		// decodeFile returns null when the file is missing or cannot be decoded; the image is
		// loaded at its full size.
		Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
		if (bitmap != null) {
			((ImageView) findViewById(R.id.imageview_imagem)).setImageBitmap(bitmap);
		} else {
			Toast.makeText(this, getString(R.string.erroAbrirComprovante), Toast.LENGTH_LONG).show();
			// Closes right away so an empty viewer is not left open; the toast still shows.
			finish();
		}
	}

	protected void initToolBar() {
		toolBar = findViewById(R.id.myToolBar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolBar.setNavigationOnClickListener(v -> onBackPressed());
		setTitle(getString(R.string.actionbar_title_comprovante_inscricao));
	}
}
