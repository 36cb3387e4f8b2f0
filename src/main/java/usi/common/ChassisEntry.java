package usi.common;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One chassis of the router, filled from the chassis callbacks: ChassisMiscData
 * (name, description, offsets, type, level, status, crosspoint cards),
 * ChassisBoardData (boards), ChassisBoardMapData (board map), ChassisAlarmData
 * (physical alarms) and the active hardware alarms. The power supply and
 * reference counts are not sent; they follow from the chassis type.
 */
public class ChassisEntry {

    public int chassisID;
    /** Per board: 1 when active (installed) and 1 when configured (mask). */
    public int[] boardMapActive = new int[BoardEntry.MAX_BOARDS];
    public int[] boardMapMask = new int[BoardEntry.MAX_BOARDS];
    /** Type ("Input"/"Output") and BNC range of each board: not sent by the controller, so null. */
    public BoardInfo[] xtraBrdInfo;
    private String name = "";
    private String desc = "";
    private int inputOffset;
    private int outputOffset;
    private int type;
    private int level = -1;
    private int status = -1;
    private XPointEntry[] xpoints = new XPointEntry[0];
    private BoardEntry[] boards = new BoardEntry[BoardEntry.MAX_BOARDS];
    private ChassisPhysAlarmEntry physAlarm;
    private Hashtable<Integer, AlarmEntry> alarms = new Hashtable<Integer, AlarmEntry>();

    public static class BoardInfo {
        public String brdtype;
        public int startBNC;
        public int stopBNC;
    }

    public ChassisEntry(int chassisID) {
        this.chassisID = chassisID;
    }

    public void setMisc(String name, String desc, int inputOffset, int outputOffset, int type, int level) {
        this.name = name;
        this.desc = desc;
        this.inputOffset = inputOffset;
        this.outputOffset = outputOffset;
        this.type = type;
        this.level = level;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setXPoints(XPointInfo[] xpInfo) {
        xpoints = new XPointEntry[xpInfo.length];
        for (int i = 0; i < xpInfo.length; i++) {
            xpoints[i] = new XPointEntry(i, xpInfo[i].installed, xpInfo[i].active);
        }
    }

    public void setBoard(BoardEntry board) {
        board.active = boardMapActive[board.getNum()];
        boards[board.getNum()] = board;
    }

    public void setBoardMap(int[] active, int[] mask) {
        boardMapActive = active;
        boardMapMask = mask;
        for (BoardEntry b : boards) {
            if (b != null) {
                b.active = active[b.getNum()];
            }
        }
    }

    public void setPhysAlarm(ChassisPhysAlarmEntry physAlarm) {
        this.physAlarm = physAlarm;
    }

    /** An active alarm or its change; an error count of 0 clears it. */
    public void alarmUpdate(AlarmEntry alarm) {
        if (alarm.getErrorCount() == 0) {
            alarms.remove(alarm.getID());
        } else {
            if (alarm.equals(alarms.get(alarm.getID()))) {
                alarm.setSendFlag(alarms.get(alarm.getID()).getSendFlag());    // the same alarm sent again
            }
            alarms.put(alarm.getID(), alarm);
        }
    }

    public ArrayList<AlarmEntry> getAlarms() {
        return new ArrayList<AlarmEntry>(alarms.values());
    }

    public int getID() {
        return chassisID;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getInputOffset() {
        return inputOffset;
    }

    public int getOutputOffset() {
        return outputOffset;
    }

    public int getLevel() {
        return level;
    }

    /** 0 error, 1 OK, 2 warning, -1 not known. */
    public int getChassisStatus() {
        return status;
    }

    public int getTypeCfg2() {
        return type;
    }

    public String getTypeDisplay() {
        return "0x" + Integer.toHexString(type).toUpperCase();
    }

    public String getChassisTypeName() {
        if (type == 0x4C || type == 0x4D) {
            return "Audio chassis (" + getTypeDisplay() + ")";
        } else if (type >= 0x51 && type <= 0x55) {
            return "I/O chassis (" + getTypeDisplay() + ")";
        } else if (type >= 0x5A && type <= 0x5D) {
            return "Crosspoint chassis (" + getTypeDisplay() + ")";
        }
        return "Chassis (" + getTypeDisplay() + ")";
    }

    /**
     * The power supplies the chassis image and alarm table show: two on the
     * audio, I/O and crosspoint types, one combined supply on 0x54/0x55, five
     * on the others.
     */
    public int getPowerSupplyCount() {
        if (type == 0x54 || type == 0x55) {
            return 1;
        } else if (type == 0x4C || type == 0x4D || (type >= 0x51 && type <= 0x53) || (type >= 0x5A && type <= 0x5D)) {
            return 2;
        }
        return 5;
    }

    /**
     * Two reference inputs on every type (their states are not sent); the
     * alarm table needs a fifth column, which HwInfoDisplayPanel reads.
     */
    public int getRefCount() {
        return 2;
    }

    public ChassisPhysAlarmEntry getPhysAlarmData() {
        return physAlarm;
    }

    public XPointEntry[] getXPoint() {
        return xpoints;
    }

    public int getXPCount() {
        return xpoints.length;
    }

    public BoardEntry[] getBoard() {
        return boards;
    }

    public int getBoardCount() {
        return boards.length;
    }
}
