/*
 * Gives service tests a MyService started the way the platform would start it: placing the widget
 * makes its provider start the service, and that very intent builds the controller. Each button
 * press inflates the widget's current RemoteViews and pulls the PendingIntent bound to the button.
 * Its intent then goes to the service as a new start command, and the main looper runs so posted
 * work completes. Every media file reports the same length, which lets tests end a track by
 * advancing the clock.
 */
package jp.telnelio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** Places the widget and drives MyService with the intents that its buttons hold, as Android does. */
abstract class ServiceHarness {
	/** Every track lasts this long. */
	static final int TRACK_MS = 1000;

	Application app;
	File music;
	ServiceController<MyService> controller;
	MyService service;
	/**
	 * Increases with every command, so each start command gets a new id, starting at 1.
	 */
	private int startId;

	@Before
	public void placeWidget() {
		app = RuntimeEnvironment.getApplication();
		music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		music.mkdirs();
		// Each data source reports a duration of TRACK_MS and no preparation delay, so the
		// zero-byte test files still play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(TRACK_MS, 0));
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppwidget.class, R.layout.mywidget);
		// Takes the intent that placing the widget started, so the service is built from the
		// provider's own request; the start() below then delivers that first command.
		controller = Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
		service = controller.get();
		start();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Creates each name as an empty file and returns the folder, so calls can nest or feed a File
	 * constructor.
	 */
	static File touch(File dir, String... names) throws IOException {
		dir.mkdirs();
		for (String name : names) {
			new FileOutputStream(new File(dir, name)).close();
		}
		return dir;
	}

	/** Hands the service an intent, as Android does when the widget or the notification sends one. */
	void start(Intent intent) {
		controller.withIntent(intent).startCommand(0, ++startId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void start() {
		start(new Intent(app, MyService.class));
	}

	/** Taps a widget button: the PendingIntent that the widget's current RemoteViews bind to it. */
	void press(int buttonId) {
		start(sent(buttonPendingIntent(buttonId)));
	}

	PendingIntent buttonPendingIntent(int buttonId) {
		// Inflates rv as it stands now, so a press follows any layout change the last command
		// made.
		return heldBy(service.rv.apply(app, null).findViewById(buttonId));
	}

	/** The PendingIntent that RemoteViews bound to a view it inflated. */
	static PendingIntent heldBy(View button) {
		// The framework id is looked up by name, and the PendingIntent is read from the view's tag
		// under that id.
		int tag = Resources.getSystem().getIdentifier("pending_intent_tag", "id", "android");
		return (PendingIntent) button.getTag(tag);
	}

	static Intent sent(PendingIntent pendingIntent) {
		return shadowOf(pendingIntent).getSavedIntent();
	}

	/** Waits, briefly and boundedly, for work that the code does on threads of its own. */
	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 25 ms, about five seconds. On timeout it returns quietly and
		// leaves the caller's asserts to fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
