package br.gov.miterio.receita.rfb.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import br.gov.miterio.receita.rfb.R;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import com.alienlabz.activerecord.Model;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * Base das telas de histórico: uma lista de registros locais com seleção múltipla (action mode),
 * exclusão pelo menu de deslizar e pelo menu de contexto. A lista é recarregada em updateData()
 * toda vez que a tela volta ao primeiro plano.
 */
public abstract class RFBListActivity<T extends Model> extends AppCompatActivity implements ActionMode.Callback {

    protected Toolbar toolBar;
    protected ProgressDialog dialog;
    protected List<T> listData;
    protected RFBBaseAdapter<T> listAdapter;
    protected ActionMode mActionMode;
    protected InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateData();
    }

    protected abstract void initToolBar();

    /**
     * Carrega listData e instala um novo listAdapter na lista da tela.
     */
    protected abstract void updateData();

    /**
     * Cada linha ganha um botão de excluir ao deslizar. A lista do layout deve ser uma
     * SwipeMenuListView.
     */
    protected void initSwipeListView(ListView listView) {
        SwipeMenuListView swipeMenuListView = (SwipeMenuListView) listView;

        swipeMenuListView.setMenuCreator(menu -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
            deleteItem.setWidth(dp2px(60));
            deleteItem.setIcon(R.drawable.ic_action_discard);
            menu.addMenuItem(deleteItem);
        });

        swipeMenuListView.setOnMenuItemClickListener((position, menu, index) -> {
            if (index == 0) {
                delete(position);
            }
            return false;
        });
    }

    /**
     * Pede confirmação, apaga o registro da posição no banco local e recarrega a lista. A tela
     * que exclui de outro modo (por exemplo, deixando de acompanhar no servidor) sobrescreve.
     */
    protected void delete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alertDialogTitle));
        builder.setMessage(getString(R.string.alertDialogHistoricoMessage));
        builder.setPositiveButton(getString(R.string.alertDialogSimButton), (dialogInterface, which) -> {
            listAdapter.getItem(position).delete();
            updateData();
        });
        builder.setNegativeButton(getString(R.string.alertDialogNaoButton), null);
        builder.create().show();
    }

    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            getResources().getDisplayMetrics());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.rfb_discard, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_discard) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            delete(info.position);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    // region [ ActionMode.Callback ]

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    /**
     * Ao sair do action mode, as marcações da lista são desfeitas.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        if (listAdapter != null) {
            listAdapter.exitMultiMode();
        }
    }

    // endregion
}
