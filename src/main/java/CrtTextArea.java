import java.awt.Font;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 *	A TextArea with CRT formatting functions
 *
 */
class CrtTextArea extends TextArea implements FocusListener {
	private int		cursorx, cursory;
	private int		rows, cols;
	private int		htCols = 1;
	private String	spaces = "";

/**
 *	Constructs a new CRT text area with the specified number of rows and
 *	columns.
 *
 *@param rows the number of rows
 *@param cols the number of columns
 */
public	CrtTextArea(int rows, int cols)
{
	super(rows, cols + 1);
	this.rows = rows;
	this.cols = cols;
	setFont(new Font("Courier", Font.PLAIN, (int)(11. * MuiStyle.scaleFonts + 0.5)));
	spaces = StringX.repeatedChars(' ', cols);
	crtClear();
	addFocusListener(this);
}

/**
 *	Clears the CRT terminal.
 *
 */
public	void crtClear()
{
	String	str = "";
	for (int i = 0; i < rows; i++) {
		str += spaces;
		if (i != rows - 1) str += "\n";
	}
	setText(str);
	cursorx = 0;
	cursory = rows - 1;
}

/**
 *	Write a single character to the CRT terminal.
 *
 *@param ch character to write
 */
public void crtWrite(char ch)
{
	if (ch == '\u0007') {
	    Toolkit.getDefaultToolkit().beep();
	} else if (ch == '\t' && htCols != 0) {
	    do { crtWrite(' '); } while (cursorx % htCols != 0 && cursorx != 0);
	} else if (ch == '\r') {
	    // handle carriage return: reset cursorx to 0
		cursorx = 0;
	} else if (ch == '\b') {
	    // handle backspace for cursorx>0: move and delete char
		if (cursorx == 0) return;
		cursorx--;
		replaceText(" ", (rows-1) * (cols+1) + cursorx,
						(rows-1) * (cols+1) + cursorx + 1);
	} else if (ch == '\n') {
	    // handle new line: drop the first line, append a line of spaces
		String	str = getText().substring(cols+1);
		setText(str + "\n" + spaces);
		int pos = getText().lastIndexOf("\n");
		setCaretPosition(pos >= 0 ? pos + 1 : Integer.MAX_VALUE);
	} else {
	    /* handle regular character by replacing spaces with needed text */
		char[]	cs = { ch };
		replaceText(new String(cs), (rows-1) * (cols+1) + cursorx, (rows-1) * (cols+1) + cursorx + 1);
		if (++cursorx >= cols) {
		    // move the cursor relative to the end of line
		    crtWrite('\r');
		    crtWrite('\n');
		}
	}
}

/**
 *	Write a string to the CRT terminal.
 *
 *@param str string to write
 */
public void crtWrite(String str)
{
	crtWrite(str.toCharArray());
}

/**
 *	Write a character array to the CRT terminal.
 *
 *@param cs character array to write
 */
public void crtWrite(char[] cs)
{
	int	n;

	for (int i = 0; i < cs.length;) {
		for (n = i; n < cs.length; n++) {
			if (cs[n] == '\b' || cs[n] == '\n' ||
				cs[n] == '\r' || cs[n] == '\t' || cs[n] == '\u0007')
				break;
		}
		if (n > i) {
			int len = Math.min(n - i, cols - cursorx);
			replaceText(new String(cs, i, len),
							(rows-1) * (cols+1) + cursorx, (rows-1) * (cols+1) + cursorx + len);
			if ((cursorx += len) >= cols) {
				crtWrite('\r');
				crtWrite('\n');
			}
			i += len;
		} else {
			crtWrite(cs[i]);
			i++;
		}
	}
}

/** 
 *	Replace text between start and end positions.
 *
 *@param str replacement text
 *@param start start position
 *@param end end position
 */
public synchronized void replaceText(String str, int start, int end)
{
	String	s = getText();
	setText(s.substring(0, start) + str.replace('\000', '\uffff') +
			s.substring(end, s.length()));
	int pos = getText().lastIndexOf("\n");
	setCaretPosition(pos >= 0 ? pos + 1 : Integer.MAX_VALUE);
}

/**
 *	Passes the input focus on to the parent component.
 *
 *@param e focus events
 */
public	void focusGained(FocusEvent e)
{
	if (getParent() != null) {
		getParent().requestFocus();
	}
}

/**
 *	Not Used.
 *
 *@param e focus events
 */
public	void focusLost(FocusEvent e) { }

/**
 *	Sets the number of columns in this text area.
 *
 *@param cols the number of columns
 */
public void setColumns(int cols)
{
	crtClear();
	super.setColumns(cols + 1);
	this.cols = cols;
	spaces = StringX.repeatedChars(' ', this.cols);
	crtClear();
}

/**
 *	Sets the number of rows in this text area.
 *
 *@param rows the number of rows
 */
public void setRows(int rows)
{
	crtClear();
	super.setRows(rows);
	this.rows = rows;
	crtClear();
}

/**
 *	Sets the number of TAB'ed columns in this text area.
 *
 *@param col the number of columns
 */
public void setHTColumns(int col)
{
	htCols = col;
}

}
