/** AWT events
 *
 */
class AWTEventX {
  /**
   * Consecutive IDs from 2000 to 2005. A new ID should follow ERRLOG_EVENT so every ID stays
   * distinct.
   */
  public static final int TIP_EVENT	= 2000;	//  AWT ID: new tip
  public static final int HINT_EVENT	= TIP_EVENT+1;	//  AWT ID: new hint
  public static final int BTNUD_EVENT	= HINT_EVENT+1;	//  AWT ID: Up/down input is changed by using the buttons
  public static final int SCROLL_EVENT	= BTNUD_EVENT+1;	//  AWT ID: scrollbar movement
  public static final int SCRIPT_EVENT	= SCROLL_EVENT+1;	//  AWT ID: script
  public static final int ERRLOG_EVENT	= SCRIPT_EVENT+1;	//  AWT ID: new error log
}
