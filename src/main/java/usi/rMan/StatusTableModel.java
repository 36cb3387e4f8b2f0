/*
 * Models a routing-status grid in which each row is an output device and each further column is a
 * level; the class also implements TableCellRenderer. matrixData holds, for each output index, a
 * list with one source index per level. setStatus writes those lists and getStatus reads them back
 * as a fixed-size array. getValueAt turns a row into an output device through the shared
 * DeviceTablePanel instance, picks the source index for the column's level and returns the input
 * device with that index. Failures are logged and become an empty-string cell instead of being
 * thrown.
 */
package usi.rMan;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import usi.common.DeviceEntry;
import usi.common.LevelType;

public class StatusTableModel extends AbstractTableModel
    implements TableCellRenderer
{
    /**
     * Held by reference from the caller; setStatus changes and appends rows in that same list.
     */
    private ArrayList<ArrayList> matrixData;
    private ArrayList<LevelType> levelData;
    private DeviceTablePanel deviceTable;
    
    public StatusTableModel(ArrayList<ArrayList> matrixData,
                            ArrayList<LevelType> levelData)
    {
        super();

        this.matrixData = matrixData;
        this.levelData = levelData;

        deviceTable = DeviceTablePanel.getInstance();
    }  // end StatusTableModel constructor



    /**
     * An output within range reuses its existing row. A larger positive output grows matrixData
     * with -1 rows sized to inputs; for example, with size 2, output 4 and three inputs, rows 2, 3
     * and 4 are added as [-1,-1,-1]. A negative output, or output 0 on an empty matrix, is
     * dropped.
     */
    public void setStatus(int output, int [] inputs)
    {
        ArrayList<Integer> statusArray;
        int i;

        if ( (output >= 0) && (output < matrixData.size()) )
        {
            statusArray = (ArrayList<Integer>)matrixData.get(output);
        }
        else
        {
            if (output > 0)
            {
                statusArray = new ArrayList<Integer>();
                for (i = 0; i < inputs.length; i++) statusArray.add(-1);
                while (matrixData.size() <= output) matrixData.add(new ArrayList<Integer>(statusArray));
            }
            else
            {
                return;
            }
        }

        // Copies one value per existing row slot, so inputs shorter than the row throw
        // ArrayIndexOutOfBoundsException and extra inputs are ignored.
        for (i = 0; i < statusArray.size(); i++)
        {
            statusArray.set(i, new Integer(inputs[i]));
        }

        matrixData.set(output, statusArray);

        fireTableDataChanged();
    }  // end setStatus



    public int [] getStatus(int output)
        throws
            ArrayIndexOutOfBoundsException, NullPointerException
    {
        int i;
        ArrayList<Integer> statusArray;
        // The result is always MAX_LEVELS long: short rows are padded with -1 and longer rows are
        // cut off. An invalid output or missing matrix gives all -1.
        int [] status = new int[DeviceTablePanel.MAX_LEVELS];


        if (matrixData != null)
        {
            if ( (output >= 0) && (output < matrixData.size()) )
            {
                statusArray = (ArrayList<Integer>)matrixData.get(output);
                
                for (i = 0; i < status.length; i++)
                {
                    if (i < statusArray.size())
                    {
                        status[i] = statusArray.get(i).intValue();
                    }
                    else
                    {
                        status[i] = -1;
                    }
                }  // end for
            }
            else  // invalid output, set to -1
            {
                for (i = 0; i < status.length; i++)
                {
                    status[i] = -1;
                }  // end for
            }  // end if
        }
        else
        {
            rManApp.SystemPrintTimed("Matrix data not ready");

            for (i = 0; i < status.length; i++)
            {
                status[i] = -1;
            }  // end for
        }

        return status;
    }  // end getStatus



    public Object getValueAt(int row, int col)
    {
        Object toReturn = "";
        DeviceEntry outputDevice = null;
        DeviceEntry inputDevice = null;
        ArrayList<Integer> matrixRow = new ArrayList<Integer>();
        int sourceIndex = 0;
        Iterator<DeviceEntry> inputDeviceIterator = null;
        int i;

        try
        {
            // Any failure to resolve the output device for this row returns an empty cell.
            outputDevice = deviceTable.getOutputDeviceRow(row);
        }
        catch (Exception e)
        {
            rManApp.SystemPrintTimed ("status table model(1): row " + row + ": " + e);
            return toReturn;
        }

        if (col == 0)  // display the output device name
        {
            toReturn = outputDevice;
        }
        else if (matrixData == null)
        {
            toReturn = "";
        }
        else
        {
            try
            {
                sourceIndex = outputDevice.getIndex();

                // An output device with index -1 keeps the empty matrixRow, so the level lookup
                // below throws and is logged as case (4).
                if (sourceIndex != -1)
                {
                    matrixRow = (ArrayList<Integer>)matrixData.get(sourceIndex);
                }
            }
            catch (IndexOutOfBoundsException ioobe1)
            {
                rManApp.SystemPrintTimed ("status table model(2): row " + row + " out of bounds");
                return toReturn;
            }
            catch (Exception e)
            {
                rManApp.SystemPrintTimed ("status table model(3): row " + row + ": " + e);
                return toReturn;
            }
            
            try
            {
                // Columns are offset by one for the device-name column, so column 1 reads level 0.
                // The first input device with a matching index is returned; if none matches, the
                // cell stays an empty string.
                sourceIndex = matrixRow.get(col - 1).intValue();

                inputDeviceIterator = (Iterator<DeviceEntry>)deviceTable.getInputDevices().iterator();

                i = 0;

                while (inputDeviceIterator.hasNext())
                {
                    inputDevice = inputDeviceIterator.next();

                    if (inputDevice.getIndex() == sourceIndex)
                    {
                        toReturn = inputDevice;
                        break;
                    }
                    i++;
                }  // end while
            }
            catch (Exception e)
            {
                rManApp.SystemPrintTimed ("status table model(4): index " + sourceIndex + ": " + e);
                return toReturn;
            }
        }

        return toReturn;
    }  // end getValueAt



    /**
     * One column per level plus the device column; without a levels list there are no columns.
     */
    public int getColumnCount()
    {
        if (levelData != null)
        {
            return levelData.size() + 1;
        }
        else
        {
            return 0;
        }
    }  // end getColumnCount



    public String getColumnName(int index)
    {
        String toReturn = "Bogus!";

        if (index == 0)
        {
            toReturn = "Dst Device";
        }
        else if (levelData != null)
        {
            // Each level column's title comes from the LevelType at index - 1.
            toReturn = levelData.get(index - 1).name();
        }
        else
        {
            toReturn = "Bogus!";
        }

        return toReturn;
    }  // end getColumnName



    /**
     * Once matrix data exists, the row count follows the device table's output count, not the size
     * of matrixData.
     */
    public int getRowCount()
    {
        if (matrixData != null)
        {
            return deviceTable.getOutputDeviceCount();
        }
        else
        {
            return 0;
        }
    }  // end getRowCount



    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col)
    {
        return new JLabel("junk");
    }  // end getTableCellRendererComponent
}  // end StatusTableModel class
