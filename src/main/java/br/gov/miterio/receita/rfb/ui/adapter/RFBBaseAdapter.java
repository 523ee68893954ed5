package br.gov.miterio.receita.rfb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base das listas do aplicativo. Guarda a lista recebida (não uma cópia) e as posições marcadas
 * na seleção múltipla; cada subclasse desenha a linha em getView.
 */
public abstract class RFBBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    /**
     * Verdadeiro enquanto a seleção múltipla está ativa; as linhas usam então o seletor de marcação.
     */
    protected boolean multiMode;
    protected Set<Integer> checkedItems = new HashSet<>();

    public RFBBaseAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Esvazia a lista sem avisar a ListView; quem chama instala depois um novo adaptador.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Marcar ou desmarcar uma linha liga a seleção múltipla.
     */
    public void setChecked(int position, boolean checked) {
        multiMode = true;
        if (checked) {
            checkedItems.add(position);
        } else {
            checkedItems.remove(position);
        }
        notifyDataSetChanged();
    }

    public void toggleChecked(int position) {
        setChecked(position, !isChecked(position));
    }

    public boolean isChecked(int position) {
        return checkedItems.contains(position);
    }

    public int getCheckedItemCount() {
        return checkedItems.size();
    }

    /**
     * Retorna uma cópia das posições marcadas, que continua valendo depois de exitMultiMode.
     */
    public Set<Integer> getCheckedItems() {
        return new HashSet<>(checkedItems);
    }

    public void exitMultiMode() {
        multiMode = false;
        checkedItems.clear();
        notifyDataSetChanged();
    }
}
