/*
 * Holds one router source's names, index, group, level bitmask and a per-channel audio shuffle
 * map. A source built from a shuffle array is a pseudo source whose index, AUDIO_SHUFFLE_INDEX,
 * marks a pending shuffle command. compareTo orders sources by short name.
 */
package usi.AutoPanel;

import java.io.Serializable;

/**
 * This class is a simple encapsulation of the needed variables to describe a
 * Source. It is usually privately contained in a SrcButton
 * 
 */

public class SrcDevice implements Comparable, Serializable
{
	public static final int NUM_AUDIO_CHANNELS = 16;
	public static final int AUDIO_SHUFFLE_INDEX = -1;
	public static final int AUDIO_SILENCE = 16;
	public static final int AUDIO_OFF = 17;
	public static final int AUDIO_INS_TO_OUTS = 18;

	public String longName;
	public String shortName;
	public Integer index;
	public long levels;
	public Integer groupID;
	public byte shuffle[];

	@SuppressWarnings("unused")
	private SrcDevice()
	{
	}

	public SrcDevice(int Index, String shortName, int GroupID, long Levels)
	{
		this.index = Index;
		this.shortName = shortName;
		this.longName = shortName;
		this.groupID = GroupID;
		this.levels = Levels;
		// A regular source starts with every channel set to 0xff, which a byte stores as -1.
		shuffle = new byte[NUM_AUDIO_CHANNELS];
		for (int i = 0; i < NUM_AUDIO_CHANNELS; i++)
		{
			shuffle[i] = (byte) 0xff;
		}
		return;
	}

	public SrcDevice(String shortName, byte[] shuffle)
	{
		this.index = AUDIO_SHUFFLE_INDEX;
		this.shortName = shortName;
		this.longName = shortName;
		this.groupID = 0;
		this.levels = 0x0;
		// Copies the array, so later edits to the caller's array do not change this command.
		this.shuffle = shuffle.clone();
		return;
	}

	public boolean isAudioShuffleCmd()
	{
		if (index.intValue() == AUDIO_SHUFFLE_INDEX) return true;
		return false;
	}

	/**
	 * Compares shortName only, so two sources with equal short names compare as 0; an argument
	 * that is not a SrcDevice throws ClassCastException.
	 */
	public int compareTo(Object o)
	{
		SrcDevice tmp = (SrcDevice) o;
		return (shortName.compareTo(tmp.shortName));
	}
}
