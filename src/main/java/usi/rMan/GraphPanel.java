/*
 * Draws one tieline as three columns: its sources on the left, the tieline box in the middle and
 * its destinations on the right. setTieline stores only the selection. Each paint and each size
 * query looks the tieline up again in the TielinesViewModel by ID, so the drawing follows the
 * model's current rows and goes blank when the tieline is no longer among them. AddTielineModel
 * must be called before the panel is painted or sized.
 */
package usi.rMan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

import usi.common.SrcDestNames;
import usi.common.TielineEntry;

/**
 * The Tielines tab's path drawing: the selected tieline's source, the tieline
 * (its logical destination feeding its logical source) and each destination it
 * feeds, as boxes joined by arrows. The tieline is drawn as the model's rows
 * hold it now.
 */
@SuppressWarnings("serial")
public class GraphPanel extends JPanel
{

    /**
     * Box width and height, the horizontal gap between columns, the vertical pitch per box (box
     * height plus 10 px spacing) and the margins.
     */
    private static final int W = 220, H = 30, GAP = 90, STEP = H + 10, TOP = 30, LEFT = 20;
    private TielinesViewModel model;
    private TielineEntry tie;

    public GraphPanel()
    {
        setBackground(Color.white);
    }

    public void AddTielineModel(TielinesViewModel model)
    {
        this.model = model;
    }

    public void setTieline(TielineEntry tie)
    {
        this.tie = tie;
        // Revalidated because the preferred height depends on how many boxes the tieline has.
        revalidate();
        repaint();
    }

    /** The selected tieline among the model's rows, or null. */
    private TielineEntry current()
    {
        // A null selection skips the loop. The model's own entry is returned so that its current
        // sources and destinations are drawn.
        for (int r = 0; (tie != null) && (r < model.getRowCount()); r++)
        {
            if (model.getTielineAt(r).getTielineID() == tie.getTielineID())
            {
                return model.getTielineAt(r);
            }
        }
        return null;
    }

    private static int boxes(TielineEntry t)
    {
        // At least 1, so that a tieline with no sources and no destinations still gets one row of
        // height.
        return Math.max(1, Math.max(t.getSrcs().size(), t.getDests().size()));
    }

    @Override
    public Dimension getPreferredSize()
    {
        TielineEntry t = current();
        // The width is fixed: 2*20 + 3*220 + 2*90 = 880. The height grows with the longer column;
        // for example, 3 boxes give 60 + 40*3 = 180.
        return new Dimension(2 * LEFT + 3 * W + 2 * GAP, 2 * TOP + STEP * ((t == null) ? 1 : boxes(t)));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        TielineEntry t = current();
        if (t == null)
        {
            return;
        }
        int x2 = LEFT + W + GAP, x3 = x2 + W + GAP;
        // For example, 3 boxes give 30 + (120 - 10) / 2 = 85, so the tieline box's top is at 85 -
        // 15 = 70.
        int mid = TOP + (boxes(t) * STEP - 10) / 2;         // vertical middle of the drawing
        g.setColor(Color.black);
        g.drawString("Source", LEFT, TOP - 10);
        g.drawString("Tieline", x2, TOP - 10);
        g.drawString("Destinations", x3, TOP - 10);
        box(g, x2, mid - H / 2, t.name + ": " + t.logicalDest.name + " > " + t.logicalSrc.name,
                (t.usage == 1) ? new Color(170, 230, 170) : Color.lightGray);
        column(g, LEFT, mid, t.getSrcs(), true);
        column(g, x3, mid, t.getDests(), false);
    }

    /** A column of boxes centred on mid, each joined to the tieline box. */
    private static void column(Graphics g, int x, int mid, ArrayList<SrcDestNames> list, boolean toTieline)
    {
        // Each column is centred on mid. A 3-entry column in a 3-box drawing starts at 85 - (120 -
        // 10) / 2 = 30, which is TOP.
        int y = mid - (list.size() * STEP - 10) / 2;
        for (SrcDestNames n : list)
        {
            box(g, x, y, n.name + " (" + n.logicalID + ")", new Color(200, 220, 255));
            if (toTieline)
            {
                // Source arrows run from a box's right edge to the tieline box's left edge.
                // Destination arrows run from the tieline box's right edge (x - GAP) to a box's
                // left edge.
                arrow(g, x + W, y + H / 2, x + W + GAP, mid);
            } else
            {
                arrow(g, x - GAP, mid, x, y + H / 2);
            }
            y += STEP;
        }
    }

    private static void box(Graphics g, int x, int y, String text, Color fill)
    {
        g.setColor(fill);
        g.fillRect(x, y, W, H);
        g.setColor(Color.black);
        g.drawRect(x, y, W, H);
        g.drawString(text, x + 6, y + H / 2 + 5);
    }

    private static void arrow(Graphics g, int xa, int ya, int xb, int yb)
    {
        g.drawLine(xa, ya, xb, yb);
        // The arrowhead's two back corners lie 10 px back along the line, turned 0.4 rad to each
        // side of it.
        double a = Math.atan2(yb - ya, xb - xa);
        g.fillPolygon(new int[] {xb, (int) (xb - 10 * Math.cos(a - 0.4)), (int) (xb - 10 * Math.cos(a + 0.4))},
                new int[] {yb, (int) (yb - 10 * Math.sin(a - 0.4)), (int) (yb - 10 * Math.sin(a + 0.4))}, 3);
    }
}
