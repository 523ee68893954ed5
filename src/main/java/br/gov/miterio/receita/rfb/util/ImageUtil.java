package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Imagens gravadas nas pastas de imagens do aparelho.
 */
public final class ImageUtil {

    /**
     * Construtor privado. Essa classe não pode ser instanciada.
     */
    private ImageUtil() {
        throw new AssertionError();
    }

    /**
     * Arquivo na pasta de imagens do aparelho (Pictures/diretorio), criando a pasta se preciso.
     *
     * @param type tipo de mídia (1: imagem)
     * @param diretorio pasta dentro de Pictures
     * @param nomeArquivo nome do arquivo
     * @return Retorna o arquivo, ou null se a pasta não pôde ser criada.
     */
    public static File getOutputMediaFile(int type, String diretorio, String nomeArquivo) {
        File pasta = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), diretorio);

        if (!pasta.exists() && !pasta.mkdirs()) {
            return null;
        }

        return new File(pasta, nomeArquivo);
    }

    /**
     * Avisa a galeria de que há uma nova imagem no caminho informado.
     */
    public static void adicionarNaGaleria(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    /**
     * Desenha todo o conteúdo da tela (de um ScrollView, também a parte fora da área visível) num
     * PNG de fundo branco, gravado na pasta de imagens do aplicativo (Android/data/<pacote>/files/Pictures),
     * para ser compartilhado pelo FileProvider.
     *
     * @param viewGroup tela a ser desenhada
     * @return Retorna o arquivo gravado, ou null se a imagem não pôde ser gerada.
     */
    public static File gerarImagemParaCompatilhamento(ViewGroup viewGroup) {
        try {
            int altura = viewGroup.getHeight();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                altura = Math.max(altura, viewGroup.getChildAt(i).getBottom() + viewGroup.getPaddingBottom());
            }

            Bitmap bitmap = Bitmap.createBitmap(viewGroup.getWidth(), altura, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            // Os filhos são desenhados nas suas posições, sem a rolagem atual.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View filho = viewGroup.getChildAt(i);
                canvas.save();
                canvas.translate(filho.getLeft(), filho.getTop());
                filho.draw(canvas);
                canvas.restore();
            }

            File pasta = viewGroup.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File arquivo = new File(pasta, "compartilhamento_" + System.currentTimeMillis() + ".png");

            FileOutputStream fos = new FileOutputStream(arquivo);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();

            return arquivo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
