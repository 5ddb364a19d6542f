/*
 * Emulates a fixed-size character terminal on an AWT text area. The text is rows lines of cols
 * spaces joined by newlines, so each row takes cols+1 characters, and output always overwrites the
 * last row at cursorx. A newline scrolls by dropping the top row and appending a blank one.
 */
import java.awt.Font;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class TextCRT
extends    TextArea
implements FocusListener {

  private int    cursorx;
  private int    cursory;
  private int    rows;
  private int    cols;

  private String spaces = "";

/****************************************************************************/

  public TextCRT(int rows, int cols) {
    super(rows, cols + 1);
    this.rows = rows;
    this.cols = cols;
    setFont(new Font("Courier", Font.PLAIN, 11));
    spaces = StringX.repeatedChars(' ', cols);
    clear();
    addFocusListener(this);
  }

  public void clear() {
    String s = "";
    for (int i = 0; i < rows; ++i) {
      s += spaces;
      if (i != rows - 1) s += "\n";
    }
    setText(s);
    cursorx = 0;
    cursory = rows - 1;
  }

  public void write(char c) {
    if (c == (char) 7) {
      Toolkit.getDefaultToolkit().beep();
    } else
    if (c == '\r') {
      cursorx = 0;
    } else
    if (c == (char) 8) {
      if (cursorx == 0) return;
      --cursorx;
      // With 24 rows of 80 columns the last row starts at 23 * 81 = 1863, so a backspace from
      // column 5 blanks offset 1867.
      replaceText(
        " ",
        (rows - 1) * (cols + 1) + cursorx,
        (rows - 1) * (cols + 1) + cursorx + 1);
    } else
    if (c == '\n') {
      // scroll: drop the first line and append an empty one
      String s = getText();
      // Removing cols+1 characters drops the top row together with its newline. cursorx is left
      // alone, so a bare newline keeps the column and only '\r' returns it to 0.
      s = s.substring(cols + 1);
      s += "\n" + spaces;
      setText(s);
      s = getText();
      int i = s.lastIndexOf("\n");
      setCaretPosition(i < 0 ? Integer.MAX_VALUE : i + 1);
    } else {
      char[] cc= { c };
      replaceText(
        new String(cc),
        (rows - 1) * (cols + 1) + cursorx,
        (rows - 1) * (cols + 1) + cursorx + 1);
      ++cursorx;
      if (cursorx >= cols) {
        write('\r');
        write('\n');
      }
    }
  }

  public void write(String s) {
    write(s.toCharArray());
  }

  public void write(char[] cc) {
    int i = 0;
    while (i < cc.length) {
      // find the run of plain characters up to the next control character
      int iend;
      for (iend = i; iend < cc.length; ++iend) {
        if (cc[iend] == (char) 8) break;
        if (cc[iend] == (char) 7) break;
        if (cc[iend] == '\n') break;
        if (cc[iend] == '\r') break;
      }
      if (i < iend) {
        // A run is cut at the end of the row and the loop picks up the rest after the wrap, e.g.
        // 10 characters at column 75 of 80 go out as 5 then 5.
        int nchars = Math.min(iend - i, cols - cursorx);
        replaceText(
          new String(cc, i, nchars),
          (rows - 1) * (cols + 1) + cursorx,
          (rows - 1) * (cols + 1) + cursorx + nchars);
        cursorx += nchars;
        if (cursorx >= cols) {
          write('\r');
          write('\n');
        }
        i += nchars;
      } else {
        write(cc[i]);
        ++i;
      }
    }
  }

  public void focusGained(FocusEvent e) {
    // Focus is handed straight on to the parent, so the area itself does not keep keyboard focus.
    if (getParent() != null) getParent().requestFocus();
  }

  public void focusLost(FocusEvent e) {
  }

}
