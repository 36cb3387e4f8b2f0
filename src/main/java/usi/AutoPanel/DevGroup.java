package usi.AutoPanel;

/**
 * Maps device groups returned from the router to internal device groups to
 * make it possible to override group names.
 */
public class DevGroup implements Comparable
{
    /**
     * Numerical identifier returned from the router.
     */
    public int id;
    
    /**
     * Short group name as returned from the router.
     */
    public String shortName;

    /**
     * Long group name as returned from the router.
     */
    public String longName;

    /**
     * Private constructor.
     */
    private DevGroup() {}

    /**
     * Class constructor.
     * 
     * @param id    Numerical identifier returned from the router.
     * @param name  Long group name as returned from the router.
     */
    public DevGroup( int id, String name )
    {
        this.id = id;
        this.longName = name;
        // Only the long name comes from the router here; the short name starts empty.
        this.shortName = "";
    }
    
    public int compareTo( Object obj )
    {
        DevGroup tmp = (DevGroup)obj;
        // Sorts by long name, case-sensitively. A null long name or a non-DevGroup argument
        // throws.
        return this.longName.compareTo( tmp.longName );
    }
    
}
