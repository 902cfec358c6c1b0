/*
 * Robolectric tests of MainService's behaviour as reached through the real activity and view: the
 * foreground notification, touch toggling, the menu and the play-time count. MainActivityTest
 * serves as a helper object to start the activity with a bound service. player reads the private
 * MediaPlayer by reflection from the service the drawing thread holds, frame collects the texts
 * dspProc draws by overriding Canvas.drawText, and idleSeconds moves the main looper's clock so
 * the posted one-second tick runs.
 */
package jp.eldeza.apli.bgmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	final MainActivityTest app = new MainActivityTest();
	MainActivity activity;
	MainView view;

	void start() {
		activity = app.start();
		view = MainActivityTest.view(activity);
	}

	@After
	public void close() {
		app.close();
	}

	void touch(int action) {
		// Arguments are down time, event time, action, x, y and meta state.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	MediaPlayer player() throws Exception {
		// No getter exists, so the field is read by reflection.
		Field field = MainService.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MediaPlayer) field.get(view.getThread().getService());
	}

	/** The texts of one frame, drawn by the service that the drawing thread holds. */
	String frame() {
		StringBuilder texts = new StringBuilder();
		// Each drawn text is kept on its own line, so a check can look for one text.
		view.getThread().getService().dspProc(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.append(text).append('\n');
			}
		});
		return texts.toString();
	}

	void idleSeconds(int seconds) {
		// Runs every task due within that span, so the tick posted at 1000 ms steps runs once per
		// simulated second.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void startCommandPutsItInTheForegroundWithTheAppName() {
		// create then startCommand with flags 0 and start id 1.
		MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();

		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The expected title is the app_name string.
		assertEquals("BGMPlayer", notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void touchPlaysAndPauses() throws Exception {
		start();
		assertFalse(player().isPlaying());

		touch(MotionEvent.ACTION_DOWN);
		assertTrue(player().isPlaying());
		// A move does not toggle, so the track still plays.
		touch(MotionEvent.ACTION_MOVE);
		assertTrue(player().isPlaying());
		touch(MotionEvent.ACTION_DOWN);
		assertFalse(player().isPlaying());
	}

	@Test
	public void menuChoosesTheBgmAndStopsIt() throws Exception {
		start();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("BGM 2", menu.getItem(1).getTitle());
		// After three track items the fourth item, index 3, is Stop.
		assertEquals("Stop", menu.getItem(3).getTitle());
		activity.onPrepareOptionsMenu(menu);
		// Nothing plays yet, so Stop is disabled.
		assertFalse(menu.getItem(3).isEnabled());

		assertTrue(activity.onOptionsItemSelected(menu.getItem(1)));
		// Choosing the second item loads sound1 and starts it.
		assertEquals(R.raw.sound1, shadowOf(player()).getSourceResId());
		assertTrue(player().isPlaying());
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(3).isEnabled());

		idleSeconds(3);
		// Three counted seconds are dropped: Stop reloads the track, so the frame shows 0:00.
		assertTrue(activity.onOptionsItemSelected(menu.getItem(3)));
		assertFalse(player().isPlaying());
		assertTrue(frame().contains("0:00"));
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(player().isPlaying());
		// Play resumes from the start of the same track.
		assertEquals(0, player().getCurrentPosition());
		assertEquals(R.raw.sound1, shadowOf(player()).getSourceResId());

		// An id outside 1 to 4 is not handled.
		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(99)));
	}

	@Test
	public void countGoesOnOnlyWhilePlayingAndIsDrawnAsMinutesAndSeconds() {
		start();
		// Nothing plays, so these 5 seconds are not counted.
		idleSeconds(5);
		assertTrue(frame().contains("0:00"));

		touch(MotionEvent.ACTION_DOWN);
		// 62 seconds of play give count 62; the 5 paused seconds that follow add nothing, so the
		// frame shows 1:02.
		idleSeconds(62);
		touch(MotionEvent.ACTION_DOWN);
		idleSeconds(5);
		String frame = frame();
		assertTrue(frame, frame.contains("BGMPlayer"));
		assertTrue(frame, frame.contains("BGM 1"));
		assertTrue(frame, frame.contains("1:02"));
	}
}
