package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia sound API's Sound: the phone's tone player is a device, so this one
 * makes no sound. A clip reports playing from play until stop or the next init.
 */
public class Sound
{
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public void init(byte[] data, int type)
	{
		state = SOUND_STOPPED;
	}

	public void play(int loops)
	{
		// Stays playing until stop or init, unlike Nokia's Sound, which stops when the tune ends.
		state = SOUND_PLAYING;
	}

	public void stop()
	{
		state = SOUND_STOPPED;
	}

	public int getState()
	{
		return state;
	}
}
