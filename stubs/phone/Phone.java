/*
 * Stand-in for the parts of a phone that Robolectric, the app's host here, does not play: the
 * media store (ringtones, pictures and audio files) and the decoding of sounds. Not part of the
 * app; the launcher and the tests call Phone.setUp() before they start an activity.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.MediaColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Phone {
	/** Length in ms that every sound has: the app's raw sounds, chosen mp3 files and ringtones. */
	public static final int SOUND_LENGTH = 1000;

	private Phone() {
	}

	/**
	 * Makes every sound playable, turns the ringer up as a phone has it, and registers an empty
	 * media store under the authority "media".
	 */
	public static MediaStore setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_LENGTH, 0));
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		return Robolectric.setupContentProvider(MediaStore.class, "media");
	}

	/** Keeps the rows inserted into it, a list per table (content://media/VOLUME/KIND/media). */
	public static class MediaStore extends ContentProvider {
		private final Map<String, List<ContentValues>> tables = new HashMap<>();
		private long lastId = 0;

		@Override
		public boolean onCreate() {
			return true;
		}

		/** Puts a ringtone with this title and file path into the internal audio table. */
		public Uri addRingtone(String title, String path) {
			ContentValues values = new ContentValues();
			values.put(MediaColumns.TITLE, title);
			values.put(Audio.AudioColumns.TITLE_KEY, title.toLowerCase());
			values.put(MediaColumns.DATA, path);
			values.put(Audio.AudioColumns.IS_RINGTONE, 1);
			return insert(Audio.Media.INTERNAL_CONTENT_URI, values);
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			row.put(MediaColumns._ID, ++lastId);
			tables.computeIfAbsent(uri.getPath(), table -> new ArrayList<>()).add(row);
			return ContentUris.withAppendedId(uri, lastId);
		}

		/** The rows of the URI's table, or its one row where an id ends the URI, that hold the selection. */
		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			String table = uri.getPath();
			String id = null;
			if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
				id = uri.getLastPathSegment();
				table = table.substring(0, table.lastIndexOf('/'));
			}
			String[] equality = selection == null ? null : selection.replaceAll("[() ]", "").split("=", 2);
			List<ContentValues> rows = new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
			if (sortOrder != null) {
				rows.sort(Comparator.comparing(row -> row.getAsString(sortOrder)));
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				boolean kept = (id == null || id.equals(row.getAsString(MediaColumns._ID)))
						&& (equality == null || equality[1].equals(row.getAsString(equality[0])));
				if (kept) {
					MatrixCursor.RowBuilder line = cursor.newRow();
					for (String column : projection) {
						line.add(row.get(column));
					}
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
