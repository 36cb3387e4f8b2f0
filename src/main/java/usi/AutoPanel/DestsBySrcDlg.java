/*
 * Shows, in a modal dialog, the destinations whose status text names a chosen source. A combo box
 * is filled with every source long name from the router data. The one-column table reads straight
 * from the shared data list through the inner model. Choosing another source calls setSrc, which
 * empties that list, refills it through LoadData and refreshes the table.
 */
package usi.AutoPanel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Lists the destinations currently routed from a selected source.
 */
public class DestsBySrcDlg extends JDialog {

	private JTable table;
    private String srcName;
    private RouterData routerData;
    /**
     * Holds the destination long names shown as table rows. The table model reads this list
     * directly, so rows change only when setSrc or LoadData change the list.
     */
    private ArrayList data;
    private JComboBox srcCombo;

	public DestsBySrcDlg(Frame owner, String srcName, RouterData routerData){
		super(owner,"Destinations by Source",true);

		this.srcName = srcName;
        this.routerData = routerData;
        data = new ArrayList();
		table = new JTable(new selectionTableModel());
		
		table.setPreferredScrollableViewportSize(new Dimension(350, 340));
		table.setFillsViewportHeight(true);
		
		// Centers text in column
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(JLabel.CENTER);
		
		// The default model reports Object as the class of every column, so this renderer centers
		// all cells.
		table.setDefaultRenderer(table.getColumnClass(0), renderer);
		
		JScrollPane scrollPane = new JScrollPane(table);
		
		JPanel panel = new JPanel();
		JLabel jlbSrc = new JLabel("Source:  ");
		srcCombo = new JComboBox();

		srcCombo.setActionCommand("cdCombo");
		srcCombo.setEditable(false);
		loadCombo();
		srcCombo.setSelectedItem(this.srcName);
		// The listener is added only after loadCombo and the initial selection, so filling the
		// combo does not trigger setSrc.
		srcCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String str = "";
				if(srcCombo.getItemCount() > 0)
					if(srcCombo.getSelectedItem() != null)
						str = (String) srcCombo.getSelectedItem();
				// Skips blank selections and reselecting the current source, ignoring case. This
				// also stops the event fired by setSrc's own setSelectedItem from looping back,
				// because srcName is already updated by then.
				if (!str.isEmpty() && !str.equalsIgnoreCase(DestsBySrcDlg.this.srcName)) {
					setSrc(str);
				}
			}
		});
		
		panel.add(jlbSrc);
		panel.add(srcCombo);
		
		Box srcBox = Box.createHorizontalBox();
		Box tableBox = Box.createHorizontalBox();
		Box mainBox = Box.createVerticalBox();

		mainBox.add(Box.createVerticalStrut(10));
		srcBox.add(Box.createHorizontalStrut(10));
		tableBox.add(Box.createHorizontalStrut(10));
		
		srcBox.add(panel);
		tableBox.add(scrollPane);
		
		mainBox.add(srcBox);
		mainBox.add(Box.createVerticalStrut(10));
		mainBox.add(tableBox);
		mainBox.add(Box.createVerticalStrut(10));

		add(mainBox);
		pack();
		
		LoadData();

    }

	void loadCombo() {
		srcCombo.removeAllItems();
        Iterator srcs = routerData.GetSortedSrcs();
        while( srcs.hasNext() ) {
            AutoPanelSrc src = (AutoPanelSrc) srcs.next();
            srcCombo.addItem(src.longName);
        }
	}
	
	class ComboItemListener implements ItemListener {
		public void itemStateChanged( ItemEvent evt ) {
			JComboBox cb = (JComboBox)evt.getSource();
			Object item = evt.getItem();
			String  name = (String)item;
			if( evt.getStateChange() == ItemEvent.SELECTED ) {
				setSrc(name);
			}
		}
	}
	
    class selectionTableModel extends AbstractTableModel {
    	private String[] columnNames = {"Destinations"};
    	JButton btn = new JButton();

        public selectionTableModel() {
 
        	resetTable();
        }
       
		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.size();
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * The column index is ignored because the model has exactly one column.
		 */
		public Object getValueAt(int row, int col) {
			return data.get(row);
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void setValueAt(Object value, int row, int col) {
			data.set(row, (String)value);
			fireTableCellUpdated(row, col);
		}
		
		public void resetTable(){
			fireTableStructureChanged();
		}
    }
    
    public void setSrc(String name){
    	srcName = name;
    	srcCombo.setSelectedItem(srcName);
    	// Empties the list in place so the model keeps reading the same object.
    	data.removeAll(data);
    	LoadData();
    	// No table model event is fired for the new rows, so updateUI makes the table pick up the
    	// changed row count.
    	table.updateUI();
    }

    private void LoadData(){
    	 // An empty source name leaves the list empty. Each destination's status text is compared
    	 // to the name ignoring case, so a status of "CAM 1" matches a source "cam 1". Rows keep
    	 // the order of the sorted destinations.
    	 if( !srcName.isEmpty() ) {
             Iterator dsts = routerData.GetSortedDsts();
             while( dsts.hasNext() ) {
                 AutoPanelDst dst = (AutoPanelDst) dsts.next();
                 if(dst.status.getText().equalsIgnoreCase(srcName))
                	 data.add(dst.longName);
    		}
    	 }
    }
}
