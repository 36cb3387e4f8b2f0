package usi.AutoPanel;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import usi.common.Settings;

/**
 * A device group that owns one source tab and one destination tab, their colours, and the lock
 * icon shown on the destination tab.
 */
public class AutoPanelGrp extends DevGroup
{
    /**
     * Chooses which tab set a call acts on; any other value makes setPanel, updateColors and
     * SelectTab do nothing.
     */
    public static final int SRC_GRP = 0;
    public static final int DST_GRP = 1;
    /**
     * Tab lock states. BOTH is only reached through setTabState combining LOCKED and PROTECTED.
     */
    public static final int CLEAR = 0;
    public static final int LOCKED = 1;
    public static final int PROTECTED = 2;
    public static final int BOTH = 3;

    // Lock/Protect ImageIcon Class
    private ImageIcon protect;
    private ImageIcon lock;
    private ImageIcon both;

    /* Tab service info */
    private int srcTabIndex;
    private JTabbedPane srcGrpTabs;
    private int dstTabIndex;
    private JTabbedPane dstGrpTabs;
    private boolean isActiveSrc = false;
    private boolean isActiveDst = false;

    /* Source tab Panel Colors */
    private Color SrcBackColor;
    private Color SrcFontColor;
    private Color SrcActBackColor;
    private Color SrcActFontColor;

    /* Dest tab Panel Colors */
    private Color DstBackColor;
    private Color DstFontColor;
    private Color DstActBackColor;
    private Color DstActFontColor;

    /* Src- Dest Panel Backgrounds */
    private Color PanelDstBackColor;
    private Color PanelSrcBackColor;

    /* Source and Dest Tab Panels */
    private JPanel srcPanel;
    private JPanel dstPanel;

    /* Tab State */
    private int state = CLEAR;

    private Image getImage(String pathName) {
        try {
            URL url = getClass().getResource(pathName);
            return Toolkit.getDefaultToolkit().getImage(url);
        }
        catch(Exception e) {
            System.out.println("err loading gif from jar: " + e);
            return null;
        }
    }

    public AutoPanelGrp(int id, String name)
    {
        super(id,name);
        // create ImageIcon classes
        lock = new ImageIcon( getImage("lock.gif") );
        protect = new ImageIcon( getImage("protect.GIF") );
        both = new ImageIcon( getImage("both.gif") );
    }

    /** setSrcTabID sets the index of the Source Tab Panel for this App Panel Group.
     * @param id index of the source tab panel within its container
     */
    public void setSrcTabID(int id)
    {
        srcTabIndex = id;
    }

    /** returns the Source Tab Panel Index
     * @return tab panel index */
    public int getSrcTabID()
    {
        return srcTabIndex;
    }

    /** setSrcTabPane associates the App Group with its source tab pane.
     * @param p JTabPane that the Source Tab Panel goes into
     */
    public void setSrcTabPane(JTabbedPane p)
    {
        // The tab font is applied when the pane is attached, so p must not be null.
        srcGrpTabs = p;
        srcGrpTabs.setFont(AutoPanelApp.tabFont);
    }

    /** returns the source tab pane assocated with this group
     * @return source tab pane
     */
    public JTabbedPane getSrcTabPane()
    {
        return srcGrpTabs;
    }

    /** setDstTabID sets the index of the Destination Tab Panel for this App Panel Group.
     * @param id index of the destination tab panel within its container
     */
    public void setDstTabID(int id)
    {
        dstTabIndex = id;
    }

    /** getDstTabID returns the index of the Destination Tab Panel within this container
     * @return index of destination tab panel
     */
    public int getDstTabID()
    {
        return dstTabIndex;
    }

    /** sets the JTabPane associated with this Destination Tab Group
     * @param p Dst JTabPane
     */
    public void setDstTabPane(JTabbedPane p)
    {
        dstGrpTabs = p;
        dstGrpTabs.setFont(AutoPanelApp.tabFont);
    }

    /** gets the DstTabPanel that is associated with this group
     * @return destination JTabPane
     */
    public JTabbedPane getDstTabPane()
    {
        return dstGrpTabs;
    }

    public void setSrcState(boolean s)
    {
        isActiveSrc = s;
    }

    public boolean getSrcState()
    {
        return isActiveSrc;
    }

    public void setDstState(boolean s)
    {
        isActiveDst = s;
    }

    public boolean getDstState()
    {
        return isActiveDst;
    }

    public void setPanel(JPanel p, int type)
    {
        switch(type){
            case SRC_GRP:
               srcPanel = p;
               break;
            case DST_GRP:
               dstPanel = p;
               break;
            default:
        }
    }

    /**
     * Copies both the source and destination colours but repaints only the given type. The other
     * type shows the new colours at its next updateColors call.
     */
    public void setTabColors(Settings s, int type)
    {
        SrcBackColor = s.getSrcTabBackColor();
        SrcFontColor = s.getSrcTabFontColor();
        SrcActBackColor = s.getSrcTabActiveBackColor();
        SrcActFontColor = s.getSrcTabActiveFontColor();

        DstBackColor = s.getDstTabBackColor();
        DstFontColor = s.getDstTabFontColor();
        DstActBackColor = s.getDstTabActiveBackColor();
        DstActFontColor = s.getDstTabActiveFontColor();

        PanelDstBackColor = s.getPanelDstBackColor();
        PanelSrcBackColor = s.getPanelSrcBackColor();
        updateColors(type);
    }

    /**
     * Needs the tab pane and panel for the type to be set first, and a tab index within the pane.
     * Otherwise the calls throw NullPointerException or IndexOutOfBoundsException.
     */
    public void updateColors(int type)
    {
        switch(type){
            case SRC_GRP:
                if(isActiveSrc) {
                    srcGrpTabs.setForegroundAt(srcTabIndex, SrcActFontColor);
                    srcGrpTabs.setBackgroundAt(srcTabIndex, SrcActBackColor);
                } else {
                    srcGrpTabs.setForegroundAt(srcTabIndex, SrcFontColor);
                    srcGrpTabs.setBackgroundAt(srcTabIndex, SrcBackColor);
                }
                srcPanel.setBackground(PanelSrcBackColor);
                break;
            case DST_GRP:
                if(isActiveDst) {
                    dstGrpTabs.setForegroundAt(dstTabIndex, DstActFontColor);
                    dstGrpTabs.setBackgroundAt(dstTabIndex, DstActBackColor);
                } else {
                    dstGrpTabs.setForegroundAt(dstTabIndex, DstFontColor);
                    dstGrpTabs.setBackgroundAt(dstTabIndex, DstBackColor);
                }
                dstPanel.setBackground(PanelDstBackColor);
                // Only destination tabs carry the lock icon, so the icon is reapplied with the
                // colours.
                setTabIcon();
                break;
            default:
        }
    }

    public void SelectTab(int type)
    {
        switch(type){
            case SRC_GRP:
                srcGrpTabs.setSelectedIndex(srcTabIndex);
                break;
            case DST_GRP:
                dstGrpTabs.setSelectedIndex(dstTabIndex);
                break;
            default:
        }
    }

    public int getTabState()
    {
       return state;
    }

    /**
     * LOCKED and PROTECTED accumulate. For example, PROTECTED followed by LOCKED gives BOTH. Any
     * other value replaces the state outright, so CLEAR drops both flags at once and one flag
     * alone can never be removed.
     */
    public void setTabState(int s)
    {
        // need to handle 'Both' states if locks are hit for both states...
        switch (s)
        {
            case LOCKED:
                if(state == PROTECTED || state == BOTH)
                    state = BOTH;
                else
                    state = LOCKED;
                break;
            case PROTECTED:
                if (state == LOCKED || state == BOTH)
                    state = BOTH;
                else
                    state = PROTECTED;
                break;
            default:
                // Covers CLEAR and BOTH. Values outside 0..3 are stored too and shown as no icon.
                state = s;
                break;
        }
        setTabIcon();
    }

    public void setTabIcon()
    {
        // A state set before a destination pane is attached is kept and shown later by
        // updateColors(DST_GRP).
        if(dstGrpTabs != null)
            switch (state)
            {
                case LOCKED:
                    dstGrpTabs.setIconAt(dstTabIndex, lock);
                    break;
                case PROTECTED:
                    dstGrpTabs.setIconAt(dstTabIndex, protect);
                    break;
                case BOTH:
                    dstGrpTabs.setIconAt(dstTabIndex, both);
                    break;
                default:
                    dstGrpTabs.setIconAt(dstTabIndex, null);
                    break;
            } 
    }
}
