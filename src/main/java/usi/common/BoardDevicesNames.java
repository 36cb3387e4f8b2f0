package usi.common;

/**
 * A BNC of a board, with the name of the device on it and its signal
 * presence bit, for the chassis image (DeviceTablePanel.getDevNames).
 */
public class BoardDevicesNames {

    public int bnc;
    public String name;
    /**
     * Signal presence bit of this BNC, as shown on the chassis image.
     */
    public int sig;

    public BoardDevicesNames(int bnc, String name, int sig) {
        this.bnc = bnc;
        this.name = name;
        this.sig = sig;
    }
}
