/*
 * Plays tones through freqgen.generateTone with the audio track's output captured, and checks the
 * 16-bit samples it writes: how many there are, their square and sine values, the fade at each
 * end, and the false result when playback fails.
 */
package multi.timer;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
public class FreqgenTest {
	private ShortBuffer played;

	/**
	 * The listener must be registered before generating, because it only hears data written after
	 * that. The bytes are read as little-endian 16-bit samples, and each write replaces the field,
	 * so the last write heard is the one returned.
	 */
	private short[] tone(double duration, double frequency, int sampleRate, int waveform) {
		ShadowAudioTrack.addAudioDataListener((track, data, format) ->
				played = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());
		assertTrue(new freqgen().generateTone(duration, frequency, sampleRate, waveform));
		short[] samples = new short[played.remaining()];
		played.get(samples);
		return samples;
	}

	@Test
	public void squareToneFadesInAndOutAndIsPlayedWhole() {
		// 0.5 s at 8000 Hz is 4000 samples. A 1000 Hz square has an 8-sample period, so sample 2
		// of each period is high and sample 6 is low. The first and last 200 samples are scaled
		// linearly: 98/200 on the way in, and 50/200 at sample 3950, which is 50 samples before
		// the end.
		short[] samples = tone(0.5, 1000, 8000, 1);
		assertEquals(4000, samples.length);
		assertEquals(0, samples[0]);
		assertEquals((short) (32767.0 * 98 / 200), samples[98]);
		assertEquals(32767, samples[202]);
		assertEquals(-32767, samples[206]);
		assertEquals(32767, samples[3794]);
		assertEquals(-32767 * 50 / 200, samples[3950]);
	}

	@Test
	public void sineToneFollowsTheSineAndAnyOtherWaveformToo() {
		short[] sine = tone(0.01, 1000, 8000, 0);
		assertEquals(80, sine.length);
		assertEquals((short) (Math.sin(2 * Math.PI * 1000 * 10 / 8000) * 32767), sine[10]);
		assertArrayEquals(sine, tone(0.01, 1000, 8000, 7));
	}

	@Test
	public void shortTonesHaveNoFadeAndAFractionalSampleCountsWhole() {
		// 0.0011 s at 8000 Hz is 8.8 samples, which gives 9.
		short[] samples = tone(0.0011, 1000, 8000, 1);
		assertEquals(9, samples.length);
		assertEquals(32767, samples[0]);
		assertEquals(-32767, samples[6]);
	}

	@Test
	public void returnsFalseWhenTheTrackCannotPlay() {
		ShadowAudioTrack.enableIllegalStateOnPlay(true);
		assertFalse(new freqgen().generateTone(0.05, 3000, 44100, 0));
	}
}
