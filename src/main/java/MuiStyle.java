/*
 * Supplies static look-and-feel values for AWT widgets: field sizes and insets derived from font
 * metrics, fonts scaled by scaleFonts, and text and label colors chosen from a state code and a
 * focus flag. The setStyle methods apply these fonts and colors to components, except where the
 * accessibleDefaultFonts or accessibleDefaultColors flags say to leave the platform's own values.
 * Base fonts and colors come from inherited fields, and platform branching goes through WinPeer.
 * The class also holds global behavior switches and a shared list of movement listeners, which
 * notifyMovement calls in list order.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.Toolkit;
import java.util.Vector;

class MuiStyle extends MuiStyle1
{  
	// !!!! measure textwidth to get this value
	public static Dimension getFieldSize(int length, Font f) {
		// Builds metrics for the font from the default toolkit, then uses the metrics overload, so
		// both overloads give the same numbers.
		return getFieldSize(length, 	Toolkit.getDefaultToolkit().getFontMetrics(f) );
		} // getFieldSize
		
	public static Dimension getFieldSize(int length, FontMetrics fmet) {
		// Width is the 'm' width times length, plus two spaces of padding; with 'm'=10, space=4
		// and length 5 that is 50+8=58. Height is 3/2 of the line height on Windows and 9/4 on
		// Linux (16 gives 24 or 36, truncated by integer division). On any other platform this
		// returns null, so callers must check before use.
		if (WinPeer.isWindows()) {
			return new Dimension (fmet.charWidth('m') * length + 2 * (fmet.charWidth(' ')), fmet.getHeight() * 3 / 2 );
			}
		else if (WinPeer.isLinux()) {
			return new Dimension (fmet.charWidth('m') * length + 2 * (fmet.charWidth(' ')), fmet.getHeight() * 9 / 4 );
			}
		else return null;
		} // getFieldSize
	
	public static int getFieldWidth(int length, Font f) {
		return getFieldWidth(length, 	Toolkit.getDefaultToolkit().getFontMetrics(f) );
		} // getFieldWidth
		
	public static int getFieldWidth(int length, FontMetrics fmet) {
		if (WinPeer.isWindows()) {
			// Same width formula as getFieldSize, so a width and a size computed from the same
			// metrics agree on Windows and on Linux; other platforms get 0.
			return fmet.charWidth('m') * length + 2 * (fmet.charWidth(' '));
			}
		else if (WinPeer.isLinux()) {
			return fmet.charWidth('m') * length + 2 * (fmet.charWidth(' '));
			}
		else return 0;
		} // getFieldWidth
		
	public static int getFieldHeight(int length, FontMetrics fmet) {
		if (WinPeer.isWindows()) {
			// Uses the same height ratios as getFieldSize, so the two methods agree on height.
			return fmet.getHeight() * 3 / 2;
			}
		else if (WinPeer.isLinux()) {
			return fmet.getHeight() * 9 / 4;
			}
		else return 0;
		} // getFieldHeight
		
	
	
	// The following provide L&F for various GUIs.

				public static Insets getScaledVerticalInsets () {
					// Defaults to a top inset of 75 percent of the input font's line height.
					return getScaledVerticalInsets ( 75 );
					} // getScaledVerticalInsets
				public static Insets getScaledVerticalInsets (int percent) {
					FontMetrics fmet = Toolkit.getDefaultToolkit().getFontMetrics(inputFont());
					// Multiplies before dividing so small percents are not lost to truncation; a
					// line height of 16 at 75 percent gives 16*75/100=12.
					return new Insets(fmet.getHeight()  * percent / 100, 0, 0, 0);
					} // getScaledVerticalInsets
				public static Insets getScaledVerticalInsets (int percent1, int percent2) {
					FontMetrics fmet = Toolkit.getDefaultToolkit().getFontMetrics(inputFont());
					// Scales the top and bottom insets separately from the same input-font line
					// height; left and right stay 0.
					return new Insets(fmet.getHeight()  * percent1 / 100, 0, fmet.getHeight()  * percent2 / 100, 0);
					} // getScaledVerticalInsets
				public static Insets getScaledVerticalInsets (Font f, int percent) {
					FontMetrics fmet = Toolkit.getDefaultToolkit().getFontMetrics(f);
					return new Insets(fmet.getHeight()  * percent / 100, 0, 0, 0);
					} // getScaledVerticalInsets

				public static Insets getScaledHorizontalInsets (int percent1, int percent2) {
					FontMetrics fmet = Toolkit.getDefaultToolkit().getFontMetrics(inputFont());
					// The horizontal insets scale off the width of a space in the input font
					// rather than the line height; a space of 4 at 150 percent gives 6.
					return new Insets(0, fmet.charWidth(' ')  * percent1 / 100, 
									0, fmet.charWidth(' ')  * percent2 / 100);
					} // getScaledHorizontalInsets
				
				/**
				 * Reserves a right inset as wide as the increment/decrement buttons, taken
				 * straight from WinPeer.listboxArrowWidth with no percent scaling.
				 */
				public static Insets getScaledIncDecPadInsets () {
					// ??? should these be scaled down by 100?
					return new Insets( 0, 0, 0, getButtonsWidth ());
					} // getScaledIncDecPadInsets
				
				
				public final static int getButtonsWidth () {
					return WinPeer.listboxArrowWidth;
					} // getButtonsWidth
					
				public final static int getButtonsLeftPad () {
					return 0;
					} // getButtonsLeftPad
				
				
				/**
				 * Returns the same Font instance when the factor is exactly 1; otherwise it makes
				 * a new font with the same name and style and a size rounded to the nearest point,
				 * so 12 at 1.25 gives 15 and 11 at 1.5 gives 16.5+0.5, truncated to 17.
				 */
				private static final Font scaledFont (final Font f) {
				if ( scaleFonts == 1	) 	return f;
				else 	return new Font ( f.getName(), f.getStyle(),
										(int) (f.getSize() * scaleFonts + 0.5D)	);
				} // scaledFont
				/**
				 * Each accessor scales at call time, so a change to scaleFonts affects fonts
				 * fetched afterwards but not fonts already set on components.
				 */
				public static Font tableFont ()			{return scaledFont (_tableFont); }
				public static Font labelFont ()			{return scaledFont (_labelFont); } 
				public static Font smallLabelFont ()	{return scaledFont (_smallLabelFont); }
				public static Font largeLabelFont ()	{return scaledFont (_largeLabelFont); }
				public static Font inputFont ()			{return scaledFont (_inputFont); }
				public static Font largeInputFont ()	{return scaledFont (_largeInputFont); }
				public static Font dividerFont ()		{return scaledFont (_dividerFont); }
				public static Font hintFont ()			{return scaledFont (_hintFont); }
				public static Font fixedFont ()			{return scaledFont (_fixedFont); }
				public static Font largeFixedFont ()	{return scaledFont (_largeFixedFont); }
				
				public static Font menuFont ()			{return scaledFont (_menuFont); } 
				public static Font tabFont ()			{return scaledFont (_tabFont); }
				public static Font smallTabFont ()		{return scaledFont (_smallTabFont); }
				public static Font smallestTabFont ()	{return scaledFont (_smallestTabFont); }
				public static Font mesgFont ()			{return scaledFont (_mesgFont); }
				public static Font largeMesgFont ()		{return scaledFont (_largeMesgFont); }
				public static Font toolTipFont ()		{return scaledFont (_toolTipFont); }
				
				public static Font btnFont ()			
							{ return (scaledFont (_btnFont)); }
				public static Font smallBtnFont ()			
							{ return (scaledFont (_smallBtnFont)); }
				public static Font tinyBtnFont ()			
							{ return (scaledFont (_tinyBtnFont)); }
				
				
				// These are common to all components.  Special colors, if any, should be set by
				//	the particular GUI class which, if so, must remember to save old colors and restore them on exit.
				public static final void setStyle (MenuComponent me)    // MenuComponent setFont.
				{if ( accessibleDefaultFonts )   ; else me.setFont (scaledFont (_menuFont)); }
				
				/**
				 * The checks run in order Button, Dialog, Frame, then anything else. Only the last
				 * branch sets a foreground, and it sets no background, so plain components keep
				 * their container's background.
				 */
				public static final void setStyle (Component me)    // Component setFont, setXxx.
				{
					if (me instanceof Button) {
						if ( accessibleDefaultFonts )   ; else me.setFont (scaledFont (_btnFont));
						if ( accessibleDefaultColors )   ; else me.setBackground(backColor);
						}
					else if (me instanceof Dialog) {
						if ( accessibleDefaultFonts )   ; else me.setFont (scaledFont (_labelFont));
						if ( accessibleDefaultColors )   ; else {
							// Modal dialogs get modalBackColor so they stand apart from ordinary
							// windows; non-modal ones share backColor.
							if ( ((Dialog)me).isModal() )   me.setBackground(modalBackColor);
							else  me.setBackground(backColor);
							}
						}
					else if (me instanceof Frame) {
						if ( accessibleDefaultFonts )   ; else me.setFont (scaledFont (_labelFont));
						if ( accessibleDefaultColors )   ; else me.setBackground(backColor);
						}
					else {
						if ( accessibleDefaultColors )   ; else me.setForeground(foreColor);
						if ( accessibleDefaultFonts )   ; else me.setFont (scaledFont (_labelFont));
						}
					} // setStyle (Component me) 
				
				
				// Stored menu defaults win over the style defaults.
				public static final void setStyleMenu2 (Component me)    // Menu setFont, setXxx.
				{
					// For each property, a stored menu default wins; failing that, the
					// accessibility flag keeps the platform value; only otherwise is the style
					// value applied.
					if (_defaultMenuFont != null)
							me.setFont(_defaultMenuFont);
					else if ( accessibleDefaultFonts )   ;
					else me.setFont(scaledFont(_menuFont));

					if (_defaultMenuBackColor != null)
							me.setBackground(_defaultMenuBackColor);
					else if ( accessibleDefaultColors )   ;
					else me.setBackground(backColor);

					if (_defaultMenuForeColor != null)
							me.setForeground(_defaultMenuForeColor);
					else if ( accessibleDefaultColors )   ;
					else me.setForeground(foreColor);
								
					}
				
				
		/**
		 * Hold menu defaults that take precedence in setStyleMenu2; while they are null, the style
		 * or platform values are used.
		 */
		private static Font _defaultMenuFont = null;
		private static Color _defaultMenuForeColor = null;
		private static Color _defaultMenuBackColor = null;
		
		/**
		 * Bit tested in the special argument of labelColor: for state 5 it selects the inactive or
		 * dimmed color instead of the in-use one.
		 */
		public final static int USEINACTIVEFORECOLORINSTEADOFINUSEFORECOLOR = 1;

		public static final void updateDefaultStyle(MenuBar mb) 
			{
			// A null menu bar leaves the stored font as it was; a bar whose font is null clears
			// it, so setStyleMenu2 goes back to the style fonts.
			if (mb != null)  
				_defaultMenuFont = mb.getFont();
			}
					
		
		
				// syntax is a user state code.
				public static final Color textBackgroundColor (boolean natural, int syntax, boolean focus) {
					
					// Focus overrides the state code: natural gives focusBackColor as is,
					// otherwise a brightened copy from ColorX.
					if (focus)
						return natural ? focusBackColor : ColorX.brighter2 (focusBackColor);
					 
					// Codes 1 to 5 map to fixed colors, with 4 split by natural; any other code
					// picks active when natural and inactive otherwise.
					switch (syntax) {
						
						case 1 		:  return inactiveBackColor;
						
						case 2  	:  return activeBackColor;		
						
						case 3 	:  return viewonlyBackColor;
						
						case 4  	:  return	natural ?	activeBackColor
																				:	viewonlyBackColor;
						case 5  	:  return	activeBackColor;	
						
						default	: 
							return	natural ?	activeBackColor
							: inactiveBackColor;
						
						}
					}  // textBackgroundColor
		
		
				
			public static final Color textForegroundColor (boolean natural, int syntax, boolean focus) {
				// A focused field always gets foreColor, whatever its state code.
				if (focus)
					return foreColor; 
					
				switch (syntax) {
					
					case 1 		:  return inactiveForeColor;
					
					case 2  	:  return foreColor;			// ??? instance colors
					
					case 3 	:  return foreColor;
					
					case 4  	:  return	natural ?	foreColor
																			:	foreColor;
					// Only state 5 yields the in-use color; the other codes fall back to foreColor
					// or inactiveForeColor.
					case 5	:  
							return inuseForeColor; 			// ??? instance colors
					
						default	: 
						return	natural ?	foreColor 				// ??? instance colors
						: inactiveForeColor;					// ??? instance colors
					
					}	
				} // textForegroundColor


			
	// Only one color at a time can be set
	// - not any color combination, and some GUIs set foregrounds only.
		public static final Color labelColor (Container me, boolean natural, int syntax) {
			return labelColor(me, natural, syntax, 0);
			} // labelColor
		public static final Color labelColor (Container me, boolean natural, int syntax, int special) {
			
			// When accessible default colors are off, the style colors decide; only when they are
			// on are label colors derived from the container's own colors, and a null container
			// falls back to the style colors.
			if (accessibleDefaultColors) ;
			else return labelColor (natural, syntax, special);

			if (me == null) return labelColor (natural, syntax, special);

			Color fore = me.getForeground();
			Color back = me.getBackground();
			
			switch (syntax) {
				// Averaging foreground with background makes a dimmed color that stays readable on
				// whatever platform colors the container has.
				case 1 		:  return ColorX.average(fore, back);
				
				case 2  	:  return fore;	
				
				case 3  	:  return fore;

				case 4  	:  return	natural ?	fore : fore;

				case 5	:  
							// With special=1 the bit is set, so state 5 gives the dimmed average;
							// with special=0 it gives the plain foreground.
							if ((special & USEINACTIVEFORECOLORINSTEADOFINUSEFORECOLOR)!=0)
								return ColorX.average(fore, back);
							else return fore;
				
					default	:  return	natural ?	fore
										:	ColorX.average(fore, back);
											
				}
			} // labelColor (Container me, boolean natural, int syntax)
			
			
		public static final Color labelColor (boolean natural, int syntax) {
			return labelColor(natural, syntax, 0);
			} // labelColor
		/**
		 * Style-color counterpart of the container version: the same state codes, but the colors
		 * come from the inherited color fields.
		 */
		public static final Color labelColor (boolean natural, int syntax, int special) {
			
			switch (syntax) {
				case 1 		:  return inactiveForeColor;
				
				case 2  	:  return foreColor;	
				
				case 3  	:  return viewonlyForeColor;

				case 4  	:  return	natural ?	foreColor
																				:	viewonlyForeColor;
				
				case 5	:  
							// Mirrors the container version: the flag bit gives the inactive
							// color, otherwise the in-use color.
							if ((special & USEINACTIVEFORECOLORINSTEADOFINUSEFORECOLOR)!=0)
								return inactiveForeColor;
							else return inuseForeColor;
				
					default	:  return	natural ?	foreColor
										:	inactiveForeColor;
											
				}
			} // labelColor (boolean natural, int syntax)
			
			

	static final int styleMax (int a, int b)
		{ return Math.max(a,b); }
			


		
	/**
	 * Global switches are read through the matching accessors below; since the fields are public,
	 * a change takes effect at the next call.
	 */
	public static boolean allowNumberBrowse = true;
	public static boolean allowNumberDirectionalBrowse = true;
	public static boolean allowNumberVariableBrowse = true;
	public static boolean allowNumberAutoRepeatBrowse = true;
	public static boolean allowColorBrowse = true;
	public static boolean allowCutPaste = true;
	public static boolean allowToolTipsPopup = true;
	public static boolean allowToolTipsLog = false;
	public static boolean allowFileLoadPopup = true;
	public static boolean allowFileSavePopup = true;
	public static boolean allowDirSelectPopup = true;
	public static boolean allowFileBrowselessEntry = true;
	public static boolean allowBeepOnInputReject = true;
	public static int differentiateDuplicateTitles = '.';
	public static int atonumFormat = 'b';
	/**
	 * Scale factors of 1 mean no change; scaledFont reads scaleFonts on every font request.
	 */
	public static double scaleSketches = 1.D;
	public static double scaleFonts = 1.D;
	public static double scaleIcons = 1.D;
	
	public final static boolean allowNumberBrowse ()			{ return allowNumberBrowse; }
	public final static boolean allowNumberDirectionalBrowse ()			{ return allowNumberDirectionalBrowse; }
	public final static boolean allowColorBrowse ()				{ return allowColorBrowse; }
	public final static boolean allowCutPaste ()				{ return allowCutPaste; }
	/**
	 * Tool tips count as allowed if either the popup or the log switch is on.
	 */
	public final static boolean allowToolTips ()				{ return allowToolTipsPopup | allowToolTipsLog; }
	public final static boolean allowFileLoadPopup ()			{ return allowFileLoadPopup; }
	public final static boolean allowFileSavePopup ()			{ return allowFileSavePopup; }
	public final static boolean allowDirSelectPopup ()			{ return allowDirSelectPopup; }
	static boolean allowFileBrowselessEntry ()		{ return allowFileBrowselessEntry; }
	static boolean allowBeepOnInputReject ()		{ return allowBeepOnInputReject; }
	public final static void beepOnInputReject () {
		// The beep goes through the default toolkit and can be switched off with
		// allowBeepOnInputReject.
		if (allowBeepOnInputReject)  Toolkit.getDefaultToolkit().beep();
		}
	public final static int differentiateDuplicateTitles () { return differentiateDuplicateTitles; }
	
	/**
	 * Shared by every caller; duplicates are allowed, and removeElement removes only the first
	 * matching entry.
	 */
	public static java.util.Vector notifyMovementList = new Vector();	// ??? extend to all mui objects.
	
	public final static void addMovementListener (MuiInputee looker) {
		notifyMovementList.addElement(looker);
		} // addMovementListener
		
	public final static void removeMovementListener (MuiInputee looker) {
		notifyMovementList.removeElement(looker);
		} // removeMovementListener
	
	/**
	 * Walks the list by index and calls muiAction on each MuiInputee, passing the list itself as
	 * the source, the action boxed as an Integer, and a null amount. An index error from the list
	 * shrinking during the walk ends the loop quietly; any other exception is printed and also
	 * ends it.
	 */
	public final static void notifyMovement (int action) {
		try {
			for (int j=0; j < notifyMovementList.size(); j++)
				{
				Object lookee = notifyMovementList.elementAt(j);
				if (lookee instanceof MuiInputee)
					((MuiInputee)(lookee)) . muiAction (	notifyMovementList,	// from 
															new Integer (action),			//  what
															null			//  howMuch
															);
				}
			}
		catch (ArrayIndexOutOfBoundsException e) { }
		catch (Exception e)			{ e.printStackTrace(); }
		} // notifyMovement



	// Window event filter bits.
	public final static int WINDOW_RESIZED = 0X01; 
	/**
	 * Each constant is a distinct power of two, so filters combine with OR;
	 * WINDOW_RESIZED|WINDOW_MOVED gives 0x03, and a bit is tested with AND.
	 */
	public final static int WINDOW_MOVED   = 0X02; 
	public final static int WINDOW_SHOWN   = 0X04; 
	public final static int WINDOW_HIDDEN  = 0X08; 
	public final static int WINDOW_FOREIGN = 0X10; 
	public final static int WINDOW_CLOSED  = 0X20; 




}

// end MuiStyle.java
