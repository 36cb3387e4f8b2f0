/*
 * Shows the current list of pending routes as destination/source pairs in a sortable table, with
 * Take, Clear All and Remove buttons, and five salvo buttons that store and recall route lists
 * through Settings. The table reads rows through selectionTableModel, which keeps an array
 * snapshot of the live SalvoList. After any change to that list, updatePresets must be called so
 * that the snapshot, the table and the button states catch up. All salvo buttons share one popup
 * menu; the button that opened it is kept in selectedBtn and read by the save, clear and rename
 * actions. theApp is not set here, so it must be assigned before the handlers that call it run.
 */
package usi.AutoPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import usi.common.Settings;
import usi.common.SocketProtocol;

public class PresetDlg extends JDialog {
	private Settings settings;

	private JTable table;
	private selectionTableModel model;
	/**
	 * Live list shown in the table and acted on by Take, Remove and Clear All; updatePresets
	 * replaces it.
	 */
	private SalvoList presets;

	private Action takeAction;
	private Action clearSalvoAction;
	private Action clearPresetAction;
	private Action removeAction;
	private Action salvoAction;
	private Action editAction;
	private Action saveAction;

	SocketProtocol protocol;
	public AutoPanelApp theApp;
	/**
	 * Button i always stands for SalvosArray[i].
	 */
	private SalvoButton[] salvoBtns;
	/**
	 * Set by the popup listener just before the menu shows; the menu actions rely on it.
	 */
	private SalvoButton selectedBtn;
	private JPopupMenu popupMenu;

	/**
	 * Five stored lists, kept in Settings under the keys "salvo1" to "salvo5".
	 */
	public SalvoList[] SalvosArray;
	public RouterData routerData;

	public static final int SALVO_COUNT = 5;
	public static final String WIN_POSITION_ID = "autopanel_preset_win_position";

	public PresetDlg(Frame owner, Settings settings,
			SalvoList currentPresets, SocketProtocol protocol, RouterData routerData) {
		super(owner, "Preset List", false);

		this.settings = settings;
		this.presets = currentPresets;
		this.protocol = protocol;
		this.routerData = routerData;

		// Index 0 gets key "salvo1" and default name "Salvo 1". Buttons later take their label
		// from getName() after loading, not from this default.
		SalvosArray = new SalvoList[SALVO_COUNT];
		for (int i = 0; i < SALVO_COUNT; i++) {
			String name = "Salvo " + (i + 1);
			SalvosArray[i] = new SalvoList("salvo" + (i + 1), name);
			SalvosArray[i].loadSettings(settings, routerData);
		}

		// Create a model of the data.
		model = new selectionTableModel(this);

		// Create the table
		table = new JTable(model);
		table.setPreferredScrollableViewportSize(new Dimension(300, 500));
		table.setFillsViewportHeight(true);

		// Listen for double clicks on table rows.
		MouseListener tableListener = new MyMouseListener();
		table.addMouseListener(tableListener);

		// Create the scroll pane and add the table to it.
		JScrollPane scrollPane = new JScrollPane(table);

		// Set up renderer and editor for the Color Column cell.

		table.setDefaultRenderer(Color.class, new ColorRenderer(true));
		table.setDefaultEditor(Color.class, new ColorEditor());

		// Once sorted, view rows no longer match model rows, so every handler converts through
		// convertRowIndexToModel before it reads the snapshot.
		table.setAutoCreateRowSorter(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setRowSelectionAllowed(true);

		// /////////////// Build boxes and panels for table //////////////////////

		Box tableBox = Box.createHorizontalBox();
		tableBox.setPreferredSize(new Dimension(300, 5000));
		tableBox.setMinimumSize(new Dimension(200, 10));

		Box mainBox = Box.createVerticalBox();
		mainBox.add(Box.createVerticalStrut(5));
		tableBox.add(Box.createHorizontalStrut(5));
		tableBox.add(scrollPane);
		tableBox.add(Box.createHorizontalStrut(4));
		mainBox.add(tableBox);

		// Now add the main buttons

		buildActions();
		buildPopupMenu();

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.setPreferredSize(new Dimension(300, 65));
		panel.setMinimumSize(new Dimension(200, 65));

		JButton takeButton = new JButton(takeAction);
		takeButton.setToolTipText("Send Preset Take");
		panel.add(takeButton);

		JButton clearButton = new JButton(clearPresetAction);
		clearButton.setToolTipText("Remove All Presets");
		panel.add(clearButton);

		JButton removeButton = new JButton(removeAction);
		removeButton.setToolTipText("Remove Selected Presets");
		panel.add(removeButton);

		mainBox.add(panel);

		/*
		 * Now add the salvos
		 */
		panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.setPreferredSize(new Dimension(300, 160));
		panel.setMinimumSize(new Dimension(200, 160));

		// Reads SalvosArray, so it must come after the loading loop above.
		buildSalvoButtons(panel);
		mainBox.add(panel);
		add(mainBox);
		setMinimumSize(new Dimension(250, 300));
		pack();
	}

	public void buildPopupMenu() {
		popupMenu = new JPopupMenu();
		popupMenu.add(new JMenuItem(saveAction));
		popupMenu.add(new JMenuItem(clearSalvoAction));
		popupMenu.add(new JMenuItem(editAction));
	}

	/**
	 * Every button shares salvoAction and one popup listener; the index passed in is how the
	 * action later finds its salvo. A button is enabled only while its salvo has entries.
	 */
	public void buildSalvoButtons(JPanel panel) {
		salvoBtns = new SalvoButton[SALVO_COUNT];

		BtnMouseListener btnListener = new BtnMouseListener();
		for (int i = 0; i < SALVO_COUNT; i++) {
			String name = SalvosArray[i].getName();
			SalvoButton button = new SalvoButton(salvoAction, i, btnListener,
					name);
			if (SalvosArray[i].Size() > 0) {
				button.setEnabled(true);
			} else {
				button.setEnabled(false);
			}
			salvoBtns[i] = button;
			panel.add(button);
		}
	}

	/**
	 * Replaces every stored list with a fresh copy from settings and refreshes the existing
	 * buttons' labels and enabled state. buildSalvoButtons must already have run, since salvoBtns
	 * is indexed directly.
	 */
	public void reloadSalvos() {
		for (int i = 0; i < SALVO_COUNT; i++) {
			String name = "Salvo " + (i + 1);
			SalvosArray[i] = new SalvoList("salvo" + (i + 1), name);
			SalvosArray[i].loadSettings(settings, routerData);
			String sname = SalvosArray[i].getName();
			SalvoButton button = salvoBtns[i];
			if (SalvosArray[i].Size() > 0) {
				button.setEnabled(true);
			} else {
				button.setEnabled(false);
			}
			button.setText(sname);
		}
	}

	/**
	 * Order: point the model at the list, rebuild its array snapshot, fire a structure change so
	 * the JTable re-reads columns and rows, then enable or disable the list buttons.
	 */
	public void updatePresets(SalvoList list) {
		presets = list;
		model.setPresets(presets);
		model.updateLists();
		model.updateTableView();
		showButtons();
	}

	/**
	 * Resolves the name relative to this class's package on the classpath; on an exception it
	 * prints the error and returns null.
	 */
	private Image getImage(String pathName) {
		try {
			URL url = getClass().getResource(pathName);

			return Toolkit.getDefaultToolkit().getImage(url);
		} catch (Exception e) {
			System.out.println("err loading gif from jar: " + e);
			return null;
		}
	}

	public void showButtons() {
		if (presets.Size() > 0) {
			removeAction.setEnabled(true);
			clearPresetAction.setEnabled(true);
			takeAction.setEnabled(true);
		} else {
			removeAction.setEnabled(false);
			clearPresetAction.setEnabled(false);
			takeAction.setEnabled(false);
		}

	}

	public void showSalvoButtons() {
		for (int i = 0; i < SALVO_COUNT; i++) {
			if (SalvosArray[i].Size() > 0) {
				salvoBtns[i].setEnabled(true);
			} else {
				salvoBtns[i].setEnabled(false);
			}
		}

	}

	/**
	 * Rows come from presetArray, but getRowCount reads presets.Size(). The two stay consistent
	 * only if updateLists runs after every change to the list.
	 */
	class selectionTableModel extends AbstractTableModel {
		public static final int MAX_PRESET = 10;

		private SalvoEntry[] presetArray;
		private SalvoList presets;
		private PresetDlg main;

		private String[] columnNames = { "Destination", "Source" };

		JButton btn = new JButton();

		public selectionTableModel(PresetDlg owner) {
			super();
			main = owner;
			resetTable();
		}

		/**
		 * In the constructor presets is still null, so only a new empty list is created. After
		 * setPresets this list is the dialog's own, and clearing it would empty the dialog's list
		 * too.
		 */
		public void resetTable() {
			presetArray = null;
			if (presets != null) {
				presets.clear();
			}

			presets = new SalvoList("current", "Current");
			fireTableStructureChanged();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * Infers the column type from row 0; with no rows getValueAt returns null and the model's
		 * own class is returned instead.
		 */
		public Class getColumnClass(int col) {
			Object o = getValueAt(0, col);
			if (o == null)
				return getClass();
			return getValueAt(0, col).getClass();
		}

		public int getRowCount() {
			return presets.Size();
		}

		/**
		 * Column 0 is the destination short name and column 1 the source short name; an empty list
		 * yields null for every cell.
		 */
		public Object getValueAt(int row, int column) {
			if (presets == null) {
				return null;
			}
			if (presets.Size() <= 0) {
				return null;
			}
			switch (column) {
			case 0:
				return presetArray[row].dst().shortName;
			case 1:
				return presetArray[row].src().shortName;
			}
			return null;
		}

		/**
		 * Writes straight into the shared entries. Because isCellEditable is always false, JTable
		 * editing never calls this.
		 */
		public void setValueAt(Object value, int row, int column) {

			switch (column) {
			case 0:
				presetArray[row].dst().shortName = (String) value;
				break;
			case 1:
				presetArray[row].src().shortName = (String) value;
				break;
			}
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void deleteDstPresetEntry(int index) {
			presets.removeDstEntry(index);
			updateLists();
			fireTableChanged(new TableModelEvent(this));
		}

		public void deleteSrcPresetEntry(int index) {
			presets.removeSrcEntries(index);
			updateLists();
			fireTableChanged(new TableModelEvent(this));
		}

		public void updateTableView() {
			fireTableStructureChanged();
		}

		/**
		 * Copies the list's iterator into an array sized from Size(). The bounds check drops any
		 * entries beyond that size instead of overflowing.
		 */
		public void updateLists() {
			Iterator<SalvoEntry> preset = presets.get();
			SalvoEntry entry;
			int j = 0;

			presetArray = new SalvoEntry[presets.Size()];
			while (preset.hasNext()) {
				entry = preset.next();
				if ((j >= 0) && (j < presetArray.length)) {
					presetArray[j] = entry;
				}
				j++;
			}
		}

		public void setPresets(SalvoList list) {
			presets = list;
		}

		/**
		 * Maps a model row to its destination's index, the key removeDstEntry takes; out-of-range
		 * rows give -1.
		 */
		public int getDstID(int row) {
			if ((row >= 0) && (row < presetArray.length)) {
				return presetArray[row].dst().index;
			}
			return -1;
		}

		public SalvoEntry getSalvoEntry(int row) {
			if ((row >= 0) && (row < presetArray.length)) {
				return presetArray[row];
			}
			return null;
		}
	}

	public void buildActions() {
		// Inside the anonymous actions "this" is the action, so the dialog is captured here to
		// parent the message boxes.
		final PresetDlg mine = this;
		removeAction = new AbstractAction("Remove", new ImageIcon(
				getImage("clear.gif"))) {
			public void actionPerformed(ActionEvent e) {
				// These are view indices. presetArray is not rebuilt until updatePresets after the
				// loop, so each row still maps to the same entry while removals proceed.
				int selections[] = table.getSelectedRows();
				int destID;

				if (selections.length > 0) {
					for (int i = 0; i < selections.length; i++) {
						destID = model.getDstID(table.convertRowIndexToModel(selections[i]));
						presets.removeDstEntry(destID);
					}
					updatePresets(presets);
				} else {
					String msg = "No presets selected";
					JOptionPane.showMessageDialog(mine, msg + "\n\n "
							+ "", "ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		clearPresetAction = new AbstractAction("Clear All", new ImageIcon(
				getImage("clearp.gif"))) {
			public void actionPerformed(ActionEvent e) {
				if (presets.Size() > 0) {
					if (JOptionPane.showConfirmDialog(mine,
							"This operation will remove all presets.\n"
									+ "Do you want to proceed?",
							"Remove All presets", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						presets.clear();
						updatePresets(presets);
						// Applies only when the user confirmed, after the list and table have been
						// emptied.
						theApp.updateAudioShuffleStatus();
					}
				}
			}
		};

		takeAction = new AbstractAction("Take", new ImageIcon(
				getImage("take.gif"))) {
			public void actionPerformed(ActionEvent e) {
				if (presets.Size() > 0) {
					// Sends the takes through the protocol first, then empties the list, so a take
					// is never resent.
					presets.sendTakes(protocol);
					presets.clear();
					updatePresets(presets);
				} else {
					String msg = "No presets listed";
					JOptionPane.showMessageDialog(mine, msg + "\n\n " + "",
							"ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		salvoAction = new AbstractAction("Salvo", new ImageIcon(
				getImage("savep.gif"))) {
			public void actionPerformed(ActionEvent e) {
				// salvoAction is attached only to SalvoButtons, so the source carries the salvo
				// index.
				SalvoButton btn = (SalvoButton) e.getSource();
				SalvoList salvo = SalvosArray[btn.salvoID];
				if (salvo.Size() > 0) {
					// The stored salvo is copied into the live list. It does not replace the list
					// object, so the model keeps the same reference.
					presets.copy(salvo);
					updatePresets(presets);
					theApp.updateAudioShuffleStatus();
				} else {
					String msg = "No Salvo saved for this button";
					JOptionPane.showMessageDialog(mine, msg + "\n\n " + "",
							"ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		saveAction = new AbstractAction("Save preset in Salvo", null) {
			public void actionPerformed(ActionEvent e) {
				// selectedBtn was set when the popup opened on this button.
				SalvoList salvo = SalvosArray[selectedBtn.salvoID];
				boolean valid = true;

				if (presets.Size() > 0) {
					// Confirmation is asked only when the salvo already holds entries; an empty
					// salvo is filled without a prompt.
					if (salvo.Size() > 0) {
						// give user a chance to override
						if (JOptionPane
								.showConfirmDialog(
										mine,
										"This operation will replace previously saved presets in salvo.\n"
												+ "Do you want to proceed?",
										"Save presets", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
							valid = false;
						}
					}

					if (valid) {
						salvo.copy(presets);
						// The salvo writes its entries into Settings, and saveSettings then
						// persists them; both steps are needed for the change to survive a
						// restart.
						salvo.saveSettings(settings, routerData);
						settings.saveSettings();
						selectedBtn.setEnabled(true);
					}
				} else {
					String msg = "No presets listed";
					JOptionPane.showMessageDialog(mine, msg + "\n\n " + "",
							"ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		editAction = new AbstractAction("Edit Salvo name", null) {
			public void actionPerformed(ActionEvent e) {
				SalvoList salvo = SalvosArray[selectedBtn.salvoID];
				SalvoNameDlg editDlg = new SalvoNameDlg(null, salvo.getName());

				editDlg.setLocationRelativeTo(mine);
				editDlg.setVisible(true);

				// Read right after setVisible returns, so it holds whatever the name dialog left
				// in it.
				String name = editDlg.name;

				if (!name.isEmpty()) {
					// A rename differing only in case is ignored, for example "salvo 1" against
					// "Salvo 1".
					if (!name.equalsIgnoreCase(salvo.getName())) {
						salvo.setName(name);
						selectedBtn.setText(name);
						salvo.saveSettings(settings, routerData);
						settings.saveSettings();
					}
				}
			}
		};

		clearSalvoAction = new AbstractAction("Clear preset in Salvo", null) {
			public void actionPerformed(ActionEvent e) {
				SalvoList salvo = SalvosArray[selectedBtn.salvoID];
				if (salvo.Size() > 0) {
					salvo.clear();
					salvo.saveSettings(settings, routerData);
					settings.saveSettings();
					// The button is disabled, matching the rule that only non-empty salvos are
					// clickable.
					selectedBtn.setEnabled(false);
				} else {
					String msg = "No presets saved";
					JOptionPane.showMessageDialog(null, msg + "\n\n " + "",
							"ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
	}

	/**
	 * A double-click on a row selects that entry's source and destination in the main window by
	 * their short names.
	 */
	class MyMouseListener implements MouseListener {
		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
			SalvoEntry entry;
			int row = table.rowAtPoint(e.getPoint());
			int col = table.columnAtPoint(e.getPoint());

			if ((row >= 0) && (row < table.getRowCount())) {
				if ((col >= 0) && (col < table.getColumnCount())) {
					if (e.getClickCount() == 2) {
						entry = model.getSalvoEntry(table.convertRowIndexToModel(row));
						if (entry != null) {
							theApp.selectSrcByName(entry.src().shortName);
							theApp.selectDstByName(entry.dst().shortName);
						}
					}
				}
			}
			// Runs for every click, not only double-clicks.
			getParent().repaint();
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}
	} /* End class MyMouseListener */

	/*
	 * the salvo button class
	 */
	public class SalvoButton extends JButton {
		/**
		 * Index into both SalvosArray and salvoBtns.
		 */
		public int salvoID;

		public SalvoButton(Action action, int salvoID, BtnMouseListener mouseListener, String name) {
			super();

			this.salvoID = salvoID;
			setAction(action);
			// setAction copies the action's name "Salvo" onto the button, so the salvo name must
			// be set after it.
			setText(name);
			addMouseListener(mouseListener);
		}
	}

	/**
	 * Checks for the popup trigger on both press and release, because platforms differ on which
	 * event carries it.
	 */
	class BtnMouseListener implements MouseListener {
		@Override
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger())
				showPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger())
				showPopup(e);
		}

		private void showPopup(MouseEvent e) {
			selectedBtn = (SalvoButton) e.getSource();
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {

		}

		@Override
		public void mouseExited(MouseEvent e) {

		}
	}

	public void loadWindowPosition() {
		// Only location[0] is read, expected to yield x, y, width and height as strings in that
		// order.
		Iterator<String>[] location = settings
				.getGenericEntry(WIN_POSITION_ID);
		if (location != null) {
			// try and get from settings: x, y, width, height:
			int x = -1, y = -1, width = -1, height = -1;

			// Parsing stops at the first bad value and leaves the rest at -1. For "10", "20",
			// "abc", "300", the location (10, 20) is applied but the size is not, since height is
			// never read.
			try {
				if (location[0].hasNext())
					x = Integer.parseInt(location[0].next());
				if (location[0].hasNext())
					y = Integer.parseInt(location[0].next());
				if (location[0].hasNext())
					width = Integer.parseInt(location[0].next());
				if (location[0].hasNext())
					height = Integer.parseInt(location[0].next());
			} catch (NumberFormatException nfe) {
			}

			// no missing values in position
			if ((x != -1) && (y != -1)) {
				setLocation(new Point(x, y));
			}
			// no missing values in size
			if ((width != -1) && (height != -1)) {
				setSize(new Dimension(width, height));
			}
		} else {
			// With no saved entry, the default is 250 by 600, centred on the main window.
			setSize(new Dimension(250, 600));
			setLocationRelativeTo(theApp);
		}

		// Saving right away makes sure an entry exists, so the next load takes the saved branch.
		saveWindowPosition();
	}

	public void saveWindowPosition() {
		// Written in the same x, y, width, height order that loadWindowPosition reads.
		String[] location = {
				Integer.toString((getLocation().x)),
				Integer.toString((getLocation().y)),
				Integer.toString((getSize().width)),
				Integer.toString((getSize().height)), };
		settings.setGenericEntry(WIN_POSITION_ID, location);
		settings.saveSettings();
	}
}
