package usi.rMan;

import java.awt.Toolkit;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import usi.common.Settings;
import usi.common.SocketProtocol;
import usi.common.StatusReceiver;
import usi.common.alarmSoundObj;

/**
 * Alarm manager thread: takes each hardware alarm change the protocol hands it
 * ("Chassis c alarm id type t count n (p1,p2)"). For an alarm raised (count
 * above 0) it e-mails the alarm when e-mail alarms are on and plays the sound
 * set in the settings for its type.
 * The mail server setting is "host" or "host:port" (port 25 by default).
 */
public class AlarmManager extends Thread implements StatusReceiver
{
    /**
     * Used only from mail(), on this thread.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Settings settings;
    /**
     * Unbounded, so receiveStatusMessage never blocks the socket thread; slow mail and long sounds
     * run here instead.
     */
    private LinkedBlockingQueue<String> alarms = new LinkedBlockingQueue<String>();

    public AlarmManager(Settings settings, rManApp app)
    {
        super("alarmMgrThread");
        this.settings = settings;
        setDaemon(true);
        start();    // rManApp never starts it
    }

    public void communicationsUp(SocketProtocol proto)
    {
    }

    public void communicationsDown()
    {
    }

    public void receiveStatusMessage(String message)
    {
        alarms.offer(message);
    }

    public void appendStatusMessage(String message) { }

    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                String text = alarms.take();
                // Chassis <c> alarm <id> type <type> count <n> (<p1>,<p2>)
                String[] fields = text.split(" ");
                int type = Integer.parseInt(fields[5]);
                // Count 0 is an alarm cleared: no mail, no sound.
                if (Integer.parseInt(fields[7]) > 0)
                {
                    mail(text);
                    sound(type);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Plays the sound of this alarm type: count times, delay seconds apart. */
    private void sound(int type) throws InterruptedException
    {
        ArrayList<alarmSoundObj> configs = settings.getAlarmConfigs();
        // The alarm type indexes the list of sound settings.
        if (type < 0 || type >= configs.size())
            return;     // no sound set for this type
        alarmSoundObj config = configs.get(type);
        if (!config.getEnabled())
            return;
        for (int i = 0; i < config.getCount(); i++)
        {
            // The delay falls between plays, each after the previous play has ended: count 3,
            // delay 2 gives two 2 s pauses.
            if (i > 0)
                Thread.sleep(config.getDelay() * 1000L);
            play(config.getFileName());
        }
    }

    /** Plays a sound file to its end; the system beep when it is empty, missing or unplayable. */
    private void play(String file) throws InterruptedException
    {
        if (file.isEmpty() || !new File(file).exists())
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        try
        {
            Clip clip = AudioSystem.getClip();
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(file));
            try {
                clip.open(in);
            } finally {
                in.close();
            }
            clip.start();
            // Microseconds to milliseconds; waits for the clip to end so plays do not overlap.
            Thread.sleep(clip.getMicrosecondLength() / 1000);
            clip.close();
        } catch (InterruptedException e) {
            // Passed on so an interrupt ends the thread.
            throw e;
        } catch (Exception e) {
            System.out.println("rMan: cannot play " + file + ": " + e.getMessage());
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /** Sends the alarm to the configured addresses through the configured server. */
    private void mail(String text)
    {
        String server = settings.getEmailServer();
        ArrayList<?> addresses = settings.getEmailAddresses();
        if (!settings.emailIsEnabled() || server == null || server.isEmpty() || addresses.isEmpty())
            return;
        Properties props = new Properties();
        // Last colon: "host:2525" gives host "host", port "2525". A colon at index 0 is not taken
        // as a port.
        int colon = server.lastIndexOf(':');
        props.put("mail.smtp.host", colon > 0 ? server.substring(0, colon) : server);
        props.put("mail.smtp.port", colon > 0 ? server.substring(colon + 1) : "25");
        try
        {
            MimeMessage msg = new MimeMessage(Session.getInstance(props));
            // The first address is also the sender.
            msg.setFrom(new InternetAddress((String) addresses.get(0)));
            for (Object address : addresses)
                msg.addRecipient(Message.RecipientType.TO, new InternetAddress((String) address));
            msg.setSubject("rMan hardware alarm: " + text);
            msg.setText(TIME.format(new Date()) + "  controller " + settings.getIPAddress1() + "\n" + text + "\n");
            Transport.send(msg);
        } catch (MessagingException e) {
            System.out.println("rMan: alarm e-mail not sent: " + e.getMessage());
        }
    }
}
