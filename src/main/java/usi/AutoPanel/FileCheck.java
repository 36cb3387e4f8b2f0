/*
 * Polls a file's modification time on each timer tick and asks the user whether to reload when it
 * changes. On yes it reloads the router data and then notifies the consumer. The path is read from
 * the router data on every tick, so a switch to another file is followed.
 */
package usi.AutoPanel;

import java.io.File;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import usi.common.Timer;
import usi.common.TimerCallback;

public class FileCheck implements TimerCallback {
	private long modifiedTime = 0;
	private long lastModifiedTime = 0;
	private String checkedPath;
	private RouterDataConsumer rConsumer;
	private RouterData rData;	
	JFrame frame; // Parent of the reload dialog

	public FileCheck(RouterData routerdata, RouterDataConsumer app, String pathname) {
		rConsumer = app;
		rData = routerdata;

		File file = new File(pathname);
		checkedPath = file.getPath();
		lastModifiedTime = file.lastModified();
		Date filetime = new Date(lastModifiedTime);
		System.out.println(filetime.toString());
	}

	public void timerTick(Timer timer) {
		File file = new File(rData.getFilepath());
		modifiedTime = file.lastModified();
		// A newly opened file takes its current time as the baseline, so switching files does not
		// by itself prompt.
		if (!file.getPath().equals(checkedPath)) { // another file was opened
			checkedPath = file.getPath();
			lastModifiedTime = modifiedTime;
		}
		// Checks to see if the file has changed
		if (modifiedTime != 0 && lastModifiedTime != modifiedTime) {
			Date filetime = new Date(modifiedTime);
			System.out.println(filetime.toString());
			final int choice = JOptionPane.showConfirmDialog(frame,
					"The Export File has Changed Would you like to reload the Config?", "Export File Change",
					JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION) {
				System.out.println("ReLoad");
				rData.reload();
				rConsumer.dataReloaded();
			}
			// Updated whichever button is chosen, so after a no the user is not asked again until
			// the file changes once more.
			lastModifiedTime = modifiedTime;
		}
	}
}
