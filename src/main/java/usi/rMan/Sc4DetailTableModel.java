package usi.rMan;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class Sc4DetailTableModel extends AbstractTableModel {
    private int SMPTEAlarm;
	private int readyLED;
	private int tielineError;
	private int partnerBoard;
	private int partnerStatus;
	private int SMPTEAlarmt;
	private int readyLEDt;
	private int tielineErrort;
	private int partnerBoardt;
	private int partnerStatust;
	private String sw,  fw;
	private String swt, fwt;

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
        
	SMPTEAlarmt = -1;
	readyLEDt = -1;
	tielineErrort = -1;
	partnerBoardt = -1;
	partnerStatust = -2;
        fwt = "";
        swt = "";

	    this.fireTableStructureChanged();   // this table definitely gets reloaded
    }

    // Instance methods

    public int getRowCount() {
        return 1;
    }

    public int getColumnCount() {
        return 7; // SMPTE, Ready, Tieline Error, Partner Board, Partner Brd State, SW Rev, FW Rev
    }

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

    public void deleteDetailsEntry(int index) {

            SMPTEAlarm = -1;
	readyLED = -1;
	tielineError = -1;
	partnerBoard = -1;
	partnerStatus = -2;
        fw = "";
        sw = "";

        SMPTEAlarmt = -1;
	readyLEDt = -1;
	tielineErrort = -1;
	partnerBoardt = -1;
	partnerStatust = -2;
        fwt = "";
        swt = "";

        fireTableChanged(new TableModelEvent(this));
    }

    public void FillDetailsData(int s, int r, int t, int p, int ps, String ssw, String sfw){
        // stage the new values until updateLists copies them
	SMPTEAlarmt = s;
	readyLEDt = r;
	tielineErrort =t;
	partnerBoardt = p;
	partnerStatust = ps;
        swt = ssw;
        fwt = sfw;

        fireTableChanged(new TableModelEvent(this));
    }

    public void updateTableView() {
        fireTableStructureChanged();    // this table definitely gets reloaded
    }

    public void updateLists() {
        SMPTEAlarm = SMPTEAlarmt;
	readyLED = readyLEDt;
	tielineError = tielineErrort;
	partnerBoard = partnerBoardt;
	partnerStatus = partnerStatust;
        sw = swt;
        fw = fwt;
    }




}
