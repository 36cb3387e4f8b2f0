/*
 * Shows one row of SC4 information (names, slot location and active flag) as a read-only Swing
 * table, fed by the chassis protocol through ChassisReceiver callbacks. Incoming entries arrive in
 * ChassisMiscDataSC4 and wait in newSc4. updateLists promotes the waiting entry to SC4, refreshes
 * the table and then notifies the parent panel and the application. Apart from the SC4 callback,
 * the connection callbacks, PowerUpChassisInfoHere and two empty chassis callbacks, each receiver
 * method throws UnsupportedOperationException. setParent and setApp must be called before a
 * non-null entry is promoted, because updateLists dereferences both.
 */
package usi.rMan;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import usi.common.ChassisReceiver;
import usi.common.SC4InfoEntry;
import usi.common.SocketProtocol;
import usi.common.XPointInfo;

public class SC4TableModel extends AbstractTableModel implements ChassisReceiver {
    /**
     * Latest entry received from the protocol; it can differ from SC4 until updateLists runs.
     */
    private SC4InfoEntry newSc4;
    /**
     * Entry currently displayed; while it is null, every cell is null.
     */
    public SC4InfoEntry SC4;
    final boolean debugTraceChassisTableModel = false;
    /**
     * Set while the connection is up and cleared when it goes down; resetTable requests data only
     * when it is non-null.
     */
    private SocketProtocol protocol;
    private rManApp theApp = null;

    private Sc4InfoPanel parent = null;

    public SC4TableModel(Sc4InfoPanel panelIn) {
        super();
        parent = panelIn;
        resetTable();
    }
    public SC4TableModel() {
        super();
        parent = null;
        resetTable();
    }

    public void setParent (Sc4InfoPanel panelIn) {
        parent = panelIn;
    }

    /**
     * Clears both entries in place rather than nulling them, so SC4 stays non-null and the row
     * shows whatever a cleared entry holds. If connected, it then asks the protocol for fresh SC4
     * data.
     */
    public void resetTable() {
        if (newSc4 != null) {   // remove all entries
            newSc4.Clear();
        }

        if (SC4 != null) {   // remove all entries
            SC4.Clear();
        }
        this.fireTableStructureChanged();   // this table definitely gets reloaded
        if (protocol != null) {
            protocol.requestSC4Misc(0, 0, 0);   // request fresh data
        }
    }

    // Instance methods

    public int getRowCount() {
        // Always exactly one row, and getValueAt ignores the row index.
        return 1;
    }

    public int getColumnCount() {
        return 5;  //SC4 name, customer name, chassis name, slot location and active
    }

    public Object getValueAt(int row, int column) {
        if (SC4 == null) {
            return null;
        }

        switch (column) {
            case 0: return SC4.nameString;
            case 1: return SC4.customerString;
            case 2: return SC4.chassisString;
            case 3: {
                String aux = "";
                // A slotLocation of 1 shows Top, 0 shows Bottom, and any other value shows an
                // empty cell.
                if (SC4.slotLocation == 1)  {
                    aux = "Top";
                }
                else {
                    if (SC4.slotLocation == 0)
                        aux = "Bottom";
                }
                return aux;
            }
            case 4: {
                String aux = "";
                // An active value of 0 shows No, 1 shows Yes, and any other value shows an empty
                // cell.
                if (SC4.active == 0)  {
                    aux = "No";
                }
                else {
                    if (SC4.active == 1)
                        aux = "Yes";
                    else
                        aux =  "";
                }
                return aux;
                }
            default: break;
        }
        return null;
    }

    public SC4InfoEntry getSC4() {
        if(SC4== null){
            return null;
        }
        return SC4;
    }

    /**
     * Only level 16 is looked up; any other level, or a missing entry, gives -1.
     */
    public int findTabStatus(int level){
        int stat = -1;

            if (level == 16){  //return status of SC4
                if (SC4 != null){
                   stat = SC4.getStatus(SC4InfoEntry.STATUS); // 1 is status
                }
             }

        return stat;
    }

    public String getColumnName(int index) {
        switch (index) {
            case 0: return "SC4 Name";
            case 1: return "Customer Name";
            case 2: return "Chassis Name";
            case 3: return "Slot Location";
            case 4: return "Active";
        }
                return "";


    }
    
    public boolean isCellEditable(int row, int column){
        return false;
    }

    
    public void updateTableView() {
        fireTableStructureChanged();    // this table definitely gets reloaded
    }

    /**
     * Any waiting entry replaces SC4, even one that was already promoted; a structure event and
     * then a data event are fired.
     */
    public void updateLists() {
        if (newSc4!= null){
            SC4 = newSc4;                           // take the latest received entry
        }

        updateTableView();
        fireTableDataChanged();

        // With an entry present, both parent and theApp must be non-null or this throws
        // NullPointerException. The no-argument constructor leaves parent null until setParent is
        // called.
        if(SC4 != null){
            parent.UpdateSC4Misc();
            theApp.UpdateAlarms(false);
        }
        
    }

    public void communicationsUp(SocketProtocol protocolIn) {
        protocol = protocolIn;
    }

    public void communicationsDown() {
        protocol = null;
    }

    /**
     * Synchronized on this model. It promotes any waiting entry unconditionally, unlike
     * ChassisMiscDataSC4, and then fires a third change event after the two that updateLists
     * fires.
     */
    synchronized public void PowerUpChassisInfoHere() {
        updateLists();
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * General chassis data and its end marker are accepted and ignored here.
     */
    public void ChassisMiscData(int cmnd, int chassisIndex, String storageNameString, String storageDescriptionString, int inputOffset, int outputOffset,
                    int chassisMXConfigType,
                    int chassisType, int alarmType, int routerMXLevel,
                    int partNo, int partNoSub, char rev, int swRevisionr, int fwRevisionr, int status, int serialNumber) {
    }

    public void ChassisMiscEndFound(int cmnd) {
    }


    /**
     * The entry is always stored, but the table refreshes only for the first entry or when
     * alarmCount differs from the displayed one. For example, a repeat with an equal alarm count
     * waits until updateLists is next called.
     */
    public void ChassisMiscDataSC4(int cmnd, SC4InfoEntry sc4) {
        newSc4 = sc4;
        boolean update = false;
        if(SC4==null ){
           update = true;
         }
        else if(SC4.alarmCount != newSc4.alarmCount){update = true;}else{update = false;}
        if(update == true){
            updateLists();
        }
    }

    public void setApp(rManApp app){
        theApp = app;
    }
    public rManApp getApp(){
        return theApp;
    }

    /**
     * This and each following chassis, board, alarm and signal-presence callback throws
     * UnsupportedOperationException to whatever routes it here.
     */
    public void ChassisMiscData(int cmnd, int chassisIndex, String storageNameString, String storageDescriptionString, int inputOffset, int outputOffset, int chassisMXConfigType, int chassisType, int alarmType, int routerMXLevel, XPointInfo[] xpInfoArray) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void ChassisBoardData(int cmnd, int chassisIndex, int brdIndex, int partNo, int partNoSub, char rev, int serialNumber, int signalPresense) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void ChassisBoardEndFound(int cmnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void ChassisAlarmData(int cmnd, int chassisIndex, int[] chassisLost, int[] chassisLostMask, int[] internalAlarm, int[] boardLost) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void ChassisAlarmEndFound(int cmnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void ChassisBoardMapData(int cmnd, int chassisIndex, int[] boardMapActive, int[] boardMapMask) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void ChassisBoardMapEndFound(int cmnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void LevelSignalPresenseInData(int cmnd, int chassisIndex, int level, int[] activeSignalPresenseBits) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void LevelSignalPresenseInEndFound(int cmnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void LevelSignalPresenseOutData(int cmnd, int chassisIndex, int level, int[] activeSignalPresenseBits) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void LevelSignalPresenseOutEndFound(int cmnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void chassisAlarmActiveUpdate(int chassisIndex, int id, int type, int errorCount, int param1, int param2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void chassisAlarmActiveEndFound(int cmnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void chassisAlarmDeltaUpdate(int chassisIndex, int id, int type, int errorCount, int param1, int param2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void chassisAlarmDeltaEndFound(int cmnd) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
