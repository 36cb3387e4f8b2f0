package usi.AutoPanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import javax.swing.JButton;

/**
 * A {@link JButton} that can be dragged (java.awt.dnd) onto a drop target such
 * as the EmergencyPanel. The transferred data is the button itself, carried in
 * a JVM-local object flavor. A plain click still fires the button's action.
 */
public class DraggableButton extends JButton {

    private static final DataFlavor FLAVOR = new DataFlavor(
            DataFlavor.javaJVMLocalObjectMimeType + ";class=usi.AutoPanel.DraggableButton", "DraggableButton");

    public int buttonType;     // 1 = source button
    public int device;         // device index

    private boolean droppable = true;

    public DraggableButton(int buttonType, int device) {
        this.buttonType = buttonType;
        this.device = device;

        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY,
                new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent dge) {
                        if (!droppable) {
                            return;
                        }
                        // The drag replaces the click: release the button without firing its action
                        getModel().setArmed(false);
                        getModel().setPressed(false);
                        dge.startDrag(DragSource.DefaultCopyDrop, new ButtonTransferable());
                    }
                });
    }

    public void setDroppable(boolean droppable) {
        this.droppable = droppable;
    }

    // Hands the drop target this button
    private class ButtonTransferable implements Transferable {

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { FLAVOR };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return FLAVOR.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return DraggableButton.this;
        }
    }
}
