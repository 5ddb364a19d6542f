/*
 * Declares the window operations components use without knowing the concrete window class: plain,
 * Frase and script titles, showing and hiding, layout, bounds and location, focus owner, an
 * error-context title and the last popup menu shown.
 */
import java.awt.Component;
import java.awt.PopupMenu;
import java.awt.Rectangle;

interface MuiWindow {
  String     getTitle();
  Frase      getFraseTitle();
  void  setTitle(String s);
  void  setTitle(Frase f, String s);
  String     getScriptTitle();
  void       show();
  void       hide();
  void       pack();
  void       validate();
  void       invalidate();
  void       dispose();
  boolean    isShowingExceptFrozen();
  boolean    isShowing();
  boolean    isVisible();
  void       setLocation(int x, int y);
  Rectangle  getBounds();
  void       setBounds(int x, int y, int a, int b);
  void       setBounds(Rectangle r);
  Component  getFocusOwner();
  String              getErrorContextTitle();
  void                setLastPopup(PopupMenu  popup);
  PopupMenu           getLastPopup();
}
