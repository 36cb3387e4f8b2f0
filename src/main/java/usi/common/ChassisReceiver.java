/*
 * Callback contract for chassis hardware answers. SocketProtocol's reader thread calls these
 * methods one message at a time, in arrival order. For one request, a data callback repeats once
 * per chassis or board, and then the matching EndFound call closes the batch.
 */
package usi.common;

/**
 * Receives the router's hardware: chassis, boards, alarms, board maps, signal
 * presence and the SC-4. Each answer ends with its EndFound(cmnd).
 */
public interface ChassisReceiver {

    /**
     * From CHMISC. rev is the first character of its field.
     */
    void ChassisMiscData(int cmnd, int chassisIndex, String storageNameString, String storageDescriptionString, int inputOffset, int outputOffset,
                    int chassisMXConfigType, int chassisType, int alarmType, int routerMXLevel,
                    int partNo, int partNoSub, char rev, int swRevisionr, int fwRevisionr, int status, int serialNumber);

    /** Chassis MISC message with crosspoint info. */
    void ChassisMiscData(int cmnd, int chassisIndex, String storageNameString, String storageDescriptionString, int inputOffset, int outputOffset,
                    int chassisMXConfigType, int chassisType, int alarmType, int routerMXLevel, XPointInfo[] xpInfoArray);

    /**
     * Sent only when a CHMISC request covers all chassis (start 0, count 0), or for an SC4
     * request.
     */
    void ChassisMiscDataSC4(int cmnd, SC4InfoEntry sc4);

    void ChassisMiscEndFound(int cmnd);

    void ChassisBoardData(int cmnd, int chassisIndex, int brdIndex, int partNo, int partNoSub, char rev, int serialNumber, int signalPresense);

    void ChassisBoardEndFound(int cmnd);

    /**
     * chassisLost and chassisLostMask are read at index 0, and internalAlarm at 0-4 for power
     * supplies and 5 for the fan.
     */
    void ChassisAlarmData(int cmnd, int chassisIndex, int[] chassisLost, int[] chassisLostMask, int[] internalAlarm, int[] boardLost);

    void ChassisAlarmEndFound(int cmnd);

    void ChassisBoardMapData(int cmnd, int chassisIndex, int[] boardMapActive, int[] boardMapMask);

    void ChassisBoardMapEndFound(int cmnd);

    void LevelSignalPresenseInData(int cmnd, int chassisIndex, int level, int[] activeSignalPresenseBits);

    void LevelSignalPresenseInEndFound(int cmnd);

    void LevelSignalPresenseOutData(int cmnd, int chassisIndex, int level, int[] activeSignalPresenseBits);

    void LevelSignalPresenseOutEndFound(int cmnd);

    /**
     * An errorCount of 0 means the alarm has cleared.
     */
    void chassisAlarmActiveUpdate(int chassisIndex, int id, int type, int errorCount, int param1, int param2);

    void chassisAlarmActiveEndFound(int cmnd);

    /**
     * Pushed to every client after a change, not as an answer to a request.
     */
    void chassisAlarmDeltaUpdate(int chassisIndex, int id, int type, int errorCount, int param1, int param2);

    void chassisAlarmDeltaEndFound(int cmnd);
}
