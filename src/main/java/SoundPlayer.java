/*
 * Loads seven tone clips from resources into byte arrays at construction and plays them one at a
 * time through one Nokia Sound object. The Sound and the enabled flag are static, so all instances
 * share them. The Sound is created on the first play, and any playing clip is stopped before the
 * next is loaded.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public final class SoundPlayer {

	private int loopCount = 1;
	private byte[][] clips = null;
	private static Sound sound = null;
	private static boolean enabled = true;
	private final String[] resourcePaths = new String[]{"/castrocket.ott",
		"/explode.ott",
		"/getthing.ott",
		"/lose.ott",
		"/maintankfire.ott",
		"/win.ott",
		"/zhuti.ott"};
        /**
         * Byte counts match resourcePaths index by index.
         */
        private final int[] resourceSizes = new int[]{95,38,26,80,24,50,211};

	public SoundPlayer() {
		if (clips == null) {
			clips = new byte[resourcePaths.length][];
			InputStream is = null;
			for (int i = 0; i < resourcePaths.length; i++) {
				try {
					is = getClass().getResourceAsStream(resourcePaths[i]);
					// The buffer is allocated before reading, so a failed read leaves this slot a
					// zeroed array, not null.
					clips[i] = new byte[resourceSizes[i]];
					is.read(clips[i]);
					is.close();
					is = null;
				} catch (Exception e) {
					
				} finally {
					try {
						if (is != null) {
							is.close();
							is = null;
						}
					} catch (Exception e2) {
					}
				}
			}
		}
	}

	public final void enable() {
		enabled = true;
	}

	public final void disable() {
		// Stops first so a looping clip does not keep playing after disabling.
		stopSound();
		enabled = false;
	}

	public final static void stopSound() {
		if (sound != null) {
			sound.stop();
		}
	}

	public final void playClip(int index) {
		if(!enabled){
			return;
		}
		if (sound == null) {
                    // Clip 0 only gives the shared Sound its first data; init below loads the
                    // requested clip.
                    sound = new Sound(clips[0], Sound.FORMAT_TONE);
		}
		if (sound.getState() == Sound.SOUND_PLAYING) {
			stopSound();
		}
		sound.init(clips[index], Sound.FORMAT_TONE);
		// the last clip loops endlessly, all others play once
		if (index == 6) {
			loopCount = 0;
		} else {
			loopCount = 1;
		}
		sound.play(loopCount);
	}
   
}
