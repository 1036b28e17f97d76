package multi.timer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Builds one tone in memory and plays it through a static AudioTrack, blocking the caller until
 * the tone has finished.
 */
public class freqgen

{
	/**
	 * Duration is in seconds. Returns false when creating, filling or starting the track throws;
	 * otherwise returns true after playback ends.
	 */
	public boolean generateTone(double duration,double freqOfTone, int sampleRate, int waveform)

	{	
		double dnumSamples = duration * sampleRate;

		
		// Rounded up so that a fractional sample count still yields a full sample; for example,
		// 0.5 s at 8000 Hz gives 4000 samples, or 8000 bytes.
		int numSamples = (int) Math.ceil(dnumSamples);
		// A twentieth of the tone fades in and another twentieth fades out; 4000 samples give a
		// 200-sample ramp. Below 20 samples the ramp is 0, both fade loops are skipped, and
		// nothing divides by it.
		int ramp = numSamples / 20; // raise in this number of samples
		double sample[] = new double[numSamples];
		byte generatedSnd[] = new byte[2 * numSamples];
		

		for (int i = 0; i < numSamples; ++i) {   

		  // fill out the array
		  sample[i] = Math.sin((2 * freqOfTone * Math.PI * i /sampleRate));
		  
		  
		  // Any waveform other than 1 leaves the sine unchanged.
		  switch(waveform) {
		  case 0: 
			  // sinusoidal
			  break;
		  case 1:
			// square form
			  
			  if(sample[i] >= 0) {
				  sample[i] = 1;	
			  } else sample[i] = -1;
			  
			  break;
		}
		}

		// convert to 16 bit pcm sound array
		// assumes the sample buffer is normalised.
		int idx = 0;
		int i = 0;
		
		for (i = 0; i < ramp; ++i) { // raise the beginning
     
		  // The gain rises linearly from 0 toward full scale across the ramp.
		  final short val = (short) ((sample[i] * 32767 * i/ramp));
		  // in 16 bit wav PCM, first byte is the low order byte
		  generatedSnd[idx++] = (byte) (val & 0x00ff);
		  generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);

			}
		// Continues from where the fade-in stopped, so i carries across all three loops.
		for (; i < numSamples - ramp; ++i) { // Max amplitude for most of the samples
  
			  final short val = (short) ((sample[i] * 32767));
			  generatedSnd[idx++] = (byte) (val & 0x00ff);
			  generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);


		}

		
		for (; i < numSamples; ++i) { // gradually wind down to 0
			  
			  final short val = (short) ((sample[i] * 32767 * (numSamples-i)/ramp));
			  generatedSnd[idx++] = (byte) (val & 0x00ff);
			  generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
			}

		
		int playbackPosition = 0;

		AudioTrack audioTrack = null;
		try
		{
		
		// The buffer size in bytes is two per sample, matching 16-bit mono.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
		                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
		                2 * numSamples, AudioTrack.MODE_STATIC);
		
		audioTrack.write(generatedSnd, 0, generatedSnd.length);
		audioTrack.play();
		} catch (Exception e)
		{
			if (audioTrack != null) audioTrack.release();
			return false;
		}
		
		// wait until the whole tone has been played
		while (playbackPosition < numSamples) {
	
			
			if (audioTrack != null) {
	
				playbackPosition = audioTrack.getPlaybackHeadPosition();
	
			} else {
	
				playbackPosition = numSamples;
	
			}
	
		}
		
		if (audioTrack != null) audioTrack.release();
		return true;
	}

}
