package usi.common;

/**
 * Receives the control panels known to the controller.
 */
public interface PanelInfoReceiver {

    void clearPanels();

    void panelInfoReceived(int node, int status, String name, String model, String version, int type, boolean connection);

    void updatePanelsGUI();

    void panelInfoChangedCountReceived(int cChanged);
}
