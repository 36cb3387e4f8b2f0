package usi.rMan;

import javax.swing.SwingUtilities;

/**
 * The Hardware Log window: each hardware alarm change the protocol hands it,
 * one line each, with its time. A new entry turns the toolbar's Log button;
 * showing the window turns it back.
 */
@SuppressWarnings("serial")
public class LogStatus extends EventStatus
{
    private rManApp app;

    public LogStatus(rManApp owner, rManApp app)
    {
        super(owner, "Hardware Log");
        this.app = app;
    }

    @Override
    public void setVisible(boolean b)
    {
        if (b)
            app.changeLogColor(false);
        super.setVisible(b);
    }

    @Override
    public void receiveStatusMessage(String message)
    {
        super.receiveStatusMessage(message);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                app.changeLogColor(true);
            }
        });
    }
}
