package usi.common;

/**
 * Receives the router's levels, devices, routing, locks and audio shuffles
 * from the controller.
 */
public interface RouterReceiver {

    void levelUpdate(int level, String name, int type, int stereoLevel, int physicalLevel);

    void inputDeviceUpdate(int index, DeviceEntry entry);

    void outputDeviceUpdate(int index, DeviceEntry entry);

    void outputEndOfDeviceTableUpdate();

    void inputEndOfDeviceTableUpdate();

    void sysId(byte[] id);

    /**
     * @param levelBits The levels it has been switched to
     */
    void xptUpdate(int input, int output, int levelBits);

    /**
     * @param types A bit set within levels is a lock, a bit clear is a protect;
     *              levels 0 means cleared
     */
    void lockUpdate(short dest, short panel, int levels, int types);

    void lockUpdate(short dest, int[] panels, int levels, int types);

    void accountUpdate(int index, Account account);

    void stationUpdate(int index, Station station);

    void monXptUpdate(int output, int levels);

    /**
     * @param inputs The source routed on each level, -1 where none is
     */
    void outputUpdate(int output, int[] inputs);

    void matrixStatusDone();

    /**
     * @param status One byte per destination channel: the source channel 0-15,
     *               16 silence, 17 off
     */
    void shuffleStatus(int dst, byte[] status);

    void monitorUpdate(int[] outputs);
}
