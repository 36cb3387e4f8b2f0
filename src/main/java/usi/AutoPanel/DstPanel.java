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
		FontMetrics fm1 = status.getFontMetrics( status.getFont() );
		FontMetrics fm2 = button.getFontMetrics( button.getFont() );

		Insets in1 = status.getInsets();
		Insets in2 = button.getInsets();
		Insets in3 = getInsets();
		
		int width1 = fm1.stringWidth( status.getText() ) + in1.left + in1.right;
		int height1 = fm1.getHeight();
		int width2 = fm2.stringWidth( button.getText() ) + in2.left + in2.right;
		int height2 = fm2.getHeight();
		
		int width = width1 > width2 ? width1 : width2;
		int height = height1 + height2 + 50;

		width = width < 125 ? 125 : width;
		
		return new Dimension( width + in3.left + in3.right, height + in3.top + in3.bottom );
	}
	
}
