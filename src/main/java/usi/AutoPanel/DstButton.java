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
     * @param app AutoPanel application object.
     * @param dst {@link AutoPanelDst} object with details from the router.
     */
    public DstButton( ActionListener app, AutoPanelDst dst )
    {
        this.dst = dst;
        addActionListener( app );
        setToolTipText(dst.longName);
    }

}
