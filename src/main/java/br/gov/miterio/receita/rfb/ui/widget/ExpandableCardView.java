package br.gov.miterio.receita.rfb.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Cartão que abre e fecha com um toque no cabeçalho. O cabeçalho (título do android:text do
 * cartão e uma seta) é criado aqui; os filhos declarados no XML são o conteúdo, escondido com o
 * cartão fechado. O cartão começa fechado.
 */
public class ExpandableCardView extends LinearLayout {

    public interface OnExpandedListener {
        void onExpandChanged(View view, boolean isExpanded);
    }

    private final TextView cabecalho;
    private boolean expandido;
    private OnExpandedListener onExpandedListener;

    public ExpandableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence titulo = a.getText(0);
        a.recycle();

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        cabecalho = new TextView(context);
        cabecalho.setText(titulo);
        cabecalho.setTypeface(Typeface.DEFAULT_BOLD);
        cabecalho.setGravity(Gravity.CENTER_VERTICAL);
        cabecalho.setPadding(padding, padding, padding, padding);
        cabecalho.setOnClickListener(v -> toggle());
        addView(cabecalho, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        atualizarConteudo();
    }

    public void setOnExpandedListener(OnExpandedListener onExpandedListener) {
        this.onExpandedListener = onExpandedListener;
    }

    /**
     * Abre o cartão fechado ou fecha o aberto, e avisa o listener.
     */
    public void toggle() {
        expandido = !expandido;
        atualizarConteudo();
        if (onExpandedListener != null) {
            onExpandedListener.onExpandChanged(this, expandido);
        }
    }

    private void atualizarConteudo() {
        cabecalho.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                expandido ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, 0);
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expandido ? View.VISIBLE : View.GONE);
        }
    }
}
