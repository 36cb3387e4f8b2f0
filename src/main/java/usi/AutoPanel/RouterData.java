/*
 * Reads a router export text file section by section and builds in-memory tables of levels, device
 * groups, sources and destinations, along with the SC-4 connection name, address and port. parse
 * drives a line-by-line state machine. A line starting with '[' goes to parseTag, which picks the
 * section state, and every other data line goes to that section's parseXxxLine method, which pulls
 * fields from comma-separated tokens using the small parseXxx helpers. Group, source and
 * destination objects are created through the RouterDataConsumer, which also receives status text.
 * Bad lines are appended to a ".err" file and reported in dialogs that the user can silence until
 * the next section tag. Sections depend on earlier ones, and clearAll plus reload empty the tables
 * and parse the last opened path again.
 */
package usi.AutoPanel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

import usi.common.DeviceEntry;
import usi.common.LevelType;
import usi.common.Timer;

public class RouterData
{
  //useful enum
  private enum ParseState {INVALID, START, SC4, LEVEL, GROUP, SOURCE,
                           EXTSOURCE, DEST, EXTDEST};

  //private members
  private HashMap<Integer,DevGroup> grps;
  /**
   * Destinations keyed by the index in field 0 of a destination line; grps and srcs are keyed the
   * same way by group ID and source index, and because each parser checks containsKey before put,
   * the first entry for a key is kept and later duplicates are reported.
   */
  private HashMap<Integer,DstDevice> dsts;
  private HashMap<Integer,SrcDevice> srcs;
  /**
   * Level types keyed by the zero-based level index (file value minus one), so key i lines up with
   * bit i of a source or destination level bitset.
   */
  private HashMap<Integer,LevelType> lvls;
  /**
   * The SC-4 values stay "unknown", "unknown" and -1 until an [SC_4] data line parses; clearAll
   * restores these defaults.
   */
  private String sc4Name;
  private String sc4IpAddr;
  private int sc4Port;
  /**
   * Reader for the export file being parsed; each parse call reopens it and closes it in its
   * finally block.
   */
  private BufferedReader exportFile;
  /**
   * Writer for the ".err" file; errorFileValid, not a null check, decides whether error lines are
   * written to it.
   */
  private BufferedWriter errorFile;
  private boolean errorFileValid;
  /**
   * Consumer that builds every group, source and destination object stored here and receives every
   * progress message.
   */
  private RouterDataConsumer app;
  /**
   * Set when the user presses "Ignore" in a parse error dialog, suppressing further dialogs;
   * parseTag clears it at every section tag, so the silencing lasts only for the current section.
   */
  private boolean errorIgnoreFlag;
  /**
   * Path of the last export file that opened successfully; reload parses it again.
   */
  private String filepath;

  //--------------------------------------------------------------------------
  //constructor
  //--------------------------------------------------------------------------
  public RouterData(RouterDataConsumer consumer, String pathname)
  {
    //initialize data
    app = consumer;
    // Initial capacities only size the maps; they grow past these counts as needed.
    grps = new HashMap<Integer, DevGroup>(50);
    dsts = new HashMap<Integer, DstDevice>(500);
    srcs = new HashMap<Integer, SrcDevice>(500);
    lvls = new HashMap<Integer, LevelType>(16);
    sc4Name = "unknown";
    sc4IpAddr = "unknown";
    sc4Port = -1;
    errorIgnoreFlag = false;
    // The file checker and its timer are set up with this object, the consumer and the path before
    // the first parse runs.
    FileCheck fCheck = new FileCheck(this, consumer, pathname);
    new Timer(fCheck, 5000L);
    //execute import
    parse(pathname);
    return;
  }
  
  //--------------------------------------------------------------------------
  //Function: getFilepath
  //--------------------------------------------------------------------------
  String getFilepath()
  {
    // Null until a parse call opens its export file; a failed open leaves the previous value in
    // place.
    return filepath;
  }

  //--------------------------------------------------------------------------
  //Function: validLine
  //--------------------------------------------------------------------------
  boolean validLine(String line)
  {
    // A line counts as data when it is non-empty and its very first character is not '#'; a line
    // with spaces before '#' is treated as data.
    if (line.length() > 0 && line.charAt(0) != '#')
      return true;
    else
      return false;
  }

  //--------------------------------------------------------------------------
  //Function: validTag
  //--------------------------------------------------------------------------
  boolean validTag(String line)
  {
    // Only a '[' in the first column marks a section tag; an indented tag is handled as an
    // ordinary data line.
    if (line.length() > 0 && line.charAt(0) == '[')
      return true;
    else
      return false;
  }

  //--------------------------------------------------------------------------
  //Function: parseSC4Name
  //--------------------------------------------------------------------------
  String parseSC4Name(String line) throws ParseError
  {
    // The name is field 0 of the comma-split line. String.split drops trailing empty fields, so a
    // line ending in empty fields yields fewer tokens than its commas suggest, which is why every
    // helper checks tokens.length.
    String[] tokens = line.split(",");
    if (tokens.length < 1)
      throw new ParseError("Line format error while parsing SC-4 name");
    return tokens[0].trim();
  }

  //--------------------------------------------------------------------------
  //Function: parseSC4Address
  //--------------------------------------------------------------------------
  String parseSC4Address(String line) throws ParseError
  {
    // The address is the trimmed second field; one SC-4 line supplies name, address and port, so a
    // two-field line fails only at the port step.
    String[] tokens = line.split(",");
    if (tokens.length < 2)
      throw new ParseError("Line format error while parsing SC-4 IP address");
    return tokens[1].trim();
  }

  //--------------------------------------------------------------------------
  //Function: parseSC4Port
  //--------------------------------------------------------------------------
  int parseSC4Port(String line) throws ParseError
  {
    // The port is the trimmed third field parsed as an int; non-numeric text is rethrown as
    // ParseError so the caller's single catch handles it.
    String[] tokens = line.split(",");
    int port = -1;
    if (tokens.length < 3)
      throw new ParseError("Line format error while parsing SC-4 port");
    try { port = Integer.parseInt(tokens[2].trim()); }
    catch (NumberFormatException nfe) {
      throw new ParseError("Number format error while parsing SC-4 port");
    }
    return port;
  }

  //--------------------------------------------------------------------------
  //Function: parseGrpID
  //--------------------------------------------------------------------------
  int parseGrpID(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    int groupID = -1;
    if (tokens.length < 1)
      throw new ParseError("Line format error while parsing group ID");
    try { 
      // Field 0 must be a non-negative integer after trimming, e.g. " 12" gives 12, and 0 is
      // accepted.
      groupID = Integer.parseInt(tokens[0].trim());
      // This ParseError passes straight out of the try because the catch only handles
      // NumberFormatException.
      if (groupID < 0) {
        throw new ParseError("Group ID value must be greater than 0");
      }
    }
    catch (NumberFormatException nfe) {
      throw new ParseError("Number format error while parsing group ID");
    }
    return groupID;
  }

  //--------------------------------------------------------------------------
  //Function: parseGrpName
  //--------------------------------------------------------------------------
  String parseGrpName(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    if (tokens.length < 2)
      throw new ParseError("Line format error while parsing group name");
    // The name is the text between the first and last double quote of field 1, e.g. "\"Cameras\""
    // gives Cameras. A field with fewer than two quotes fails. A comma inside the quotes splits
    // the name across two fields and leaves one quote in field 1, so that line fails too.
    if (tokens[1].contains("\"") && 
        tokens[1].indexOf('"') != tokens[1].lastIndexOf('"'))
      return tokens[1].substring(tokens[1].indexOf('"') + 1,
          tokens[1].lastIndexOf('"'));
    else
      throw new ParseError("String format error while parsing group name");
  }

  //--------------------------------------------------------------------------
  //Function: parseSrcIndex
  //--------------------------------------------------------------------------
  int parseSrcIndex(String line) throws ParseError
  {
    // Same rules as parseGrpID: the index is field 0 and must be a non-negative integer.
    String[] tokens = line.split(",");
    int index = -1;
    if (tokens.length < 1)
      throw new ParseError("Line format error while parsing source index");
    try {
      index = Integer.parseInt(tokens[0].trim());
      if (index < 0)
        throw new ParseError("Source index value must be greater than 0");
    }
    catch (NumberFormatException nfe) {
      throw new ParseError("Number format error while parsing source index");
    }
    return index;
  }

  //--------------------------------------------------------------------------
  //Function: parseSrcName
  //--------------------------------------------------------------------------
  String parseSrcName(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    if (tokens.length < 2)
      throw new ParseError("Line format error while parsing source name");
    // Quote stripping as in parseGrpName, applied to field 1.
    if (tokens[1].contains("\"") && 
        tokens[1].indexOf('"') != tokens[1].lastIndexOf('"'))
      return tokens[1].substring(tokens[1].indexOf('"') + 1, 
          tokens[1].lastIndexOf('"'));
    else
      throw new ParseError("String format error while parsing source name");
  }

  //--------------------------------------------------------------------------
  //Function: parseSrcDesc
  //--------------------------------------------------------------------------
  String parseSrcDesc(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    //if blank return null string 
    if (tokens.length < 3) {
      return null; //blank
    }
    
    // A third field that exists but lacks a pair of quotes is a format error, even if it is empty
    // and more fields follow it.
    if (tokens[2].contains("\"") &&
        tokens[2].indexOf('"') != tokens[2].lastIndexOf('"'))
      return tokens[2].substring(tokens[2].indexOf('"') + 1,
          tokens[2].lastIndexOf('"'));
    else
      throw new ParseError("String format error while parsing source name");
  }

  //--------------------------------------------------------------------------
  //Function: parseSrcGrpID
  //--------------------------------------------------------------------------
  int parseSrcGrpID(String line) throws ParseError
  {
    // The group ID is the fourth field (index 3), e.g. "4,\"Cam1\",\"\",7,..." gives group 7; it
    // must be a non-negative integer.
    String[] tokens = line.split(",");
    int groupID = -1;
    if (tokens.length < 4)
      throw new ParseError("Line format error while parsing source group ID");
    try { 
      groupID = Integer.parseInt(tokens[3].trim());
      if (groupID < 0)
        throw new ParseError("Source group ID value must be greater than 0");
    }
    catch (NumberFormatException nfe) {
      throw new ParseError("Number format error while parsing source group ID");
    }
    return groupID;
  }

  //--------------------------------------------------------------------------
  //Function: parseSrcLvls
  //--------------------------------------------------------------------------
  long parseSrcLvls(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    long bitset = 0;
    // Level flags start at field 5, so field 5+i is level i, and the line needs at least 21 tokens
    // before any flag is read. A flag counts as set when its field contains "T" anywhere.
    if (tokens.length < 21)
      throw new ParseError("Line format error while parsing source levels");
    for (int i = 0; i < DeviceEntry.MAX_LEVELS; i++) {
      if (tokens[5+i].contains("T")) {
        // Example: fields 5 and 7 holding "T" and the other flag fields holding "F" set bits 0 and
        // 2, giving 5.
        bitset |= (1 << i);
      }
    }
    return bitset;
  }

  //--------------------------------------------------------------------------
  //Function: parseDstIndex
  //--------------------------------------------------------------------------
  int parseDstIndex(String line) throws ParseError
  {
    // Destination fields mirror source fields: index in field 0, name in 1, description in 2,
    // group in 3 and level flags from 5.
    String[] tokens = line.split(",");
    int index = -1;
    if (tokens.length < 1)
      throw new ParseError("Line format error while parsing destination index");
    try {
      index = Integer.parseInt(tokens[0].trim());
      if (index < 0)
        throw new ParseError("Destination index value must be greater than 0");
    }
    catch (NumberFormatException nfe) {
      throw new ParseError("Number format error while parsing destination index");
    }
    return index;
  }

  //--------------------------------------------------------------------------
  //Function: parseDstName
  //--------------------------------------------------------------------------
  String parseDstName(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    if (tokens.length < 2)
      throw new ParseError("Line format error while parsing destination name");
    if (tokens[1].contains("\"") &&
        tokens[1].indexOf('"') != tokens[1].lastIndexOf('"'))
      return tokens[1].substring(tokens[1].indexOf('"') + 1,
          tokens[1].lastIndexOf('"'));
    else
      throw new ParseError("String format error while parsing destination name");
  }

  //--------------------------------------------------------------------------
  //Function: parseDstDesc
  //--------------------------------------------------------------------------
  String parseDstDesc(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    if (tokens.length < 3) {
      return null; //blank
    }
    
    if (tokens[2].contains("\"") &&
        tokens[2].indexOf('"') != tokens[2].lastIndexOf('"'))
      return tokens[2].substring(tokens[2].indexOf('"') + 1,
          tokens[2].lastIndexOf('"'));
    else
      throw new ParseError("String format error while parsing destination description");
  }

  //--------------------------------------------------------------------------
  //Function: parseDstGrpID
  //--------------------------------------------------------------------------
  int parseDstGrpID(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    int groupID = -1;
    if (tokens.length < 4)
      throw new ParseError("Line format error while parsing destination group ID");
    try { 
      groupID = Integer.parseInt(tokens[3].trim());
      if (groupID < 0)
        throw new ParseError("Destination group ID value must be greater than 0");
    }
    catch (NumberFormatException nfe) {
      throw new ParseError("Number format error while parsing destination group ID");
    }
    return groupID;
  }

  //--------------------------------------------------------------------------
  //Function: parseDstLvls
  //--------------------------------------------------------------------------
  long parseDstLvls(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    long bitset = 0;
    if (tokens.length < 21)
      throw new ParseError("Line format error while parsing destination levels");
    for (int i = 0; i < DeviceEntry.MAX_LEVELS; i++) {
      if (tokens[5+i].contains("T")) {
        bitset |= (1 << i);
      }
    }
    return bitset;
  }

  //--------------------------------------------------------------------------
  //Function: parseLevelIndex
  //--------------------------------------------------------------------------
  int parseLevelIndex(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    int index = -1;
    if (tokens.length < 1)
      throw new ParseError("Line format error while parsing level index");
    try {
      // The file numbers levels from 1 but the stored index starts at 0, e.g. "1" becomes 0, while
      // "0" becomes -1 and is rejected.
      index = Integer.parseInt(tokens[0].trim()) - 1;
      if (index < 0)
        throw new ParseError("Level index value must be greater than 0");
    }
    catch (NumberFormatException nfe) {
      throw new ParseError("Number format error while parsing level index");
    }
    return index;
  }

  //--------------------------------------------------------------------------
  //Function: parseLevelName
  //--------------------------------------------------------------------------
  String parseLevelName(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    if (tokens.length < 2)
      throw new ParseError("Line format error while parsing level name");
    // Quote stripping as in parseGrpName, applied to field 1.
    if (tokens[1].contains("\"") &&
        tokens[1].indexOf('"') != tokens[1].lastIndexOf('"'))
      return tokens[1].substring(tokens[1].indexOf('"') + 1,
          tokens[1].lastIndexOf('"'));
    else
      throw new ParseError("String format error while parsing level name");
  }

  //--------------------------------------------------------------------------
  //Function: parseLevelType
  //--------------------------------------------------------------------------
  int parseLevelType(String line) throws ParseError
  {
    String[] tokens = line.split(",");
    int type = -1;
    if (tokens.length < 4)
      throw new ParseError("Line format error while parsing level type");
    // The trimmed fourth field is passed to LevelType.getType, and a NumberFormatException from it
    // is reported as a ParseError.
    try { type = LevelType.getType(tokens[3].trim()); }
    catch (NumberFormatException nfe) {
      throw new ParseError("Number format error while parsing level type");
    }
    return type;
  }

  //--------------------------------------------------------------------------
  //Function: openExportFile 
  //--------------------------------------------------------------------------
  private void openExportFile(String pathname) throws FileNotFoundException
  {
    // Replaces exportFile on every parse; parse closes it in its finally block.
    FileReader fr = new FileReader(pathname);
    exportFile = new BufferedReader(fr);
    return;
  }

  //--------------------------------------------------------------------------
  //Function: openErrorFile 
  //--------------------------------------------------------------------------
  private void openErrorFile(String pathname) throws IOException
  {
    File file = new File(pathname);
    String filename = file.getName();
    // Only the part before the first dot is kept, e.g. "router.export.txt" gives "router" and so
    // "router.err"; a name with no dot is used whole.
    String[] parts = filename.split("\\.");
    if (parts.length >= 2) {
      filename = parts[0];
    }

    // The path is relative, so the error file is created in the working directory rather than
    // beside the export file, and any earlier file of that name is deleted first.
    file = new File(filename + ".err");
    file.delete();
    FileWriter fw = new FileWriter(file);
    errorFile = new BufferedWriter(fw); 
    // The header repeats the export path so the error file can be matched to the file it came
    // from.
    errorFile.append("########################################################################\n");
    errorFile.append("# AutoPanel auto-generated parse errors for file: \n# " + pathname +"\n");
    errorFile.append("# Each line with an error will appear below with the line number prefix.\n");
    errorFile.append("########################################################################\n\n");
    return;
  }//end function 
  
  //----------------------------------------------------------------------------
  //Description: returns the bit of the lowest digital video level for
  //             automatic shuffle view for a given destination
  //----------------------------------------------------------------------------
  public long getAutomaticShuffleLevels(DstDevice dst)
  {
    // Bits are scanned from level 0 upward, and only the first set bit whose level type is digital
    // video is returned. Example: levels 6 (bits 1 and 2), with level 1 not digital video and
    // level 2 digital video, returns 4. The result is 0 if no set bit qualifies, including when no
    // level table has been parsed yet.
    long levels = dst.levels;
    for (int i=0;i<DeviceEntry.MAX_LEVELS;i++) {
      long levelBit = 1 << i;
      if ((dst.levels & levelBit) == levelBit) {
        // lvls uses zero-based keys, so bit i maps directly to key i; levels absent from the table
        // are skipped.
        LevelType lvl = lvls.get(i);
        if (lvl != null) {
          if (lvl.isDigitalVideoType()) {
            return levelBit;
          }
        }
      }
    }
    return 0;
  }
  
  //--------------------------------------------------------------------------
  //Function: writeErrorFileLine 
  //--------------------------------------------------------------------------
  private void writeErrorFileLine(String line, int lineCount)
  {
    // With no error file the line is dropped quietly; the caller's dialog still reports the error.
    if (errorFileValid) {
      try {
        // The prefix is the 1-based physical line number, which also counts blank and comment
        // lines, so it matches the line's position in the export file.
        errorFile.append(lineCount + ": " + line);
        errorFile.newLine();
      }
      catch (IOException ioe) {
        // A write failure shows a dialog, but parsing continues.
        JOptionPane.showMessageDialog(null, "Error writing to error file: " + ioe,
            "System Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }//end function

  //--------------------------------------------------------------------------
  //Function: parseLine 
  //--------------------------------------------------------------------------
  private ParseState parseLine(String line, ParseState curState)
  {
    //blank or comment line?
    if (!validLine(line))
      return curState;

    //invalid? then only interested in [DATASTORE] tag
    if (curState == ParseState.INVALID)
    {
      // Before [DATASTORE] every line is skipped. Comment lines are filtered first, so "#
      // [DATASTORE]" does not start parsing, while the tag elsewhere in a data line does.
      if (line.contains("[DATASTORE]"))
        return ParseState.START;
      else
        return curState;
    }

    //process valid lines
    if (validTag(line))
    {
      // In START, section tags choose the next state; data lines outside any known section are
      // ignored and keep START.
      return parseTag(line);
    }
    else {
      return ParseState.START; //default
    }
  }//end function

  //--------------------------------------------------------------------------
  //Function: parseTag 
  //--------------------------------------------------------------------------
  private ParseState parseTag(String line)
  {
    // Tags are matched with contains and tested in this order, so a line holding several tags
    // takes the first one listed here. Each branch clears errorIgnoreFlag so the new section's
    // errors are shown again.
    if (line.contains("[SC_4]")) {
      errorIgnoreFlag = false;
      app.statusUpdate("Parsing export data: connection");
      return ParseState.SC4;
    }
    if (line.contains("[LEVEL_TABLE]")) {
      errorIgnoreFlag = false;
      app.statusUpdate("Parsing export data: levels");
      return ParseState.LEVEL;
    }
    if (line.contains("[GROUP_NAMES_TABLE]")) {
      errorIgnoreFlag = false;
      app.statusUpdate("Parsing export data: groups");
      return ParseState.GROUP;
    }
    if (line.contains("[PHYS_SRC_TABLE]")) {
      errorIgnoreFlag = false;
      app.statusUpdate("Parsing export data: sources");
      return ParseState.SOURCE;
    }
    if (line.contains("[SRC_NAME_EXTENSION]")) {
      errorIgnoreFlag = false;
      app.statusUpdate("Parsing export data: extended source names");
      return ParseState.EXTSOURCE;
    }
    if (line.contains("[PHYS_DST_TABLE]")) {
      errorIgnoreFlag = false;
      app.statusUpdate("Parsing export data: destinations");
      return ParseState.DEST;
    }
    if (line.contains("[DST_NAME_EXTENSION]")) {
      errorIgnoreFlag = false;
      app.statusUpdate("Parsing export data: extended destination names");
      return ParseState.EXTDEST;
    }

    //default:
    errorIgnoreFlag = false;
    // Unknown tags, including a repeated [DATASTORE], fall back to START, so data under them is
    // skipped until the next known tag.
    return ParseState.START;
  }//end function 

  //--------------------------------------------------------------------------
  //Function: parseSC4Line 
  //--------------------------------------------------------------------------
  private ParseState parseSC4Line(String line, int lineCount)
  {
    //process valid lines
    if (!validLine(line))
      return ParseState.SC4;
    else if (validTag(line)) {
      return parseTag(line);
    }
    else {
      try {
        // Every SC-4 data line overwrites all three values; if the port fails, the name and
        // address from that line have already been stored.
        this.sc4Name = parseSC4Name(line);
        this.sc4IpAddr = parseSC4Address(line);
        this.sc4Port = parseSC4Port(line);
      } catch (ParseError pe) {
        writeErrorFileLine(line, lineCount);
        showParseErrorDialog(pe.getError(), "Parse Error");
      }
      //any other line:
      return ParseState.SC4;
    }
  }//end function

  //--------------------------------------------------------------------------
  //Function: parseLevelLine 
  //--------------------------------------------------------------------------
  private ParseState parseLevelLine(String line, int lineCount)
  {
    //process valid lines
    if (!validLine(line))
      return ParseState.LEVEL;
    else if (validTag(line)) {
      return parseTag(line);
    }
    else {
      try {
        int index = parseLevelIndex(line);
        String lvlName = parseLevelName(line);
        int type = parseLevelType(line);
        // A repeated level index is reported and the first level type is kept.
        if (lvls.containsKey(index)) {
          throw new ParseError("Duplicate level index " + index);
        }
        lvls.put(index, new LevelType(index, lvlName, type, 0, 0)); 
        app.statusUpdate("Parsing export data: level " + index + " " + lvlName);
      } catch (ParseError spe) {
        writeErrorFileLine(line, lineCount);
        showParseErrorDialog(spe.getError(), "Parse Error");
      }
      //any other line:
      return ParseState.LEVEL;
    }
  }//end function

  //--------------------------------------------------------------------------
  //Function: parseGrpLine 
  //--------------------------------------------------------------------------
  private ParseState parseGrpLine(String line, int lineCount)
  {
    //process valid lines
    if (!validLine(line))
      return ParseState.GROUP;
    else if (validTag(line)) {
      return parseTag(line);
    }
    else {
      //parse the group line and add to list
      try {
        int groupID = parseGrpID(line);
        String groupName = parseGrpName(line);
        // Groups named exactly MMTRX are skipped with no error and no duplicate check.
        if (groupName.equals("MMTRX")) {
          //skip this
          return ParseState.GROUP;
        }
        if (grps.containsKey(groupID)) {
          throw new ParseError("Duplicate group ID " + groupID);
        }
        // The consumer builds the group object only after the ID passes the duplicate check.
        grps.put(groupID, app.newDevGroup(groupID, groupName));
        app.statusUpdate("Parsing export data: group " + groupID);
      } catch (ParseError gpe) {
        //add to error file
        writeErrorFileLine(line, lineCount);
        showParseErrorDialog(gpe.getError(), "Parse Error");
      }
      //any other line:
      return ParseState.GROUP;
    }
  }//end function

  //--------------------------------------------------------------------------
  //Function: parseSrcLine 
  //--------------------------------------------------------------------------
  private ParseState parseSrcLine(String line, int lineCount)
  {
    //process valid lines
    if (!validLine(line))
      return ParseState.SOURCE;
    else if (validTag(line)) {
      return parseTag(line);
    }
    else {
      try{ 
        int index = parseSrcIndex(line);
        String srcName = parseSrcName(line);
        int groupID = parseSrcGrpID(line);
        // All four fields are parsed before the duplicate check, so a line that is both malformed
        // and a duplicate reports the format error.
        long srcLevels = parseSrcLvls(line);
        if (srcs.containsKey(index)) {
          throw new ParseError("Duplicate source index " + index);
        }
        // The consumer is asked to build a source only for a new index.
        srcs.put(index, app.newSrcDevice(index, srcName, groupID, srcLevels));
        app.statusUpdate("Parsing export data: source " + index + " " + srcName);
      } catch (ParseError spe) {
        writeErrorFileLine(line, lineCount);
        showParseErrorDialog(spe.getError(), "Parse Error");
      }
      //any other line:
      return ParseState.SOURCE;
    }
  }//end function

  //--------------------------------------------------------------------------
  //Function: parseExtSrcLine 
  //--------------------------------------------------------------------------
  private ParseState parseExtSrcLine(String line, int lineCount)
  {
    //process valid lines
    if (!validLine(line))
      return ParseState.EXTSOURCE;
    else if (validTag(line)) {
      return parseTag(line);
    }
    else {
      try {
        int index = parseSrcIndex(line);
        String extSrcName = parseSrcName(line);
        String srcDesc = parseSrcDesc(line);
        
        // Extension lines can only refine sources already read from [PHYS_SRC_TABLE], so that
        // section must come earlier in the file.
        if (! srcs.containsKey(index)) {
          throw new ParseError("Source not found " + index);
        } 
        SrcDevice source = srcs.get(index);
        int groupID = source.groupID;
        DevGroup group = grps.get(groupID);
        // A ';' splits the name into a group long name and a suffix, e.g. "Studio A;Cam1" sets the
        // group's longName to "Studio A" and the source's shortName to "Studio ACam1". "Studio A;"
        // splits to one token and fails, and the group must already exist.
        if (extSrcName.contains(";")) {
          String[] tokens = extSrcName.split(";");
          if (group == null)
            throw new ParseError("Source group not found " + groupID);
          if (tokens.length < 2)
            throw new ParseError("String format error while parsing extended source name");
          group.longName = tokens[0];
          extSrcName = tokens[0] + tokens[1];
          source.shortName = extSrcName;
        } 
        
        // A non-empty description replaces the source's longName; a missing or empty one keeps the
        // current value.
        if (srcDesc != null && srcDesc.length() != 0) {
          source.longName = srcDesc;
        }
        
        // A name without ';' is only shown in the status text and is not stored.
        app.statusUpdate("Parsing export data: extended source name" +
            index + " " + extSrcName);
      } catch (ParseError spe) {
        writeErrorFileLine(line, lineCount);
        showParseErrorDialog(spe.getError(), "Parse Error");
      }
      //any other line:
      return ParseState.EXTSOURCE;
    }
  }//end function

  //--------------------------------------------------------------------------
  //Function: parseDstLine 
  //--------------------------------------------------------------------------
  private ParseState parseDstLine(String line, int lineCount)
  {
    //process valid lines
    if (!validLine(line))
      return ParseState.DEST;
    else if (validTag(line)) {
      return parseTag(line);
    }
    else {
      try{ 
        int index = parseDstIndex(line);
        String dstName = parseDstName(line);
        int groupID = parseDstGrpID(line);
        long dstLevels = parseDstLvls(line);
        // Shuffle levels are looked up in lvls, so [LEVEL_TABLE] must come before [PHYS_DST_TABLE]
        // or every destination gets 0.
        DstDevice dst = app.newDstDevice(index, dstName, groupID, dstLevels);
        dst.setAudioShuffleLevels(getAutomaticShuffleLevels(dst));
        if (dsts.containsKey(index)) {
          throw new ParseError("Duplicate destination index " + index);
        }
        dsts.put(index, dst);
        app.statusUpdate("Parsing export data: destination " + index);
      } catch (ParseError dpe) {
        writeErrorFileLine(line, lineCount);
        showParseErrorDialog(dpe.getError(), "Parse Error");
      }
      //any other line:
      return ParseState.DEST;
    }
  }//end function

  //--------------------------------------------------------------------------
  //Function: parseExtDstLine 
  //--------------------------------------------------------------------------
  private ParseState parseExtDstLine(String line, int lineCount)
  {
    //process valid lines
    if (!validLine(line))
    {
      return ParseState.EXTDEST;
    }
    else if (validTag(line)) {
      return parseTag(line);
    }
    else {
      try {
        int index = parseDstIndex(line);
        String extDstName = parseDstName(line);
        String dstDesc = parseDstDesc(line);
          
          // Same rules as the source extension: the destination must already exist, a ';' name
          // updates the group's long name and the destination's short name, and a non-empty
          // description replaces the long name.
          if (! dsts.containsKey(index)) {
            throw new ParseError("Destination not found " + index);
          }
          
          DstDevice dest = dsts.get(index);
          int groupID = dest.groupID;
          DevGroup group = grps.get(groupID);
          
          if (extDstName.contains(";")) {
            String[] tokens = extDstName.split(";");
            if (group == null)
              throw new ParseError("Destination group not found " + groupID);
            if (tokens.length < 2)
              throw new ParseError("String format error while parsing extended destination name");
            group.longName = tokens[0];
            extDstName = tokens[0] + tokens[1];
            dest.shortName = extDstName;
          } 
          
          if (dstDesc != null && dstDesc.length() !=0) {
           dest.longName = dstDesc;
          }
          
        app.statusUpdate("Parsing export data: extended destination name" +
            index + " " + extDstName);
      } catch (ParseError dpe) {
        //add line to error file
        writeErrorFileLine(line, lineCount);
        showParseErrorDialog(dpe.getError(), "Parse Error");
      }
      //any other line:
      return ParseState.EXTDEST;
    }
  }//end function

  //--------------------------------------------------------------------------
  //Function: showParseErrorDialog
  //--------------------------------------------------------------------------
  private void showParseErrorDialog(String msg, String title)
  {
    // After the user picks Ignore, errors in the rest of the section go only to the error file.
    if (errorIgnoreFlag) {
      return;
    }
    
    String[] options = {"OK", "Ignore"};
    int response = JOptionPane.showOptionDialog(null, msg, title,
        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
        null, options, options[0]);
    // Button index 1 is "Ignore"; OK, or closing the dialog (which returns -1), clears the flag.
    if (response == 1) {
      errorIgnoreFlag = true;
    } else {
      errorIgnoreFlag = false;
    }  
  }
  
  //--------------------------------------------------------------------------
  //Function: parse 
  //--------------------------------------------------------------------------
  public void parse(String pathname)
  {
    String line;
    ParseState parseState;
    int lineCount;

    try {
      // If the export file cannot be opened the method returns at once, leaving the tables,
      // filepath and the previous error file untouched.
      openExportFile(pathname);
    } catch (FileNotFoundException fnfe) {
      JOptionPane.showMessageDialog(null, "Error opening export file " + 
          pathname, "System Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    //open error file
    try {
      // An error file that fails to open only turns off error logging; parsing still goes ahead.
      openErrorFile(pathname);
      errorFileValid = true;
    } catch (IOException ioe) {
      JOptionPane.showMessageDialog(null, "Error opening parse error file: "
          + ioe.getMessage(), "System Error", JOptionPane.ERROR_MESSAGE);
      errorFileValid = false;
    }

    // The path is recorded only after the export file opens, so reload retries a path that has
    // opened before.
    this.filepath = pathname;

    try {
      //initialize the state
      parseState = ParseState.INVALID;
      // lineCount is incremented before dispatch, so the first line is numbered 1.
      lineCount = 0;
      //read the first line
      line = exportFile.readLine();
      //process both empty and valid lines
      while (line != null) {
        //count the lines
        lineCount++;
        //process based on current state 
        switch (parseState)
        {
          // INVALID waits for [DATASTORE] and START waits for a section tag. Each section state
          // hands lines to its own parser, which returns the state for the next line.
          case INVALID:
            parseState = parseLine(line, parseState);
            break;
          case START:
            parseState = parseLine(line, parseState);
            break;
          case SC4:
            parseState = parseSC4Line(line, lineCount);
            break;
          case LEVEL:
            parseState = parseLevelLine(line, lineCount);
            break;
          case GROUP:
            parseState = parseGrpLine(line, lineCount);
            break;
          case SOURCE:
            parseState = parseSrcLine(line, lineCount);
            break;
          case EXTSOURCE:
            parseState = parseExtSrcLine(line, lineCount);
            break;
          case DEST:
            parseState = parseDstLine(line, lineCount);
            break;
          case EXTDEST:
            parseState = parseExtDstLine(line, lineCount);
            break;
          // Every state has its own case above, so this branch only acts as a guard that resets to
          // INVALID.
          default:
            parseState = ParseState.INVALID;
            showParseErrorDialog("Parse state error", "Application Error");
        }

        //read next
        line = exportFile.readLine();
      }
    } catch (IOException ioe) {
      JOptionPane.showMessageDialog(null, "Error reading file: " + pathname +
          ": " + ioe.getMessage(), "System Error", JOptionPane.ERROR_MESSAGE);
    } finally {
      //close the file when done
      try { 
        // Both files are closed even after a read error; the null check covers a first parse in
        // which opening the error file failed.
        exportFile.close(); 
        if (errorFile != null) {
          errorFile.close();
        }
      }
      catch (IOException ioe) {
        JOptionPane.showMessageDialog(null, "Error closing file " + pathname + 
            ": " + ioe.getMessage(), "System Error", JOptionPane.ERROR_MESSAGE);
      }
    }

    return;
  }//end function 


  //--------------------------------------------------------------------------
  //Function: clearAll
  //--------------------------------------------------------------------------
  public void clearAll()
  {
    // Clears the parsed data and resets the SC-4 defaults; filepath is kept so reload can use it.
    grps.clear();
    dsts.clear();
    srcs.clear();
    lvls.clear();
    sc4Name = "unknown";
    sc4IpAddr = "unknown";
    sc4Port = -1;
    this.errorIgnoreFlag = false;
  }

  //--------------------------------------------------------------------------
  //Function: reload
  //--------------------------------------------------------------------------
  public void reload()
  {
    // Clearing first lets the duplicate checks pass for entries read again from the same file.
    clearAll();
    parse(this.getFilepath());
  }

  //--------------------------------------------------------------------------
  //Function: getSc4Name
  //--------------------------------------------------------------------------
  public String getSc4Name() { return sc4Name; }

  //--------------------------------------------------------------------------
  //Function: getSc4IpAddr
  //--------------------------------------------------------------------------
  public String getSc4IpAddr() { return sc4IpAddr; }

  //--------------------------------------------------------------------------
  //Function: getSc4Port
  //--------------------------------------------------------------------------
  public int getSc4Port() { return sc4Port; }

  //--------------------------------------------------------------------------
  //Function: getDst
  //--------------------------------------------------------------------------
  public DstDevice getDst(Integer index)
  { 
    // Returns null for an index that was never parsed.
    return dsts.get(index); 
  }

  //--------------------------------------------------------------------------
  //Function: getSrc
  //--------------------------------------------------------------------------
  public SrcDevice getSrc(Integer index) 
  { 
    return srcs.get(index); 
  }

  //--------------------------------------------------------------------------
  //Function: getGrp
  //--------------------------------------------------------------------------
  public DevGroup getGrp(Integer id) 
  { 
    return grps.get(id); 
  }

  //--------------------------------------------------------------------------
  //Function: getDsts 
  //--------------------------------------------------------------------------
  public Iterator<DstDevice> getDsts()
  {
    // These iterators run over the live map values in hash order; the GetSorted methods give a
    // stable order instead.
    return dsts.values().iterator();
  }

  //--------------------------------------------------------------------------
  //Function: getSrcs 
  //--------------------------------------------------------------------------
  public Iterator<SrcDevice> getSrcs()
  {
    return srcs.values().iterator();
  }

  //--------------------------------------------------------------------------
  //Function: getGrps 
  //--------------------------------------------------------------------------
  public Iterator<DevGroup> getGrps()
  {
    return grps.values().iterator();
  }

  //--------------------------------------------------------------------------
  //Class: ParseError
  //--------------------------------------------------------------------------
  class ParseError extends Exception {
    private String error;
    /**
     * getError returns the message given to the constructor, or "unknown" for the no-argument
     * form; the dialogs display that text.
     */
    public ParseError() { error = "unknown"; }
    public ParseError(String error) { super(error); this.error = error; }
    public String getError() { return error; }
  }
  
  //----------------------------------------------------------------------------
  //Function: GetSortedGrps()
  //Description: returns the groups in sorted order hashmap may scramble the order
  //----------------------------------------------------------------------------
  public Iterator<DevGroup> GetSortedGrps()
  {
    // Values are copied into a typed array so Arrays.sort can order them by natural ordering,
    // which needs the element class to implement Comparable. The returned iterator runs over a
    // fixed-size list and does not follow later map changes.
    Object[] objs = grps.values().toArray();
    DevGroup[] grpArray = new DevGroup[objs.length];
    for (int j = 0;j<grpArray.length;j++) {
      if (j >= 0 && j < grpArray.length) {
        grpArray[j] = (DevGroup)objs[j];
      }
    }
    Arrays.sort(grpArray);
    return Arrays.asList(grpArray).iterator();
  }
  
  //----------------------------------------------------------------------------
  //Function: GetSortedDsts()
  //Description: returns the destinations in sorted order 
  //----------------------------------------------------------------------------
  public Iterator<DstDevice> GetSortedDsts()
  {
    // Same copy-and-sort as GetSortedGrps, applied to destinations.
    Object[] objs = dsts.values().toArray();
    DstDevice[] dstArray = new DstDevice[objs.length];
    for (int j = 0;j<dstArray.length;j++) {
      if (j >= 0 && j < dstArray.length) {
        dstArray[j] = (DstDevice)objs[j];
      }
    }
    Arrays.sort(dstArray);
    return Arrays.asList(dstArray).iterator();
  }
  
  //----------------------------------------------------------------------------
  //Function: GetSortedSrcs()
  //Description: returns the sources in sorted order 
  //----------------------------------------------------------------------------
  public Iterator<SrcDevice> GetSortedSrcs()
  {
    // Same copy-and-sort as GetSortedGrps, applied to sources.
    Object[] objs = srcs.values().toArray();
    SrcDevice[] srcArray = new SrcDevice[objs.length];
    for (int j = 0;j<srcArray.length;j++) {
      if (j >= 0 && j < srcArray.length) {
        srcArray[j] = (SrcDevice)objs[j];
      }
    }
    Arrays.sort(srcArray);
    return Arrays.asList(srcArray).iterator();
  }

}//end RouterData

//----------------------------end file RouterData.java------------------------
