package multi.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

/** Helpers of the tests: the phone of stubs/ with two ringtones, the main screen drawn and tapped. */
@RunWith(RobolectricTestRunner.class)
public abstract class Phoned {
	Phone.MediaStore media;
	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUpPhone() {
		media = Phone.setUp();
		media.addRingtone("Bell", "/system/media/Bell.ogg");
		media.addRingtone("Chime", "/system/media/Chime.ogg");
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(start.PREFS_NAME, 0);
	}

	static ActivityController<start> launch() {
		return Robolectric.buildActivity(start.class).setup();
	}

	static screenTimer screen(Activity main) {
		return main.findViewById(R.id.imageView1);
	}

	/** Draws the screen as the phone's display does; the canvas tells what was drawn. */
	static ShadowCanvas draw(screenTimer screen) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		screen.draw(canvas);
		return shadowOf(canvas);
	}

	/** The main screen as it comes up once setup has stored these settings over the first run's. */
	static start launchWith(Object... settings) {
		launch().pause().stop().destroy();
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < settings.length; i += 2) {
			String key = (String) settings[i];
			Object value = settings[i + 1];
			if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else {
				editor.putString(key, (String) value);
			}
		}
		editor.commit();
		return launch().get();
	}

	/** A finger put on the button, moved along it by the given steps of 20 px, and lifted. */
	static void press(screenTimer screen, RectF button, int moves) {
		draw(screen);
		long now = SystemClock.uptimeMillis();
		float x = button.centerX(), y = button.centerY();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + 20 * i, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void tap(screenTimer screen, RectF button) {
		press(screen, button, 0);
	}

	static void seconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Whether a player of this source (a path, or a raw resource) is playing. */
	boolean playing(String source) {
		DataSource wanted = DataSource.toDataSource(source);
		return players.stream().anyMatch(p -> p.isPlaying() && wanted.equals(shadowOf(p).getDataSource()));
	}

	static String raw(int id) {
		return "android.resource://multi.timer/" + id;
	}
}
