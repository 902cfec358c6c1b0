/*
 * Runs a full-screen activity that starts and binds MainService, hosts a MainView surface, and
 * passes lifecycle and menu events to the view's MainThread, which hands drawing, touch and menus
 * on to the service. The service reaches the thread by two paths: onServiceConnected passes it if
 * the thread already exists, and onStart passes it on every start, so whichever happens later
 * wins. onCreate requests the storage permission, starts the service, registers the receiver and
 * binds. onStart then builds the screen and starts the drawing thread, and onStop joins that
 * thread.
 */
package jp.eldeza.apli.bgmplayer;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

public class MainActivity extends Activity {

	/**
	 * Root layout built by dspTopScrn; it is kept across stops so it can be set again when the
	 * service is already connected.
	 */
	private LinearLayout layout = null;
	private Button button = null;

	private AudioManager audioManager = null;
	private int volume = 0;

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; dspTopScrn decides
	 * whether to build a new screen from this.
	 */
	private MainService mainService = null ;

	//----------------------------------------------------
	// メイン
	//----------------------------------------------------

	private final AlertMainReceiver receiver = new AlertMainReceiver() ;
	private MainView view = null;
	/**
	 * Refers to this activity; it is used where the activity must be passed from inside the
	 * anonymous ServiceConnection.
	 */
	private MainActivity context = this;
	private SharedPreferences preferences = null ;
	private SharedPreferences.Editor editor = null ;

	private float vol = 0f;
	private float volMax = 0f ;

	//----------------------------------------------------
	// 権限要求結果
	//----------------------------------------------------

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// 要求コード1000でPERMISSION_GRANTEDの場合のみ通し、
		// それ以外は終了する
		if (requestCode != 1000 || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			// The activity closes when the request code is not 1000, when the result array is
			// empty (a cancelled request), or when the first result is a denial.
			finish() ;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {


		super.onCreate(bundle);

		// ステータスバーを隠す
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// No content view exists yet at this point, because dspTopScrn first runs from onStart.
		setTheme(android.R.style.Theme_Holo);


		// The request is asynchronous, so the steps below run before the user answers; the answer
		// arrives in onRequestPermissionsResult.
		setPermission() ; // 権限付与処理


		// サービスの接続
		Intent intent = new Intent(this, MainService.class);
		// Starting the service as well as binding it keeps the service running after onDestroy's
		// unbindService.
		this.startForegroundService(intent);

		IntentFilter filter = new IntentFilter("BGMplayer Main Service");
		// Registered once here and removed once in onDestroy.
		this.registerReceiver(receiver, filter);

		// バインド・アンバインドの後に再度バインドする
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		// Each bindService is paired with an unbindService, leaving one binding for onDestroy to
		// release; the service arrives later, asynchronously, in onServiceConnected.
		unbindService(serviceConnection);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);

	}

	//----------------------------------------------------
	// 表示処理
	//----------------------------------------------------

	public void dspTopScrn() {

		// When the service is already connected, for example on a restart after onStop, the layout
		// and view built earlier are set again instead of new ones.
		if (mainService == null) {
			this.layout = new LinearLayout(this);

			//背景色を設定
			this.layout.setBackgroundColor(Color.rgb(50, 128, 255));
			//垂直配列
			this.layout.setOrientation(LinearLayout.VERTICAL);


			// サーフェス
			this.view = new MainView(this);
			this.view.startThread();


			//レイアウトに追加
			this.layout.addView(this.view);
		}

		//画面にセット
		this.setContentView(this.layout);

	}

	//----------------------------------------------------
	// スレッド制御
	//----------------------------------------------------

	@Override
	protected void onStart() {
		super.onStart();

		Log.e("!!!!!!!!!!!!!", "MainActivity onStart ★");

		dspTopScrn();

		// On the first start this does nothing, because dspTopScrn has just started a thread;
		// after onStop has joined the old thread it is TERMINATED, so a new MainThread is created
		// here.
		view.startThread();

		// May pass null if the binding has not connected yet; onServiceConnected then supplies the
		// service.
		view.getThread().setService(mainService) ;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Lets the thread start drawing; onPause below stops it drawing without ending the loop.
		view.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();

		view.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Blocks until the thread's run loop returns.
		view.stopThread();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (view != null) {
			// The view is null only if onStart never ran.
			view.onDestroy();
		}
		unbindService(serviceConnection);

		this.unregisterReceiver(receiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	//----------------------------------------------------
	// メニュー処理
	//----------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Menu building, preparation and selection are all answered by the service through the
		// thread.
		return view.getThread().onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		return view.getThread().onPrepareOptionsMenu(menu) ;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return view.getThread().onOptionsItemSelected(item) ;
	}

	//----------------------------------------------------
	// アラームレシーバー
	//----------------------------------------------------

	private class AlertMainReceiver extends BroadcastReceiver {

		/**
		 * Broadcasts for the registered action are accepted and ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

		}

	}

	//----------------------------------------------------
	// 権限付与
	//----------------------------------------------------

	public void setPermission() {

		// 自分自身のアプリが、指定したパーミッションを許可されているかを判定
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			String[] permission = new String[1]; // 要求するpermission
			permission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
			// Code 1000 is the value that onRequestPermissionsResult checks for.
			ActivityCompat.requestPermissions(context, permission, 1000);

		}

	}

	//----------------------------------------------------
	// サービスコネクション
	//----------------------------------------------------

    private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The service is set up in this order (startCounting, setContext, init) before the
			// thread receives it.
			mainService = ((MainService.AlertMainBinder) service).getService();

			mainService.startCounting();

			mainService.setContext(context) ;

			mainService.init() ;

			// The view or its thread does not exist yet if the connection arrives before onStart;
			// onStart then passes the service itself.
			if (view != null && view.getThread() != null) {

				view.getThread().setService(mainService) ;
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			 // The next dspTopScrn call then builds a new layout and view.
			 mainService = null;
		}
	};


}
