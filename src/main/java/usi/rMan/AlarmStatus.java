package usi.rMan;

import javax.swing.JPanel;

import usi.common.SocketProtocol;
import usi.common.StatusReceiver;

/**
 * Alarm status receiver slot of the protocol (its second argument). rManApp
 * declares one but never creates it, and the protocol tells it nothing: an
 * empty component is all its lines need.
 */
@SuppressWarnings("serial")
public class AlarmStatus extends JPanel implements StatusReceiver
{
    public void receiveStatusMessage(String message) { }

    public void appendStatusMessage(String message) { }

    public void communicationsUp(SocketProtocol proto) { }

    public void communicationsDown() { }
}
