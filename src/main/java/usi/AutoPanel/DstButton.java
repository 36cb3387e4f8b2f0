package usi.AutoPanel;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A {@link JButton} subclass for holding {@link AutoPanelDst} objects.
 */
public class DstButton extends JButton
{

    /**
     * {@link AutoPanelDst} object, contains details about preset destination
     * from the router.
     */
    public AutoPanelDst dst;

    /**
     * Class constructor.
     * 
     * @param listener listener for the button's actions.
     * @param dst {@link AutoPanelDst} object with details from the router.
     */
    public DstButton( ActionListener listener, AutoPanelDst dst )
    {
        this.dst = dst;
        addActionListener( listener );
        // dst must not be null, because its long name is read for the tooltip.
        setToolTipText(dst.longName);
    }

}
