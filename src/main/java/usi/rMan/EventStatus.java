/*
 * Non-modal text window that logs each status message with the time it arrived.
 * receiveStatusMessage may be called off the Swing thread: it builds the line at once and appends
 * it on the event thread. appendStatusMessage does the same thing. Subclasses give their own title
 * through the protected constructor.
 */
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
 * The Event Log window: each event the protocol hands it (takes and locks, in
 * words), one line each, with its time.
 */
@SuppressWarnings("serial")
public class EventStatus extends JDialog implements StatusReceiver
{
    /**
     * Year-month-day and 24-hour time, to the second.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private JTextArea text;

    public EventStatus(rManApp owner)
    {
        this(owner, "Event Log");
    }

    /**
     * Lets a subclass reuse the window under its own title.
     */
    protected EventStatus(rManApp owner, String title)
    {
        super(owner, title, false);
        text = new JTextArea();
        text.setEditable(false);
        JScrollPane scroller = new JScrollPane(text);
        scroller.setPreferredSize(new Dimension(550, 300));
        add(scroller);
        pack();
    }

    public void setProtocol(SocketProtocol protocol)
    {
    }

    public void receiveStatusMessage(final String message)
    {
        // The time is taken when the message arrives, not when the event thread appends it.
        final String line = TIME.format(new Date()) + "  " + message + "\n";
        // The text area is changed only on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                text.append(line);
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
