package usi.common;

/**
 * Receives the tielines, their pools and the tielines' use.
 */
public interface TielineReceiver {

    void tielineUpdate(String nameString, int index, int logicalSrc, int logicalDest, int[] primarySrc, int[] secondaryDest, int usage, int pool, int padding);

    void AllTieInfoReceived();

    void poolUpdate(String nameString, long primaryLevels, long secondaryLevels, int index, int capacity, int usage, int maxUsage, int denials, int alarmThreshold);

    void AllPoolInfoReceived();

    void ClearSrcDestLists(int tieID, int status);

    void TielineStatusReceived(int tieID, int index, int type, int cmnd);

    void TieStatusIndexEndReceived(int tieID);

    /** The end of a tieline status answer. */
    void updateTielinesGUI();

    void TieStatusChangedCountReceived(int cChanged);
}
