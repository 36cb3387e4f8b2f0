package usi.AutoPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A {@link JButton} that paints a small caption (e.g. "CH01") in its top left
 * corner as well as its centred text. Used for the destination audio channel
 * buttons of the shuffle pane; the selected flag is set by the application.
 */
public class DrawableButton extends JButton {

    private String caption;

    public DrawableButton(String text, String caption) {
        super(text);
        this.caption = caption;
    }

    private Font captionFont() {
        return getFont().deriveFont(getFont().getSize2D() * 0.75f);
    }

    // Leave room above and below the centred text for the caption line
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        FontMetrics fm = getFontMetrics(captionFont());
        Insets in = getInsets();
        size.width = Math.max(size.width, fm.stringWidth(caption) + in.left + in.right + 4);
        size.height += 2 * fm.getHeight();
        return size;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setFont(captionFont());
        g.setColor(getForeground());
        g.drawString(caption, 3, 1 + g.getFontMetrics().getAscent());
    }
}
