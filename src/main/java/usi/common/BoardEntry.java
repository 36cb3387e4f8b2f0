/*
 * Describes one board in a chassis, storing its part number, sub-model, revision, serial number,
 * signal-processor value and active state as raw integers. The getters turn these into display
 * strings on demand: hexadecimal text for the numbers, a dotted major.minor revision, and a card
 * name looked up from part number plus sub-model. Equality and hashing key on chassis and board
 * number, while ordering uses the board number alone. The private update flag is true for entries
 * made by the populating and copy constructors and false for a blank one until updated(true) is
 * called.
 */
package usi.common;

public class BoardEntry implements Cloneable, Comparable {

    public static final int MAX_BOARDS = 44;
    public static final int STATUS_INIT = -1;
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_WARNING = 2;
    public int chassisID;
    public int boardNum;
    public int pn;
    public int sub;
    /**
     * Packs the revision as two hex nibbles, the high nibble major and the low nibble minor. A
     * space character means no revision, as decoded by getRev.
     */
    public char rev;
    /**
     * The values 32 and -1 both read back as "0" through getSn.
     */
    public int sn;
    public int sigp;
    private boolean updateFlag;
    //1 means that board is active, 0 means is inactive
    public int active;

    /**
     * Blank entry. boardNum stays at 0 and active at -1, which is neither active nor inactive. sn
     * is -1 and rev a space, so getSn and getRev report "0", and updateFlag is false.
     */
    public BoardEntry() {
        chassisID = -1;
        pn = 0;
        sub = 0;
        rev = ' ';
        sn = -1;
        sigp = 0;
        updateFlag = false;
        active = -1;
    }

    /**
     * Builds a fully populated entry and marks it updated; id becomes chassisID and num becomes
     * boardNum.
     */
    public BoardEntry(int id, int num, int pn, int sub, char rev, int sn, int sigp, int active) {
        this.chassisID = id;
        this.boardNum = num;
        this.pn = pn;
        this.sub = sub;
        this.rev = rev;
        this.sn = sn;
        this.sigp = sigp;
        updateFlag = true;
        this.active = active;
    }

    /**
     * Copies every data field but always sets updateFlag to true rather than copying it. With a
     * null copy the data fields keep Java defaults (0, and the null character for rev), so getRev
     * then yields "0.0" rather than "0".
     */
    public BoardEntry(BoardEntry copy) {
        if (copy != null) {
            this.chassisID = copy.chassisID;
            this.boardNum = copy.boardNum;
            this.pn = copy.pn;
            this.sub = copy.sub;
            this.rev = copy.rev;
            this.sn = copy.sn;
            this.sigp = copy.sigp;
            updateFlag = true;
            this.active = copy.active;
        }
    }

    /**
     * Orders by boardNum only and ignores chassisID, so boards with the same number in different
     * chassis compare as 0 while equals tells them apart. The argument must be a BoardEntry or the
     * cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        BoardEntry tmp = (BoardEntry) obj;
        if (boardNum < tmp.boardNum) {
            return -1;
        } else if (boardNum > tmp.boardNum) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Reads and writes the chassis identifier, not the board number, which goes through getNum and
     * setNum.
     */
    public int getID() {
        return chassisID;
    }

    public void setID(int id) {
        this.chassisID = id;
    }

    public int getNum() {
        return boardNum;
    }

    public void setNum(int num) {
        boardNum = num;
    }

    /**
     * Lowercase hexadecimal with no padding, e.g. pn 4117 gives "1015", the same form getCardName
     * matches against.
     */
    public String getPn() {
        return Integer.toHexString(pn);
    }

    public void setPn(int pn) {
        this.pn = pn;
    }

    /**
     * Converts pn and sub to lowercase hex and walks the if-else chain to the first pair that
     * matches exactly. For example, pn 0x1019 with sub 2 skips the sub 1 branch and returns
     * "HO-400 OUTPUT CARD(HD_SD)". Since hex text has no leading zeros, sub must be exactly 1, 2
     * or 3 to match any branch shown.
     */
    public String getCardName() {
        String name = "";
        String spn = Integer.toHexString(pn);
        String ssub = Integer.toHexString(sub);

        // Each branch tests both strings, so a listed pn with an unlisted sub, such as 0x1015 with
        // sub 2, is reported as unknown rather than under its sub 1 name.
        if (spn.equals("1015") && ssub.equals("1")) {
            name = "VO-400 OUTPUT CARD (SD)";
        } else if (spn.equals("1016") && ssub.equals("1")) {
            name = "VI-400 INPUT CARD (SD)";
        } else if (spn.equals("1019") && ssub.equals("1")) {
            name = "Ut4 HD VIDEO OUTPUT(HD_SD)";
        } else if (spn.equals("1019") && ssub.equals("2")) {
            name = "HO-400 OUTPUT CARD(HD_SD)";
        } else if (spn.equals("1020") && ssub.equals("1")) {
            name = "HI-400 INPUT CARD(HD_SD)";
        } else if (spn.equals("1020") && ssub.equals("2")) {
            name = "HI-400 FIXED 288 FRAME(HD_SD)";
        } else if (spn.equals("1021") && ssub.equals("1")) {
            name = "HIL-400 LOOPING INPUT(HD_SD)";
        } else if (spn.equals("1026") && ssub.equals("1")) {
            name = "AI-400 INPUT CARD";
        } else if (spn.equals("1027") && ssub.equals("1")) {
            name = "AO-400 OUTPUT CARD";
        } else if (spn.equals("1040") && ssub.equals("1")) {
            name = "AD-400/DLX OUTPUT CARD";
        } else if (spn.equals("1041") && ssub.equals("1")) {
            name = "DAC-400A OUTPUT CARD";
        } else if (spn.equals("1042") && ssub.equals("1")) {
            name = "ADC-400A INPUT CARD";
        } else if (spn.equals("1043") && ssub.equals("1")) {
            name = "Ut4 DA SRC INPUT MODULE";
        } else if (spn.equals("1045") && ssub.equals("1")) {
            name = "ADC-400V INPUT CARD";
        } else if (spn.equals("1046") && ssub.equals("1")) {
            name = "DAC-400V OUTPUT";
        } else if (spn.equals("1065") && ssub.equals("1")) {
            name = "MC-400 SIGNAL PROCESSOR";
        } else if (spn.equals("1116") && ssub.equals("1")) {
            name = "FI-400 FIBER INPUT CARD";
        } else if (spn.equals("1116") && ssub.equals("2")) {
            name = "FIRC-400 FIBER INPUT CARD (RECLOCKING)";
        } else if (spn.equals("1117") && ssub.equals("1")) {
            name = "FO-400 FIBER OUTPUT CARD";
        } else if (spn.equals("1117") && ssub.equals("2")) {
            name = "UT400 DIFF PAIR OUTPUT";
        } else if (spn.equals("1118") && ssub.equals("1")) {
            name = "UT400 DATA ROUTER MAIN CD";
        } else if (spn.equals("1125") && ssub.equals("1")) {
            name = "UT4 RECLK EXP MODULE PCA";
        } else if (spn.equals("1128") && ssub.equals("1")) {
            name = "DAC-400VB";
        } else if (spn.equals("1129") && ssub.equals("1")) {
            name = "UT400 ADC-400VB IN PCA";
        } else if (spn.equals("1130") && ssub.equals("1")) {
            name = "UT400 INPUT EXP RCVR";
        } else if (spn.equals("1170") && ssub.equals("1")) {
            name = "HI-400 VIDEO INPUT CARD (HD_SD)";
        } else if (spn.equals("1170") && ssub.equals("2")) {
            name = "HI3-400 VIDEO INPUT CARD (3G_HD_SD)";
        } else if (spn.equals("1170") && ssub.equals("3")) {
            name = "HI-400 VIDEO INPUT CARD (HD_SD)DC COUPLED";
        } else if (spn.equals("1171") && ssub.equals("1")) {
            name = "HO-400 VIDEO OUTPUT CARD (3G_HD_SD)";
        } else if (spn.equals("1171") && ssub.equals("2")) {
            name = "HO3-400 VIDEO OUTPUT CARD (3G_HD_SD)";
        } else if (spn.equals("1171") && ssub.equals("3")) {
            name = "HO3-400 (VYYX)";
        } else if (spn.equals("1222") && ssub.equals("1")) {
            name = "UT4 S2 528x264 XPT";
        } else if (spn.equals("1227") && ssub.equals("1")) {
            name = "UT4 S2 MONITOR MATRIX";
        } else if (spn.equals("1228") && ssub.equals("1")) {
            name = "UT4 S2 FRAME CONTRL";
        } else if (spn.equals("1229") && ssub.equals("1")) {
            name = "UT4 S2 3G_HD_SD INPUT";
        } else if (spn.equals("1230") && ssub.equals("1")) {
            name = "UT4 S2 3G_HD_SD OUTPUT";
        } else if (spn.equals("1230") && ssub.equals("2")) {
            name = "UT4 S2 3G OUT HIGH SWING";
        } else if (spn.equals("1234") && ssub.equals("1")) {
            name = "UT4 S2 DIFF PAIR INPUT";
        } else if (spn.equals("1235") && ssub.equals("1")) {
            name = "UT4 S2 DIFF PAIR OUTPUT";
        } else if (spn.equals("1239") && ssub.equals("1")) {
            name = "UT4S2 VI/MI SDI INPUT";
        } else if (spn.equals("1240") && ssub.equals("1")) {
            name = "UT4S2 VO/MO SDI OUTPUT";
        } else if (spn.equals("1242") && ssub.equals("1")) {
            name = "UT4 S2 144x144 XPT";
        } else if (spn.equals("1243") && ssub.equals("1")) {
            name = "UT4 S2 AES INPUT";
        } else if (spn.equals("1244") && ssub.equals("1")) {
            name = "UT4 S2 AES INPUT";
        } else if (spn.equals("1248") && ssub.equals("1")) {
            name = "UT4 S2 288x288 XPT";
        } else if (spn.equals("1280") && ssub.equals("1")) {
            name = "UT4 MADI 16 AUDIO INPUT";
        } else if (spn.equals("1281") && ssub.equals("1")) {
            name = "UT4 MADI 16 AUDIO OUTPUT";
        } else if (spn.equals("1286") && ssub.equals("1")) {
            name = "UT4S2 MADI OUTPUT";
        } else if (spn.equals("1287") && ssub.equals("1")) {
            name = "UT4S2 MADI INPUT";
        } else if (spn.equals("1288") && ssub.equals("1")) {
            name = "UT4S2 DAUD/TDM INPUT";
        } else if (spn.equals("1289") && ssub.equals("1")) {
            name = "UT4S2 DAUD/TDM OUTPUT";
        } else if (spn.equals("1292") && ssub.equals("1")) {
            name = "UT4S2 SDI VID IN DEEMB";
        } else if (spn.equals("1293") && ssub.equals("1")) {
            name = "UT4S2 SDI VID OUT W/EMB";
        } else if (spn.equals("1295") && ssub.equals("1")) {
            name = "UT4S2 144 TDM XPT";
        } else if (spn.equals("1311") && ssub.equals("1")) {
            name = "UT4S2 MC412 VIDEO PROC";
        } else if (spn.equals("1314") && ssub.equals("1")) {
            name = "UT4S2 H.264/SDI INPUT";
        } else if (spn.equals("1315") && ssub.equals("1")) {
            name = "UT4S2 H.264/SDI OUTPUT";
        } else if (spn.equals("1316") && ssub.equals("1")) {
            name = "UT4S2 SDI OUTPUT B";
        } else if (spn.equals("1317") && ssub.equals("1")) {
            name = "UT4S2 SDI/MV OUT";
        } else if (spn.equals("1320") && ssub.equals("1")) {
            name = "UT4S2 TRI MADI INPUT";
        } else if (spn.equals("1320") && ssub.equals("2")) {
            name = "UT4S2 TRI MADI OUTPUT";
        } else if (spn.equals("1323") && ssub.equals("1")) {
            name = "UT4S2 528 YDM XPT";
        } else if (spn.equals("1340") && ssub.equals("1")) {
            name = "UDS COAX IN PCA";
        } else if (spn.equals("1341") && ssub.equals("1")) {
            name = "UDS COAX OUT PCA";
        } else if (spn.equals("1342") && ssub.equals("1")) {
            name = "UDS 144X144 CROSSPT PCA";
        } else if (spn.equals("1343") && ssub.equals("1")) {
            name = "UDS CONTROL CD PCA";
        } else if (spn.equals("1344") && ssub.equals("1")) {
            name = "UDS 144 PS ADAP PCA";
        } else if (spn.equals("1345") && ssub.equals("1")) {
            name = "UDS 64X64 XPT PCA";
        } else if (spn.equals("1346") && ssub.equals("1")) {
            name = "UDS 32X32 XPT PCA";
        } else if (spn.equals("1347") && ssub.equals("1")) {
            name = "UDS FIBER INPUT CARD PCA";
        } else if (spn.equals("1347") && ssub.equals("2")) {
            name = "UDS FIBER OUTPUT CARD PCA";
        } else if (spn.equals("1348") && ssub.equals("1")) {
            name = "UDS MX-IF PCA";
        } else if (spn.equals("1349") && ssub.equals("1")) {
            name = "UDS 32 BUTTON CP PCA";
        } else if (spn.equals("1356") && ssub.equals("1")) {
            name = "UDS 4K VIDEO INPUT";
        } else if (spn.equals("1357") && ssub.equals("1")) {
            name = "UDS 4K VIDEO OUTPUT";
        } else if (spn.equals("1395") && ssub.equals("1")) {
            name = "ADVANCED VIDEO INPUT";
        } else if (spn.equals("1396") && ssub.equals("1")) {
            name = "ADVANCED VIDEO OUTPUT";
        } else if (spn.equals("1400") && ssub.equals("1")) {
            name = "SMPTE 2022 RECEIVER";
        } else if (spn.equals("1401") && ssub.equals("1")) {
            name = "SMPTE 2022 TRANSMITTER";
        } else if (spn.equals("1404") && ssub.equals("1")) {
            name = "UT4S2 FIBER IN DEEMB";
        } else if (spn.equals("1405") && ssub.equals("1")) {
            name = "UT4S2 FIBER OT EMBED";            
        } else {
            name = " Unknown";
        }

        return name;
    }

    /**
     * Card names come only from pn and sub via getCardName, so this setter changes no state.
     */
    public void setCardName(String name) {
    }

    /**
     * Lowercase hexadecimal of sub, e.g. 10 gives "a". Unlike getRev, getSn and getSigP, it is not
     * uppercased.
     */
    public String getSub() {
        return Integer.toHexString(sub);
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public String getRev() {

        String ret = "";
        // A space is the unset marker written by the no-argument constructor and is shown as "0"
        // instead of being split into nibbles.
        if (rev == ' ') {
            ret = "0";
        } else {
            // The low nibble is the minor digit and the next nibble the major, and higher bits are
            // dropped. For example, rev 0x2B gives "2.b", which uppercasing turns into "2.B".
            String minor = Integer.toHexString(rev & 15);
            String major = Integer.toHexString((rev >> 4) & 15);

            ret = major + "." + minor;
            ret = ret.toUpperCase();
        }
        return ret;
    }

    public void setRev(char rev) {
        this.rev = rev;
    }

    public String getSn() {
        String ret = "";
        // Both 32 and -1 mean no serial here. Other values print as uppercase hex: 255 gives "FF",
        // and a negative such as -2 gives the two's-complement "FFFFFFFE".
        if ((sn == 32) || (sn == -1)) {
            ret = "0";
        } else {
            ret = Integer.toHexString(sn);
            ret = ret.toUpperCase();
        }
        return ret;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    /**
     * Uppercase hexadecimal with no padding, e.g. sigp 171 gives "AB".
     */
    public String getSigP() {
        return Integer.toHexString(sigp).toUpperCase();
    }

    public void setSigP(int sigp) {
        this.sigp = sigp;
    }

    /**
     * The overload with an argument writes the flag and the one without reads it. After
     * construction, nothing else in this class changes the flag.
     */
    public void updated(boolean state) {
        updateFlag = state;
    }

    public boolean updated() {
        return updateFlag;
    }

    /**
     * Returns a new entry through the copy constructor, so the clone is always marked updated
     * whatever the source's flag was.
     */
    @Override
    public Object clone() {
        return new BoardEntry(this);
    }

    /**
     * Two entries are equal when chassisID and boardNum match, and all other fields are ignored. A
     * non-null argument that is not a BoardEntry makes the cast throw ClassCastException.
     */
    @Override
    public boolean equals(Object entry) {

        if (entry == null) {
            return false;
        } else {
            if (((BoardEntry) entry).chassisID == chassisID && ((BoardEntry) entry).boardNum == boardNum) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Uses the same two fields as equals, so equal entries hash alike. For chassisID 1 and
     * boardNum 5: 71*7+1=498, then 71*498+5=35363.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + this.chassisID;
        hash = 71 * hash + this.boardNum;
        return hash;
    }
}
