package usi.AutoPanel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

/**
 * This class is an extension of DraggableButton, and is used to represent a
 * Source in the AutoPanel.A button with the src controls will look like the
 * following:
 * 
 * <pre>
 * ---------------------------
 * |       shortName         |
 * |                         |
 * |                         |
 * ---------------------------
 * </pre>
 */
public final class SrcButton extends DraggableButton
{
	public SrcDevice src;

	public SrcButton(ActionListener listener, SrcDevice src, MouseListener mouseListener)
	{
		super(1, src.index);
		this.src = src;

		this.addActionListener(listener);
		this.addMouseListener(mouseListener);

		this.setToolTipText(src.longName);
	}

	/**
	 * Width fits the text plus insets, but is never below 125. Height is one text line plus insets
	 * plus 25. E.g. 80 px of text with 4 px insets on each side gives 88, raised to 125.
	 */
	public Dimension getPreferredSize()
	{
		FontMetrics fm = this.getFontMetrics(this.getFont());
		Insets in = this.getInsets();
		int width = fm.stringWidth(this.getText()) + in.left + in.right;
		int height = fm.getHeight() + in.top + in.bottom + 25;
		width = width < 125 ? 125 : width;
		return new Dimension(width, height);
	}
}
