/*
 * Draws a row of vertical switch columns, each a stack of `states` cells with one label above and
 * one below, and lets the user pick one cell per column. The selected row of each column lives in
 * `state`: `swingPaint` reads it, and `mousePressed`, `keyPressed`, `applyToComponent` and
 * `setState` change it. A click on a cell and the Enter key both update `state`, pass that same
 * array to `notifee`, post the column and row to the script recorder when a script label was
 * given, and repaint. `applyToComponent` replays such a post without recording it.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
* EcapVertDip -- vertical lights and switches.
*/
class EcapVertDip extends Ecap
	implements MuiScriptListener, KeyListener
{
	/**
	 * One entry per switch, holding the selected row in 0..states-1; the array object itself is
	 * what notifee receives.
	 */
	protected int[]	state;
	protected String[]		labels;
	/**
	 * Pixel height kept free above and below the cells: the longest label's length times the font
	 * ascent, since labels are drawn one character per line.
	 */
	protected int			labelheight;
	protected int			switches = 1;
	protected int			states = 2;
	protected double		vsx = 2.5;
	protected double		vsy = 2.5;
	protected double		vpx = 1.0;
	protected Font			font;
	protected String		scriptlabel;
	protected boolean		showstate;

	/**
	 * Column that arrow keys move and Enter acts on; it gets the extra outline while focused.
	 */
	protected int			subfocusee = 0;

	static final String		codeEcapVertDip = "EcapVertDip";

	/**
	* Construct.
	*/
	public EcapVertDip(
		MuiInputee inputee,
		String script,
		double scale,
		int states,
		int switches,
		String[] labels,
		double vsx,
		double vsy,
		double vpx,
		boolean showstate
		)
	{
		super(inputee, scale);
		scriptlabel = script;
		this.labels = labels;
		this.switches = switches;
		this.states = states;
		this.vsx = vsx;
		this.vsy = vsy;
		this.vpx = vpx;
		this.showstate = showstate;
		// Labels come in pairs per switch, top then bottom, so 3 switches need exactly 6 labels.
		if (switches <= 0
			|| states < 2
			|| labels.length != switches*2)
			throw(new IllegalArgumentException());
		state = new int[switches];
		font = findFont(Font.MONOSPACED, Font.PLAIN, 0, mmrnd(vsx)*2/3, "M");
		labelheight = 0;
		for (int i = 0; (i < labels.length); i++)
			labelheight = Math.max(labelheight, labels[i].length());
		FontMetrics fm = getFontMetrics(font);
		labelheight *= fm.getAscent();
		// Width is all cells, a gap between each pair, a margin on both sides and 1 so the outline
		// fits; e.g. cell 10, gap 4, margin 8 for 2 switches gives 20+4+8+1=33.
		setSize(mmrnd(vsx)*switches + mmrnd(vpx)*(switches-1)+mmrnd(vpx*2)+1
			, states*mmrnd(vsy) + mmrnd(2.0) + 2*labelheight+1);
		// Without an inputee no key listener is added, so the keyboard does nothing.
		if (inputee != null)
			addKeyListener(this);
	}

	/**
	* Construct (without Script).
	*/
	public EcapVertDip(
		MuiInputee inputee,
		double scale,
		int states,
		int switches,
		String[] labels,
		double vsx,
		double vsy,
		double vpx,
		boolean showstate
		)
	{
		this(inputee, null, scale, states, switches, labels, vsx, vsy, vpx, showstate);
	}

	/*
	**	Overrides
	**
	*/

	public void swingPaint(Graphics g)
	{
		g.setColor(foreColor());
		g.drawRect(0, 0, mmrnd(vsx)*switches + mmrnd(vpx)*(switches+1),
			states*mmrnd(vsy) + mmrnd(2.0) + 2*labelheight);
		for (int j = 0; (j < switches); j++)
		{
			if (showstate)
			{
				g.setColor(backColor().brighter());
				// With showstate on, the cell at row state[j] is filled with a brighter background
				// to mark the selection.
				g.fillRect(mmrnd(vpx)+j*mmrnd(vsx+vpx), mmrnd(1.0)+labelheight+state[j]*mmrnd(vsy), mmrnd(vsx), mmrnd(vsy));
			}
			g.setColor(foreColor());
			for (int i = 0; (i < states); i++)
			{
				g.drawRect(mmrnd(vpx)+j*mmrnd(vsx+vpx), mmrnd(1.0)+labelheight+i*mmrnd(vsy), mmrnd(vsx), mmrnd(vsy));
				// The subfocused column gets a second outline 1 pixel outside each of its cells.
				if (j == subfocusee && this.hasFocus())
					g.drawRect(mmrnd(vpx)+j*mmrnd(vsx+vpx)-1, mmrnd(1.0)+labelheight+i*mmrnd(vsy)-1, mmrnd(vsx)+2, mmrnd(vsy)+2);
			}
		}
		g.setColor(foreColor());
		g.setFont(font);
		FontMetrics fm = getFontMetrics(font);
		// Labels are inset by a quarter of a space width from the column's left edge.
		int x0 = fm.stringWidth(" ")/4;
		char[] ca = new char[1];
		for (int j = 0; (j < switches); j++)
		{
			String label0 = labels[j*2+0];
			for (int i0 = 0; (i0 < label0.length()); i0++)
			{
				ca[0] = label0.charAt(i0);
				// Each character sits on its own baseline, (i0+1) ascents down, so top labels read
				// downward.
				g.drawChars(ca, 0, 1, mmrnd(vpx)+j*mmrnd(vsx+vpx)+x0, mmrnd(0.5)+(i0+1)*fm.getAscent());
			}
			String label1 = labels[j*2+1];
			for (int i1 = 0; (i1 < label1.length()); i1++)
			{
				ca[0] = label1.charAt(i1);
				// Bottom labels start below the cell stack, shifted by the rows' height plus
				// labelheight.
				g.drawChars(ca, 0, 1, mmrnd(vpx)+j*mmrnd(vsx+vpx)+x0, mmrnd(0.5)+(i1+1)*fm.getAscent()+states*mmrnd(vsy)+labelheight);
			}
		}
	}

	/*
	**	New Methods
	**
	*/

	public void setState(int[] state)
	{
		if (state.length != this.state.length)
			throw(new IllegalArgumentException());
		// The passed array is kept as is, not copied, so later changes by the caller show on the
		// next repaint.
		this.state = state;
		repaint();
	}

	public int[] getState()
	{
		return (state);
	}

	public void mousePressed(MouseEvent event)
	{
		// Clicks do nothing while state is hidden.
		if ( !showstate)
			return;
		Point point = event.getPoint();
		boolean found = false;
		int i = 0;															// vertical
		int j = 0;															// horizontal
		int xx = mmrnd(vsx);
		int yy = mmrnd(vsy);
		int y0 = mmrnd(1.0) + labelheight;
		for (j = 0; (j < switches); j++)
		{
			int x0 = mmrnd(vpx)+j*mmrnd(vsx+vpx);
			if (point.x >= x0 && point.x < x0+xx && point.y >= y0)					// row
			{
				// Row from the offset below the cells' top; e.g. top 30, row height 10, click at y
				// 47 gives row 1. Math.max keeps a zero row height from dividing by zero.
				i = (point.y-y0)/Math.max(yy, 1);
				if (i < states)
				{
					state[j] = i;
					found = true;
					subfocusee = j;
				}
				// The loop stops at the first column hit even if the row is out of range, so
				// clicks below the cells change nothing.
				break;
			}
		}
		if (found)
		{
			if (notifee != null)
				notifee.muiAction(this, state, null);						// state as an int[] is the data parameter
			MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
			if (rec != null && scriptlabel != null)
				rec.post(this, codeEcapVertDip, scriptlabel, new RefIntVar(j), new RefIntVar(i));
			repaint();
		}
	}

	public Rectangle getRect(int col, int row)
	{
		if (col < 0 || col >= switches)
			throw(new IllegalArgumentException());
		if (row < 0 || row >= states)
			throw(new IllegalArgumentException());
		// Same geometry swingPaint uses for cell (col, row).
		return (new Rectangle(mmrnd(vpx)+col*mmrnd(vsx+vpx), mmrnd(1.0)+labelheight+row*mmrnd(vsy), mmrnd(vsx), mmrnd(vsy)));
	}

	/**
	 * Returns -2 when the family or label doesn't match, -1 for missing or out-of-range values, 0
	 * when the state is hidden, and +1 when applied. It repaints but does not record.
	 */
	public int applyToComponent(String codefamily, String codespa, int fudge, Object[] values, int nvalues)
	{
		if (!codefamily.equals(codeEcapVertDip))
			return (-2);
		if (!StringX.fudgeEquals(codespa, scriptlabel, fudge))
			return (-2);
		if (nvalues < 2 || !(values[0] instanceof RefFlint) || !(values[1] instanceof RefFlint))
			return (-1);
		// values[0] is the column and values[1] the row.
		int j = (int)((RefFlint)values[0]).getLong();
		int i = (int)((RefFlint)values[1]).getLong();
		if (j < 0 || j >= switches || i < 0 || i >= states)
			return (-1);
		if ( !showstate)
			return (0);
		state[j] = i;
		if (notifee != null)
			notifee.muiAction(this, state, null);
		repaint();
		return (+1);
	}

	/*
	**	KeyListener
	**
	*/

	public void keyPressed(KeyEvent event)
	{
		if ( !event.getSource().equals(this))
			return;
		if ( !this.hasFocus())
			return;
		if (event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_KP_LEFT)
		{
			synchronized (this)
			{
				// Left from the first column wraps to the last.
				subfocusee = (subfocusee == 0 ? switches-1 : subfocusee-1);
			}
			repaint();
		}
		if (event.getKeyCode() == KeyEvent.VK_RIGHT || event.getKeyCode() == KeyEvent.VK_KP_RIGHT)
		{
			synchronized (this)
			{
				// Right from the last column wraps to the first.
				subfocusee = (subfocusee == switches-1 ? 0 : subfocusee+1);
			}
			repaint();
		}
		if (event.getKeyCode() == KeyEvent.VK_ENTER)
		{
			// Enter cycles the row, wrapping at the end; with 3 states it goes 0, 1, 2, 0.
			state[subfocusee] = (state[subfocusee] == states-1 ? 0 : state[subfocusee]+1);
			if (notifee != null)
				notifee.muiAction(this, state, null);							// state as an int[] is the data parameter
			MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
			if (rec != null && scriptlabel != null)
				rec.post(this, codeEcapVertDip, scriptlabel, new RefIntVar(subfocusee), new RefIntVar(state[subfocusee]));
			repaint();
		}
	}

	public void keyTyped(KeyEvent event)
	{

	}

	public void keyReleased(KeyEvent event)
	{

	}

}

/* EOF */
