/*
 * Writes a text snapshot of the scriptable state of a component tree, either into a file or
 * appended to a RefString. Each constructor opens a MoiScriptWriter, walks the components through
 * the two dump overloads, calls destruct and then delivers the text. Every MuiScriptSnap that is
 * found reports its fields back through post, which writes one entry per call in the layout picked
 * by the option bits, using the separators set in the constructor. Write failures are kept in
 * lastIOException and are rethrown only by the file constructors. The static helpers rewrite or
 * parse text produced with TICKERFORMAT0102.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

/**
	Primary script snapshooter that operates with MuiScriptSnap interface.
*/
class MuiScriptSnapper
	extends Object
	implements MuiScriptRecorder
{
	/**
	 * Option bits combined with OR; they pick the layout in post and filter which components dump
	 * lets through.
	 */
	static int INIFORMAT = 1;		/* ini-file format */
	static int NOINACTIVE = 2;
	static int NOBUTTON = 4;
	static int NOWINDOWTITLES = 8;
	static int TICKERFORMAT1 = 16;	/* format that is independent of what field to update */
	static int TICKERFORMAT2 = 32;	/* format that is dependent of what field to update */
	static int DISPLAYFORMAT = 128;	/* format for displaying user script - event description and value split by ":" */
	static int USELABEL = 64;
	static int TICKERFORMAT0102 = 2048;	/* tickers singles - generation and parsing cycle */
	static int NOSTRING2EMPTY = 4096;
	static int NOACTIVE = 512;
	static int NOINACTIVENONVIEW = 1024;
	/**
	 * Written between name and value (01) and after each entry (02) in TICKERFORMAT0102 output;
	 * the static converters split on them.
	 */
	final static char TICKERFLAG01 = 0xff01;
	final static char TICKERFLAG02 = 0xff02;
	
	protected MoiScriptWriter msw;
	protected IOException lastIOException = null;
	protected int options;
	protected String lineseparator = "\n";
	protected String fieldseparator = "=";
	/**
	 * Components skipped by identity, together with everything below them.
	 */
	protected Component[] exclusions;
	

	public MuiScriptSnapper(RefString rs, Component c, int options) {
		this(rs, c, options, null, null);
	}
	
	public MuiScriptSnapper(RefString rs, Component c, int options, String lineSeparator, String fieldSeparator) {
		this(rs, c, null, options, lineSeparator, fieldSeparator);
	}
	
	public MuiScriptSnapper(RefString rs, Component c, Component[] exclusions, int options, String lineSeparator, String fieldSeparator) {
		StringWriter sw = new StringWriter();
		msw = new MoiScriptWriter(sw);
		// The first matching bit wins, in the order INIFORMAT, TICKERFORMAT1, TICKERFORMAT2,
		// TICKERFORMAT0102, DISPLAYFORMAT.
		if ((options & INIFORMAT) != 0) {
			fieldseparator = "=";
			lineseparator = msw.lineseparator;
		}
		else {
				if ((options & TICKERFORMAT1) != 0) {
					fieldseparator = ": ";
					lineseparator = "  ";
				}
				else {
						if ((options & TICKERFORMAT2) != 0) {
						fieldseparator = "=";
						lineseparator = "; ";
					}
					else {
							if ((options & TICKERFORMAT0102) != 0) {
							fieldseparator = StringX.fromChar(TICKERFLAG01);
							lineseparator = StringX.fromChar(TICKERFLAG02);
						}
						else {
								if ((options & DISPLAYFORMAT) != 0) {
								fieldseparator = ": ";
								lineseparator = msw.lineseparator;
							}
							else {
								lineseparator = msw.lineseparator;
							}
						}
					}
				}
			}
		// Explicit separators override the options, but the INI and tab layouts in post write
		// fixed characters between parts and use only the line separator.
		if (fieldSeparator != null) fieldseparator = fieldSeparator;
		if (lineSeparator != null) lineseparator = lineSeparator;
		this.exclusions = exclusions;
		this.options = options;
		dump(c);
		msw.destruct();
		// The snapshot is appended to any text already in rs; an IOException recorded by post is
		// not rethrown on this path.
		rs.set(rs.get() + sw.toString());
	}
	
	/**
	 * Options stay 0, so entries use the quoted tab layout with window titles; c goes to the
	 * Container overload, so only its descendants are snapped, not c itself.
	 */
	public MuiScriptSnapper(String fn, Container c) throws IOException {
		msw = new MoiScriptWriter(fn, false);
		this.lineseparator = msw.lineseparator;
		dump(c);
		msw.destruct();
		if (lastIOException != null) throw lastIOException;
	}
	
	public MuiScriptSnapper(String fn) throws IOException {
		msw = new MoiScriptWriter(fn, false);
		this.lineseparator = msw.lineseparator;
		scanWindowList();
		msw.destruct();
		if (lastIOException != null) throw lastIOException;
	}
	
	private void scanWindowList() {
		try {
			// The size is rechecked on each pass; if the list shrinks during the scan, elementAt
			// throws and the remaining windows are silently skipped.
			for (int i=0; i<MuiAWT.windowList.size(); i++) {
				Window frm = (Window)MuiAWT.windowList.elementAt(i);
				if (frm.isShowing()) dump(frm);
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	private void dump(Container c) {
		if (exclusions != null)
			for (int i=0; i<exclusions.length; i++)
				if (c == exclusions[i]) return;
		// A child removed mid-loop makes getComponent throw; that index is skipped and the loop
		// goes on with the recomputed count.
		for (int i=0; i<c.getComponentCount(); i++)
			try {
				dump(c.getComponent(i));
			}
			catch (ArrayIndexOutOfBoundsException e) {
			}
	}

	/*
	Prerequisite : scroll panels should be visited by their subcomponents (container) first, and by themselves (container) second
	(to enable detection of subcomponents which have been scrolled outside the scrollpanel, for instance)
	*/
	private void dump(Component c) {
		if (exclusions != null)
			for (int i=0; i<exclusions.length; i++)
				if (c == exclusions[i]) return;
		if (c instanceof Container) {
			dump((Container)c);
		}
		if (c instanceof MuiScriptSnap) {
			// NOACTIVE keeps only inactive MuiInput components, NOINACTIVE only active ones, and
			// NOINACTIVENONVIEW active ones plus inactive ones whose getAppear() is 3 or 4.
			if ((options & NOACTIVE) != 0 && (!(c instanceof MuiInput) || ((MuiInput)c).getActive())) return;
			if ((options & NOINACTIVE) != 0 && (!(c instanceof MuiInput) || !((MuiInput)c).getActive())) return;
			if ((options & NOINACTIVENONVIEW) != 0 && (!(c instanceof MuiInput) || !((MuiInput)c).getActive() && ((MuiInput)c).getAppear() != 3 && ((MuiInput)c).getAppear() != 4)) return;
			// NOBUTTON drops MuiButton and MuiStdBtn; scriptSnap then receives 116 when any ticker
			// or display bit is set, else 0.
			if ((options & NOBUTTON) != 0 && (c instanceof MuiButton || c instanceof MuiStdBtn)) return;
			((MuiScriptSnap)c).scriptSnap(this, (options & (TICKERFORMAT1|TICKERFORMAT2|TICKERFORMAT0102|DISPLAYFORMAT)) != 0 ? 116 : 0);
		}
	}

	public void post(Component c, String label, String fieldName) {
		post(c, label, fieldName, null, null, null);
	}

	public void post(Component c, String label, String fieldName, Object filterValue) {
		post(c, label, fieldName, filterValue, null, null);
	}
	
	public void post(Component c, String label, String fieldName, Object filterValue, Object value) {
		post(c, label, fieldName, filterValue, value, null);
	}
	
	public void post(Component c, String label, String fieldName, Object filterValue, Object value, Object extendedValue) {
		if (fieldName == null || c == null || label == null) return;
		// Unless NOWINDOWTITLES is set, c becomes its enclosing window, which must be a MuiWindow
		// because its script title is read through a cast; a component with no window gives no
		// entry.
		if ((options & NOWINDOWTITLES) == 0) {
			if (!(c instanceof Window)) c = AwtX.parentWindowOf(c);
			if (c == null) return;
		}
		// Under NOSTRING2EMPTY an empty String value drops the whole entry, field name included.
		if ((options & NOSTRING2EMPTY) != 0 && value instanceof String && (((String)value).length() == 0)) return;
		try {
			// After the literal "=", the filter, value and extended value are joined by dots, each
			// written only if the one before it is non-null, so a null filter leaves nothing after
			// "=".
			if ((options & INIFORMAT) != 0) {
				if ((options & NOWINDOWTITLES) == 0) {
					msw.writeChars(StringX.toNoSpace(((MuiWindow)c).getScriptTitle()));
					msw.writeChar('.');
				}
				msw.writeChars(StringX.toNoSpace(fieldName));
				msw.writeChar('=');
				if (filterValue != null) {
					msw.writeObject(filterValue);
					if (value != null) {
						msw.writeChar('.');
						msw.writeObject(value);
						if (extendedValue != null) {
							msw.writeChar('.');
							msw.writeObject(extendedValue);
						}
					}
				}	
			}	
			else {
				// Only String values are written, with one space before the extended value when
				// both are non-empty; under TICKERFORMAT1 with USELABEL, label Size, value 10 and
				// extended mm give "Size: 10 mm" followed by two spaces.
				if ((options & TICKERFORMAT1) != 0 || (options & DISPLAYFORMAT) != 0) {
					if ((options & USELABEL) != 0)
						msw.writeChars(label);
					else
						msw.writeChars(fieldName);
					msw.writeChars(fieldseparator);
					if (value != null) {
						if (value instanceof String) msw.writeChars((String)value);
						if (extendedValue != null && extendedValue instanceof String) {
							if (value instanceof String && ((String)value).length() > 0 && ((String)extendedValue).length() > 0)
								msw.writeChar(' ');
							msw.writeChars((String)extendedValue);
						}
					}
				}
				else {
					if ((options & TICKERFORMAT2) != 0
					|| (options & TICKERFORMAT0102) != 0
					) {
						if ((options & NOWINDOWTITLES) == 0) {
							msw.writeChars(StringX.toNoSpace(((MuiWindow)c).getScriptTitle()));
							msw.writeChar('.');
						}
						if ((options & USELABEL) != 0)
							msw.writeChars(StringX.toNoSpace(label));
						else
							msw.writeChars(StringX.toNoSpace(fieldName));
						// The field separator appears only with a non-null value, and the extended
						// value follows the value with nothing between them.
						if (value != null) {
							msw.writeChars(fieldseparator);
							msw.writeObject(value);
							if (extendedValue != null && extendedValue instanceof String && ((String)extendedValue).length() > 0)
								msw.writeObject(extendedValue);
						}
					}
					else {
						// Default layout: tab-separated parts that stop at the first null.
						if ((options & NOWINDOWTITLES) == 0) {
							msw.writeCharsQuoted(((MuiWindow)c).getScriptTitle());
							msw.writeChar('\t');
						}
						msw.writeCharsQuoted(fieldName);
						if (filterValue != null) {
							msw.writeChar('\t');
							msw.writeObject(filterValue);
							if (value != null) {
								msw.writeChar('\t');
								msw.writeObject(value);
								if (extendedValue != null) {
									msw.writeChar('\t');
									msw.writeObject(extendedValue);
								}
							}
						}
					}
				}
			}
			msw.writeChars(lineseparator);
		}
		catch (IOException e) {
			// Only recorded; post itself returns normally.
			lastIOException = e;
		}
	}

	public boolean isIncDecRelative() {
		return false;
	}

	public boolean isFileBrowseInteractive() {
		return false;
	}
	
	public boolean isFileEntryNameOnly() {
		return false;
	}
	
	/**
	 * Maps each flag 01 to "=" and each flag 02 to "; ", the separators TICKERFORMAT2 uses.
	 */
	static String convertTickerFormat0102toTickerFormat2(String s) {
		return StringX.replace(s.replace(TICKERFLAG01, '='), StringX.fromChar(TICKERFLAG02), "; ");
	}

	/**
	 * Each entry ending in flag 02 is split at its first flag 01 into key and value, the key
	 * prefixed with owner and a dot when owner is non-null; entries without flag 01 and any text
	 * after the last flag 02 are dropped, and a repeated key keeps its last value. Owner W with
	 * entries x/1 and y/2 gives W.x=1 and W.y=2.
	 */
	static void convertTickerFormat0102toProperties(String statement, Properties props, String owner) {
		String owner2 = owner != null ? owner+'.' : "";
		do {
			int i = statement.indexOf(TICKERFLAG02);
			if (i < 0) break;
			String s1 = statement.substring(0, i);
			statement = statement.substring(s1.length()+1);
			int j = s1.indexOf(TICKERFLAG01);
			if (j >= 0) {
				String fieldName = owner2+s1.substring(0, j);
				String fieldValue = s1.substring(j+1);
				props.put(fieldName, fieldValue);
			}
		} while (!statement.equals(""));
	}

}
