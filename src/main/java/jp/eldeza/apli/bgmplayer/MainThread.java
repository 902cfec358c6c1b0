/*
 * Runs a drawing loop for the surface: each pass locks the holder's canvas, lets the service draw
 * on it and posts it, while touch and menu calls go straight to the service. Two volatile flags
 * steer the loop. loopFlg ends run once setThreadLoop clears it. anrFlg starts true and makes the
 * loop skip drawing until onResume clears it; onPause sets it again. The service is set from
 * outside with setService, and while it is null, drawing and touch do nothing.
 */
package jp.eldeza.apli.bgmplayer;

import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

public class MainThread extends Thread {

	/**
	 * tstMsg and toastTime keep showToastMessage's arguments for the posted Runnable, which reads
	 * them only when it runs.
	 */
	private String tstMsg = null;
	private int toastTime =0;
	private MainService service = null;

	//----------------------------------------------------
	// 各種制御
	//----------------------------------------------------

	private SurfaceHolder holder;
	private MainActivity context;
	/**
	 * Supplied by MainView.startThread, so posted work runs on the thread that started this one.
	 */
	private Handler handler;
	private volatile boolean loopFlg =true;
	/**
	 * True until the first onResume, so no frame is drawn before the activity is resumed.
	 */
	private volatile boolean anrFlg = true;


	//----------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------

	public MainThread(SurfaceHolder holder, MainActivity context, Handler handler) {

		this.holder = holder;
		this.context = context;
		this.handler = handler ;

	}


	//----------------------------------------------------
	// ランディング
	//----------------------------------------------------

	public void run() {

		Log.e("!!!!!!!!!!!!!", "Thread MainThread run" );

		this.init();

		Canvas canvas = null;

		//ループフラグがsetThreadLoop()によってfalseにされるまでループ
		while(loopFlg) {

			// While paused, continue skips lockCanvas, so no frame is drawn or posted.
			if (anrFlg == true) {
				continue ;
			}

			try {
				// lockCanvas returns null when the surface is not available, and that pass then
				// draws nothing.
				canvas = holder.lockCanvas();

				 if(canvas!=null) {

					//表示処理をsynchronizedブロック内で実行
					synchronized(holder) {

						dspProc(canvas);

					}

				}

			} catch( Exception e) {

				// An exception thrown while drawing is printed, and the loop goes on to the next
				// frame.
				e.printStackTrace();

			} finally {

				if (canvas != null) {

					// The canvas is posted only when lockCanvas returned one, which keeps each
					// lock paired with one unlock.
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

	}

	//----------------------------------------------------
	// ループ中断
	//----------------------------------------------------

	public void setThreadLoop(boolean threadLoop) {

		// Takes the same lock as the drawing block, so the flag changes only between frames.
		synchronized(holder) {
			loopFlg = threadLoop;
		}

	}

	//----------------------------------------------------
	// 表示処理
	//----------------------------------------------------

	private void dspProc(Canvas canvas) throws Exception {

		Log.e("!!!!!!!!!!!!!", "MainThread dspProc" );

		if (service != null) {
			service.dspProc(canvas);
		}

	}

	//----------------------------------------------------
	// タッチ処理
	//----------------------------------------------------

	public boolean onTouchEvent(MotionEvent event) {
		Log.e("!!!!!!!!!!!!!", "MainThread onTouchEvent 表示更新");

		if (service != null) {

			service.onTouchEvent(event);

		}

		// The event is always reported as consumed, whether or not a service is set.
		return true;

	}

	//----------------------------------------------------
	// オプションメニュー作成処理
	//----------------------------------------------------

	public boolean onCreateOptionsMenu(Menu menu) {

		// The service's return value becomes the activity's menu result.
		return service.onCreateOptionsMenu(menu);
	}

	//----------------------------------------------------
	// オプションメニュー制御処理
	//----------------------------------------------------

	public boolean onPrepareOptionsMenu(Menu menu){

		return service.onPrepareOptionsMenu(menu);
	}

	//----------------------------------------------------
	// オプションアイテム選択処理
	//----------------------------------------------------

	public boolean onOptionsItemSelected(MenuItem item) {

		return service.onOptionsItemSelected(item);
	}

	//----------------------------------------------------
	// リジューム
	//----------------------------------------------------

	public void onResume() {

		falseKeyDispatchingTimedOut();

	}

	//----------------------------------------------------
	// ポーズ
	//----------------------------------------------------

	public void onPause() {

		trueKeyDispatchingTimedOut();

	}

	//----------------------------------------------------
	// 終了処理
	//----------------------------------------------------

	public void onDestroy() {

	}

	//----------------------------------------------------
	// 共通処理
	//----------------------------------------------------

	public void setService(MainService service) {

		Log.e("!!!!!!!!!!!!!",  "MainThread setService ★ s:" + service);

		this.service = service;

		Log.e("!!!!!!!!!!!!!", "MainThread setService ★★");
	}

	private void showToastMessage(String message, int time) {
		this.tstMsg = message ;
		this.toastTime = time ;

		// The toast is shown on the handler's thread rather than on this drawing thread.
		handler.post(new Runnable() {
		      public void run() {

		        Toast.makeText(context, tstMsg, toastTime).show();

		      }
	    });
	}

	public void init() {

	}

	public void exit() {

	}

	/**
	 * Clears the pause flag, so the run loop resumes drawing on its next pass.
	 */
	public void falseKeyDispatchingTimedOut() {

		anrFlg = false ;
	}

	public void trueKeyDispatchingTimedOut() {

		// Sets the pause flag; the loop keeps running but skips drawing.
		anrFlg = true ;
	}

	public MainService getService() {

		return service ;
	}


}
