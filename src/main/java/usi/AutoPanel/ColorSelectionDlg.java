/*
 * Shows a modal dialog for editing the twenty-one colors kept in Settings through a two-column
 * table of label and color. The table model copies each color out of Settings when the dialog is
 * built, and edits change only the model's array. OK writes every non-null row back through the
 * matching Settings setter and saves. Cancel hides the dialog and reloads every row from Settings,
 * discarding edits. Rows are tied to settings purely by index, so the data array, resetValues and
 * actionPerformed must list the colors in the same order.
 */
package usi.AutoPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import usi.common.Settings;

public class ColorSelectionDlg extends JDialog implements ActionListener
{
   private Settings settings;     // Settings class to use

   private JTable table;            // selection table of colors

   /**
    * Passing true makes the dialog modal, so showing it blocks the caller until OK or Cancel hides
    * it.
    */
   public ColorSelectionDlg(Frame owner, Settings settings)
   {
        super(owner, "Color Selection", true);
        this.settings = settings;

        // Must come after the settings field is assigned, because the inner model's data
        // initializer reads settings when the model is constructed.
        table = new JTable(new selectionTableModel());
        table.setPreferredScrollableViewportSize(new Dimension(425,336));
        table.setFillsViewportHeight(true);
        JScrollPane scrollPane = new JScrollPane(table);

        // The model reports Color as the class of column 1, so these Color renderer and editor are
        // the ones JTable uses for that column.
        table.setDefaultRenderer(Color.class, new ColorRenderer(true));
        table.setDefaultEditor(Color.class, new ColorEditor());
        // Layout is a vertical box: a 10-pixel gap, the table with a 10-pixel left margin, another
        // 10-pixel gap, then the OK and Cancel buttons.
        Box tableBox = Box.createHorizontalBox();
        Box mainBox = Box.createVerticalBox();
        mainBox.add(Box.createVerticalStrut(10));
        tableBox.add(Box.createHorizontalStrut(10));
        tableBox.add(scrollPane);
        JPanel panel = new JPanel();
        JButton button = new JButton("  OK  ");
        // These command strings are what actionPerformed matches on to tell the buttons apart.
        button.setActionCommand("cdOkay");
        button.addActionListener(this);
        panel.add(button);
        button = new JButton("Cancel");
        button.setActionCommand("cdCancel");
        button.addActionListener(this);
        panel.add(button);
        mainBox.add(tableBox);
        mainBox.add(Box.createVerticalStrut(10));
        mainBox.add(panel);
        this.add(mainBox);
        // Sizes the dialog from its contents, chiefly the 425 by 336 table viewport.
        pack();
   }

   /**
    * An inner, non-static class, so its data initializer can reach the dialog's settings field.
    */
   class selectionTableModel extends AbstractTableModel
   {
        /**
         * Column 0 holds the fixed labels; column 1 holds the editable colors.
         */
        private String[] columnNames = {"Color Options", "Color"};
        JButton btn = new JButton();
        /* Note color items are organised to work with Index mapping
         * ALL ADDITIONS NEED TO BE APPENDED (just check before...)
         */
        private Object[][] data = {
          {"Source Background",  settings.getSrcBackColor() },
          {"Source Font",        settings.getSrcFontColor() },
          {"Active Source Background",  settings.getSrcActiveBackColor() },
          {"ActiveSource Font",          settings.getSrcActiveFontColor() },
          {"Status Background",  settings.getStatusBackColor() },
          {"Status Font",        settings.getStatusFontColor() },
          {"Dest Background",    settings.getDstBackColor() },
          {"Dest Font",          settings.getDstFontColor() },
          {"Active Dest Background",  settings.getDstActiveBackColor() },
          {"Active Dest Font",  settings.getDstActiveFontColor() },
          {"Source Tab Background",  settings.getSrcTabBackColor() },
          {"Source Tab Font",  settings.getSrcTabFontColor() },
          {"Source Active Tab Background",  settings.getSrcTabActiveBackColor() },
          {"Source Active Tab Font",  settings.getSrcTabActiveFontColor() },
          {"Destination Tab Background",  settings.getDstTabBackColor() },
          {"Destination Tab Font",  settings.getDstTabFontColor() },
          {"Destination Active Tab Background",  settings.getDstTabActiveBackColor() },
          {"Destination Active Tab Font",  settings.getDstTabActiveFontColor() },
          {"Panel Src Background",  settings.getPanelSrcBackColor() },
          {"Panel Dst Background",  settings.getPanelDstBackColor() },
          {"Shuffle Preset Font",  settings.getShufflePresetFontColor() }
        };
        public int getColumnCount(){
            return columnNames.length;
        }

        public int getRowCount() {
            return data.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        /**
         * Derives each column's type from row 0, String for the labels and Color for the colors,
         * so row 0 must never hold null.
         */
        public Class getColumnClass(int c){
            return getValueAt(0, c).getClass();
        }

        /**
         * Only the color column can be edited; the labels stay fixed.
         */
        public boolean isCellEditable(int row, int col)
        {
            if(col <1)
                return false;
            else
                return true;
        }

        /**
         * Fires a cell update so the table redraws the swatch; both the color editor and
         * resetValues write through here.
         */
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
   }

   /**
    * Reloads every color from Settings, undoing edits made since the last OK. For example, row 8
    * gets getDstActiveBackColor again.
    */
   void resetValues()
   {
     // Cases cover rows 0 to 20; a row added to the model without a case here would keep its
     // edited value.
     for(int i=0; i < table.getRowCount(); i++)
        switch(i)
        {
            case 0:
                table.setValueAt(settings.getSrcBackColor(), i, 1);
                break;
            case 1:
                table.setValueAt(settings.getSrcFontColor(), i, 1);
                break;
            case 2 :
                table.setValueAt(settings.getSrcActiveBackColor(), i, 1);
                break;
            case 3:
                table.setValueAt(settings.getSrcActiveFontColor(), i, 1);
                break;
            case 4:
                table.setValueAt(settings.getStatusBackColor(), i, 1);
                break;
            case 5:
                table.setValueAt(settings.getStatusFontColor(), i, 1);
                break;
            case 6:
                table.setValueAt(settings.getDstBackColor(), i, 1);
                break;
            case 7:
                table.setValueAt(settings.getDstFontColor(), i, 1);
                break;
            case 8:
                table.setValueAt(settings.getDstActiveBackColor(), i, 1);
                break;
            case 9:
                table.setValueAt(settings.getDstActiveFontColor(), i, 1);
                break;
            case 10:
                table.setValueAt(settings.getSrcTabBackColor(), i, 1);
                break;
            case 11:
                table.setValueAt(settings.getSrcTabFontColor(), i, 1);
                break;
            case 12:
                table.setValueAt(settings.getSrcTabActiveBackColor(), i, 1);
                break;
            case 13:
                table.setValueAt(settings.getSrcTabActiveFontColor(), i, 1);
                break;
            case 14:
                table.setValueAt(settings.getDstTabBackColor(), i, 1);
                break;
            case 15:
                table.setValueAt(settings.getDstTabFontColor(), i, 1);
                break;
            case 16:
                 table.setValueAt(settings.getDstTabActiveBackColor(), i, 1);
                 break;
            case 17:
                 table.setValueAt(settings.getDstTabActiveFontColor(), i, 1);
                 break;
            case 18:
                table.setValueAt(settings.getPanelSrcBackColor(), i, 1);
                break;
            case 19:
                table.setValueAt(settings.getPanelDstBackColor(), i, 1);
                break;
            case 20:
                table.setValueAt(settings.getShufflePresetFontColor(), i, 1);
                break;
        }
   }
   /**
    * A compareTo result of 0 means the command strings are equal.
    */
   public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().compareTo("cdOkay")==0){
            Color mColor = null;
            for(int i=0; i < table.getRowCount(); i++)
            {
               // save all the colors...

               // check to see if non null
               mColor = (Color)table.getValueAt(i, 1);
               if(mColor != null)
                    switch(i)
                    {
                        // Each index calls the setter matching the same row of the data array; for
                        // example, row 20, "Shuffle Preset Font", goes to
                        // setShufflePresetFontColor.
                        case 0:
                             settings.setSrcBackColor(mColor);
                             break;
                        case 1:
                             settings.setSrcFontColor(mColor);
                             break;
                        case 2:
                             settings.setSrcActiveBackColor(mColor);
                             break;
                        case 3:
                             settings.setSrcActiveFontColor(mColor);
                             break;
                        case 4:
                             settings.setStatusBackColor(mColor);
                             break;
                        case 5:
                             settings.setStatusFontColor(mColor);
                             break;
                        case 6:
                             settings.setDstBackColor(mColor);
                             break;
                        case 7:
                             settings.setDstFontColor(mColor);
                             break;
                        case 8:
                             settings.setDstActiveBackColor(mColor);
                             break;
                        case 9:
                             settings.setDstActiveFontColor(mColor);
                             break;
                        case 10:
                             settings.setSrcTabBackColor(mColor);
                             break;
                        case 11:
                             settings.setSrcTabFontColor(mColor);
                             break;
                        case 12:
                             settings.setSrcTabActiveBackColor(mColor);
                             break;
                        case 13:
                             settings.setSrcTabActiveFontColor(mColor);
                             break;
                        case 14:
                             settings.setDstTabBackColor(mColor);
                             break;
                        case 15:
                             settings.setDstTabFontColor(mColor);
                             break;
                        case 16:
                             settings.setDstTabActiveBackColor(mColor);
                             break;
                        case 17:
                             settings.setDstTabActiveFontColor(mColor);
                             break;
                        case 18:
                             settings.setPanelSrcBackColor(mColor);
                             break;
                        case 19:
                             settings.setPanelDstBackColor(mColor);
                             break;
                        case 20:
                             settings.setShufflePresetFontColor(mColor);
                            break;
                    }
            }
            // Saves once after all setters have run, even if no color was changed.
            settings.saveSettings();
            // Hidden, not disposed, so the dialog can be shown again with the accepted colors
            // still in the table.
            this.setVisible(false);
        }
        else if(e.getActionCommand().compareTo("cdCancel")==0)
        {
            // Hides the dialog and then restores the table from Settings, so the next showing
            // starts from the saved colors.
            this.setVisible(false);
            resetValues();
        }
    }

}
