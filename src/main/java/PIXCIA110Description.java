/*
 * Shows a fixed-font panel of connector pin assignments. The constructor picks one of two pin
 * tables by the is7 flag, appends the shared note lines into one array, and sizes the component to
 * fit that text plus padding. paint draws the lines top to bottom one font height apart, and draws
 * nothing while the display is frozen.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

// Interface description for PIXCI A110 Bracket Object.
class PIXCIA110Description extends MuiCanvas {
	int dx, dy;	// Spacing between each char
	int	xpad = 10;	// X box padding
	int	ypad = 10;	// Y box padding

	protected String text[]; // Array of Text String.

//----------------------------------------------------------------------
	public PIXCIA110Description(boolean is7) {
		// One set of font metrics gives both spacings, and the same font is set for drawing, so a
		// single digit width stands for every character of the fixed font.
		FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
		dy = fm.getHeight();
		dx = fm.stringWidth("0");
		setFont(MuiStyle.fixedFont());
		// The text tables are instance field initializers, so they are already filled when the
		// constructor body reads them here.
		if (is7) {
			text = new String[textA1107I1O.length + textCom.length];
			System.arraycopy(textA1107I1O, 0, text, 0, textA1107I1O.length);
			System.arraycopy(textCom, 0, text, textA1107I1O.length, textCom.length);
		} else {
			text = new String[textA110.length + textCom.length];
			System.arraycopy(textA110, 0, text, 0, textA110.length);
			System.arraycopy(textCom, 0, text, textA110.length, textCom.length);
		}
		// Both tables hold 27 lines and textCom holds 2, so the height is 29*dy+20 for either
		// choice; the width multiplies the StringX.maxLength result by the digit width and adds
		// padding on both sides.
		setSize(StringX.maxLength(text)*dx+xpad*2, text.length*dy+ypad*2);
	}

//----------------------------------------------------------------------
	public void paint(Graphics g) {
		if (MuiAWT.isDisplayFrozen())
			return;
		for(int i = 0; i < text.length; i++)
			g.drawString(text[i], xpad+0*dx, ypad+i*dy);
	}

//----------------------------------------------------------------------
	protected String textA110[] = {
		"",
		"DB15 Connector",
		"----------------------------------",
		" Pin  1    IN1   G.P. Input (TTL)",
		" Pin  3    IN2   G.P. Input (TTL)",
		" Pin  5    IN3   G.P. Input (TTL)",
		" Pin  7    IN4   G.P. Input (TTL)",
		" Pin  9    OUT1  G.P. Output (TTL)",
		" Pin 11    OUT2  G.P. Output (TTL)",
		" Pin 13    OUT3  G.P. Output (TTL)",
		" Pin 15    OUT4  G.P. Output (TTL)",
		" Pin  2,4,6,8,10,12,14",
		"           Ground",
		"",
		"",
		"10 Pin Header (P1)",
		"-------------------------------------",
		"Pin 1    Ground",
		"Pin 2    +3.3V",
		"Pin 3    TRG      Trigger Input (TTL)",
		"Pin 4    Reserved",
		"Pin 5    Reserved",
		"Pin 6    Reserved",
		"Pin 7    IN5      G.P. Input  (TTL)",
		"Pin 8    OUT5     G.P. Output (TTL)",
		"Pin 9    IN6      G.P. Input  (TTL)",
		"Pin 10   OUT6     G.P. Output (TTL)"
	};

	/**
	 * Same layout as textA110, with DB15 pins 9 to 13 used as inputs instead of outputs and the
	 * header inputs and outputs numbered on from there.
	 */
	protected String textA1107I1O[] = {
		"",
		"DB15 Connector",
		"----------------------------------",
		" Pin  1    IN1   G.P. Input (TTL)",
		" Pin  3    IN2   G.P. Input (TTL)",
		" Pin  5    IN3   G.P. Input (TTL)",
		" Pin  7    IN4   G.P. Input (TTL)",
		" Pin  9    IN5   G.P. Input (TTL)",
		" Pin 11    IN6   G.P. Input (TTL)",
		" Pin 13    IN7   G.P. Input (TTL)",
		" Pin 15    OUT1  G.P. Output (TTL)",
		" Pin  2,4,6,8,10,12,14",
		"           Ground",
		"",
		"",
		"10 Pin Header (P1)",
		"-------------------------------------",
		"Pin 1    Ground",
		"Pin 2    +3.3V",
		"Pin 3    TRG      Trigger Input (TTL)",
		"Pin 4    Reserved",
		"Pin 5    Reserved",
		"Pin 6    Reserved",
		"Pin 7    IN8      G.P. Input  (TTL)",
		"Pin 8    OUT2     G.P. Output (TTL)",
		"Pin 9    IN9      G.P. Input  (TTL)",
		"Pin 10   OUT3     G.P. Output (TTL)"
	};

	protected String textCom[] = {
		"",
		"All TTL signals are 3.3V CMOS."
	};
}
