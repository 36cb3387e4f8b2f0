package usi.common;

/**
 * The physical alarms of a chassis, from ChassisAlarmData: the chassis link
 * (from chassisLost and its mask), power supplies 1-5 and the fan.
 * Each is 0 error, 1 OK, 2 warning, -1 none.
 */
public class ChassisPhysAlarmEntry {

    public int chassis;
    public int[] ps = new int[5];
    public int fan;

    public ChassisPhysAlarmEntry(int[] chassisLost, int[] chassisLostMask, int[] internalAlarm) {
        chassis = chassisLostMask[0] == 0 ? -1 : (chassisLost[0] != 0 ? 0 : 1);
        for (int i = 0; i < 5; i++) {
            ps[i] = internalAlarm[i];
        }
        fan = internalAlarm[5];
    }
}
