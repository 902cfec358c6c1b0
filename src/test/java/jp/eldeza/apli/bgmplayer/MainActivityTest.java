/*
 * Robolectric tests of how the activity starts, asks for storage permission and runs its drawing
 * thread, with helpers that MainServiceTest reuses. bindService registers fake media for the three
 * tracks, builds a real MainService and makes binding by Intent return its binder, so the activity
 * ends up holding that exact instance. start grants the permission before setup, so the activity
 * comes up without asking; the permission test builds the activity without it instead. close tears
 * down any activity still alive after each test.
 */
package jp.eldeza.apli.bgmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so close can take the activity through pause, stop and destroy.
	 */
	ActivityController<MainActivity> controller;
	/**
	 * Compared by identity with what the drawing thread holds.
	 */
	MainService service;

	/** What the phone does: the tracks can be played, and binding MainService hands over its binder. */
	void bindService() {
		for (int id : new int[] { R.raw.sound, R.raw.sound1, R.raw.sound2 }) {
			// ShadowMediaPlayer needs info for each data source, or creating a player for it
			// fails; here each track gets a 600000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.eldeza.apli.bgmplayer/" + id),
					new ShadowMediaPlayer.MediaInfo(600000, 0));
		}
		Application app = RuntimeEnvironment.getApplication();
		// create runs onCreate only, not onStartCommand.
		service = Robolectric.buildService(MainService.class).create().get();
		// Any bindService for this Intent now connects to the binder of the service built above.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MainService.class),
				new ComponentName(app, MainService.class), service.onBind(null));
	}

	MainActivity start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		bindService();
		// setup takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** The content: a LinearLayout holding the MainView. */
	static MainView view(MainActivity activity) {
		// Relies on the layout order: the content's first child is the LinearLayout, whose first
		// child is the view.
		LinearLayout layout = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (MainView) layout.getChildAt(0);
	}

	@After
	public void close() {
		// Skips activities never built or already destroyed, as the restart test destroys its own.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void startShowsTheViewWithTheBoundService() {
		MainActivity activity = start();

		assertFalse(activity.isFinishing());
		assertSame(service, view(activity).getThread().getService());
		// The activity starts the service as well as binding it.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(MainService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void withoutPermissionItAsksAndWaitsForTheAnswer() {
		bindService();
		// Only created, and with no permission granted, so the activity must ask.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1000, request.requestCode);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertFalse(activity.isFinishing());

		// A cancelled request answers with no results.
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlyTheGrantKeepsItOpen() {
		MainActivity activity = start();
		String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE };

		activity.onRequestPermissionsResult(1000, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertFalse(activity.isFinishing());
		// A denial finishes the activity even after an earlier grant.
		activity.onRequestPermissionsResult(1000, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(activity.isFinishing());
	}

	/**
	 * The 20000 ms limit fails the test rather than hanging if the thread never ends.
	 */
	@Test(timeout = 20000)
	public void stopEndsTheThreadAndRestartMakesANewOne() {
		MainView view = view(start());
		MainThread old = view.getThread();

		controller.pause().stop();
		// Stopping waits until the old thread has ended.
		assertFalse(old.isAlive());

		controller.restart();
		// A new thread is needed because a Java Thread cannot be started twice.
		assertNotSame(old, view.getThread());
		assertTrue(view.getThread().isAlive());
		assertSame(service, view.getThread().getService());
		// Destroyed here, so close sees isDestroyed and does nothing.
		controller.pause().stop().destroy();
	}
}
