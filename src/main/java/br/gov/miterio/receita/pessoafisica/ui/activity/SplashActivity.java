package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.pessoafisica.ui.task.AtualizarTokenTask;
import br.gov.miterio.receita.pessoafisica.ui.task.ConsultaRequerimentoPorProtocoloTask;
import br.gov.miterio.receita.pessoafisica.ui.task.ConsultaRestituicaoTask;
import br.gov.miterio.receita.pessoafisica.ui.task.ObterTokenTask;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.pessoafisica.util.FCM;
import br.gov.miterio.receita.pessoafisica.util.GCM;
import br.gov.miterio.receita.quiz.model.Quiz;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.PermissionUtil;
import br.gov.miterio.receita.rfb.util.Strings;

import com.alienlabz.activerecord.Model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Splash screen. When opened with a non-empty "protocolo" extra, or non-empty "cpf" and
 * "exercicio" extras, it looks up that request or refund and opens its detail screen, or
 * DashboardActivity when the look-up fails. Otherwise it
 * creates the tables, checks the database and opens
 * DashboardActivity through run() no sooner than about one second after setup began.
 */
public class SplashActivity extends AppCompatActivity implements Runnable {

	private static final String TAG = "SplashActivity";
	private static final String PROPERTY_CHECK_DATE_DB = "check_date_db";

	private String numeroProtocolo;
	private String cpf;
	private String exercicio;

	private long inicio;
	private long fim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
	
		if (Strings.isNotEmpty(FCM.getRegistrationId())) {
			atualizarToken();
		}
		
		// The refund branch below needs both extras to be non-empty. If either is missing, startup
		// falls through to the database setup.
		if( getIntent().getExtras() != null ){
			cpf = getIntent().getExtras().getString("cpf");
			exercicio = getIntent().getExtras().getString("exercicio");
			numeroProtocolo = getIntent().getExtras().getString("protocolo");
		}
		
		if( numeroProtocolo != null && !numeroProtocolo.equals("")){
			
			ConsultaRequerimentoPorProtocoloTask consultaRequerimentoPorProtocoloTask = consultaRequerimentoPorProtocoloTask();
			consultaRequerimentoPorProtocoloTask.setNumeroProtocolo(numeroProtocolo);
			consultaRequerimentoPorProtocoloTask.execute();
			
		} else if( cpf != null && !cpf.equals("") && exercicio != null && !exercicio.equals("")){
			
			ConsultaRestituicaoTask consultaRestituicaoTask = consultaRestituicaoTask(); 
			consultaRestituicaoTask.setCpf(cpf);
			consultaRestituicaoTask.setExercicio(exercicio);
			consultaRestituicaoTask.execute();
			
		} else {
			// Runtime permission requests exist only from API 23. Below that, storage permissions
			// are granted at install, so setup starts at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkPermissions();
			} else {
				initDatabase();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermissions() {

		final List<String> missingPermissions = new ArrayList<String>();

		String[] permissions = RestituicaoApplication.getStoragePermissions();

		for (String permission : permissions) {
			// check for each permission and add it to the list if necessary
			PermissionUtil.addPermission(this, missingPermissions, permission);
		}

		if (missingPermissions.size() > 0) {
			// We need to ask for permission
			// Create a string array with the permissions
			String[] permissionsToRequest = new String[missingPermissions.size()];
			permissionsToRequest = missingPermissions.toArray(permissionsToRequest);
			// 195 must match the request code checked in onRequestPermissionsResult, or setup
			// never starts after the dialog.
			requestPermissions(permissionsToRequest, 195);
		} else {
			initDatabase();
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void initDatabase() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				// Start time of setup, used in onPostExecute to pad the splash to one second.
				inicio = Calendar.getInstance().getTimeInMillis();
				fim = 0;

				// Criação das Tabelas no SQLite
				Model.executeSQL(Model.getSQLCreateTable(Avaliacao.class));
				Model.executeSQL(Model.getSQLCreateTable(Quiz.class));
				Model.executeSQL(Model.getSQLCreateTable(Restituicao.class));
				Model.executeSQL(Model.getSQLCreateTable(SituacaoCadastralCPF.class));

				// Runs on the background thread after the CREATE statements, so the probes query
				// tables that exist.
				checkDatabase();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				long timeToWait;
				// Example: 300 ms of setup gives a 700 ms delay. 1200 ms of setup gives 1000 -
				// 1200 < 0, so the delay is 0.
				if (fim != 0) {
					timeToWait = 1000;
				} else {
					fim = Calendar.getInstance().getTimeInMillis();
					long total = fim - inicio;
					timeToWait = 1000 - total < 0 ? 0 : 1000 - total;
				}
				// This activity is the Runnable, so run() opens the dashboard when the delay ends.
				new Handler().postDelayed(SplashActivity.this, timeToWait);
			}
		}.execute();
	}

	@SuppressLint("StaticFieldLeak")
	private void atualizarToken() {
		// Obter token de autenticação
		new ObterTokenTask(this).execute();

		// Atualiza o token no backend
		if (!GCM.getRegistrationId().equals("")) {
			new AtualizarTokenTask(this).execute();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only answers the request made in checkPermissions.
		if (requestCode == 195) {
			// the database is initialised whether or not the permissions were granted
			PermissionUtil.hasPermissions(this, RestituicaoApplication.getStoragePermissions());
			initDatabase();
		}
	}

	@Override
	public void run() {
		// ao finalizar o tempo do timer, inicia o DashboardActivity
		Intent mainIntent = new Intent(this, DashboardActivity.class);
		startActivity(mainIntent);
		finish();
	}
	
	@SuppressLint("StaticFieldLeak")
	private ConsultaRequerimentoPorProtocoloTask consultaRequerimentoPorProtocoloTask(){
		return new ConsultaRequerimentoPorProtocoloTask(this){
			
			@Override
			protected void onPostExecute(List<Requerimento> result) {
				if( result != null){
					// Only the first element is opened. On a null result the dashboard opens.
					detalharRequerimento(result.get(0));
				} else {
					run();
				}
			}
			
		};
	}
	
	@SuppressLint("StaticFieldLeak")
    private ConsultaRestituicaoTask consultaRestituicaoTask(){
    	return new ConsultaRestituicaoTask(this){

			@Override
			protected void onPostExecute(Restituicao result) {
				if( result != null ){
					detalharRestituicao(result);
				} else {
					run();
				}
			}
    		
    	};
	}
	
	/**
	 * finish() removes the splash, so Back from the detail screen does not return here.
	 */
	private void detalharRequerimento(Requerimento requerimento){
        Intent i = new Intent(getApplicationContext(), PedidosIsencaoDetalheActivity.class);
        i.putExtra("requerimento", requerimento);
        i.putExtra("notification", true);
        startActivity(i); 
        finish();
	}
	
	private void detalharRestituicao(Restituicao restituicao){
        Intent i = new Intent(getApplicationContext(), RestituicaoActivity.class);
        i.putExtra("restituicao", restituicao);
        i.putExtra("notification", true);
        startActivity(i); 
        finish();
	}
	
	/**
	 * At most once per calendar day (yyyyMMdd), this probes the Restituicao and
	 * SituacaoCadastralCPF tables. A failing table is dropped and recreated empty.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void checkDatabase() {
		
		SharedPreferences prefs = RestituicaoApplication.getPreferences();
		
		//Obtem a data da ultima verificação do banco de dados
		String checkDateDB = prefs.getString(PROPERTY_CHECK_DATE_DB, null);
		
		//Obtem a data atual
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",DataUtil.LOC_PtBr);
		String dateNow = null;
		try {
			dateNow = sdf.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// Se o banco nunca foi checado, ou a ultima checagem não foi hoje
		if (checkDateDB == null || !checkDateDB.equals(dateNow)) {
			// Checa do banco de dados do app - Tabela de Restituição
			try {
				Restituicao.consultarFavoritos();
			} catch (SQLiteCantOpenDatabaseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

				// Recria a tabela
				Model.executeSQL(Constantes.DROP_RESTITUICAO);
				Model.executeSQL(Model.getSQLCreateTable(Restituicao.class));
			}

			// Checa do banco de dados do app - Tabela Situacao cadastral CPF
			try {
				SituacaoCadastralCPF.consultarFavoritos();
			} catch (SQLiteCantOpenDatabaseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

				// Recria a tabela
				Model.executeSQL(Constantes.DROP_CPF);
				Model.executeSQL(Model.getSQLCreateTable(SituacaoCadastralCPF.class));
			}

			SharedPreferences.Editor editor = prefs.edit();
			// Saved after both probes, even when a table was recreated, so no further check runs
			// today.
			editor.putString(PROPERTY_CHECK_DATE_DB, dateNow);
			editor.apply();
		}
	}
}
