/*
 * Measures each visible child twice, first unconstrained to find the widest, then bounded by its
 * cell. It stores the column and row counts for onLayout, so layout depends on a prior measure.
 * GONE children take no cell.
 */
package br.gov.miterio.receita.rfb.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Painel de botões em grade: usa tantas colunas quantas couberem na largura (nunca menos que o
 * mínimo de colunas nem mais que o número de botões), divide o espaço em células iguais e centraliza
 * cada botão na sua célula, linha por linha.
 */
public class DashboardLayout extends ViewGroup {

    private int minColumns = 1;
    /**
     * Written in onMeasure and read in onLayout; never below 1, so onLayout never divides by zero.
     */
    private int colunas = 1;
    private int linhas = 1;

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Define o número mínimo de colunas do painel.
     */
    public void setMinColumns(int minColumns) {
        this.minColumns = minColumns;
        // A new minimum changes the grid, so measuring must run again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int larguraDisponivel = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int alturaDisponivel = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int modoLargura = MeasureSpec.getMode(widthMeasureSpec);
        int modoAltura = MeasureSpec.getMode(heightMeasureSpec);

        // Tamanho natural dos botões, para saber quantas colunas cabem.
        int visiveis = 0;
        int maiorLargura = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View filho = getChildAt(i);
            if (filho.getVisibility() == GONE) {
                continue;
            }
            visiveis++;
            filho.measure(unspecified, unspecified);
            maiorLargura = Math.max(maiorLargura, filho.getMeasuredWidth());
        }

        // Example: 300 px available, widest child 90 px, 5 visible gives 300 / 90 = 3 columns.
        colunas = (modoLargura == MeasureSpec.UNSPECIFIED || maiorLargura == 0)
                ? visiveis : larguraDisponivel / maiorLargura;
        // minColumns wins over the child count: minColumns 3 with 2 visible children gives 3
        // columns and an empty cell.
        colunas = Math.max(minColumns, Math.min(colunas, visiveis));
        // Keeps colunas at least 1 even with no visible children and minColumns 0 or below.
        colunas = Math.max(colunas, 1);
        // Ceiling division: 5 children in 3 columns give (5 + 2) / 3 = 2 rows.
        linhas = Math.max(1, (visiveis + colunas - 1) / colunas);

        // Cada botão cabe na sua célula.
        int larguraCelula = modoLargura == MeasureSpec.UNSPECIFIED ? maiorLargura : larguraDisponivel / colunas;
        // AT_MOST lets a child stay narrower than its cell; onLayout centers it.
        int specLargura = MeasureSpec.makeMeasureSpec(larguraCelula, MeasureSpec.AT_MOST);
        // Height is split across rows only when the parent fixes it; otherwise children take their
        // natural height.
        int specAltura = modoAltura == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(alturaDisponivel / linhas, MeasureSpec.AT_MOST) : unspecified;
        int maiorAltura = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View filho = getChildAt(i);
            if (filho.getVisibility() == GONE) {
                continue;
            }
            filho.measure(specLargura, specAltura);
            maiorAltura = Math.max(maiorAltura, filho.getMeasuredHeight());
        }

        int largura = modoLargura == MeasureSpec.UNSPECIFIED
                ? colunas * larguraCelula + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        int altura = linhas * maiorAltura + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(largura, resolveSize(altura, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cell sizes come from the final bounds, which may differ from the measured size.
        int larguraCelula = (r - l - getPaddingLeft() - getPaddingRight()) / colunas;
        int alturaCelula = (b - t - getPaddingTop() - getPaddingBottom()) / linhas;

        int indice = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View filho = getChildAt(i);
            if (filho.getVisibility() == GONE) {
                continue;
            }
            // Example: with 3 columns, the fifth visible child (indice 4) goes to column 1, row 1.
            int coluna = indice % colunas;
            int linha = indice / colunas;
            // A child wider than its cell gets a negative offset and overhangs both sides of the
            // cell equally.
            int esquerda = getPaddingLeft() + coluna * larguraCelula + (larguraCelula - filho.getMeasuredWidth()) / 2;
            int topo = getPaddingTop() + linha * alturaCelula + (alturaCelula - filho.getMeasuredHeight()) / 2;
            filho.layout(esquerda, topo, esquerda + filho.getMeasuredWidth(), topo + filho.getMeasuredHeight());
            indice++;
        }
    }
}
