package usi.rMan;

import javax.swing.table.AbstractTableModel;

import usi.common.BoardEntry;

/**
 * One half of a chassis' boards for HwInfoDisplayPanel: the first half
 * (boards 1..N) or the second (N+1..2N). A board that is configured but not
 * installed has its cells prefixed "-2,", one installed but not configured
 * "-3,"; the cells of an unused slot are "-1", but for its number.
 */
public class BoardTableModel extends AbstractTableModel {

    private BoardEntry boardArray[] = new BoardEntry[0];    // rows shown
    private int states[] = new int[0];
    private BoardEntry newBoards[] = new BoardEntry[0];     // rows FillBoardData gave, until updateLists
    private int newStates[] = new int[0];

    public BoardTableModel() {
        super();
        resetTable();
    }

    public void resetTable() {
        boardArray = newBoards = new BoardEntry[0];
        states = newStates = new int[0];
        this.fireTableStructureChanged();
    }

    /**
     * Takes half 0 or 1 of the boardCount boards; the state of each comes from
     * the board map: active and configured 1 (OK), configured only 0 (missing),
     * active only 2 (new), neither -1 (unused).
     */
    public void FillBoardData(BoardEntry[] boards, int half, int boardCount, int[] boardMapActive, int[] boardMapMask) {
        int rows = boardCount / 2;
        newBoards = new BoardEntry[rows];
        newStates = new int[rows];
        for (int i = 0; i < rows; i++) {
            int b = half * rows + i;
            newBoards[i] = boards[b];
            if (newBoards[i] == null) {
                newBoards[i] = new BoardEntry();
                newBoards[i].setNum(b);
            }
            boolean active = boardMapActive[b] == 1;
            boolean mask = boardMapMask[b] == 1;
            newStates[i] = active && mask ? 1 : (mask ? 0 : (active ? 2 : -1));
        }
    }

    public void updateLists() {
        boardArray = newBoards;
        states = newStates;
    }

    public int getRowCount() {
        return boardArray.length;
    }

    public int getColumnCount() {
        return 7;   // Board, Part Num, Subpart Num, Card Name, Rev., Serial Num, SigP
    }

    public String getColumnName(int index) {
        switch (index) {
            case 0: return "Board";
            case 1: return "Part Num";
            case 2: return "Subpart Num";
            case 3: return "Card Name";
            case 4: return "Rev.";
            case 5: return "Serial Num";
            case 6: return "SigP";
        }
        return "";
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Object getValueAt(int row, int column) {
        BoardEntry b = boardArray[row];
        String val = "";
        if (column == 0) {
            val = "" + (b.getNum() + 1);
        } else if (b.getID() != -1) {   // board data received
            switch (column) {
                case 1: val = b.getPn(); break;
                case 2: val = b.getSub(); break;
                case 3: val = b.getCardName(); break;
                case 4: val = b.getRev(); break;
                case 5: val = b.getSn(); break;
                case 6: val = b.getSigP(); break;
            }
        }
        switch (states[row]) {
            case 0: return "-2," + val;
            case 2: return "-3," + val;
            case -1: return column == 0 ? val : "-1";
        }
        return val;
    }

    public BoardEntry getBoardAt(int row) {
        return boardArray[row];
    }

    /** -1 unused, 0 configured but missing, 1 OK, 2 installed but not configured. */
    public int getBoardState(int row) {
        return states[row];
    }
}
