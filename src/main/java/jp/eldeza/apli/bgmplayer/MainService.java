/*
 * Plays one of three bundled tracks on a looping MediaPlayer inside a foreground service, and lets
 * a bound client draw its state, toggle play and pause by touch, and pick or stop tracks from a
 * menu. A client binds, gets this instance through the binder, calls init to make the first track
 * ready and startCounting to start a once-a-second tick on the main looper. The fields player,
 * bgmNo and count are shared state: setBgm replaces them, the tick adds to count only while
 * playing, and dspProc and the menu methods read them, so init must come before drawing, touching
 * or menu calls.
 */
package jp.eldeza.apli.bgmplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

public class MainService extends Service {

	private static final String CHANNEL_ID = "BGMplayer Main Service";
	/**
	 * Track resources; bgmNo is an index into this array.
	 */
	private static final int[] BGM = { R.raw.sound, R.raw.sound1, R.raw.sound2 };
	private static final int MENU_BGM = 1;
	/**
	 * With three tracks this is 1 + 3 = 4, so track items take ids 1 to 3 and Stop takes 4.
	 */
	private static final int MENU_STOP = MENU_BGM + BGM.length;

	/**
	 * Hands out this very instance, so a client in the same process calls its methods directly.
	 */
	private final IBinder binder = new AlertMainBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MainActivity context = null;
	private MediaPlayer player = null;
	private int bgmNo = 0;
	/**
	 * Seconds played since the last setBgm, shown as minutes and seconds by dspProc.
	 */
	private int count = 0;
	/**
	 * Keeps the tick from being posted twice, which would add two to count each second.
	 */
	private boolean countFlg = false;

	//----------------------------------------------------
	// バインダー
	//----------------------------------------------------

	public class AlertMainBinder extends Binder {

		public MainService getService() {

			return MainService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	//----------------------------------------------------
	// フォアグラウンド開始
	//----------------------------------------------------

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.e("!!!!!!!!!!!!!", "MainService onStartCommand");

		// The channel must exist before the notification below names it by CHANNEL_ID.
		getSystemService(NotificationManager.class).createNotificationChannel(
				new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setContentTitle(getString(R.string.app_name))
				.setSmallIcon(android.R.drawable.ic_media_play)
				.build();
		// The notification id must not be 0 for startForeground.
		startForeground(1, notification);

		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	//----------------------------------------------------
	// 初期化
	//----------------------------------------------------

	public void setContext(MainActivity context) {

		this.context = context;
	}

	public void init() {

		// A new connection keeps the player and what it plays.
		if (player == null) {
			setBgm(0);
		}
	}

	private void setBgm(int no) {

		// The track is made ready from its start, not playing, with the count at 0.
		if (player != null) {
			// The old player's resources are freed before it is replaced.
			player.release();
		}
		bgmNo = no;
		// create returns a player already prepared, so start can follow without prepare.
		player = MediaPlayer.create(this, BGM[no]);
		// Looping means playback never completes, so count keeps rising past the track's length.
		player.setLooping(true);
		count = 0;
	}

	//----------------------------------------------------
	// 再生時間カウント
	//----------------------------------------------------

	private final Runnable counter = new Runnable() {
		// Reposts itself after each run whether or not the track plays, so it keeps ticking
		// through pauses until onDestroy removes it. Example: 62 seconds of play then 5 paused
		// gives count 62.
		public void run() {

			if (player != null && player.isPlaying()) {
				count++;
			}
			handler.postDelayed(this, 1000);
		}
	};

	public void startCounting() {

		if (!countFlg) {
			countFlg = true;
			handler.postDelayed(counter, 1000);
		}
	}

	//----------------------------------------------------
	// 表示処理
	//----------------------------------------------------

	public void dspProc(Canvas canvas) {

		canvas.drawColor(Color.BLACK);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(48);

		canvas.drawText(getString(R.string.app_name), 40, 80, paint);
		// Index 0 is shown as "BGM 1".
		canvas.drawText("BGM " + (bgmNo + 1) + (player.isPlaying() ? " Play" : " Pause"), 40, 160, paint);
		// Example: count 62 gives 62 / 60 = 1 and 62 % 60 = 2, drawn as "1:02".
		canvas.drawText(String.format("%d:%02d", count / 60, count % 60), 40, 240, paint);
	}

	//----------------------------------------------------
	// タッチ処理
	//----------------------------------------------------

	public void onTouchEvent(MotionEvent event) {

		// Only the press toggles, so moves and the release of the same tap change nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (player.isPlaying()) {
				player.pause();
			} else {
				// After a pause this resumes where it stopped; after setBgm it plays from the
				// start.
				player.start();
			}
		}
	}

	//----------------------------------------------------
	// オプションメニュー処理
	//----------------------------------------------------

	public boolean onCreateOptionsMenu(Menu menu) {

		for (int i = 0; i < BGM.length; i++) {
			// Item id i + 1 maps back to track index i in onOptionsItemSelected.
			menu.add(Menu.NONE, MENU_BGM + i, Menu.NONE, "BGM " + (i + 1));
		}
		menu.add(Menu.NONE, MENU_STOP, Menu.NONE, "Stop");
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {

		// Stop can only be chosen while the track plays.
		menu.findItem(MENU_STOP).setEnabled(player.isPlaying());
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == MENU_STOP) {
			// The track is stopped and made ready again from its start: the next touch plays it.
			setBgm(bgmNo);
			return true;
		}
		// Example: id 2 gives setBgm(1), which loads the second track; unlike Stop, it starts at
		// once.
		if (id >= MENU_BGM && id < MENU_STOP) {
			setBgm(id - MENU_BGM);
			player.start();
			return true;
		}
		// false lets other handlers take items this service did not add.
		return false;
	}

	//----------------------------------------------------
	// 終了処理
	//----------------------------------------------------

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pending ticks are removed so the self-reposting counter ends with the service.
		handler.removeCallbacks(counter);
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
