/*
 * Holds pending takes keyed by destination index, at most one per key, so a later put for the same
 * destination replaces the earlier one. Audio shuffle entries sit under the destination index
 * shifted by DstDevice.AUDIO_SHUFFLE_INDEX_OFFSET, so one destination can have both a route and a
 * shuffle pending. Entries are built with put and queried by source or destination. sendTakes
 * sends them as takes and shuffles. saveSettings and loadSettings persist them through Settings,
 * and loadSettings turns the stored indexes back into devices through RouterData.
 */
package usi.AutoPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import usi.common.Settings;
import usi.common.SocketProtocol;

/**
 * This class encapsulates a collection of claims to combine into a single
 * salvo, with unique name and id string. It is used an intermediate step while
 * building a salvo and to store claims that will be turned into a salvo.
 * 
 * The serialized version of a salvo is stored under the router file path
 * followed by "_" + idString + "_name" and "_" + idString + "_data".
 * 
 * Audio shuffle entries are keyed by the destination index plus 16384.
 * 
 */

public class SalvoList
{
	/**
	 * Part of every settings key this list uses, so two lists sharing an idString read and write
	 * the same saved data.
	 */
	private String idString;
	private String name;
	/**
	 * The key is the destination index for a route, or the destination index plus the shuffle
	 * offset for an audio shuffle; the entry's source tells the two apart through
	 * isAudioShuffleCmd.
	 */
	private HashMap<Integer, SalvoEntry> entries;

	public SalvoList(String idString, String name)
	{
		this.idString = idString;

		entries = new HashMap<Integer, SalvoEntry>(10);
		this.name = name;
	}

	/**
	 * Replaces this list's entries with those of listToCopy but keeps this list's own name and
	 * idString, so a later save writes under this list's keys.
	 */
	public void copy(SalvoList listToCopy)
	{
		this.clear();
		// shallow copy: the entries themselves are shared with listToCopy
		entries = (HashMap<Integer, SalvoEntry>) listToCopy.entries.clone();
	}

	public int Size()
	{
		return entries.size();
	}

	/**
	 * The levels come from the intersection computed by SalvoEntry, and any route already pending
	 * for d is replaced.
	 */
	public void put(SrcDevice s, DstDevice d)
	{
		SalvoEntry entry = new SalvoEntry(s, d);
		entries.put(d.index, entry);
	}

	/**
	 * Adds or merges an audio shuffle for d. A first call stores a copy of shuffle in a new pseudo
	 * source. Later calls change only the channels whose new value differs from d's current
	 * shuffle. Example: pending channel 3 is 5, d.shuffle[3] is 2 and the new shuffle[3] is 2, so
	 * channel 3 stays 5.
	 */
	public void put(byte[] shuffle, DstDevice d)
	{
		SalvoEntry entry = entries.get(d.index + DstDevice.AUDIO_SHUFFLE_INDEX_OFFSET);
		DstDevice shuffleDst = null;
		SrcDevice shuffleSrc = null;
		if (entry == null)
		{
			shuffleSrc = new SrcDevice("audio channels", shuffle);
			// The pseudo destination carries d's levels and audioShuffleLevels so that sendTakes
			// can recover the real index and the shuffle levels.
			shuffleDst = new DstDevice(d.index + DstDevice.AUDIO_SHUFFLE_INDEX_OFFSET, d.shortName + " (shuffle)", d.groupID, d.levels,
					d.audioShuffleLevels);
			entry = new SalvoEntry(shuffleSrc, shuffleDst);
		}
		else
		{
			shuffleDst = entry.dst();
			shuffleSrc = entry.src();
			for (int i = 0; i < SrcDevice.NUM_AUDIO_CHANNELS; i++)
			{
				if (shuffle[i] != d.shuffle[i]) shuffleSrc.shuffle[i] = shuffle[i];
			}
		}
		// When merging, the same entry is put back; the key is the offset index in both branches.
		entries.put(shuffleDst.index, entry);
	}

	public void put(SrcDevice s, DstDevice d, int levels)
	{
		SalvoEntry entry = new SalvoEntry(s, d, levels);
		entries.put(d.index, entry);
	}

	public Iterator<SalvoEntry> get()
	{
		return entries.values().iterator();
	}

	public boolean containsDst(DstDevice d)
	{
		return entries.containsKey(d.index);
	}

	public boolean containsShuffleDst(DstDevice d)
	{
		return entries.containsKey(d.index + DstDevice.AUDIO_SHUFFLE_INDEX_OFFSET);
	}

	public boolean containsDst(int dstID)
	{
		return entries.containsKey(dstID);
	}

	public Iterator<DstDevice> getDsts(SrcDevice s)
	{
		return this.getDsts(s.index);
	}

	/**
	 * Returns the pending shuffle array itself, not a copy, or null when no shuffle is pending for
	 * dst.
	 */
	public byte[] getPendingShuffle(DstDevice dst)
	{
		SalvoEntry entry = entries.get(dst.index + DstDevice.AUDIO_SHUFFLE_INDEX_OFFSET);
		if (entry == null) return null;
		if (entry != null) return entry.src().shuffle;
		return null;
	}

	/**
	 * Scans every entry because the map is keyed by destination. Shuffle entries have source index
	 * AUDIO_SHUFFLE_INDEX, so asking for that id returns the shuffle pseudo destinations.
	 */
	public Iterator<DstDevice> getDsts(int srcID)
	{
		ArrayList<DstDevice> dstlist = new ArrayList<DstDevice>();
		Iterator<SalvoEntry> list = entries.values().iterator();
		SalvoEntry entry;
		while (list.hasNext())
		{
			entry = list.next();

			if (srcID == entry.src().index) dstlist.add(entry.dst());
		}
		return dstlist.iterator();
	}

	public SrcDevice getSrc(DstDevice d)
	{
		return this.getSrc(d.index);
	}

	public SrcDevice getSrc(int dstID)
	{
		SalvoEntry entry = entries.get(dstID);
		if (entry != null) return entry.src();
		return null;
	}

	public void removeSrcEntries(SrcDevice s)
	{
		this.removeSrcEntries(s.index);
		return;
	}

	/**
	 * Removes through the iterator, so the map is not changed behind the scan.
	 */
	public void removeSrcEntries(int id)
	{
		Iterator<SalvoEntry> list = this.get();
		SalvoEntry entry;
		while (list.hasNext())
		{
			entry = list.next();
			if (entry.src().index == id) list.remove();
		}
		return;
	}

	/**
	 * Removes only the route entry; a pending shuffle for the same destination stays under its
	 * offset key.
	 */
	public void removeDstEntry(DstDevice d)
	{
		entries.remove(d.index);
	}

	public void removeDstEntry(int dstID)
	{
		entries.remove(dstID);
	}

	/**
	 * Sends the takes and audio shuffles of this list through the given
	 * protocol.
	 * 
	 * @param client the protocol used to send the commands
	 */
	public void sendTakes(SocketProtocol client)
	{
		Iterator<SalvoEntry> list = this.get();
		SalvoEntry entry;
		SrcDevice src;
		DstDevice dst;
		while (list.hasNext())
		{
			entry = list.next();
			src = entry.src();
			dst = entry.dst();
			// An entry missing either side is skipped rather than sent.
			if (src == null || dst == null) continue;
			if (src.isAudioShuffleCmd() == true)
			{
				// Undoes the key offset to get the real destination: a key of the offset plus 12
				// becomes 12.
				short dstID = (short) (dst.index - DstDevice.AUDIO_SHUFFLE_INDEX_OFFSET);
				client.shuffle(dstID, src.shuffle, dst.audioShuffleLevels);

				// Each shuffle is followed by a status request for the same destination and
				// levels.
				client.requestAudioShuffleStatus(dstID, 1, dst.audioShuffleLevels);
			}
			else
				client.take(entry.src().index.shortValue(), entry.dst().index.shortValue(), entry.levels);
		}
		return;
	}

	public void clear()
	{
		entries.clear();
		return;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Replaces the current entries with the saved ones. Each stored record holds the destination
	 * index, then a source index or a hex shuffle string, then optional levels. A record is
	 * dropped without error if it has no usable destination or source, or if RouterData no longer
	 * finds its devices.
	 */
	public void loadSettings(Settings settings, RouterData routerData)
	{

		String nameID = routerData.getFilepath() + "_" + idString + "_name";
		String dataID = routerData.getFilepath() + "_" + idString + "_data";
		// Clears even when nothing is stored, so a missing data key leaves the list empty.
		this.clear();

		if (settings.genericSettingExists(nameID))
		{
			this.setName(settings.getGenericEntrySingleString(nameID));
		}
		if (settings.genericSettingExists(dataID))
		{
			@SuppressWarnings("rawtypes")
			Iterator[] entryArray = settings.getGenericEntry(dataID);
			Iterator<String> fields;

			int dstIndex;
			int srcIndex;
			int levels;
			String shuffleString = null;
			byte[] shuffle;
			for (int i = 0; i < entryArray.length; i++)
			{
				fields = entryArray[i];
				dstIndex = -1;
				srcIndex = -1;
				levels = -1;

				if (fields.hasNext())
				{
					try
					{
						dstIndex = Integer.valueOf(fields.next());
					}
					catch (NumberFormatException nfe)
					{
					}
				}
				if (fields.hasNext())
				{
					String field = fields.next();
					try
					{
						// The destination index decides how the second field is read: below the
						// offset it is a source index, at or above the offset it is a shuffle
						// string.
						if (dstIndex < DstDevice.AUDIO_SHUFFLE_INDEX_OFFSET)
						{
							srcIndex = Integer.valueOf(field);
						}
						else
						{
							shuffleString = field;
						}
					}
					catch (NumberFormatException nfe)
					{
					}
				}
				if (fields.hasNext())
				{
					try
					{
						levels = Integer.valueOf(fields.next());
					}
					catch (NumberFormatException nfe)
					{
					}
				}
				if (dstIndex == -1) continue;
				if ((srcIndex == -1) && (shuffleString == null)) continue;

				DstDevice dst = null;
				SrcDevice src = null;
				if (dstIndex < DstDevice.AUDIO_SHUFFLE_INDEX_OFFSET)
				{
					dst = routerData.getDst(dstIndex);
					src = routerData.getSrc(srcIndex);
					if ((src != null) && (dst != null))
					{
						// A missing or unparsable levels field (-1) falls back to the intersection
						// of the source and destination levels.
						entries.put(dst.index, levels == -1 ? new SalvoEntry(src, dst) : new SalvoEntry(src, dst, levels));
					}
				}
				else
				// audio shuffle
				{
					shuffle = new byte[SrcDevice.NUM_AUDIO_CHANNELS];
					dst = routerData.getDst(dstIndex - DstDevice.AUDIO_SHUFFLE_INDEX_OFFSET);
					if (dst == null) continue;
					for (int j = 0; j < SrcDevice.NUM_AUDIO_CHANNELS; j++)
					{
						try
						{
							// Each channel is two hex digits. Byte.valueOf rejects values above
							// 7f, so "ff" throws and the catch stores -1, which has the same bits
							// as 0xff.
							String sub = shuffleString.substring(j * 2, j * 2 + 2);
							shuffle[j] = Byte.valueOf(sub, 16);
						}
						catch (NumberFormatException nfe)
						{
							shuffle[j] = -1;
						}
					}
					// Goes through put, so the entry is built like a fresh shuffle under the
					// offset key.
					this.put(shuffle, dst);
				}
			}
		}
		return;
	}

	/**
	 * Only the name is written when the list is empty. Otherwise the first record goes through
	 * setGenericEntry and each later one through addGenericEntry.
	 */
	public void saveSettings(Settings settings, RouterData routerData)
	{
		String nameID = routerData.getFilepath() + "_" + idString + "_name";
		String dataID = routerData.getFilepath() + "_" + idString + "_data";
		// Reused for every record; its three fields are overwritten in place on each pass.
		String[] entryData = new String[3];
		Iterator<SalvoEntry> entryList = entries.values().iterator();
		SalvoEntry entry;
		SrcDevice src;

		settings.setGenericEntry(nameID, this.getName());
		if (entryList.hasNext())
		{
			entry = entryList.next();
			entryData[0] = entry.dst().index.toString();
			if (entry.src().isAudioShuffleCmd())
			{
				StringBuffer sb = new StringBuffer();
				src = entry.src();
				for (int i = 0; i < SrcDevice.NUM_AUDIO_CHANNELS; i++)
				{
					// %02x prints a byte's low eight bits, so 0xff (-1) becomes "ff", matching the
					// two-digit fields that loadSettings reads.
					sb.append(String.format("%02x", src.shuffle[i]));
				}
				entryData[1] = sb.toString();
			}
			else
			{
				entryData[1] = entry.src().index.toString();
			}
			// Levels are always written, so a reload takes the three-argument constructor instead
			// of recomputing the intersection.
			entryData[2] = Integer.toString(entry.levels);

			settings.setGenericEntry(dataID, entryData);
		}
		while (entryList.hasNext())
		{
			entry = entryList.next();

			entryData[0] = entry.dst().index.toString();
			if (entry.src().isAudioShuffleCmd())
			{
				StringBuffer sb = new StringBuffer();
				src = entry.src();
				for (int i = 0; i < SrcDevice.NUM_AUDIO_CHANNELS; i++)
				{
					sb.append(String.format("%02x", src.shuffle[i]));
				}
				entryData[1] = sb.toString();
			}
			else
			{
				entryData[1] = entry.src().index.toString();
			}
			entryData[2] = Integer.toString(entry.levels);
			settings.addGenericEntry(dataID, entryData);
		}
		return;
	}

}
