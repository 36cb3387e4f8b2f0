/*
 * Carries the SC-4 controller's identity strings, slot, active flag, alarm count and six status
 * values, which getStatus reads by the index constants. Clear resets everything to blank or
 * not-known values.
 */
package usi.common;

/**
 * The SC-4 controller's own information.
 */
public class SC4InfoEntry {

    /**
     * These are indexes into the status array, so that array needs at least six entries or
     * getStatus throws.
     */
    public static final int SMPTE_ALARM = 0;
    public static final int STATUS = 1;
    public static final int READY = 2;
    public static final int TIELINE_ERROR = 3;
    public static final int PARTNER_BOARD = 4;
    public static final int PARTNER_STATUS = 5;
    public String nameString;
    public String customerString;
    public String chassisString;
    /** 1 top, 0 bottom. */
    public int slotLocation;
    /** 1 yes, 0 no. */
    public int active;
    public int alarmCount;
    public String swString;
    public String fwString;
    private int[] status;

    public SC4InfoEntry(String nameString, String customerString, String chassisString, int slotLocation,
                        int active, int alarmCount, int[] status, String swString, String fwString) {
        this.nameString = nameString;
        this.customerString = customerString;
        this.chassisString = chassisString;
        this.slotLocation = slotLocation;
        this.active = active;
        this.alarmCount = alarmCount;
        // The array is kept as passed, not copied, so it backs getStatus until Clear replaces it.
        this.status = status;
        this.swString = swString;
        this.fwString = fwString;
    }

    /**
     * One of the SC-4's states: SMPTE_ALARM, STATUS (0 error, 1 OK, 2 warning),
     * READY, TIELINE_ERROR, PARTNER_BOARD or PARTNER_STATUS.
     */
    public int getStatus(int which) {
        return status[which];
    }

    /**
     * Strings become empty, the slot, active flag and each status become -1, and the alarm count
     * becomes 0.
     */
    public void Clear() {
        nameString = "";
        customerString = "";
        chassisString = "";
        slotLocation = -1;
        active = -1;
        alarmCount = 0;
        swString = "";
        fwString = "";
        status = new int[] {-1, -1, -1, -1, -1, -1};
    }
}
