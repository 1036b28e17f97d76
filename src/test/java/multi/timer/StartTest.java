/*
 * Runs the main activity on the phone that Phoned sets up, advancing the looper's clock with
 * seconds(). It checks the countdown through the count screenTimer reports, what it draws, the
 * tones and players it starts, the activities it opens and the preferences it stores. The finish
 * action comes from ActionAfterTimeout: 0 shows the atomic picture with the explosion and stays
 * open; 1 opens the URL and finishes; 6 shows the picture, plays the mp3 and stays open; 8 plays
 * the ringtone titled in RingTone and finishes. The alarm tests wait on the real clock until the
 * time of day passes a chosen mark.
 */
package multi.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class StartTest extends Phoned {
	@Test
	public void launchShowsThirtySecondsFullScreenAndStoresTheDefaults() {
		start main = launch().get();
		int flags = main.getWindow().getAttributes().flags;
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(30, screen(main).getTimerCount());
		ShadowCanvas drawn = draw(screen(main));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text.trim());
		}
		// When idle with default settings, the only texts drawn are the start label and the two
		// button labels, trimmed of padding.
		assertEquals(List.of("START", "-", "+"), texts);
		assertTrue(prefs().getBoolean("Config", false));
		assertEquals(30, prefs().getInt("startcounter", 0));
		assertEquals(0, prefs().getInt("ActionAfterTimeout", 1));
		assertEquals("08:00", prefs().getString("AlarmTime", ""));
	}

	@Test
	public void minusAndPlusStepTheCountBySecondsNeverBelowZero() {
		screenTimer screen = screen(launchWith("startcounter", 59));
		// A tap adds or takes away one, and a press also counts one per 20 px move. So three moves
		// take 59 to 63, and seventy moves on minus would take 71 off 63 but stop at 0.
		tap(screen, screenTimer.buttonRectP);
		assertEquals(60, screen.getTimerCount());
		tap(screen, screenTimer.buttonRectM);
		assertEquals(59, screen.getTimerCount());
		press(screen, screenTimer.buttonRectP, 3);
		assertEquals(63, screen.getTimerCount());
		press(screen, screenTimer.buttonRectM, 70);
		assertEquals(0, screen.getTimerCount());
	}

	@Test
	public void startCountsDownWithABeepEachSecondAndStartAgainStops() {
		List<byte[]> tones = new ArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tones.add(data));
		screenTimer screen = screen(launch().get());
		tap(screen, screenTimer.buttonRectP);
		// Starting stores the count, 31, for the next start. Three seconds later the count is 27
		// after four beeps, so one beep and one step come at the start and then one of each every
		// second.
		tap(screen, screenTimer.buttonRect);
		assertEquals(31, prefs().getInt("startcounter", 0));
		seconds(3);
		assertEquals(27, screen.getTimerCount());
		assertEquals(4, tones.size());
		// Each beep is 2205 samples of two bytes each.
		assertEquals(2 * 2205, tones.get(0).length);
		assertTrue(draw(screen).getDescription().contains("drawable/backnuclear "));
		// While the count runs, plus changes nothing. A second tap on start stops the count at 27
		// and brings back the three idle labels.
		tap(screen, screenTimer.buttonRectP);
		assertEquals(27, screen.getTimerCount());
		tap(screen, screenTimer.buttonRect);
		seconds(3);
		assertEquals(27, screen.getTimerCount());
		assertEquals(3, draw(screen).getTextHistoryCount());
	}

	@Test
	public void oldTickPlaysTheTickSoundAndShownButtonsStay() {
		List<byte[]> tones = new ArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tones.add(data));
		// With Tick set, each second's sound is the raw tick played by a MediaPlayer instead of a
		// generated tone. With HideButton off, the START label stays drawn while the count runs.
		screenTimer screen = screen(launchWith("Tick", true, "HideButton", false));
		tap(screen, screenTimer.buttonRect);
		seconds(1);
		assertTrue(playing(raw(R.raw.tick)));
		assertTrue(tones.isEmpty());
		assertEquals("START", draw(screen).getDrawnTextEvent(0).text);
	}

	@Test
	public void finishingWithNothingSetShowsTheAtomicPictureWithTheExplosion() {
		// A count of 2 reaches zero within three seconds. Afterwards the count is 0, so plus shows
		// 1.
		start main = launchWith("startcounter", 2);
		tap(screen(main), screenTimer.buttonRect);
		seconds(3);
		assertTrue(draw(screen(main)).getDescription().contains("drawable/atomic"));
		assertTrue(playing(raw(R.raw.nuclearexplosion)));
		assertFalse(main.isFinishing());
		tap(screen(main), screenTimer.buttonRectP);
		assertEquals(1, screen(main).getTimerCount());
	}

	@Test
	public void finishingWithTheUrlOpensItInTheBrowserAndCloses() {
		start main = launchWith("startcounter", 2, "ActionAfterTimeout", 1, "UrlName", "http://example.org/");
		tap(screen(main), screenTimer.buttonRect);
		seconds(3);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://example.org/"), browser.getData());
		assertTrue(main.isFinishing());
	}

	@Test
	public void finishingWithPictureAndMp3ShowsThePictureAndPlaysTheMp3() {
		start main = launchWith("startcounter", 2, "ActionAfterTimeout", 6,
				"ImageName", "/sdcard/DCIM/cat.jpg", "Mp3Name", "/sdcard/Music/song.mp3");
		tap(screen(main), screenTimer.buttonRect);
		seconds(3);
		assertTrue(draw(screen(main)).getDescription().contains("/sdcard/DCIM/cat.jpg"));
		assertTrue(playing("/sdcard/Music/song.mp3"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void finishingWithTheRingtonePlaysTheOneWithTheStoredTitle() {
		// Adds a third ringtone whose title starts like "Chime" and contains a space; only the
		// player for the exact stored title may play.
		Uri chime = media.addRingtone("Chime 2", "/system/media/Chime2.ogg");
		start main = launchWith("startcounter", 2, "ActionAfterTimeout", 8, "RingTone", "Chime 2");
		tap(screen(main), screenTimer.buttonRect);
		seconds(3);
		assertTrue(playing(chime.toString()));
		assertEquals(1, players.stream().filter(p -> p.isPlaying()).count());
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuOpensSetupAndHelpResetsAndQuits() {
		start main = launch().get();
		screenTimer screen = screen(main);
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		// The count runs for two seconds, from 30 to 27, counting the step at the start. Choosing
		// setup stops it, because two more seconds still leave 27.
		tap(screen, screenTimer.buttonRect);
		seconds(2);
		main.onOptionsItemSelected(menu.findItem(R.id.setup));
		seconds(2);
		assertEquals(27, screen.getTimerCount());
		assertEquals(setup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Reset brings back the stored start count, 30.
		main.onOptionsItemSelected(menu.findItem(R.id.reset));
		assertEquals(30, screen.getTimerCount());
		main.onOptionsItemSelected(menu.findItem(R.id.help));
		assertEquals(help.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(menu.findItem(R.id.quit));
		assertTrue(main.isFinishing());
	}

	@Test
	public void clockShowsTheTimeOfDayTicksAndAlternatesTheBackgrounds() throws InterruptedException {
		screenTimer screen = screen(launchWith("Clock", true));
		seconds(1);
		Calendar now = new GregorianCalendar();
		// Calendar.HOUR runs from 0 to 11, so the clock's count is the seconds into a 12-hour day.
		// floorMod lets the count lag the wall time by up to one second, even across the 12-hour
		// wrap.
		int time = now.get(Calendar.HOUR) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		assertTrue(Math.floorMod(time - screen.getTimerCount(), 12 * 3600) <= 1);
		boolean[] seen = new boolean[2];
		// Each round lets 100 ms of real time pass and advances the looper one second. It stops
		// once both an even and an odd second have been seen, or after 40 rounds. Odd counts draw
		// backnuclear2 and even counts draw backnuclear; the trailing space tells the two names
		// apart.
		for (int i = 0; i < 40 && !(seen[0] && seen[1]); i++) {
			Thread.sleep(100);
			seconds(1);
			int odd = screen.getTimerCount() % 2;
			String drawn = draw(screen).getDescription();
			assertTrue(drawn.contains(odd == 1 ? "drawable/backnuclear2 " : "drawable/backnuclear "));
			seen[odd] = true;
		}
		assertTrue(seen[0] && seen[1]);
		// After resetCounter, the start label is again the first text drawn.
		screen.resetCounter();
		assertEquals("START", draw(screen).getDrawnTextEvent(0).text);
	}

	@Test
	public void theAlarmRunsTheFinishActionAtTheAlarmTime() throws InterruptedException {
		start main = launchWith("Clock", true, "ActionAfterTimeout", 1, "AlarmTime", nextAlarmMark());
		tickUntilPastTheMark(main);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aDisabledAlarmRunsNothing() throws InterruptedException {
		start main = launchWith("Clock", true, "ActionAfterTimeout", 1, "AlarmTime", nextAlarmMark(),
				"DisabledAlarm", true);
		tickUntilPastTheMark(main);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void anAlarmThatLeavesTheScreenOpenRunsOnceAndStopsTheClock() throws InterruptedException {
		List<byte[]> tones = new ArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tones.add(data));
		start main = launchWith("Clock", true, "AlarmTime", nextAlarmMark());
		tickUntilPastTheMark(main);
		DataSource explosion = DataSource.toDataSource(raw(R.raw.nuclearexplosion));
		// The default action 0 plays the explosion, and exactly one player is made for it. No
		// beeps come in the three seconds after, so the clock has stopped.
		assertEquals(1, players.stream().filter(p -> explosion.equals(shadowOf(p).getDataSource())).count());
		int beeps = tones.size();
		seconds(3);
		assertEquals(beeps, tones.size());
	}

	/**
	 * The wall time of the moment nextAlarmMark chose, in ms rounded down to the whole second;
	 * tickUntilPastTheMark waits until after it.
	 */
	private long mark;

	/** HH:MM of the next time of day, two seconds away at least, whose seconds are 00, 20 or 40. */
	private String nextAlarmMark() {
		Calendar time = new GregorianCalendar();
		// Counts the seconds to the next multiple of 20, and adds 20 when that is under 2. At
		// 12:00:39 the wait is 1, which becomes 21 and gives 12:01:00, returned as "12:01". At
		// 12:00:05 the wait is 15, which gives 12:00:20, returned as "12:00".
		int wait = (20 - time.get(Calendar.SECOND) % 20) % 20;
		time.add(Calendar.SECOND, wait < 2 ? wait + 20 : wait);
		mark = time.getTimeInMillis() / 1000 * 1000;
		return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
	}

	private void tickUntilPastTheMark(start main) throws InterruptedException {
		// Because mark is wall time, this waits on the real clock until 1.5 s past the mark, or
		// until the finish action closes the activity. Each round also advances the looper one
		// second.
		while (System.currentTimeMillis() < mark + 1500 && !main.isFinishing()) {
			seconds(1);
			Thread.sleep(100);
		}
	}

	@Test
	public void theCountLastStartedComesBackWhenTheScreenComesUpAgain() {
		ActivityController<start> controller = launch();
		screenTimer screen = screen(controller.get());
		press(screen, screenTimer.buttonRectP, 14);
		tap(screen, screenTimer.buttonRect);
		seconds(2);
		// A press with 14 moves takes 30 to 45, and start stores that. After pausing and resuming,
		// the count comes back as 45 and does not keep running. A stored count of 1 comes back as
		// 30.
		controller.pause().resume();
		seconds(2);
		assertEquals(45, screen.getTimerCount());
		prefs().edit().putInt("startcounter", 1).commit();
		controller.pause().resume();
		assertEquals(30, screen.getTimerCount());
	}

	@Test
	public void startOnLaunchRunsTheCountdownWithoutATap() {
		// Start on launch counts down from 45 without a tap. Two seconds later it is at 42: one
		// step at the start and one each second.
		screenTimer screen = screen(launchWith("StartMode", "Start on launch", "startcounter", 45));
		seconds(2);
		assertEquals(42, screen.getTimerCount());
	}
}
