/*
 * Holds one row of SC4 detail values (alarm, ready, tieline, partner board and state, software and
 * firmware revisions) for a read-only Swing table. FillDetailsData stores incoming values in a
 * separate new* set, and only updateLists copies them into the displayed set. A fill without a
 * later updateLists therefore leaves the old values on screen, even though a change event fires.
 */
package usi.rMan;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class Sc4DetailTableModel extends AbstractTableModel {
    /**
     * Displayed values. The integers default to -1, except partnerStatus, which defaults to -2;
     * the revision strings default to empty.
     */
    private int SMPTEAlarm;
	private int readyLED;
	private int tielineError;
	private int partnerBoard;
	private int partnerStatus;
	/**
	 * Waiting values, with the same defaults as the displayed set.
	 */
	private int newSMPTEAlarm;
	private int newReadyLED;
	private int newTielineError;
	private int newPartnerBoard;
	private int newPartnerStatus;
	private String sw,  fw;
	private String newSw, newFw;

    private Sc4DetailTableModel model = this;

    public Sc4DetailTableModel() {
        super();
        resetTable();
    }

    public void resetTable() {
        SMPTEAlarm = -1;
	readyLED = -1;
	tielineError = -1;
	partnerBoard = -1;
	partnerStatus = -2;
    fw = "";
    sw = "";
        
	newSMPTEAlarm = -1;
	newReadyLED = -1;
	newTielineError = -1;
	newPartnerBoard = -1;
	newPartnerStatus = -2;
        newFw = "";
        newSw = "";

	    this.fireTableStructureChanged();   // this table definitely gets reloaded
    }

    // Instance methods

    public int getRowCount() {
        return 1;
    }

    public int getColumnCount() {
        return 7; // SMPTE, Ready, Tieline Error, Partner Board, Partner Brd State, SW Rev, FW Rev
    }

    /**
     * Integers are returned boxed as Integer; the row index is ignored because there is only one
     * row.
     */
    public Object getValueAt(int row, int column) {
          switch (column) {
            case 0: return SMPTEAlarm;
	    case 1: return readyLED;
	    case 2: return tielineError;
	    case 3: return partnerBoard;
	    case 4: return partnerStatus;
            case 5: return sw;
	    case 6: return fw;
            default: break;
        }
        return null;
    }

    public String getColumnName(int index) {

        switch (index) {
            case 0: return "SMPTE";
            case 1: return "Ready";
	    case 2: return "Tieline Error";
	    case 3: return "Partner Board";
	    case 4: return "Partner Brd State";
            case 5: return "SW Rev";
            case 6: return "FW Rev";
        }
        return "";
    }

    public boolean isCellEditable(int row, int column){
        return false;
    }

    /**
     * The index argument is not used. Both sets return to their defaults, and a data-change event
     * fires instead of the structure change that resetTable fires.
     */
    public void deleteDetailsEntry(int index) {

            SMPTEAlarm = -1;
	readyLED = -1;
	tielineError = -1;
	partnerBoard = -1;
	partnerStatus = -2;
        fw = "";
        sw = "";

        newSMPTEAlarm = -1;
	newReadyLED = -1;
	newTielineError = -1;
	newPartnerBoard = -1;
	newPartnerStatus = -2;
        newFw = "";
        newSw = "";

        fireTableChanged(new TableModelEvent(this));
    }

    public void FillDetailsData(int smpteAlarm, int ready, int tielineError, int partnerBoard, int partnerStatus, String swRev, String fwRev){
        // stage the new values until updateLists copies them
	newSMPTEAlarm = smpteAlarm;
	newReadyLED = ready;
	newTielineError =tielineError;
	newPartnerBoard = partnerBoard;
	newPartnerStatus = partnerStatus;
        newSw = swRev;
        newFw = fwRev;

        fireTableChanged(new TableModelEvent(this));
    }

    public void updateTableView() {
        fireTableStructureChanged();    // this table definitely gets reloaded
    }

    /**
     * No event is fired here, so a caller needs to follow with updateTableView or another table
     * event before the view repaints the copied values.
     */
    public void updateLists() {
        SMPTEAlarm = newSMPTEAlarm;
	readyLED = newReadyLED;
	tielineError = newTielineError;
	partnerBoard = newPartnerBoard;
	partnerStatus = newPartnerStatus;
        sw = newSw;
        fw = newFw;
    }




}
