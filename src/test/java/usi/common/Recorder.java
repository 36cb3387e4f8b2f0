package usi.common;

import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Receives every callback of the protocol and writes each down as a line of
 * text: the method's name and its arguments. Tests wait for them.
 */
public class Recorder {

    /**
     * Callbacks come in on the protocol's own thread and the test thread takes them out; the queue
     * is unbounded, so recording never blocks a callback.
     */
    public final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
    public volatile SocketProtocol protocol;
    /** Implements all the receiver interfaces. */
    public final Object receiver = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {StatusReceiver.class, RouterReceiver.class, ChassisReceiver.class,
                TielineReceiver.class, PanelInfoReceiver.class},
            (proxy, method, args) -> {
                // toString, equals and hashCode go to the recorder itself, so printing or
                // comparing the proxy records no line.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                StringBuilder s = new StringBuilder(method.getName());
                // A callback with no arguments comes with args null.
                for (Object arg : args == null ? new Object[0] : args) {
                    if (arg instanceof SocketProtocol) {
                        // The last protocol handed to any callback is kept, so tests can drive the
                        // link once it is up.
                        protocol = (SocketProtocol) arg;
                    }
                    s.append(' ').append(arg);
                }
                seen.add(s.toString());
                // Every callback answers null, so this fits only receiver methods that return void
                // or an object.
                return null;
            });

    /** Waits for a callback starting with text; returns it. */
    public String await(String text) throws InterruptedException {
        String line;
        // Lines that do not match are dropped for good. Each poll waits up to 10 seconds, so the
        // limit starts again after every line.
        while ((line = seen.poll(10, TimeUnit.SECONDS)) != null) {
            if (line.startsWith(text)) {
                return line;
            }
        }
        // fail throws, so the return below is never reached.
        fail("no callback " + text);
        return null;
    }

    /** Connects a protocol giving this recorder as every receiver. */
    public static Recorder connect(Settings settings) {
        Recorder r = new Recorder();
        StatusReceiver status = (StatusReceiver) r.receiver;
        // The protocol is not kept from here; tests reach it through the protocol field once a
        // callback hands it over.
        new SocketProtocol(status, null, status, status, (RouterReceiver) r.receiver, (ChassisReceiver) r.receiver,
                (TielineReceiver) r.receiver, settings, status, (PanelInfoReceiver) r.receiver);
        return r;
    }
}
