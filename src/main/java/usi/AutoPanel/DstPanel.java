/*
 * Reports a preferred size for a panel that pairs a status field with a destination button, wide
 * enough for the wider of the two texts.
 */
package usi.AutoPanel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

class DstPanel
extends JPanel
{
	private DstButton button;
	
	private JTextField status;
	
	public DstPanel( JTextField status, DstButton button )
	{
		this.status = status;
		
		this.button = button;
	}
	
	public DstButton getButton()
	{
		return button;
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		FontMetrics statusMetrics = status.getFontMetrics( status.getFont() );
		FontMetrics buttonMetrics = button.getFontMetrics( button.getFont() );

		Insets statusInsets = status.getInsets();
		Insets buttonInsets = button.getInsets();
		Insets insets = getInsets();
		
		int statusWidth = statusMetrics.stringWidth( status.getText() ) + statusInsets.left + statusInsets.right;
		int statusHeight = statusMetrics.getHeight();
		int buttonWidth = buttonMetrics.stringWidth( button.getText() ) + buttonInsets.left + buttonInsets.right;
		int buttonHeight = buttonMetrics.getHeight();
		
		// Width is the wider text plus its own insets, with a floor of 125. For example, texts
		// measuring 80 and 100 pixels with 4-pixel side insets give 88 and 108. The larger, 108,
		// is then raised to 125 before the panel insets are added.
		int width = statusWidth > buttonWidth ? statusWidth : buttonWidth;
		// Height uses only the two font line heights plus a fixed margin of 50, not the
		// components' own insets.
		int height = statusHeight + buttonHeight + 50;

		width = width < 125 ? 125 : width;
		
		return new Dimension( width + insets.left + insets.right, height + insets.top + insets.bottom );
	}
	
}
