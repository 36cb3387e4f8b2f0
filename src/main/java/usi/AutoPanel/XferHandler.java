package usi.AutoPanel;

import javax.swing.TransferHandler;

/**
 * This class implements a TransferHandler for classes that need to handle data
 * transfer (copy, cut, paste, and drag and drop). This implementation isn't
 * complete. A real implementation would need to overwrite the following
 * methods: public boolean canImport(TransferSupport support) Indicates whether
 * or not this component will accept the data the user is attempting to drop via
 * the drag and drop gesture
 * 
 * public boolean importData(TransferHandler.TransferSupport info) Executes the
 * import.
 * 
 * protected Transferable createTransferable(JComponent c) Creates a Transferable
 * to use as the source for a data transfer. (used in copy/cut)
 * 
 * protected void exportDone(JComponent source, Transferable data, int action)
 * Invoked after data has been exported. This method is typically used to
 * clean up (i.e. performing a move)
 * 
 * public int getSourceActions(JComponent c) returns the supported drag source
 * behaviors, such as copy, copy/move, link, move/link, etc.
 * 
 * 
 */
class XferHandler extends TransferHandler
{

}
