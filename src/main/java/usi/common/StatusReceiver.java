package usi.common;

/**
 * Receives the state of the link to the controller and text messages about it.
 */
public interface StatusReceiver {

    void receiveStatusMessage(String message);

    void appendStatusMessage(String message);

    void communicationsUp(SocketProtocol proto);

    void communicationsDown();
}
