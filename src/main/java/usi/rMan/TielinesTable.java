package usi.rMan;

import javax.swing.JTable;

/**
 * The Tielines tab's table of tielines and their pools (TielinesViewModel).
 * TielinesView adds the sorter, selection and mouse handling.
 */
@SuppressWarnings("serial")
public class TielinesTable extends JTable
{

    public TielinesTable(TielinesViewModel model)
    {
        super(model);
    }
}
