/*
 * Runs a full-screen countdown screen (the screenTimer view) whose settings live in one private
 * SharedPreferences file, and holds the sound, browser and image actions that go with it. onCreate
 * and onResume both load the stored settings into the view, and on a first run they write a set of
 * defaults. onResume then either starts the wall clock or loads the countdown length, starting it
 * only when StartMode asks for that. One static MediaPlayer is shared by onCreate, playTick,
 * startDefault and onPause, and each replacement releases the previous player first.
 */
package multi.timer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;

public class start extends Activity {
	/**
	 * Every getter and setter below reads or writes this one preferences file, so all keys share a
	 * single namespace.
	 */
	public final static String PREFS_NAME = "TimerMFile";
	private boolean StartInProgress = false;
	private screenTimer screen;
	private int StartCounter = 0;
	protected static final String TAG = null;
	private String startMode;
	/**
	 * Static, so it outlives a single activity instance; onCreate creates it before onPause or
	 * startDefault touch it.
	 */
	private static MediaPlayer mediaPlayer;
	private static RingtoneManager ringtoneMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		unlockScreen();
		mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.tick);
		screen = findViewById(R.id.imageView1);
		screen.fixedImage = "";
		// Only setDefaultParams writes Config as true, so on a first launch the missing key reads
		// false and the else branch runs. That branch passes the same values that setDefaultParams
		// then stores.
		if (getTimerFlag("Config")) {
			screen.setParameters(this, getTimerInt("ActionAfterTimeout"),
					getTimerFlag("HideButton"), getTimerFlag("Red"),
					getTimerFlag("Green"), getTimerFlag("Blue"),
					getTimerFlag("Tick"), getTimerInt("DrawMode"),
					getTimerFlag("Border"), getTimerFlag("Blur"),
					getTimerFlag("Clock"), getTimerFlag("DisabledAlarm"));
		} else {
			screen.setParameters(this, 0, true, true, false, false, false, 0,
					true, true, false,false );
			setDefaultParams();
		}
		startMode = getTimerString("StartMode");
		// With the clock off, a PrevClock flag that is set makes the view reset its counter.
		if (getTimerFlag("Clock") == false) {
			if (getTimerFlag("PrevClock") == true) {
				screen.resetCounter();
			}
		}
	}

	/**
	 * Each setter commits on its own, so by the end every key has a stored value and later
	 * launches take the Config branch. The countdown length starts at 30.
	 */
	private void setDefaultParams() {
		setTimerInt("startcounter", 30);
		setTimerString("UrlName", "http://www.google.com");
		setTimerString("ImageName", "");
		setTimerString("Mp3Name", "");
		setTimerString("RingTone", "");
		setTimerInt("ActionAfterTimeout", 0);
		setTimerFlag("HideButton", true);
		setTimerFlag("Red", true);
		setTimerFlag("Green", false);
		setTimerFlag("Blue", false);
		setTimerFlag("Tick", false);
		setTimerInt("DrawMode", 0);
		setTimerFlag("Border", true);
		setTimerFlag("Blur", true);
		setTimerFlag("Clock", false);
		setTimerFlag("PrevClock", false);
		setTimerString("StartMode", "");
		setTimerFlag("Config", true);
		setTimerString("AlarmTime", "08:00");
		setTimerFlag("DisabledAlarm", false);
	}

	/**
	 * commit writes synchronously, so a getter called straight after sees the new value.
	 */
	private void setTimerFlag(String flagname, boolean value) {

		// We need an Editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(flagname, value);

		// Commit the edits!
		editor.commit();

	}

	private void setTimerString(String flagname, String value) {

		// We need an Editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(flagname, value);

		// Commit the edits!
		editor.commit();

	}

	/**
	 * A key that was never stored reads as false.
	 */
	private boolean getTimerFlag(String flagname) {
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return settings.getBoolean(flagname, false);
	}

	/**
	 * A missing int reads as 1, which getStartTimer treats as unset.
	 */
	private int getTimerInt(String flagname) {
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return settings.getInt(flagname, 1);
	}

	private void setTimerInt(String flagname, int value) {

		// We need an Editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(flagname, value);

		// Commit the edits!
		editor.commit();

	}


	public void loadImage() {
		screen.showImage = true;
	}

	public void startBrowser() {
		String url = getTimerString("UrlName");
		 Intent i = new Intent("android.intent.action.VIEW");
		 i.setData(Uri.parse(url));
		 startActivity(i);
	  }

	/**
	 * Errors from setDataSource, prepare or start are printed and swallowed, so a bad Mp3Name path
	 * just gives silence and the caller learns nothing.
	 */
	public void playMp3() {
		String PATH_TO_FILE = getTimerString("Mp3Name");
		// This local player shadows the static field, so onPause and playTick never stop it; it
		// releases itself when the sound ends.
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			mediaPlayer.setDataSource(PATH_TO_FILE);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The old player is stopped and released before a new one is built, so each tick plays the
	 * sound again from its start and no player is left behind.
	 */
	public void playTick() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.tick);
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
	}

	/**
	 * Finds the ringtone whose title equals the stored RingTone string and plays only the first
	 * match. When no title matches, nothing plays.
	 */
	public void playRingTone() {
		ringtoneMgr = new RingtoneManager(this);
        ringtoneMgr.setType( RingtoneManager.TYPE_RINGTONE); //we are only interested in ringtones 

        Cursor ringtonesCursor = ringtoneMgr.getCursor();
        int ringtonesCount = ringtonesCursor.getCount();

        // Returns early only when the cursor holds no ringtones.
        if (ringtonesCount == 0 && !ringtonesCursor.moveToFirst()) {
          return;
        }

        // play the first ringtone whose title matches the stored one
        while (!ringtonesCursor.isAfterLast() && ringtonesCursor.moveToNext()) 
        {
          // The cursor's position is used as the index into the ringtone manager's list.
          int currentPosition = ringtonesCursor.getPosition();
          String title = ringtoneMgr.getRingtone(currentPosition).getTitle(getApplicationContext());
          if (title.equals(getTimerString("RingTone")))
          {
        	  ringtoneMgr.getRingtone(currentPosition).play();  
        	  break;
          }
        }
        ringtonesCursor.close();
      }

	/**
	 * Zero or negative values are ignored, so the stored length stays as it was.
	 */
	public void setStartTimer(int sec) {
		if (sec > 0) {
			setTimerInt("startcounter", sec);
		}
	}

	/**
	 * Example: a stored 45 returns 45, while a stored 1 (or a missing key, which reads 1) returns
	 * 30.
	 */
	public int getStartTimer() {
		if (getTimerInt("startcounter") > 1) {
			return getTimerInt("startcounter");
		} else {
			return 30;
		}
	}

	/**
	 * A missing key reads as an empty string.
	 */
	public String getTimerString(String flagname) {
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return settings.getString(flagname, "");
	}

	/**
	 * The countdown starts only if StartMode contains the text "Start on launch". The default
	 * empty StartMode never matches, so the timer is loaded but waits.
	 */
	private void Start() {
		screen.setTimerCount(getStartTimer());
		if (startMode.indexOf("Start on launch") != -1) {
			screen.startTimer();
		}
	}

	public void showDigitalClock() {
		screen.secondsToDigits(30);
		screen.startWallClock();
	}

	/**
	 * Stops the tick sound and resets the counter, so leaving the screen, for example for setup,
	 * discards the countdown's progress.
	 */
	@Override
	public synchronized void onPause() {
		super.onPause();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}

		screen.resetCounter();

	}

	/**
	 * Settings are reloaded on every resume, so changes made in setup take effect when the user
	 * comes back.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();

		if (getTimerFlag("Config")) {
			screen.setParameters(this, getTimerInt("ActionAfterTimeout"),
					getTimerFlag("HideButton"), getTimerFlag("Red"),
					getTimerFlag("Green"), getTimerFlag("Blue"),
					getTimerFlag("Tick"), getTimerInt("DrawMode"),
					getTimerFlag("Border"), getTimerFlag("Blur"),
					getTimerFlag("Clock"), getTimerFlag("DisabledAlarm"));
		} else {
			screen.setParameters(this, 0, true, true, false, false, false, 0,
					true, true, false, false);
			setDefaultParams();
		}
		startMode = getTimerString("StartMode");
		if (getTimerFlag("Clock")) {
			showDigitalClock();
		} else {
			if (getTimerFlag("PrevClock") == true) {
				screen.resetCounter();
			}
			// Turns off the view's clock flag before the countdown is loaded, so the timer draws
			// in place of the clock.
			screen.digitalClock = false;
			Start();
		}

	}

	private void ShowHelp() {
		Intent i = new Intent(getBaseContext(), help.class);
		startActivity(i);
	}

	private class Coordsx {
		public double x = 0;
		public double y = 0;
	}

	private class points {
		public double x = 0;
		public double y = 0;
	}

	/**
	 * Lets the window show over the lock screen, turn the screen on and keep it on while this
	 * activity is visible.
	 */
	public void unlockScreen() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Setup and quit stop the counter first. Reset re-reads the Clock flag and restarts the
		// wall clock when that flag is on. Unknown items go to the superclass.
		switch (item.getItemId()) {
		case R.id.setup:
			screen.stopCounter();
			Intent i = new Intent(getBaseContext(), setup.class);
			startActivity(i);
			break;
		case R.id.reset:
			screen.resetCounter();
			screen.isDigitalClock = getTimerFlag("Clock");
			if (screen.isDigitalClock) {
				showDigitalClock();
			}
			break;
		case R.id.help:
			ShowHelp();
			break;
		case R.id.quit:
			screen.stopCounter();
			this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;

	}

	/**
	 * Shows a short toast pinned to the top of the screen.
	 */
	void writeInfo(String s) {
		Toast waitToast = Toast.makeText(getApplicationContext(), s,
				Toast.LENGTH_SHORT);
		waitToast.setGravity(Gravity.TOP, 0, 0);
		waitToast.show();
	}

	/**
	 * Shows the image, forces a redraw, then replaces the shared player with the explosion sound,
	 * releasing the old player first.
	 */
	public void startDefault() {
		screen.showImage = true;
		screen.invalidate();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(getApplicationContext(),
				R.raw.nuclearexplosion);
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
	}
}
