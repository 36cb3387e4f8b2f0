package usi.rMan;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import usi.common.SocketProtocol;
import usi.common.StatusReceiver;

/**
 * The Hardware Log window: each hardware alarm change the protocol hands it,
 * one line each, with its time. A new entry turns the toolbar's Log button;
 * showing the window turns it back.
 */
@SuppressWarnings("serial")
public class LogStatus extends JDialog implements StatusReceiver
{
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private JTextArea text;
    private rManApp app;
    private SocketProtocol protocol;

    public LogStatus(rManApp owner, rManApp app)
    {
        super(owner, "Hardware Log", false);
        this.app = app;
        text = new JTextArea();
        text.setEditable(false);
        JScrollPane scroller = new JScrollPane(text);
        scroller.setPreferredSize(new Dimension(550, 300));
        add(scroller);
        pack();
    }

    public void setProtocol(SocketProtocol protocol)
    {
        this.protocol = protocol;
    }

    @Override
    public void setVisible(boolean b)
    {
        if (b)
            app.changeLogColor(false);
        super.setVisible(b);
    }

    public void receiveStatusMessage(final String message)
    {
        final String line = TIME.format(new Date()) + "  " + message + "\n";
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                text.append(line);
                app.changeLogColor(true);
            }
        });
    }

    public void appendStatusMessage(String message)
    {
        receiveStatusMessage(message);
    }

    public void communicationsUp(SocketProtocol proto) { }

    public void communicationsDown() { }
}
