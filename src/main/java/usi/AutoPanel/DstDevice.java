package usi.AutoPanel;

/**
 * Destination data as returned from the router.
 */
public class DstDevice implements Comparable
{

    /**
     * Sets the length of the shuffle array, one entry per channel.
     */
    public static final int NUM_AUDIO_CHANNELS             = 16;
    public static final int AUDIO_SHUFFLE_INDEX_OFFSET     = 16384;


    /**
     * Destination longlabel as returned from the router.
     */
    public String longName;

    /**
     * Destination shortlabel as returned from the router.
     */
    public String shortName;

    /**
     * Numerical destination index as returned from the router.
     */
    public Integer index;

    /**
     * List of video and stereo audio levels on which the destination
     * is available.
     */
    public long levels;

    /**
     * List of audio levels on which the embedded audio shuffle is available.
     */
    public long audioShuffleLevels;

    /**
     * Numerical identifier of the device group to which the destination
     * belongs. Groups are returned as a separate structure from the router.
     */
    public Integer groupID;

    /**
     * One byte per audio channel, NUM_AUDIO_CHANNELS long.
     */
    public byte[] shuffle;

    /**
     * Private class constructor, should not be used.
     */
    private DstDevice() {}

    /**
     * Class constructor.
     * 
     * @param index          Numerical destination index as returned from the
     *                       router.
     * @param name           Destination name, used for both the short and
     *                       the long name.
     * @param groupID        Numerical identifier of the device group to which
     *                       the destination belongs. Groups are returned as a
     *                       separate structure from the router.
     * @param levels         is a bitmap of the video and audio levels for which
     *                       the destination is available.
     */
    public DstDevice( int index, String name, int groupID, long levels )
    {
        // index and groupID are boxed Integers, so compare them with equals, not ==.
        this.index    = index;
        this.shortName  = name;
        this.longName   = name;
        this.groupID  = groupID;
        this.levels   = levels;
        // This constructor starts with no embedded shuffle levels.
        audioShuffleLevels = 0;
        // Every channel starts at 0xFF. Stored as a signed byte, this reads back as -1, so mask
        // with & 0xFF before comparing with 0xFF.
        shuffle = new byte[NUM_AUDIO_CHANNELS];	// Embedded Audio Shuffle
        for (int i=0; i < shuffle.length; i++)
        	shuffle[i] = (byte)0xFF;
    }


    /**
     * Class constructor.
     * 
     * @param index     Numerical destination index as returned from the
     *                  router.
     * @param name      Destination name, used for both the short and the
     *                  long name.
     * @param groupID   Numerical identifier of the device group to which the
     *                  destination belongs. Groups are returned as a separate
     *                  structure from the router.
     * @param levels    is a bitmap of the video and audio levels for which the
     *                  destination is available.
     * @param audioShuffleLevels
     */
    public DstDevice( int index,
                      String name,
                      int groupID,
                      long levels,
                      long audioShuffleLevels )
    {
        // Delegating first sets up the shuffle array; the shuffle levels are then overwritten.
        this(index, name, groupID, levels);

        this.audioShuffleLevels = audioShuffleLevels;
    }


    public void setAudioShuffleLevels(long levels)
    {
    	audioShuffleLevels = levels;
    }


    /**
     * Comparison method.
     * 
     * @param o Object to compare to "this".
     * @return  negative - this should be sorted before o;
     *          0        - this is equivalent to o;
     *          positive - this should be sorted after o;
     */
    public int compareTo( Object o )
    {
        DstDevice tmp = (DstDevice)o;
        // Sorts by short name, case-sensitively. Both constructors set the short and long names to
        // the same value, so this matches long-name order unless shortName is changed later.
        return this.shortName.compareTo( tmp.shortName );
    }
}
