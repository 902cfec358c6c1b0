/*
 * Provides the drawing surface and owns the MainThread that draws on it, creating the thread with
 * this view's holder, the activity and a new Handler. Touch events and pause, resume and destroy
 * calls are passed to the thread; the last three are passed only while the thread has not
 * terminated. startThread creates a thread only when none exists or the previous one has ended, so
 * a repeat call while one runs does nothing.
 */
package jp.eldeza.apli.bgmplayer;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private MainActivity context;
	private MainThread thread;
	
	//----------------------------------------------------
	// コンストラクタ
	//----------------------------------------------------

	public MainView(MainActivity context) {

		super(context);

		this.context = context;

		this.holder = this.getHolder();
		// The view registers itself as the holder's callback, but its callback methods below do
		// nothing.
		this.holder.addCallback(this);

	}

	//----------------------------------------------------
	// 画面タッチ処理
	//----------------------------------------------------

	public boolean onTouchEvent(MotionEvent event) {
	
		// Touch handling goes through the thread to the service.
		return thread.onTouchEvent(event);
		
	}
	
	
	//----------------------------------------------------
	// サーフェイス処理
	//----------------------------------------------------

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		
	}
	
	//----------------------------------------------------
	// 各種制御
	//----------------------------------------------------
	
	public void startThread() {
		if (thread == null || thread.getState() == Thread.State.TERMINATED ) {
			// new Handler() uses the calling thread's Looper; the activity calls this from its
			// main thread, so toasts posted by the thread appear there.
			this.thread = new MainThread(holder, context, new Handler());
			this.thread.start();
		}	
	}

	public void stopThread() {
		try {
			thread.exit();
			// Clearing the loop flag lets run return, and join then waits for it to end.
			thread.setThreadLoop(false);

			thread.join();

		} catch( InterruptedException e) {

			// If the wait is interrupted, the thread may still be running when this method
			// returns.
			e.printStackTrace();

		}


	}


	public void onResume() {
		// A terminated thread is skipped, so it does not receive pause or resume calls after
		// stopThread.
		if (thread != null && thread.getState() != Thread.State.TERMINATED) {

			thread.onResume() ;
		}
	}

	public void onPause() {
		if (thread != null && thread.getState() != Thread.State.TERMINATED) {

			thread.onPause() ;
		}
	}

	public void onDestroy() {
		if (thread != null && thread.getState() != Thread.State.TERMINATED) {

			thread.onDestroy();
		}
	}

	public MainThread getThread() {

		return thread ;
	}


}
