/*
 * Holds the application's persistent configuration in memory and keeps it in a plain text file
 * with one setting per line. Each line is a key followed by '#'-separated values, and the parts
 * inside one value are separated by commas. The constructor runs loadSettings, which first assigns
 * every default and then overrides them from the lines it recognises. It then runs saveSettings
 * straight away, which rewrites the whole file in a fixed order. Setters only change memory, so
 * callers must call saveSettings to persist a change. Lines with a key that is not one of the
 * fixed keys go into a generic map of entries and fields, which the generic accessors read and
 * change and which is written back last.
 */
package usi.common;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Settings {

	/**
	 * Numeric codes for systemType; saveSettings maps them to the text "sc3" and "sc200",
	 * loadSettings maps that text back, and setSystemType accepts only these two values.
	 */
	public static final int SYSTEM_TYPE_SC3 = 1;
	public static final int SYSTEM_TYPE_SC200 = 2;
	/**
	 * Placeholder held by both IP fields until a file supplies other text; it is written to and
	 * read from the file as plain text and is not passed through validIPAddress on load.
	 */
	public static final String INVALID_IP_ADDRESS = "Enter IP Address";
	
	/**
	 * Key of a generic entry rather than a fixed setting: getDestPaneOrderLeft and
	 * setDestpaneOrderLeft keep "True" or "False" under it in genericSettings.
	 */
	static final String SDestPaneLeftID="Dest Pane to the Left";
	
	/** IP Address 1 settings string. */
	private static final String IP1_SETTING = "ipAddr1";
	
    /** IP Address 2 settings string. */
    private static final String IP2_SETTING = "ipAddr2";
	
	/** System type setting string. */
	private static final String SYS_TYPE_SETTING = "sysType";
	
	/** Redundancy setting string. */
	private static final String REDUNDANCY_SETTING = "redundant";
	
	/** Custom Viewer setting string. */
	private static final String VIEW_PATH_SETTING = "viewPath";
	
	/** Email addresses setting string. */
	private static final String EMAIL_SETTING = "email";
	
	/** Email Alarm On/Off setting string. */
	private static final String EMAIL_ENABLE_SETTING = "emailEnable";
	
	/** Acknowledge Alarm On/Off setting string. */
	private static final String ACK_ENABLE_SETTING = "ackEnable";
	
	/** Email Alarm server setting string. */
	private static final String EMAIL_SERVER_SETTING = "emailServer";
	
	/** App Position setting string. */
	private static final String APP_LOCATION_X_SETTING = "appLocationX";
	/**
	 * The four position keys are written only when appPosition is set and are read into separate
	 * locals that loadSettings combines after the whole file is read.
	 */
	private static final String APP_LOCATION_Y_SETTING = "appLocationY";
	private static final String APP_HEIGHT_SETTING = "appHeight";
	private static final String APP_WIDTH_SETTING = "appWidth";
	
	/** License Code setting string. */
	private static final String APP_LIC_SETTING = "licCode";

	/** SNMP Trap IP setting string. */
	private static final String SNMP_TRAP_IP = "trapIP";
	
	/** SNMP Trap Port setting string. */
	private static final String SNMP_TRAP_PORT = "trapPort";
	
	/** Login user for matriX Viewer */
	private static final String LOGIN_USER = "user";
	
	/** Login panel for matriX Viewer */
	private static final String LOGIN_PANEL = "panel";
	
	/** Web viewer path/file for matriX Viewer */
	private static final String WEB_VIEWER = "web_viewer";
	
	/** Alarm setting string. */
	private static final String ALARM_SETTING = "AlarmConfigs";
	
	/** Connections setting string. */
	private static final String CONNECTION_SETTING = "Connections";
	
	/** Current connection name setting string. */
	private static final String CONNECTION_NAME_SETTING = "CurrentConnectionName";
	
	/** Station ID/Panel ID setting string. */
	private static final String STATION_ID_SETTING = "StationID";
	
	/** Dest Auto Clear setting string. */
	private static final String DEST_AUTOCLEAR_SETTING = "Destination Auto Clear";
	
	/** Single Dest setting string. */
	private static final String SINGLE_DEST_SETTING = "Single Dest Mode";
	
	/** Preset setting string. */
	private static final String PRESET_SETTING = "Preset Mode";
	
	/** SC3 setting string. */
	private static final String SETTING_SC3 = "sc3";
	
	/** SC200 setting string. */
	private static final String SETTING_SC200 = "sc200";
	
	/** YES setting string. */
	private static final String SETTING_YES = "yes";
	
	/** NO setting string. */
	private static final String SETTING_NO = "no";
		
	// Not used anymore
	/** none setting string. */
	private static final String SETTING_NONE = "none";
	
	/* settings for associated with the source button */
	private static final String srcBackColor_SETTING       = "Btn Source Background Color";
	/**
	 * Each colour key is followed by one decimal integer from Color.getRGB, which loadSettings
	 * turns back into a Color.
	 */
	private static final String srcFontColor_SETTING       = "Btn Source Font Color";
	private static final String srcActiveBackColor_SETTING = "Btn Active Source Background Color";
	private static final String srcActiveFontColor_SETTING = "Btn Active Source Font Color";
	/* settings for associated with the status button */
	private static final String statusBackColor_SETTING    = "Btn Status Background Color";
	private static final String statusFontColor_SETTING    = "Btn Status Font Color";
	/* settings for associated with the destination button */
	private static final String dstBackColor_SETTING       = "Btn Dest. Background Color";
	private static final String dstFontColor_SETTING       = "Btn Dest. Font Color";
	private static final String dstActiveBackColor_SETTING = "Btn Active Dest. Background Color";
	private static final String dstActiveFontColor_SETTING = "Btn Active Dest. Font Color";
	/* settings for associated with the source tab */
	private static final String srcTabBackColor_SETTING       = "Src Tab Background Color";
	private static final String srcTabFontColor_SETTING       = "Src Tab Font Color";
	private static final String srcTabActiveBackColor_SETTING = "Src Active Tab Background Color";
	private static final String srcTabActiveFontColor_SETTING = "Src Active Tab Font Color";
	/* settings for associated with the destination tab */
	private static final String dstTabBackColor_SETTING       = "Dest. Tab Background Color";
	private static final String dstTabFontColor_SETTING       = "Dest. Tab Font Color";
	private static final String dstTabActiveBackColor_SETTING = "Dest. Active Tab Background Color";
	private static final String dstTabActiveFontColor_SETTING = "Dest. Active Tab Font Color";
	/* settings for associated with background panels */
	private static final String panelSrcBackColor_SETTING = "Panel Src Background Color";
	private static final String panelDstBackColor_SETTING = "Panel Dst Background Color";
	/* settings for associated with shuffle preset */
	private static final String shufflePresetFontColor_SETTING = "Shuffle Preset Font Color";

	/* Default branding colors */
	private static final Color DEF_BTN_BKG_COLOR           = new Color(238, 238, 238);
	/**
	 * These defaults are assigned by loadSettings before reading, and each is also the fallback
	 * when its colour line has a missing or non-numeric value.
	 */
	private static final Color DEF_BTN_FRG_COLOR           = new Color(51, 51, 51);
	private static final Color ACT_BTN_BKG_COLOR           = new Color(205, 205, 193);
	private static final Color ACT_BTN_FRG_COLOR           = new Color(0, 100, 0);
	private static final Color DEF_PANEL_BKG_COLOR         = Color.LIGHT_GRAY;
	private static final Color DEF_SHUFFLE_PRESET_FONT_COLOR  = new Color(51, 204, 0);
	
    // current primary connection identifier for system
    private String ipAddress1;
    // current backup connection identifier for system
    private String ipAddress2;
    // system type
    private int systemType;
    // is system redundant?
    private boolean redundant;
    // custom viewing directory
    private String viewPath;
    // Settings filename/pathname
    private String filename;
    // Email alarm options and addresses to receive alarms
    private boolean emailEnable;
    private boolean ackEnable;
    /**
     * An email line replaces this list when the file is loaded; getEmailAddresses hands out a
     * shallow copy, so adding to or removing from that copy does not change what is saved.
     */
    private ArrayList<String> emailAddresses;
    /**
     * Starts as the six defaults from defaultAlarmConfigs and is replaced by the parsed list when
     * an AlarmConfigs line is read.
     */
    private ArrayList<alarmSoundObj> alarmConfigs;
    /**
     * saveConnection and deleteConnection compare names without regard to case; each entry is
     * written to the file as "name,ip,".
     */
    private ArrayList<connectionObj> connections;
    private String emailServer;
    /**
     * Stays null unless the file holds all four position lines with usable values or
     * setAppPosition is called; saveSettings writes the position lines only while it is non-null.
     */
    private Rectangle appPosition;

    // license host and code
    private ArrayList<String> licHost; 
    /**
     * Parallel to licHost: index i in both lists describes one host, and both lists stay null
     * until the first license is set or read.
     */
    private ArrayList<String> licCode; 

    // SNMP trap IP address
    private String trapIP;
    /**
     * Only meaningful while trapIP is non-null: setTrapPort refuses to change it otherwise, and
     * saveSettings writes it only together with trapIP.
     */
    private int trapPort;
    
    // matriX Viewer application
    private String userLogin;
    private String panelLogin;
    private String webBrowserPathAndName;
    
    /**
     * Name of the current connection, stored as free text and not checked against the connections
     * list.
     */
    private String currentConn;
    /**
     * Written to the file only when zero or greater; it defaults to 0 and falls back to 0 when the
     * file value is not a number.
     */
    private int stationID;
    private boolean autoClear;
    private boolean singleDest;
    private boolean preset;
    
    //matrix controller colors
    private Color srcBackColor;
    private Color srcFontColor;
    private Color srcActiveBackColor;
    private Color srcActiveFontColor;
    
    private Color statusBackColor;
    private Color statusFontColor;
        
    private Color dstBackColor;
    private Color dstFontColor;
    private Color dstActiveBackColor;
    private Color dstActiveFontColor;
    
    private Color srcTabBackColor;
    private Color srcTabFontColor;
    private Color srcTabActiveBackColor;
    private Color srcTabActiveFontColor;
    
    private Color dstTabBackColor;
    private Color dstTabFontColor;
    private Color dstTabActiveBackColor;
    private Color dstTabActiveFontColor;
    
    private Color panelSrcBackColor;
    private Color panelDstBackColor;
    private Color shufflePresetFontColor;
    
    // Generic Settings are a set of ArrayLists each of which can contain one or more fields.
    // e.g. the line
    //     ID#one#two,three,four
    // gives genericSettings.put(ID,[(one), (two,three,four)])
    private HashMap<String,ArrayList> genericSettings;
	
	/**
	 * filename may be null: loading then only assigns defaults, and saving returns without
	 * writing. Otherwise the save right after the load rewrites the file in canonical order, tries
	 * to create it if it could not be opened, and drops any lines that loading skipped or
	 * discarded.
	 */
	public Settings(String filename) {
	    this.filename = filename;
		// The lists must exist before loadSettings runs, because it clears connections and appends
		// default alarms to alarmConfigs.
		emailAddresses = new ArrayList<String>();
		alarmConfigs = new ArrayList<alarmSoundObj>();
		connections = new ArrayList<connectionObj>();
		genericSettings = new HashMap<String,ArrayList>();
		loadSettings();
		saveSettings();
	}
	
	/**
	 * Gets IP address 1.
	 * 
	 * @return IP address 1.
	 */
	public String getIPAddress1() {
		return ipAddress1;
	}
	
	/**
	 * Sets IP address 1 if the string is a valid IP address.
	 * @param ip Potential IP address.
	 * @return <code>true</code> if the IP address is valid, <code>false</code>
	 *         otherwise.
	 */
	public boolean setIPAddress1(String ip) {
		// Only the setters validate addresses; loadSettings stores whatever text the file holds.
		if (validIPAddress(ip)) {
			ipAddress1 = new String(ip);
			return true;
		} else {
			return false;
		}
	}
	
	public String getCurrentName() {
		return currentConn;
	}
	
	public void setCurrentName(String name) {
		currentConn = name;
	}
	
	/**
	 * Gets IP address 2.
	 * 
	 * @return IP address 2.
	 */
	public String getIPAddress2() {
		return ipAddress2;
	}
	
	/**
	 * Sets IP address 2 if the string is a valid IP address.
	 * @param ip Potential IP address.
	 * @return <code>true</code> if the IP address is valid, <code>false</code>
	 *         otherwise.
	 */
	public boolean setIPAddress2(String ip) {
		if (validIPAddress(ip)) {
			ipAddress2 = new String(ip);
			return true;
		} else {
			return false;
		}
	}
	
	public int getSystemType() {
		return systemType;
	}
	
	/**
	 * Any value other than the two system type constants is rejected and leaves systemType
	 * unchanged.
	 */
	public boolean setSystemType(int type) {
		if ((type == SYSTEM_TYPE_SC200) || (type == SYSTEM_TYPE_SC3)) {
			systemType = type;
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Unlike setIPAddress1, a failed check here clears trapIP, which also stops setTrapPort and
	 * keeps both trap lines out of the next save.
	 */
	public boolean setTrapIP(String ipAddr)
	{
		try {
			// Resolving the address is the only check; host names are accepted as well and may
			// cause a name lookup.
			InetAddress.getByName(ipAddr);
			trapIP = ipAddr;
			return true;
		}catch (Exception e) {
			trapIP = null;
			return false;
		}
	}
		
	/**
	 * Depends on call order: a valid trapIP must be set first, otherwise the port is ignored and
	 * false is returned.
	 */
	public boolean setTrapPort(int port)
	{
		if (trapIP == null)
			return false;
		trapPort = port;
		return true;
	}
	
	/**
	 * Stores the value as given; a null value keeps the user line out of the saved file, and the
	 * same holds for the panel login below.
	 */
	public boolean setUserLogin(String user)
	{
		userLogin = user;
		return true;
	}

	public boolean setPanelLogin(String panel)
	{
		panelLogin = panel;
		return true;
	}
	
	/**
	 * Stored as given; saveSettings writes the web_viewer line only when the value is non-null,
	 * and the next load then replaces the built-in default path with it.
	 */
	public boolean setWebBrowserPathAndName(String inputString){
		webBrowserPathAndName = inputString;
		return true;
	}
	
	public boolean getRedundancy() {
		return redundant;
	}
	
	public boolean setRedundancy(boolean redundant) {
		this.redundant = redundant;
		return true;
	}
	
	public String getViewPathname() {
		return viewPath;
	}
	
	public void setViewPathname(String pathname) {
		viewPath = pathname;
	}
	
	/**
	 * Returns a shallow copy, so adding to or removing from the result does not change the saved
	 * list; the raw ArrayList holds Strings.
	 */
	public ArrayList getEmailAddresses() {
		
		return (ArrayList)emailAddresses.clone();
	}
	
	/**
	 * Duplicates are allowed; saveSettings writes every address as its own '#'-separated value on
	 * one email line.
	 */
	public void addEmailAddress(String emailAddress) {
		
		emailAddresses.add(emailAddress);
		
	}
	
	/**
	 * Removes only the first exact, case-sensitive match and reports whether one was found.
	 */
	public boolean removeEmailAddress(String emailAddress) {
		
		return emailAddresses.remove(emailAddress);
		
	}
	
	/**
	 * Shallow copy: the list is new, but the alarm objects are the ones held here, so changing one
	 * through its setters takes effect without calling updateAlarmConfigs.
	 */
	public ArrayList<alarmSoundObj> getAlarmConfigs() {		
		return (ArrayList<alarmSoundObj>)alarmConfigs.clone();
	}
	
	public ArrayList<connectionObj> getConnections() {		
		return (ArrayList<connectionObj>)connections.clone();
	}
	
	public boolean saveConnection(String name, String ip){
	    int found=0;
	    // Built before validation but added only when no stored name matched.
	    connectionObj c = new connectionObj(name, ip);
		connectionObj aux = null;
		
		if (!validIPAddress(ip)) return false;
		if (name.isEmpty()) return false;
		for (int i=0; i<connections.size(); i++){
			aux = connections.get(i);
			if (aux.getName().equalsIgnoreCase(name)){
				found=1;
				// The loop breaks only after an update; an equal IP lets it continue over the
				// later entries.
				if (!aux.getIP().equalsIgnoreCase(ip)){
					aux.setIP(ip);
					connections.set(i, aux);
					break;
				}
			}
		}
		if (found == 0){
			connections.add(c);
		}
		return true;
		
	}
	
	/**
	 * Removes the first entry whose name matches without regard to case and reports whether one
	 * was found; an empty name is rejected without searching.
	 */
	public boolean deleteConnection(String name){
		int found=0;
		connectionObj aux = null;
		
		if (name.isEmpty()) return false;
		for (int i=0; i<connections.size(); i++){
			aux = connections.get(i);
			if (aux.getName().equalsIgnoreCase(name)){
				found=1;
				// Breaking right after remove keeps the loop from reading the shifted indices.
				connections.remove(i);
				break;
			}
		}
		if (found == 1){
			return true;
		}else{
			return false;
		}		
	}
	
	/**
	 * Matches by name, ignoring case, and puts the given object at the same index, so list order,
	 * and with it the order written to the file, is kept; an unknown name changes nothing.
	 */
	public void updateAlarmConfigs(alarmSoundObj a) {
		int size = alarmConfigs.size();
		for (int i=0; i<size; i++) {
			alarmSoundObj s = alarmConfigs.get(i);
			if (s.getName().equalsIgnoreCase(a.getName())) {
				alarmConfigs.set(i, a);
				break;
			}
		}
	}
	
	/**
	 * Appends six alarm objects, built with indices 0 to 5, to whatever the list already holds;
	 * loadSettings calls it once before reading, and an AlarmConfigs line then replaces the list.
	 */
	public void defaultAlarmConfigs() {
		//default values
		for (int i=0; i<6; i++) {
			alarmSoundObj a = new alarmSoundObj(i);
			alarmConfigs.add(a);
		}
	}
	
	
	public void setEmailEnable(boolean enable) {
		
		emailEnable = enable;
		
	}
	
	public boolean emailIsEnabled() {
		
		return emailEnable;
		
	}
	
	public void setAckEnable(boolean enable) {
		
		ackEnable = enable;
		
	}
	
	public boolean ackIsEnabled() {
		
		return ackEnable;
		
	}
	
	public String getEmailServer() {
		
		return emailServer;
		
	}
	
	public void setEmailServer(String server) {
		
		emailServer = server;
		
	}
	
	/**
	 * Returns the stored Rectangle itself, so changes made to its public fields show up in the
	 * next save.
	 */
	public Rectangle getAppPosition() {
		
		return appPosition;
		
	}
	
	public void setAppPosition(Rectangle pos) {
		
		appPosition = pos;
		
	}
	
	/**
	 * Keeps one code per host. The first call creates both parallel lists; later calls remove
	 * matching host entries while scanning (exact comparison) and then append the new pair at the
	 * end. Example: hosts [a,b] with codes [1,2] and setLicense("a","9") give hosts [b,a] and
	 * codes [2,9].
	 */
	public void setLicense(String host, String code) {
		// A null licCode means no licenses; setLicense and loadSettings create and fill the two
		// lists together.
		if(licCode == null)	{ 
			licHost = new ArrayList<String>(); 
			licCode = new ArrayList<String>(); 
		} else { 
			for(int i=0; i<licHost.size(); i++) { 
				if(licHost.get(i).compareTo(host) == 0)	{ 
					licHost.remove(i); 
		            licCode.remove(i); 
				} 
			} 
		} 
	
	    licHost.add(host); 
	    licCode.add(code); 
	}
	
	/**
	 * Looks the host up by exact, case-sensitive comparison and returns the code at the same
	 * index; it returns an empty string when no licenses exist or the host is absent.
	 */
	public String getLicenseCode(String host) {
		
		if(licCode == null)
			return "";
		for(int i = 0; i<licCode.size();i++)
		{
			if(licHost.get(i).compareTo(host) == 0)
				return licCode.get(i);
		}
		   return "";
		
	}
	
	public String getTrapIP() {
		return trapIP;
	}
	
	public int getTrapPort() {
		return trapPort;
	}
	
	// matriX Viewer application getters
	public String getUserLogin() {
		return userLogin;
	}
	
	public String getPanelLogin() {
		return panelLogin;
	}
	
	public String getWebBrowserPathAndName() {
		return webBrowserPathAndName;
	}
	
	public boolean getAutoclear()
	{
		return autoClear;
	}
	
	/**
	 * Always succeeds; the value is written as yes or no on the next save, as are the single dest
	 * and preset flags below.
	 */
	public boolean setAutoclear(boolean enable)
	{
		autoClear = enable;
		return true;
	}

	public boolean getSingleDest() {
		return singleDest;
	}
	
	public boolean setSingleDest(boolean enable) {
		singleDest = enable;
	    return true;
	} 
	
	public boolean getPreset() {
		return preset;
	}
	
	public boolean setPreset(boolean enable) {
		preset = enable;
		return true;
	}
	
	public int getStationID() {
		return stationID;
	}
	
	/**
	 * Negative values are kept in memory, but saveSettings leaves the StationID line out, so the
	 * next load falls back to the default 0.
	 */
	public void setStationID(int id) {
		stationID = id;
	}
	
	/**
	 * Each colour setter stores the given Color; a null value leaves that colour's line out of the
	 * next save, so the next load uses the default again.
	 */
	public Color getSrcBackColor(){ return srcBackColor; }
	public void setSrcBackColor(Color c){
	    srcBackColor = c;
	}
	public Color getSrcFontColor(){ return srcFontColor; }
	public void setSrcFontColor(Color c){
	    srcFontColor = c;
	}
	public Color getSrcActiveBackColor(){ return srcActiveBackColor; }
	public void setSrcActiveBackColor(Color c){
	    srcActiveBackColor = c;
	}
	public Color getSrcActiveFontColor(){ return srcActiveFontColor; }
	public void setSrcActiveFontColor(Color c){
	    srcActiveFontColor = c;
	    
	}
	
	public Color getStatusBackColor(){ return statusBackColor; }
	public void setStatusBackColor(Color c){
	    statusBackColor = c;
	}
	public Color getStatusFontColor(){ return statusFontColor; }
	public void setStatusFontColor(Color c){
	    statusFontColor = c;
	}
    
	public Color getDstBackColor(){ return dstBackColor; }
	public void setDstBackColor(Color c){
	    dstBackColor = c;
	}
	public Color getDstActiveBackColor(){ return dstActiveBackColor; }
	public void setDstActiveBackColor(Color c){
	    dstActiveBackColor = c;
	}
	public Color getDstFontColor(){ return dstFontColor; }
	public void setDstFontColor(Color c){
	    dstFontColor = c;
	}
	public Color getDstActiveFontColor(){ return dstActiveFontColor; }
	public void setDstActiveFontColor(Color c){
	    dstActiveFontColor = c;
	}
	
	public Color getSrcTabBackColor(){ return srcTabBackColor; }
	public void setSrcTabBackColor(Color c){
	    srcTabBackColor = c;
	}
	public Color getSrcTabActiveBackColor(){ return srcTabActiveBackColor; }
	public void setSrcTabActiveBackColor(Color c){
	    srcTabActiveBackColor = c;
	}
	public Color getSrcTabFontColor(){ return srcTabFontColor; }
	public void setSrcTabFontColor(Color c){
	    srcTabFontColor = c;
	}
	public Color getSrcTabActiveFontColor(){ return srcTabActiveFontColor; }
	public void setSrcTabActiveFontColor(Color c){
	    srcTabActiveFontColor = c;
	}
	
	public Color getDstTabBackColor(){ return dstTabBackColor; }
	public void setDstTabBackColor(Color c){
	    dstTabBackColor = c;
	}
	public Color getDstTabActiveBackColor(){ return dstTabActiveBackColor; }
	public void setDstTabActiveBackColor(Color c){
	    dstTabActiveBackColor = c;
	}
	public Color getDstTabFontColor(){ return dstTabFontColor; }
	public void setDstTabFontColor(Color c){
	    dstTabFontColor = c;
	}
	public Color getDstTabActiveFontColor(){ return dstTabActiveFontColor; }
	public void setDstTabActiveFontColor(Color c){
	    dstTabActiveFontColor = c;
	}
	
	public void setPanelSrcBackColor(Color c){
	    panelSrcBackColor = c;
	}
	public Color getPanelSrcBackColor(){
	    return panelSrcBackColor;
	}
	
	public void setPanelDstBackColor(Color c){
		panelDstBackColor = c;
	}
	public Color getPanelDstBackColor(){
		return panelDstBackColor;
	}
	
	public void setShufflePresetFontColor(Color c){
		shufflePresetFontColor = c;
	}
	public Color getShufflePresetFontColor(){
		return shufflePresetFontColor;
	}
	
	/**
	 * Looks only at the generic map, not at the fixed settings.
	 */
	public boolean genericSettingExists(String id) {
	    return genericSettings.containsKey(id);
	}
	
	/**
	 * Replaces any entries under id with one entry holding one field. The field is written back
	 * unchanged, so a '#' or ',' inside it changes how the line splits on the next load.
	 */
	public void setGenericEntry(String id, String field) {
	    ArrayList entryList = new ArrayList();
	    ArrayList fieldList = new ArrayList();
	    fieldList.add(field);
	    entryList.add(fieldList);
	    if (genericSettings.containsKey(id)) {
	        genericSettings.remove(id);
	    }
	    genericSettings.put(id,entryList);
	}
	
	/**
	 * Same replacement as the single-field form, with the array's elements as the fields of one
	 * entry; wrapping Arrays.asList in a new ArrayList keeps the stored list from writing through
	 * to the caller's array.
	 */
	public void setGenericEntry(String id, String[] fields) {
	    ArrayList entryList = new ArrayList();
	    ArrayList fieldList = new ArrayList(Arrays.asList(fields));
	    entryList.add(fieldList);
	    if (genericSettings.containsKey(id)) {
	        genericSettings.remove(id);
	    }
	    genericSettings.put(id,entryList);
	}
	
	/**
	 * Appends a further entry to an id that must already exist, for example after setGenericEntry;
	 * for an unknown id, get returns null here.
	 */
	public void addGenericEntry(String id, String field) {
	    ArrayList entryList = genericSettings.get(id);
	    ArrayList fieldList = new ArrayList();
	    fieldList.add(field);
        entryList.add(fieldList);
	}
	
	public void addGenericEntry(String id, String[] fields) {
	    ArrayList entryList = genericSettings.get(id);
	    ArrayList fieldList = new ArrayList(Arrays.asList(fields));
        entryList.add(fieldList);
	}
	   
	/**
	 * Removes the entry whose key equals id exactly.
	 */
	public void clearGenericEntries(String id) {
		// Keys are collected first and removed afterwards, because removing from a HashMap while
		// iterating its keySet throws ConcurrentModificationException.
		ArrayList<String> killList = new ArrayList<String>();
		for (String key : genericSettings.keySet()) {
			if (key.equals(id)) {
				killList.add(key);
			}
		}
		
		for (String killKey : killList) {
			genericSettings.remove(killKey);
		}
	}
	
	/**
	 * Rebuilds the file text for each key that starts with id, joining entries with '#' and fields
	 * with ','. Example: key "Dest1" holding [[a],[b,c]] gives "Dest1#a#b,c". Results follow
	 * HashMap order, which is unspecified.
	 */
	public ArrayList<String> getGenericEntryStartsWith(String id) {
	    ArrayList<String> list = new ArrayList<String>();
	    for (String key : genericSettings.keySet()) {
	        if (key.startsWith(id)) {
	        	StringBuffer entry = new StringBuffer(key+"#");
	        	ArrayList<ArrayList> entryList = genericSettings.get(key);
	        	Iterator<ArrayList> it = entryList.iterator();
	        	// The first-item flags put separators only between items, never before the first
	        	// or after the last.
	        	boolean firstEntry = true;
	        	while (it.hasNext()) {
	        		ArrayList<String> fieldList = it.next();
	        		if (!firstEntry) {
	        			entry.append("#");
	        		}
	        		firstEntry = false;
	        		Iterator<String> fit = fieldList.iterator();
	        		boolean firstField = true;
	        		while (fit.hasNext()) {
	        			String field = fit.next();
	        			if (!firstField) {
	        				entry.append(",");
	        			}
	        			firstField = false;
	        			entry.append(field);
	        		}
	        	}
	            list.add(entry.toString());
	        }
	    }
	    return list;
	}
	
	/**
	 * Returns one iterator per entry, in stored order, over that entry's fields, or null when the
	 * id is absent. The iterators run over the stored lists, so calling remove on one changes the
	 * setting.
	 */
	public Iterator[] getGenericEntry(String id) {
	    if (!genericSettingExists(id)) {
	        return null;
	    }
	    int count = genericSettings.get(id).size();
	    Iterator[] fields = new Iterator[count];
	    int i = 0;
	    Iterator<ArrayList> entries = genericSettings.get(id).iterator();
	    while (entries.hasNext()) {
	        ArrayList fieldList = entries.next();
	        fields[i++] = fieldList.iterator();
	    }
	    return fields;
	}
	
	/**
	 * Returns the first field of the first entry. "undefined" means the id is absent, and an empty
	 * string means the id exists but has no entries or an empty first entry, so callers can tell
	 * the cases apart.
	 */
	public String getGenericEntrySingleString(String id) {
	    ArrayList entry = genericSettings.get(id);
	    if (entry == null) {
	        return "undefined";
	    }
	    Iterator<ArrayList> fieldList = genericSettings.get(id).iterator();
	    if( fieldList.hasNext()) {
	        ArrayList fields = fieldList.next();
	        if (fields.size() > 0) {
	            return (String)fields.get(0);
	            
	        } else  {
	            return "";
	        }
	    } else {
	        return "";
	    }
	}
	
	/**
	 * Saves all settings to the settings file.
	 */
	public void saveSettings() {
		// Opening the FileWriter truncates the file before anything is written; an IOException is
		// printed and not passed on to the caller.
		String sysType = null;
		String address = null;
		alarmSoundObj a = null;
		connectionObj c = null;
		// Without a filename nothing is persisted; the constructor relies on this when it is given
		// null.
		if (filename == null)
			return;

		// Only the two system types map to text; setSystemType and loadSettings only ever store
		// one of them.
		if (systemType == SYSTEM_TYPE_SC3) {
			sysType = SETTING_SC3;
		} else  if (systemType == SYSTEM_TYPE_SC200){
			sysType = SETTING_SC200;
		}
		       
		String redun = null;
		if (redundant) {
			redun = SETTING_YES;
		} else {
			redun = SETTING_NO;
		}
		
		String enable = null;
		if (emailEnable) {
			enable = SETTING_YES;
		} else {
			enable = SETTING_NO;
		}
		
		String ackenable = null;
		if (ackEnable) {
			ackenable = SETTING_YES;
		} else {
			ackenable = SETTING_NO;
		}
		
		BufferedWriter fo = null;
		try {
			fo = new BufferedWriter(new FileWriter(filename));
			// The fixed lines come first, in this order. loadSettings matches keys, not positions,
			// so the order matters only for trapPort, which is honoured only after the trapIP
			// line.
			fo.write(IP1_SETTING+"#"+ipAddress1+"\n");
			fo.write(IP2_SETTING+"#"+ipAddress2+"\n");
			fo.write(SYS_TYPE_SETTING+"#"+sysType+"\n");
			fo.write(REDUNDANCY_SETTING+"#"+redun+"\n");
			// The value is wrapped in double quotes, which loadSettings uses as delimiters, so a
			// path may contain '#'.
			fo.write(VIEW_PATH_SETTING+"#\""+viewPath+"\"\n");
			// The email, alarm and connection lines are left out when their lists are empty; on
			// load a missing alarm line leaves the six defaults in place.
			if (emailAddresses.size() != 0) {
				fo.write(EMAIL_SETTING);
				Iterator addressList = emailAddresses.iterator();
				while (addressList.hasNext()) {
					address = (String)addressList.next();
					fo.write("#"+address);
				}
				fo.write("\n");
			}
			if (alarmConfigs.size() != 0) {
				fo.write(ALARM_SETTING);
				String en = "";
				String s = "";
				Iterator aList = alarmConfigs.iterator();
				while (aList.hasNext()) {
					a = (alarmSoundObj)aList.next();
					if (a.getEnabled())
						en = "true";
					else
						en = "false";
					// Each alarm is five comma-terminated fields, for example
					// "Alarm1,true,beep.wav,3,10,". The trailing comma is required because the
					// loader reads a field only when a comma follows it.
					s = a.getName() + "," + en + "," + a.getFileName() + "," + Integer.toString(a.getCount()) + "," + Integer.toString(a.getDelay())+",";
					fo.write("#"+s);
				}
				fo.write("\n");
			}
			if (connections.size() != 0) {
				fo.write(CONNECTION_SETTING);
				String s = "";
				Iterator aList = connections.iterator();
				while (aList.hasNext()) {
					c = (connectionObj)aList.next();
					// Each connection is written as "name,ip," with a closing comma for the same
					// reason.
					s = c.getName() + "," + c.getIP() + ",";
					fo.write("#"+s);
				}
				fo.write("\n");
			}
			// Written even when the name is empty, which gives a line with nothing after '#'; the
			// loader's hasMoreTokens guard then keeps the empty default.
			fo.write(CONNECTION_NAME_SETTING + "#" + currentConn + "\n");
			
			
			fo.write(EMAIL_ENABLE_SETTING+"#"+enable+"\n");
			fo.write(EMAIL_SERVER_SETTING+"#"+emailServer+"\n");
			fo.write(ACK_ENABLE_SETTING+"#"+ackenable+"\n");
			if (appPosition != null) {
				fo.write(APP_LOCATION_X_SETTING+"#"+appPosition.x+"\n");
				fo.write(APP_LOCATION_Y_SETTING+"#"+appPosition.y+"\n");
				fo.write(APP_HEIGHT_SETTING+"#"+appPosition.height+"\n");
				fo.write(APP_WIDTH_SETTING+"#"+appPosition.width+"\n");
			}
			if (trapIP != null) {
				fo.write(SNMP_TRAP_IP+"#"+trapIP+"\n");
				fo.write(SNMP_TRAP_PORT+"#"+trapPort+"\n");
			}
			
			if (userLogin != null) {
				fo.write(LOGIN_USER+"#"+userLogin+"\n");
			}
			if (panelLogin != null) {
				fo.write(LOGIN_PANEL+"#"+panelLogin+"\n");
			}
			// One line per license, with host and code as the second and third '#'-separated
			// values, in list order.
			if (licCode != null) { 
				for (int i = 0;i< licCode.size();i++)
				    fo.write(APP_LIC_SETTING+"#"+licHost.get(i)+"#"+licCode.get(i)+"\n");
			}
			if (webBrowserPathAndName != null) {
				fo.write(WEB_VIEWER+"#"+webBrowserPathAndName+"\n");
			}
			
			// Negative station IDs are left out.
			if (stationID >= 0) {
				fo.write(STATION_ID_SETTING + "#" + stationID + "\n" );
			}
			if(srcBackColor != null){
			    // getRGB packs alpha, red, green and blue into one int, so an opaque colour is
			    // negative; for example Color(238,238,238) is written as -1118482.
			    String color = Integer.toString(srcBackColor.getRGB());
			    fo.write(srcBackColor_SETTING+"#"+color+"\n");
			}
			if(srcFontColor != null){
			    String color = Integer.toString(srcFontColor.getRGB());
			    fo.write(srcFontColor_SETTING+"#"+color+"\n");
			}
			if(srcActiveBackColor != null){
			    String color = Integer.toString(srcActiveBackColor.getRGB());
			    fo.write(srcActiveBackColor_SETTING+"#"+color+"\n");
			}
			if(srcActiveFontColor != null){
			    String color = Integer.toString(srcActiveFontColor.getRGB());
			    fo.write(srcActiveFontColor_SETTING+"#"+color+"\n");
			}
			
			if(statusBackColor != null){
			    String color = Integer.toString(statusBackColor.getRGB());
			    fo.write(statusBackColor_SETTING+"#"+color+"\n");
			}
			if(statusFontColor != null){
			    String color = Integer.toString(statusFontColor.getRGB());
			    fo.write(statusFontColor_SETTING+"#"+color+"\n");
			}
			
			if(dstBackColor != null){
			    String color = Integer.toString(dstBackColor.getRGB());
			    fo.write(dstBackColor_SETTING+"#"+color+"\n");
			}
			if(dstFontColor != null){
			    String color = Integer.toString(dstFontColor.getRGB());
			    fo.write(dstFontColor_SETTING+"#"+color+"\n");
			}
			if(dstActiveBackColor != null){
			    String color = Integer.toString(dstActiveBackColor.getRGB());
			    fo.write(dstActiveBackColor_SETTING+"#"+color+"\n");
			}
			if(dstActiveFontColor != null){
			    String color = Integer.toString(dstActiveFontColor.getRGB());
			    fo.write(dstActiveFontColor_SETTING+"#"+color+"\n");
			}
			
			if(srcTabBackColor != null){
			    String color = Integer.toString(srcTabBackColor.getRGB());
			    fo.write(srcTabBackColor_SETTING+"#"+color+"\n");
			}
			if(srcTabFontColor != null){
			    String color = Integer.toString(srcTabFontColor.getRGB());
			    fo.write(srcTabFontColor_SETTING+"#"+color+"\n");
			}
			if(srcTabActiveBackColor != null){
			    String color = Integer.toString(srcTabActiveBackColor.getRGB());
			    fo.write(srcTabActiveBackColor_SETTING+"#"+color+"\n");
			}
			if(srcTabActiveFontColor != null){
			    String color = Integer.toString(srcTabActiveFontColor.getRGB());
			    fo.write(srcTabActiveFontColor_SETTING+"#"+color+"\n");
			}
			
			if(dstTabBackColor != null){
			    String color = Integer.toString(dstTabBackColor.getRGB());
			    fo.write(dstTabBackColor_SETTING+"#"+color+"\n");
			}
			if(dstTabFontColor != null){
			    String color = Integer.toString(dstTabFontColor.getRGB());
			    fo.write(dstTabFontColor_SETTING+"#"+color+"\n");
			}
			if(dstTabActiveBackColor != null){
			    String color = Integer.toString(dstTabActiveBackColor.getRGB());
			    fo.write(dstTabActiveBackColor_SETTING+"#"+color+"\n");
			}
			if(dstTabActiveFontColor != null){
			    String color = Integer.toString(dstTabActiveFontColor.getRGB());
			    fo.write(dstTabActiveFontColor_SETTING+"#"+color+"\n");
			}
			
			if(panelSrcBackColor != null){
			    String color = Integer.toString(panelSrcBackColor.getRGB());
			    fo.write(panelSrcBackColor_SETTING+"#"+color+"\n");
			}
			
			if(panelDstBackColor != null){
			    String color = Integer.toString(panelDstBackColor.getRGB());
			    fo.write(panelDstBackColor_SETTING+"#"+color+"\n");
			}
			
			if(shufflePresetFontColor != null){
				String color = Integer.toString(shufflePresetFontColor.getRGB());
			    fo.write(shufflePresetFontColor_SETTING+"#"+color+"\n");
			}
			
			// The three mode flags are always written, as yes or no, so they round-trip even when
			// false.
			String autoclear = null;
			if (autoClear) {
			    autoclear = SETTING_YES;
			} else {
			    autoclear = SETTING_NO;
			}
			fo.write(DEST_AUTOCLEAR_SETTING + "#" +autoclear+"\n");
			
			String singledest = null;
			if (singleDest) {
				singledest = SETTING_YES;
			} else {
			    singledest = SETTING_NO;
			}
			fo.write(SINGLE_DEST_SETTING + "#" +singledest+"\n");
			
			String spreset = null;
			if (preset) {
				spreset = SETTING_YES;
			} else {
			    spreset = SETTING_NO;
			}
			fo.write(PRESET_SETTING + "#" +spreset+"\n");
			
			// Generic settings go last, in HashMap order; each key is followed by its entries
			// joined with '#' and their fields joined with ','. A key with no entries is written
			// as "key#", which the loader drops because splitting that line yields only the key.
			Iterator<String> settingList = genericSettings.keySet().iterator();
			while (settingList.hasNext()) {
			    String settingKey = settingList.next();
			    fo.write(settingKey+"#");
			    Iterator<ArrayList> entryList = genericSettings.get(settingKey).iterator();
			    while (entryList.hasNext()) {
			        Iterator<String> entry = entryList.next().iterator();
			        while (entry.hasNext()) {
			            String field = entry.next();
			            fo.write(field);
			            if (entry.hasNext()) {
			                fo.write(",");
			            }
			        }
			        if (entryList.hasNext()) {
			            fo.write("#");
			        }
			    }
			    fo.write("\n");
			}
			// close also flushes the buffered text; it is reached only when every write succeeded,
			// and on failure the catch closes the writer instead.
			fo.close();
		} catch (IOException ee) {
			System.out.println("Error writing options to file");
			close(fo);
		}
	}

	/**
	 * Closes quietly: null is ignored and an IOException from close is swallowed, so cleanup after
	 * an earlier error never throws.
	 */
	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Checks whether a string is a valid IP address.
	 * 
	 * @param ip Potential IP address.
	 * @return <code>true</code> if the IP address is valid, <code>false</code>
	 *         otherwise.
	 */
	public boolean validIPAddress(String ip) {
		// Accepts anything InetAddress.getByName can resolve, including host names, which may
		// trigger a name lookup; any exception counts as invalid.
		try {
            InetAddress.getByName(ip);
            return true;
        } catch (Exception e) {
            return false;
        }
		
	}
	
	/**
	 * Reads the generic entry under SDestPaneLeftID; only a first field equal to "true" in any
	 * letter case gives true, and a missing entry gives false.
	 */
	public boolean getDestPaneOrderLeft() {
	    String sel = "False";
	    boolean selected = false;
	    
	    if (genericSettingExists(SDestPaneLeftID)) {
	        sel = getGenericEntrySingleString(SDestPaneLeftID);
	        if (sel.equalsIgnoreCase("True")) {
	            selected = true;
	        }
	    }
	    return selected;
	}
	
	   /**
	    * Stores "True" or "False" as a single-field generic entry, replacing any earlier one; it
	    * reaches the file only on the next saveSettings.
	    */
	   public void setDestpaneOrderLeft(boolean selected) {
	      String sel = "";
	      if ( selected) {
	         sel = "True";
	      } else {
	         sel = "False";
	      }
	      setGenericEntry(SDestPaneLeftID, sel);
	   }
	
	/**
	 * Reads all settings from the settings file.
	 */
	private void loadSettings() {
		// Assigns every default first, then reads the file line by line. The first token of each
		// line is checked against each fixed key in turn, and unknown keys fall back to the
		// generic map. A file that cannot be opened leaves all defaults in place, and a read error
		// partway stops reading but keeps what was already parsed.
		StringTokenizer st;
		String line = null;
		BufferedReader fi = null;
		String token;
		// Position parts start as markers meaning not read: x and y at -1, width and height at 0.
		// type is incremented for every alarm and connection entry read, and its incremented value
		// is passed to each new alarm object.
		int x=-1,y=-1,width=0,height=0,type=-1;
		
		// Init these variables BEFORE any settings file loading!
		ipAddress1 = INVALID_IP_ADDRESS;
		ipAddress2 = INVALID_IP_ADDRESS;
		systemType = SYSTEM_TYPE_SC3;
		redundant = false;
		emailEnable = false;
		ackEnable = false;
		emailServer = "";
		// The default keeps quote characters in its value, while loading a saved view path stores
		// the text between the quotes without them.
		viewPath = "\"none\"";
		appPosition = null;
		licHost = null;
		licCode = null;
		trapIP = null;
		// 162 is the standard SNMP trap port; it stays in force unless a trapPort line follows a
		// valid trapIP line.
		trapPort = 162;
		
		webBrowserPathAndName = "C:\\Program Files\\Internet Explorer\\iexplore.exe";
		
		// These six defaults survive only when the file has no AlarmConfigs line.
		defaultAlarmConfigs();
		connections.clear();
		currentConn = "";
		stationID = 0;
		preset = false;
		singleDest = false;
		autoClear = false;
		
		// Several fields share one Color instance; Color has no setters, and the setters here
		// replace references, so the sharing never affects other fields.
		dstTabBackColor = srcTabBackColor = dstBackColor = srcBackColor = DEF_BTN_BKG_COLOR;
		dstTabFontColor = srcTabFontColor = dstFontColor = srcFontColor = DEF_BTN_FRG_COLOR;
		dstTabActiveBackColor = srcTabActiveBackColor = srcActiveBackColor = dstActiveBackColor = statusBackColor = ACT_BTN_BKG_COLOR;
		dstTabActiveFontColor = srcTabActiveFontColor = srcActiveFontColor = dstActiveFontColor = statusFontColor = ACT_BTN_FRG_COLOR;
		panelSrcBackColor = panelDstBackColor = DEF_PANEL_BKG_COLOR;
		shufflePresetFontColor = DEF_SHUFFLE_PRESET_FONT_COLOR;
		
		
		// With no filename only the defaults above apply.
		if (filename != null) {
			try {
				fi = new BufferedReader(new FileReader(filename));
			} catch (IOException e1) {
				// A missing file is reported and the defaults are kept; the constructor's
				// saveSettings then tries to create the file.
				System.out.println("Error opening options file: " + filename + "\n");
				return;
			}
			// The null check sits at the end of this do-while, so a continue jumps to it; for a
			// blank line the check passes and reading goes on.
			do {
				try {
					line = fi.readLine();
				} catch (IOException e) {
					System.out.println("Error opening options file");
					close(fi);
					return;
				}
				if (line != null) {
					// Each line gets a fresh tokenizer with '#' as delimiter. nextToken(String)
					// also changes the delimiter for later calls on the same tokenizer, so calls
					// without an argument keep splitting on '#' unless a branch switches the
					// delimiter.
					st = new StringTokenizer(line, "#");
					try {
						// Leading '#' characters are skipped, so the key is the first non-empty
						// part; a line made only of '#' characters also has no token and is
						// skipped.
						token = st.nextToken("#");
					} catch (Exception nsee) {
						// This is necessary if there's a blank line in the middle of the options file: skip it
						continue;
					}
					if (token.compareTo(IP1_SETTING) == 0) {
						try {
							// An ipAddr1 line with nothing after '#' gives an empty address
							// instead of keeping the placeholder.
							ipAddress1 = st.nextToken("#");
						} catch (NoSuchElementException e) {
							ipAddress1 = "";
						}
					} else if (token.compareTo(IP2_SETTING) == 0) {
						try {
							ipAddress2= st.nextToken("#");
						} catch (NoSuchElementException e) {
							ipAddress2= "";
						}
					} else if (token.compareTo(SYS_TYPE_SETTING ) == 0) {
						// Unknown type text is only reported; systemType keeps its current value.
						token = st.nextToken("#");
						if (token.compareTo(SETTING_SC3) == 0) {
							systemType = SYSTEM_TYPE_SC3;
						} else if (token.compareTo(SETTING_SC200) == 0) {
							systemType = SYSTEM_TYPE_SC200;
						} else {
							System.out.println("Bad system type parameter in settings file");
						}
					} else if(token.compareTo(REDUNDANCY_SETTING) == 0){
						token = st.nextToken("#");
						if (token.compareTo(SETTING_YES) == 0) {
							redundant = true;
						} else if (token.compareTo(SETTING_NO) == 0) {
							redundant = false;
						} else {
							System.out.println("Bad redundancy parameter in settings file");
						}
					} else if (token.compareTo(VIEW_PATH_SETTING) == 0) {
						// Switching the delimiter to '"' returns the lone '#' between the key and
						// the opening quote as a throwaway token; the next token is the text up to
						// the closing quote. Example: viewPath#"C:\views" gives C:\views, while
						// viewPath#"" leaves no token, so viewPath becomes two quote characters.
						st.nextToken("\"");
						if (st.hasMoreTokens()) {
						    viewPath = st.nextToken();
						} else {
						    viewPath = "\"\"";
						}
		
					} else if (token.compareTo(EMAIL_SETTING) == 0) {
						// A new list replaces whatever was there, and each '#'-separated value
						// after the key becomes one address, in file order.
						emailAddresses = new ArrayList<String>();
						while(st.hasMoreTokens()) {
							token = st.nextToken("#");
							if (token != null)
								emailAddresses.add(token);
						}
		
					} else if (token.compareTo(ALARM_SETTING) == 0) {
						// Each '#'-separated value is one alarm in the comma-terminated form
						// saveSettings writes, split by searching for the next comma from begin.
						alarmConfigs = new ArrayList<alarmSoundObj>();
						while(st.hasMoreTokens()) {
							token = st.nextToken("#");
							type++;
							if (token != null) {
								int i=-1;
								int begin = 0;
								String aux = "";
								// The alarm is created from the running counter before its fields
								// are parsed, so any field missing from the text keeps what that
								// constructor set.
								alarmSoundObj a = new alarmSoundObj(type);
								int size = token.length();
								int find = -1;
								// Fields come in the order name, enabled, file name, count, delay.
								// Example: "A,true,f.wav,3,10," has commas at 1, 6, 12, 14 and 17,
								// giving A, true, f.wav, 3 and 10. After the delay, find is set to
								// the length, which ends the loop.
								while (begin < size) {
									i++;
									find = token.indexOf(",", begin);
									// The check is find > 0, not >= 0, so a comma at index 0 (an
									// empty name) also ends parsing of that entry, and the partly
									// filled object is still added.
									if (find > 0) {
										switch(i) {
											case 0:
												a.setName(token.substring(begin, find));
												break;
											case 1:
												aux = token.substring(begin, find);
												// Any text other than "true", in any letter case,
												// disables the alarm.
												if (aux.equalsIgnoreCase("true"))
													a.setEnabled(true);
												else
													a.setEnabled(false);
												break;
											case 2:
												a.setFileName(token.substring(begin, find));
												break;
											case 3:
												aux = token.substring(begin, find);
												// trim lets spaces surround the number.
												a.setCount(Integer.parseInt(aux.trim()));
												break;
											case 4:
												aux = token.substring(begin, find);
												a.setDelay(Integer.parseInt(aux.trim()));
												find = size;
												break;
										}
										begin = find + 1;
									} else {
										// no further comma: stop parsing this entry
										break;
									}
								}
								alarmConfigs.add(a);
							}
						}
		
					} else if (token.compareTo(CONNECTION_SETTING) == 0) {
						connections = new ArrayList<connectionObj>();
						while(st.hasMoreTokens()) {
							token = st.nextToken("#");
							type++;
							if (token != null) {
								int i=-1;
								int begin = 0;
								// Starts with an empty name and IP, so a value without commas
								// still adds a connection with empty fields.
								connectionObj connection = new connectionObj("","");
								int size = token.length();
								int find = -1;
								while (begin < size) {
									i++;
									find = token.indexOf(",", begin);
									if (find > 0) {
										switch(i) {
											case 0:
												connection.setName(token.substring(begin, find));
												break;
											case 1:
												connection.setIP(token.substring(begin, find));
												find = size;
												i = 0;
												break;
										}
										begin = find + 1;
									} else {
										// no further comma: stop parsing this entry
										break;
									}
								}
								connections.add(connection);
							}
						}
					} else if (token.compareTo(CONNECTION_NAME_SETTING) == 0) {
						// Guarded by hasMoreTokens, so an empty value keeps the default empty
						// name.
						if (st.hasMoreTokens()) {
							currentConn = st.nextToken("#");
						}
					} else if (token.compareTo(EMAIL_ENABLE_SETTING) == 0) {
						// Text other than yes or no is ignored without a message here, unlike the
						// system type and redundancy lines.
						token = st.nextToken();
						if (token.compareTo(SETTING_YES) == 0) {
							emailEnable = true;
						} else if (token.compareTo(SETTING_NO) == 0) {
							emailEnable = false;
						}
					} else if (token.compareTo(EMAIL_SERVER_SETTING) == 0) {
						if (st.hasMoreTokens()) {
							emailServer = st.nextToken("#");
						}
					} else if (token.compareTo(ACK_ENABLE_SETTING) == 0) {
						token = st.nextToken();
						if (token.compareTo(SETTING_YES) == 0) {
							ackEnable = true;
						} else if (token.compareTo(SETTING_NO) == 0) {
							ackEnable = false;
						}
					} else if (token.compareTo(APP_LOCATION_X_SETTING) == 0) {
						if (st.hasMoreTokens()) {
							// Each position part goes into a local and is combined only after the
							// whole file is read, so the four lines may appear in any order.
							x = Integer.parseInt(st.nextToken("#"));
						}
					} else if (token.compareTo(APP_LOCATION_Y_SETTING) == 0) {
						if (st.hasMoreTokens()) {
							y = Integer.parseInt(st.nextToken("#"));
						}
					} else if (token.compareTo(APP_HEIGHT_SETTING) == 0) {
						if (st.hasMoreTokens()) {
							height = Integer.parseInt(st.nextToken("#"));
						}
					} else if (token.compareTo(APP_WIDTH_SETTING) == 0) {
						if (st.hasMoreTokens()) {
							width = Integer.parseInt(st.nextToken("#"));
						}
					} else if (token.compareTo(APP_LIC_SETTING) == 0) {
						// License lines add to the parallel lists, creating them on the first
						// line; a missing host or code gets a placeholder, so the indices in both
						// lists stay aligned.
						if (licCode == null) {
							licCode = new ArrayList<String>();
							licHost = new ArrayList<String>();
						}
						
						if (st.hasMoreTokens()) {
							licHost.add(st.nextToken("#"));
						} else {
							licHost.add("hostUnknown");
						}
						
						if (st.hasMoreTokens()) {
							licCode.add(st.nextToken("#"));
						} else {
							licCode.add("codeUnknown");
						}
					} else if (token.compareTo(SNMP_TRAP_IP) == 0)	{
						// The trap address is resolved the same way setTrapIP does it; a failure
						// clears it, which also causes a later trapPort line to be ignored.
						try
						{
							if (st.hasMoreTokens())
							{
								String ip = st.nextToken();
								InetAddress.getByName(ip);
								trapIP = ip;
							}
						} catch (Exception e) {
							trapIP = null;
						}
					} else if (token.compareTo(SNMP_TRAP_PORT) == 0) {
						// The port is honoured only after a valid trap address line, the order in
						// which saveSettings writes them; a bad number reverts to 162.
						if (trapIP != null) {
							try
							{
								if (st.hasMoreTokens())
								{
									trapPort = Integer.parseInt(st.nextToken());
								}
							} catch (Exception ex) {
								trapPort = 162;
							}
						}
					} else if (token.compareTo(LOGIN_USER) == 0) {
						// A login line without a value stores an empty string, which saveSettings
						// writes back as a line with nothing after '#'.
						userLogin = st.hasMoreTokens() ? st.nextToken() : "";
					} else if (token.compareTo(LOGIN_PANEL) == 0) {
						panelLogin = st.hasMoreTokens() ? st.nextToken() : "";
					} else if (token.compareTo(WEB_VIEWER) == 0) {
						// Passes '#' explicitly, so the path is taken up to any next '#'; an empty
						// value replaces the default browser path with an empty string.
						webBrowserPathAndName = st.hasMoreTokens() ? st.nextToken("#") : "";
					} else if (token.compareTo(STATION_ID_SETTING) == 0) {
						try
						{
							// A missing or non-numeric station ID falls back to 0.
							stationID = Integer.parseInt(st.nextToken());
						} catch (Exception ex) {
							stationID = 0;
						}
					} else if (token.compareTo(srcBackColor_SETTING) == 0) {
						// Color(int) uses only the low 24 bits and makes the colour opaque, so the
						// alpha part of a saved getRGB value is dropped; a missing or bad value
						// falls back to this field's default. The same pattern repeats for every
						// colour key below.
						try {
						    String sColor = st.nextToken();
						    srcBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    srcBackColor = DEF_BTN_BKG_COLOR;
						}
					} else if (token.compareTo(srcFontColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    srcFontColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    srcFontColor = DEF_BTN_FRG_COLOR;
						}
					} else if (token.compareTo(srcActiveBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    srcActiveBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    srcActiveBackColor = ACT_BTN_BKG_COLOR;
						}
					} else if (token.compareTo(srcActiveFontColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    srcActiveFontColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    srcActiveFontColor = ACT_BTN_FRG_COLOR;
						}
					} else if (token.compareTo(statusBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    statusBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    statusBackColor = ACT_BTN_BKG_COLOR;
						}
					} else if (token.compareTo(statusFontColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    statusFontColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    statusFontColor = ACT_BTN_FRG_COLOR;
						}
					} else if (token.compareTo(dstBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    dstBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    dstBackColor = DEF_BTN_BKG_COLOR;
						}
					} else if (token.compareTo(dstFontColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    dstFontColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    dstFontColor = DEF_BTN_FRG_COLOR;
						}
					} else if (token.compareTo(dstActiveBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    dstActiveBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    dstActiveBackColor = ACT_BTN_BKG_COLOR;
						}
					} else if (token.compareTo(dstActiveFontColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    dstActiveFontColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    dstActiveFontColor = ACT_BTN_FRG_COLOR;
						}
					} else if (token.compareTo(srcTabBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    srcTabBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    srcTabBackColor = DEF_BTN_BKG_COLOR;
						}
					} else if (token.compareTo(srcTabFontColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    srcTabFontColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    srcTabFontColor = DEF_BTN_FRG_COLOR;
						}
					} else if (token.compareTo(srcTabActiveBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    srcTabActiveBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    srcTabActiveBackColor = ACT_BTN_BKG_COLOR;
						}
					} else if (token.compareTo(srcTabActiveFontColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    srcTabActiveFontColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    srcTabActiveFontColor = ACT_BTN_FRG_COLOR;
						}
					} else if (token.compareTo(dstTabBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    dstTabBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    dstTabBackColor = DEF_BTN_BKG_COLOR;
						}
					} else if (token.compareTo(dstTabFontColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    dstTabFontColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    dstTabFontColor = DEF_BTN_FRG_COLOR;
						}
					} else if (token.compareTo(dstTabActiveBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    dstTabActiveBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    dstTabActiveBackColor = ACT_BTN_BKG_COLOR;
						}
					} else if (token.compareTo(dstTabActiveFontColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    dstTabActiveFontColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    dstTabActiveFontColor = ACT_BTN_FRG_COLOR;
						}
					} else if (token.compareTo(panelSrcBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    panelSrcBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    panelSrcBackColor = DEF_PANEL_BKG_COLOR;
						}
					} else if (token.compareTo(panelDstBackColor_SETTING) == 0) {
						try {
						    String sColor = st.nextToken();
						    panelDstBackColor = new Color(Integer.parseInt(sColor));
						}catch (Exception ex) {
						    panelDstBackColor = DEF_PANEL_BKG_COLOR;
						}
					} else if (token.compareTo(shufflePresetFontColor_SETTING) == 0) {
						try {
							String sColor = st.nextToken();
							shufflePresetFontColor = new Color(Integer.parseInt(sColor));
						} catch (Exception ex) {
							shufflePresetFontColor = DEF_SHUFFLE_PRESET_FONT_COLOR;
						}
					} else if (token.compareTo(DEST_AUTOCLEAR_SETTING) == 0) {
					    // As with the other yes/no keys, unknown text is reported and the value is
					    // left unchanged.
					    token = st.nextToken("#");
					    if (token.compareTo(SETTING_YES) == 0) {
					        autoClear = true;
					   } else if (token.compareTo(SETTING_NO) == 0) {
					        autoClear = false;
					   } else {
					        System.out.println("Bad Auto clear parameter in settings file");
					   }			    
					} else if (token.compareTo(SINGLE_DEST_SETTING) == 0) {
					    token = st.nextToken("#");
					    if (token.compareTo(SETTING_YES) == 0) {
					        singleDest = true;
					    } else if (token.compareTo(SETTING_NO) == 0) {
					        singleDest = false;
					    } else {
					        System.out.println("Bad Single dest mode parameter in settings file");
					   }
					} else if (token.compareTo(PRESET_SETTING) == 0) {
					    token = st.nextToken("#");
					    if (token.compareTo(SETTING_YES) == 0) {
					        preset = true;
					    } else if (token.compareTo(SETTING_NO) == 0) {
					       preset = false;
					    } else {
					        System.out.println("Bad preset mode parameter in settings file");
					    }					    			    					
					} else {
					    // Any other key goes to the generic map: the line is split on '#', and
					    // each part after the key on ','. Java's split drops trailing empty
					    // strings, so "key#" gives one part and is not stored, while
					    // "ID#one#two,three,four" stores [[one],[two,three,four]] under ID. A
					    // repeated key replaces the earlier entries.
					    String[] entries = line.split("[#]");
				        if (entries.length >= 2) {
				            // The key is trimmed here, whereas the fixed keys above are compared
				            // untrimmed.
				            String id = entries[0].trim();
				            ArrayList<ArrayList> entryList = new ArrayList<ArrayList>();
				            for (int i=1; i < entries.length; i++) {
				                String[] fields = entries[i].split("[,]");
				                if (fields.length > 0) {
					                ArrayList<String> fieldList = new ArrayList<String>();
				                    for (int j=0; j < fields.length; j++) {
				                        fieldList.add(fields[j]);
				                    }
				                    entryList.add(fieldList);
				                }
				            }
				            genericSettings.put(id,entryList);
				        }
					}
				}
			}while(line != null);
			// Closes the reader after the last line; after a read error it was already closed in
			// the catch above.
			close(fi);

			// appPosition is built only if all four parts were read with values other than the
			// markers; for example, a saved x of -1 or a width of 0 leaves it null.
			if ((x != -1) && (y != -1) && (height != 0) && (width != 0)) {
				appPosition = new Rectangle(x,y,width,height);
			}
		}


	}
}
