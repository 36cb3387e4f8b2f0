package usi.common;

import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Receives every callback of the protocol and writes each down as a line of
 * text: the method's name and its arguments. Tests wait for them.
 */
public class Recorder {

    public final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
    public volatile SocketProtocol protocol;
    /** Implements all the receiver interfaces. */
    public final Object receiver = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {StatusReceiver.class, RouterReceiver.class, ChassisReceiver.class,
                TielineReceiver.class, PanelInfoReceiver.class},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                StringBuilder s = new StringBuilder(method.getName());
                for (Object arg : args == null ? new Object[0] : args) {
                    if (arg instanceof SocketProtocol) {
                        protocol = (SocketProtocol) arg;
                    } else if (arg instanceof DeviceEntry) {
                        DeviceEntry entry = (DeviceEntry) arg;
                        arg = entry + " " + entry.getNumber(1) + " " + entry.getLOSMode(1);
                    } else if (arg instanceof SC4InfoEntry) {
                        arg = ((SC4InfoEntry) arg).nameString + " alarms " + ((SC4InfoEntry) arg).alarmCount;
                    } else if (arg instanceof XPointInfo[]) {
                        StringBuilder cards = new StringBuilder();
                        for (XPointInfo card : (XPointInfo[]) arg) {
                            cards.append(card.installed).append(card.active);
                        }
                        arg = cards;
                    } else if (arg != null && arg.getClass().isArray()) {
                        arg = arg instanceof int[] ? Arrays.toString((int[]) arg) : Arrays.toString((byte[]) arg);
                    }
                    s.append(' ').append(arg);
                }
                seen.add(s.toString());
                return null;
            });

    /** Waits for a callback starting with text; returns it. */
    public String await(String text) throws InterruptedException {
        String line;
        while ((line = seen.poll(10, TimeUnit.SECONDS)) != null) {
            if (line.startsWith(text)) {
                return line;
            }
        }
        fail("no callback " + text);
        return null;
    }

    /** Connects a protocol giving this recorder as every receiver. */
    public static Recorder connect(Settings settings) {
        Recorder r = new Recorder();
        StatusReceiver status = (StatusReceiver) r.receiver;
        new SocketProtocol(status, null, status, status, (RouterReceiver) r.receiver, (ChassisReceiver) r.receiver,
                (TielineReceiver) r.receiver, settings, status, (PanelInfoReceiver) r.receiver);
        return r;
    }
}
