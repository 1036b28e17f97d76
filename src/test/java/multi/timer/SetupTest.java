/*
 * Drives the setup activity against the main screen's shared preferences and a media store holding
 * two ringtones. It checks the values shown on opening, the rules that tie the finish-action
 * buttons together, the picture and mp3 choosers, and that save writes every setting and finishes.
 * Each test first launches the main screen so that its first run stores the defaults that setup
 * reads. The last test launches the main screen again to see the saved settings applied to what it
 * draws.
 */
package multi.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import phone.Phone;

public class SetupTest extends Phoned {
	/**
	 * Each call builds a new setup activity, so it reads the preferences as they stand at that
	 * moment.
	 */
	private static setup open() {
		return Robolectric.setupActivity(setup.class);
	}

	private static boolean checked(Activity screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	@Test
	public void showsTheStoredSettingsAndThePhonesRingtones() {
		// The first run of start stores the defaults that setup shows here: the google URL, the
		// "Start with button" mode and an alarm at hour 8.
		launch();
		setup first = open();
		assertEquals("http://www.google.com", ((EditText) first.findViewById(R.id.editText1)).getText().toString());
		assertEquals("Start with button", ((Spinner) first.findViewById(R.id.selstart)).getSelectedItem());
		Spinner tones = first.findViewById(R.id.seltone);
		// The spinner's entries are the ringtone titles from the media store, in the order the
		// store returns them.
		assertEquals(2, tones.getCount());
		assertEquals("Bell", tones.getItemAtPosition(0));
		assertEquals("Chime", tones.getItemAtPosition(1));
		assertFalse(((RadioButton) first.findViewById(R.id.radioButton1)).isChecked());
		assertTrue(checked(first, R.id.checkBox1) && checked(first, R.id.checkBox7) && checked(first, R.id.checkBox8));
		assertFalse(checked(first, R.id.checkBox6) || checked(first, R.id.checkBox5) || checked(first, R.id.checkBox10));
		assertEquals(8, (int) ((TimePicker) first.findViewById(R.id.alarmPicker1)).getCurrentHour());

		// ActionAfterTimeout 6 comes back with both the picture button (radioButton2) and the mp3
		// button (radioButton3) checked, and "07:30" is split into hour 7 and minute 30.
		prefs().edit().putString("StartMode", "Start on launch").putString("AlarmTime", "07:30")
				.putInt("ActionAfterTimeout", 6).putString("ImageName", "/sdcard/cat.jpg").commit();
		setup again = open();
		assertEquals("Start on launch", ((Spinner) again.findViewById(R.id.selstart)).getSelectedItem());
		TimePicker alarm = again.findViewById(R.id.alarmPicker1);
		assertEquals(7, (int) alarm.getCurrentHour());
		assertEquals(30, (int) alarm.getCurrentMinute());
		assertTrue(((RadioButton) again.findViewById(R.id.radioButton2)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.radioButton3)).isChecked());
		assertEquals("/sdcard/cat.jpg", ((TextView) again.findViewById(R.id.textImage)).getText().toString());
	}

	@Test
	public void aPhoneWithoutRingtonesGetsAnEmptyListAndStillSaves() {
		// Calling setUp again registers a new, empty media store, so the ringtone spinner has zero
		// entries; clicking the ringtone button and saving with nothing to pick must still finish
		// the screen.
		Phone.setUp();
		launch();
		setup screen = open();
		assertEquals(0, ((Spinner) screen.findViewById(R.id.seltone)).getCount());
		screen.findViewById(R.id.playtone).performClick();
		screen.findViewById(R.id.save).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void finishActionsFollowTheirRules() {
		launch();
		setup screen = open();
		RadioButton url = screen.findViewById(R.id.radioButton1);
		RadioButton image = screen.findViewById(R.id.radioButton2);
		RadioButton mp3 = screen.findViewById(R.id.radioButton3);
		RadioButton ringtone = screen.findViewById(R.id.playtone);
		// Trace of the rules. The URL clears the picture and the mp3. The picture and the mp3 can
		// be on together, and either clears the URL. The ringtone keeps the picture but clears the
		// mp3. Clicking a checked ringtone or picture turns it off. The mp3 clears the ringtone.
		// In the end only the mp3 is left, and it saves as 4.
		image.performClick();
		mp3.performClick();
		url.performClick();
		assertTrue(url.isChecked());
		assertFalse(image.isChecked() || mp3.isChecked());
		image.performClick();
		mp3.performClick();
		assertFalse(url.isChecked());
		ringtone.performClick();
		assertTrue(image.isChecked() && ringtone.isChecked());
		assertFalse(mp3.isChecked());
		ringtone.performClick();
		assertFalse(ringtone.isChecked());
		mp3.performClick();
		assertFalse(ringtone.isChecked());
		image.performClick();
		assertFalse(image.isChecked());
		screen.findViewById(R.id.save).performClick();
		assertEquals(4, prefs().getInt("ActionAfterTimeout", 0));
	}

	/**
	 * Clicks the chooser button and checks the intent it started for a result by its action and
	 * MIME type. It then hands back RESULT_OK with the chosen URI as the reply's data.
	 */
	private static void pick(setup screen, int button, String action, String type, Uri chosen) {
		screen.findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		assertEquals(type, request.intent.getType());
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(chosen));
	}

	@Test
	public void theDotsPickAPictureAndAnMp3ThatSaveAsTheirPaths() {
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/cat.jpg");
		ContentValues song = new ContentValues();
		song.put(MediaStore.MediaColumns.DATA, "/sdcard/Music/song.mp3");
		Uri pictureUri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		Uri songUri = media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		launch();
		setup screen = open();
		// Neither URI has a row in the media store. The file URI is in no table, and appending an
		// id to the song URI makes the query look in a table named after the song's own URI, which
		// does not exist. Both leave the path text empty.
		pick(screen, R.id.imageBtn, Intent.ACTION_PICK, "image/*", Uri.parse("file:///sdcard/DCIM/dog.jpg"));
		pick(screen, R.id.mp3Btn, Intent.ACTION_GET_CONTENT, "audio/mpeg3", Uri.withAppendedPath(songUri, "9"));
		assertEquals("", ((TextView) screen.findViewById(R.id.textImage)).getText().toString());
		assertEquals("", ((TextView) screen.findViewById(R.id.textMp3)).getText().toString());
		// The URIs returned by insert end in the row's id, so the query finds that row, and the
		// screen shows the path stored under DATA.
		pick(screen, R.id.imageBtn, Intent.ACTION_PICK, "image/*", pictureUri);
		pick(screen, R.id.mp3Btn, Intent.ACTION_GET_CONTENT, "audio/mpeg3", songUri);
		assertEquals("/sdcard/DCIM/cat.jpg", ((TextView) screen.findViewById(R.id.textImage)).getText().toString());
		assertEquals("/sdcard/Music/song.mp3", ((TextView) screen.findViewById(R.id.textMp3)).getText().toString());
		screen.findViewById(R.id.radioButton2).performClick();
		screen.findViewById(R.id.radioButton3).performClick();
		screen.findViewById(R.id.save).performClick();
		assertEquals("/sdcard/DCIM/cat.jpg", prefs().getString("ImageName", ""));
		assertEquals("/sdcard/Music/song.mp3", prefs().getString("Mp3Name", ""));
	}

	@Test
	public void saveStoresAllAndTheMainScreenAppliesIt() {
		launch();
		setup screen = open();
		((EditText) screen.findViewById(R.id.editText1)).setText("http://example.org/");
		((Spinner) screen.findViewById(R.id.selstart)).setSelection(1);
		((Spinner) screen.findViewById(R.id.seltone)).setSelection(1);
		screen.findViewById(R.id.playtone).performClick();
		// Each click flips a box from its stored state. By default boxes 1, 7 and 8 are checked,
		// so these clicks leave those three cleared.
		for (int id : new int[] {R.id.checkBox1, R.id.checkBox4, R.id.checkBox7, R.id.checkBox6, R.id.checkBox3,
				R.id.checkBox5, R.id.checkBox8, R.id.checkBox9, R.id.checkBox11}) {
			screen.findViewById(id).performClick();
		}
		TimePicker alarm = screen.findViewById(R.id.alarmPicker1);
		// Hour 7 and minute 5 are saved zero-padded, as "07:05".
		alarm.setCurrentHour(7);
		alarm.setCurrentMinute(5);
		screen.findViewById(R.id.save).performClick();
		assertTrue(screen.isFinishing());
		// Among the finish actions only the ringtone button was clicked, which saves as 8.
		assertEquals(8, prefs().getInt("ActionAfterTimeout", 0));
		assertEquals("Chime", prefs().getString("RingTone", ""));
		assertEquals("Start on launch", prefs().getString("StartMode", ""));
		assertEquals("07:05", prefs().getString("AlarmTime", ""));
		assertEquals(1, prefs().getInt("DrawMode", 0));
		assertTrue(prefs().getBoolean("DisabledAlarm", false));

		// Launching the main screen after saving reads these preferences. Green and blue without
		// red draw the round rectangle in 0xFF00FFFF, and arcs are drawn.
		screenTimer main = screen(launch().get());
		assertFalse(main.hideBtn || main.isRed || main.isBorder || main.isBlur || main.isDigitalClock);
		assertTrue(main.tickMode && main.isGreen && main.isBlue && main.isDisabledAlarm);
		assertEquals(0xFF00FFFF, draw(main).getDrawnRoundRect(0).paint.getColor());
		assertTrue(draw(main).getArcPaintHistoryCount() > 0);
		assertEquals(8, main.lastAction);
		// AlarmTime is a static field of screenTimer; it holds the saved alarm once the main
		// screen has come up.
		assertEquals("07:05", screenTimer.AlarmTime);
	}
}
