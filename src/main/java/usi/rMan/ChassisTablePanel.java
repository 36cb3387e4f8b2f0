/*
 * Builds and drives the hardware view. It puts one HwInfoDisplayPanel per router level, all over a
 * single ChassisTableModel, and an SC4 panel over its own SC4TableModel into one tab pane. The
 * record callbacks only store data in the models. The matching end-of-batch callbacks call
 * dataChanged, which refreshes the view only once PowerUpChassisInfoHere has set powerUpDone;
 * ResetAll and communicationsUp clear it again. Selecting a level tab switches the shared model to
 * that level and brings back the chassis last clicked there.
 */
package usi.rMan;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import usi.common.SC4InfoEntry;
import usi.common.SocketProtocol;
import usi.common.XPointInfo;

/**
 * The "Hardware Info" tab: a tab per router level, titled "1".."16", each an
 * HwInfoDisplayPanel over the shared ChassisTableModel, and the "SC4" tab.
 * rManApp forwards the chassis callbacks here; they fill the models. The
 * panels are refreshed when the power-up or a requested refresh has all the
 * chassis data (PowerUpChassisInfoHere), and after that on each chassis data
 * that comes alone (a crosspoint card change, an alarm change).
 */
@SuppressWarnings("serial")
public class ChassisTablePanel extends JPanel {

    /**
     * Created when the class loads, but the constructor sets nothing up, so every part comes from
     * init.
     */
    private static final ChassisTablePanel INSTANCE = new ChassisTablePanel();
    public JTabbedPane tabs;
    public JScrollPane TabScrollPane;
    public HwInfoDisplayPanel MainPanel1, MainPanel2, MainPanel3, MainPanel4, MainPanel5, MainPanel6, MainPanel7, MainPanel8,
            MainPanel9, MainPanel10, MainPanel11, MainPanel12, MainPanel13, MainPanel14, MainPanel15, MainPanel16;
    /**
     * Indexed by level, which is also the tab index; the MainPanel fields point at these same
     * panels.
     */
    private HwInfoDisplayPanel[] panels = new HwInfoDisplayPanel[DeviceTablePanel.MAX_LEVELS];
    public Sc4InfoPanel sc4Panel;
    /** The "Show Me" window, made by the first "Show Me". */
    public DisplayChassisImage showChassis;
    public rManApp theApp;
    JFrame frame;
    private ChassisTableModel model;
    private SC4TableModel sc4Model;
    private String[] levelNames = new String[DeviceTablePanel.MAX_LEVELS];
    /**
     * Gates dataChanged: until PowerUpChassisInfoHere runs, the end-of-batch callbacks only
     * collect data.
     */
    private boolean powerUpDone = false;
    /**
     * findTabStatus's codes (0 error, 1 OK, 2 warning) index this array directly.
     */
    private ImageIcon[] leds;   // by status: red, green, yellow

    private ChassisTablePanel() {
        super();
    }

    public static ChassisTablePanel getInstance() {
        return INSTANCE;
    }

    /**
     * Must run once before any callback is forwarded here, since the models, panels and tabs are
     * null until then.
     */
    public void init(JFrame frame, rManApp app) {
        this.frame = frame;
        theApp = app;
        model = new ChassisTableModel();
        model.setApp(app);
        sc4Model = new SC4TableModel();
        sc4Model.setApp(app);
        sc4Panel = new Sc4InfoPanel(sc4Model);
        // The SC4 panel is built on the model and the model needs the panel, so this link is set
        // once both exist.
        sc4Model.setParent(sc4Panel);
        leds = new ImageIcon[] {new ImageIcon(getClass().getResource("redLED.gif")),
            new ImageIcon(getClass().getResource("greenLED.gif")), new ImageIcon(getClass().getResource("yellowLED.GIF"))};

        tabs = new JTabbedPane();
        // Tab i holds level i, so the listener and updateGui can use a tab index as a level.
        for (int i = 0; i < DeviceTablePanel.MAX_LEVELS; i++) {
            levelNames[i] = "";
            panels[i] = new HwInfoDisplayPanel();
            panels[i].init(i, this);
            tabs.add("" + (i + 1), panels[i]);
        }
        MainPanel1 = panels[0];
        MainPanel2 = panels[1];
        MainPanel3 = panels[2];
        MainPanel4 = panels[3];
        MainPanel5 = panels[4];
        MainPanel6 = panels[5];
        MainPanel7 = panels[6];
        MainPanel8 = panels[7];
        MainPanel9 = panels[8];
        MainPanel10 = panels[9];
        MainPanel11 = panels[10];
        MainPanel12 = panels[11];
        MainPanel13 = panels[12];
        MainPanel14 = panels[13];
        MainPanel15 = panels[14];
        MainPanel16 = panels[15];
        // Added after the level tabs, so its index follows theirs and the listener's range check
        // leaves it out.
        tabs.add("SC4", sc4Panel);
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int level = tabs.getSelectedIndex();
                // Selecting SC4, or no tab (-1), leaves the model on its last level.
                if (level >= 0 && level < DeviceTablePanel.MAX_LEVELS) {
                    model.setRouterLevel(level);
                    showLastClicked();
                }
            }
        });

        // HwInfoDisplayPanel adds this pane's view position to its mouse points
        // (its getParent() skips the tabs), so the pane has no border.
        TabScrollPane = new JScrollPane(tabs);
        TabScrollPane.setBorder(null);
        setLayout(new BorderLayout());
        add(TabScrollPane, BorderLayout.CENTER);
    }

    public ChassisTableModel getTableModel() {
        return model;
    }

    public SC4TableModel getSc4TableModel() {
        return sc4Model;
    }

    public String getLevelName(int level) {
        return levelNames[level];
    }

    /** The selected level panel shows its last clicked chassis again. */
    private void showLastClicked() {
        int level = model.getRouterLevel();
        // -1 means nothing was clicked on this level.
        if (model.chassisIDClicked[level] >= 0) {
            panels[level].UpdateMiscFromChassisID(model.chassisIDClicked[level]);
        }
    }

    /** Shows the models' data: the chassis tables, the tabs' status LEDs and the selected chassis. */
    private void updateGui() {
        // Runs on the Swing event thread, so the model's array and the tab icons change there
        // whatever thread the callback came in on.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.updateLists();
                // Tabs 0 to 15 are the levels and tab 16 is the SC4 tab, which takes its status
                // from the SC4 model.
                for (int i = 0; i <= 16; i++) {
                    int stat = i < DeviceTablePanel.MAX_LEVELS ? model.findTabStatus(i) : sc4Model.findTabStatus(16);
                    // A status outside 0..2, such as -1 for a level with no chassis, removes the
                    // icon.
                    tabs.setIconAt(i, stat >= 0 && stat <= 2 ? leds[stat] : null);
                }
                // The selected level's last clicked chassis is shown again with the new data.
                showLastClicked();
                repaint();
            }
        });
    }

    /** After the power-up, chassis data that comes alone is shown at once. */
    private void dataChanged() {
        // Before the power-up, data is only stored; PowerUpChassisInfoHere makes the first
        // refresh.
        if (powerUpDone) {
            updateGui();
            theApp.UpdateGraphView();
        }
    }

    /** View>Refresh Hardware Info: clears everything and asks the controller for all of it again. */
    public void ResetAll() {
        // Cleared first, so the replies to the request below are only stored until
        // PowerUpChassisInfoHere shows them all together.
        powerUpDone = false;
        for (HwInfoDisplayPanel p : panels) {
            p.ResetAll();
        }
        model.resetTable();
        sc4Model.resetTable();
        sc4Panel.UpdateSC4Misc();
        // Shows the emptied tables and drops the level LEDs, since findTabStatus gives -1 for each
        // empty level.
        updateGui();
        theApp.requestChassisInfo(0, -1);   // start 0, count 0: all chassis
    }

    public void levelUpdate(int level, String name, int type, int stereoLevel, int physicalLevel) {
        levelNames[level] = name;
        // An unnamed level gets a null tooltip, which removes it.
        tabs.setToolTipTextAt(level, name.isEmpty() ? null : name);
    }

    public void communicationsUp(SocketProtocol protocol) {
        // The models and panels are cleared but not redrawn here; the display updates when the
        // power-up data is complete.
        powerUpDone = false;
        sc4Model.communicationsUp(protocol);
        model.resetTable();
        for (HwInfoDisplayPanel p : panels) {
            p.ResetAll();
        }
    }

    public void communicationsDown() {
        sc4Model.communicationsDown();
    }

    public void PowerUpChassisInfoHere() {
        // Set before the refresh, so from now on every end-of-batch callback refreshes at once.
        powerUpDone = true;
        sc4Model.PowerUpChassisInfoHere();
        updateGui();
    }

    public void ChassisMiscData(int cmnd, int chassisIndex, String storageNameString, String storageDescriptionString, int inputOffset,
                    int outputOffset, int chassisMXConfigType, int chassisType, int alarmType, int routerMXLevel,
                    int partNo, int partNoSub, char rev, int swRevisionr, int fwRevisionr, int status, int serialNumber) {
        // Only stores the record; the matching ChassisMiscEndFound makes the refresh, once per
        // batch.
        model.ChassisMiscData(cmnd, chassisIndex, storageNameString, storageDescriptionString, inputOffset, outputOffset, chassisMXConfigType,
                chassisType, alarmType, routerMXLevel, partNo, partNoSub, rev, swRevisionr, fwRevisionr, status, serialNumber);
    }

    public void ChassisMiscData(int cmnd, int chassisIndex, String storageNameString, String storageDescriptionString, int inputOffset,
                    int outputOffset, int chassisMXConfigType, int chassisType, int alarmType, int routerMXLevel, XPointInfo[] xpInfos) {
        model.ChassisMiscData(cmnd, chassisIndex, storageNameString, storageDescriptionString, inputOffset, outputOffset, chassisMXConfigType,
                chassisType, alarmType, routerMXLevel, xpInfos);
    }

    public void ChassisMiscEndFound(int cmnd) {
        // Each EndFound closes a batch of records, so the view refreshes once per batch instead of
        // once per record.
        dataChanged();
    }

    public void ChassisMiscDataSC4(int cmnd, SC4InfoEntry sc4) {
        sc4Model.ChassisMiscDataSC4(cmnd, sc4);
    }

    public void ChassisBoardData(int cmnd, int chassisIndex, int brdIndex, int partNo, int partNoSub, char rev, int serialNumber, int signalPresense) {
        model.ChassisBoardData(cmnd, chassisIndex, brdIndex, partNo, partNoSub, rev, serialNumber, signalPresense);
    }

    public void ChassisBoardEndFound(int cmnd) {
        dataChanged();
    }

    public void ChassisAlarmData(int cmnd, int chassisIndex, int[] chassisLost, int[] chassisLostMask, int[] internalAlarm, int[] boardLost) {
        model.ChassisAlarmData(cmnd, chassisIndex, chassisLost, chassisLostMask, internalAlarm, boardLost);
    }

    public void ChassisAlarmEndFound(int cmnd) {
        dataChanged();
    }

    public void ChassisBoardMapData(int cmnd, int chassisIndex, int[] boardMapActive, int[] boardMapMask) {
        model.ChassisBoardMapData(cmnd, chassisIndex, boardMapActive, boardMapMask);
    }

    public void ChassisBoardMapEndFound(int cmnd) {
        dataChanged();
    }

    // The signal presence data itself is not forwarded by rManApp.
    public void LevelSignalPresenseInEndFound(int cmnd) {
    }

    public void LevelSignalPresenseOutEndFound(int cmnd) {
    }

    public void chassisAlarmActiveUpdate(int chassisID, int alarmID, int eventID, int errCnt, int p1, int p2) {
        // The active alarm list and the later deltas both go through the model's alarmUpdate.
        model.alarmUpdate(chassisID, alarmID, eventID, errCnt, p1, p2);
    }

    public void chassisAlarmActiveEndFound(int cmd) {
        // The app's alarms are updated even before the power-up; only the hardware view waits for
        // powerUpDone.
        theApp.UpdateAlarms(true);
        dataChanged();
    }

    public void chassisAlarmDeltaUpdate(int chassisID, int alarmID, int eventID, int errCnt, int p1, int p2) {
        model.alarmUpdate(chassisID, alarmID, eventID, errCnt, p1, p2);
    }

    public void chassisAlarmDeltaEndFound(int cmd) {
        // As for the active list, the app's alarms update first, then the view if the power-up is
        // done.
        theApp.UpdateAlarms(true);
        dataChanged();
    }
}
