/*
 * Builds a form of numeric inputs for one Kpxvidphys: a 6 by 4 grid each of start addresses, end
 * addresses, line lengths and line strides, plus five buffer dimensions and the U.P.A.T.I.T.A.,
 * buffer, track and state numbers. The constructor creates every input with a zero placeholder
 * variable and places it in a GridBagLayout. Nothing is read from the passed object until
 * setKpxvidphys stores an object and rebinds each input to a new variable built from the matching
 * field. Input actions reach muiAction, which ignores them.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class KpxvidphysPanel extends MuiPanel implements MuiInputee {

  protected Kpxvidphys vidphys;

  /**
   * Indexed [i][j] with i from 0 to 5 and j from 0 to 3, the same shape setMuiInput reads from the
   * startadrs, endadrs, linelength and linestride arrays of vidphys.
   */
  protected MuiNumInput[][] ni_startadrs  = new MuiNumInput[6][4];
  protected MuiNumInput[][] ni_endadrs    = new MuiNumInput[6][4];
  protected MuiNumInput[][] ni_linelength = new MuiNumInput[6][4];
  protected MuiNumInput[][] ni_linestride = new MuiNumInput[6][4];
  protected MuiNumInput     ni_xdim;
  protected MuiNumInput     ni_ydim;
  protected MuiNumInput     ni_zdim;
  protected MuiNumInput     ni_idim;
  protected MuiNumInput     ni_jdim;
  protected MuiNumInput     ni_upatita;
  protected MuiNumInput     ni_buffer;
  protected MuiNumInput     ni_tracker;
  protected MuiNumInput     ni_stateid;

  public KpxvidphysPanel (Kpxvidphys vidphys) {

    this.vidphys = vidphys;

    MoiFrases frases = new MoiFrases (getClass ());

    // Unlike every other input, the buffer number is formatted with MoiStrLongOffset, given
    // XXAP.guiImageZIndex() and 10, rather than with plain MoiStrLong(10).
    ni_buffer = new MuiNumInput (this, frases, "Buffer",
                                 new RefIntVar (0),
                                 new MoiStrLongOffset
                                   (XXAP.guiImageZIndex (), 10),
                                 MuiStyle.intWidth,
				 11);
    ni_stateid = new MuiNumInput (this, frases, "State ID",
                                  new RefIntVar (0),
                                  new MoiStrLong (10),
                                  MuiStyle.intWidth,
				  11);
    ni_tracker = new MuiNumInput (this, frases, "Track ID",
                                  new RefIntVar (0),
                                  new MoiStrLong (10),
                                  MuiStyle.intWidth,
				  11);

    // Each label carries both indices, so the input for i = 4, j = 2 is labelled "Start
    // Address[4][2]", giving 96 distinct inputs across the four grids.
    for (int i = 0; i < 6; i++) {
      ni_startadrs [i]  = new MuiNumInput [4];
      ni_endadrs   [i]  = new MuiNumInput [4];
      ni_linelength[i]  = new MuiNumInput [4];
      ni_linestride[i]  = new MuiNumInput [4];
      for (int j = 0; j < 4; j++) {
        // Addresses are bound to RefLongVar and lengths and strides to RefIntVar; setMuiInput
        // rebinds them with the same variable kinds, so a change on one side must be matched on
        // the other.
        ni_startadrs [i][j] = new MuiNumInput (this, frases,
	                                       "Start Address[" + i + "][" + j + "]", 
                                               new RefLongVar (0L), 
                                               new MoiStrLong (10),
					       MuiStyle.intWidth,
					       11);
        ni_endadrs   [i][j] = new MuiNumInput (this, frases,
                                               "End Address[" + i + "][" + j + "]", 
                                               new RefLongVar (0L), 
                                               new MoiStrLong (10),
					       MuiStyle.intWidth,
					       11);
        ni_linelength[i][j] = new MuiNumInput (this, frases,
                                               "Line Length[" + i + "][" + j + "]", 
                                               new RefIntVar (0), 
                                               new MoiStrLong (10),
					       MuiStyle.intWidth,
					       11);
        ni_linestride[i][j] = new MuiNumInput (this, frases,
                                               "Line Stride[" + i + "][" + j + "]", 
                                               new RefIntVar (0), 
                                               new MoiStrLong (10),
					       MuiStyle.intWidth,
					       11);
      }
    }

    ni_xdim    = new MuiNumInput (this, frases, "X Dimension",
                                  new RefIntVar (0), new MoiStrLong (10),
				  MuiStyle.intWidth,
				  11);
    ni_ydim    = new MuiNumInput (this, frases, "Y Dimension", 
                                  new RefIntVar (0), new MoiStrLong (10),
				  MuiStyle.intWidth,
				  11);
    ni_idim    = new MuiNumInput (this, frases, "I Dimension",
                                  new RefIntVar (0), new MoiStrLong (10),
				  MuiStyle.intWidth,
				  11);
    ni_jdim    = new MuiNumInput (this, frases, "J Dimension",
                                  new RefIntVar (0), new MoiStrLong (10),
				  MuiStyle.intWidth,
				  11);
    ni_zdim    = new MuiNumInput (this, frases, "Z Dimension",
                                  new RefIntVar (0), new MoiStrLong (10),
				  MuiStyle.intWidth,
				  11);
    ni_upatita = new MuiNumInput (this, frases, "U.P.A.T.I.T.A.",
                                  new RefIntVar (0), new MoiStrLong (10),
				  MuiStyle.intWidth,
				  11);

    // The layout is set before the gridBagAdd calls below, which add children with
    // GridBagConstraints values meant for a GridBagLayout.
    swingSetLayout (new GridBagLayout ());

    // Rows i = 0..2 pass 0 and rows i = 3..5 pass 1 as the first position argument, splitting each
    // grid's 24 inputs into two groups of 12; for example ni_startadrs[4][2] gets 1. The four
    // grids are added in turn, start addresses first and line strides last.
    for (int i = 0; i < 6; i++)
      for (int j = 0; j < 4; j++)
	AwtX.gridBagAdd (this, i<3?0:1, -1, 1, 1, GridBagConstraints.EAST,
	                 ni_startadrs [i][j]);

    for (int i = 0; i < 6; i++)
      for (int j = 0; j < 4; j++)
	AwtX.gridBagAdd (this, i<3?0:1, -1, 1, 1, GridBagConstraints.EAST,
	                 ni_endadrs   [i][j]);

    for (int i = 0; i < 6; i++)
      for (int j = 0; j < 4; j++)
	AwtX.gridBagAdd (this, i<3?0:1, -1, 1, 1, GridBagConstraints.EAST,
	                 ni_linelength[i][j]);

    for (int i = 0; i < 6; i++)
      for (int j = 0; j < 4; j++)
	AwtX.gridBagAdd (this, i<3?0:1, -1, 1, 1, GridBagConstraints.EAST,
	                 ni_linestride[i][j]);

    // The dimension inputs pass 0, like grid rows 0..2, and are added in the order X, Y, I, J, Z;
    // the four inputs from U.P.A.T.I.T.A. to State ID below pass 1.
    AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST,
                     ni_xdim);

    AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST,
                     ni_ydim);

    AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST,
                     ni_idim);

    AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST,
                     ni_jdim);

    AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST,
                     ni_zdim);

    AwtX.gridBagAdd (this, 1, -1, 1, 1, GridBagConstraints.EAST,
                     ni_upatita);

    AwtX.gridBagAdd (this, 1, -1, 1, 1, GridBagConstraints.EAST,
                     ni_buffer);

    AwtX.gridBagAdd (this, 1, -1, 1, 1, GridBagConstraints.EAST,
                     ni_tracker);

    AwtX.gridBagAdd (this, 1, -1, 1, 1, GridBagConstraints.EAST,
                     ni_stateid);

  }

  /**
   * Requires vidphys to be non-null with each of its four arrays at least 6 by 4. Otherwise the
   * loop throws NullPointerException or ArrayIndexOutOfBoundsException partway, leaving earlier
   * inputs already rebound. Each input gets a fresh Ref variable built from the current field
   * value, replacing its previous binding.
   */
  private void setMuiInput () {

    for (int i = 0; i < 6; i++) {
      for (int j = 0; j < 4; j++) {
        ni_startadrs [i][j].setVar (new RefLongVar (vidphys.startadrs [i][j])); 
        ni_endadrs   [i][j].setVar (new RefLongVar (vidphys.endadrs   [i][j])); 
        ni_linelength[i][j].setVar (new RefIntVar (vidphys.linelength [i][j])); 
        ni_linestride[i][j].setVar (new RefIntVar (vidphys.linestride [i][j])); 
      }
    }
    ni_xdim.setVar (new RefIntVar (vidphys.bufxdim));
    ni_ydim.setVar (new RefIntVar (vidphys.bufydim));
    ni_zdim.setVar (new RefIntVar (vidphys.bufzdim));
    ni_idim.setVar (new RefIntVar (vidphys.bufidim));
    ni_jdim.setVar (new RefIntVar (vidphys.bufjdim));
    ni_upatita.setVar (new RefIntVar (vidphys.upatita));
    ni_buffer.setVar (new RefIntVar (vidphys.buffer));
    ni_tracker.setVar (new RefIntVar (vidphys.tracker));
    ni_stateid.setVar (new RefIntVar (vidphys.stateid));

  }

  /**
   * The only caller of setMuiInput in this class, so this is how the panel first shows the
   * object's values after construction.
   */
  public void setKpxvidphys (Kpxvidphys vp) {

    vidphys = vp;
    setMuiInput ();

  }

  /**
   * Returns whichever object was passed last, to the constructor or to setKpxvidphys.
   */
  public Kpxvidphys getTheKpxvidphys () {

    return (vidphys);

  }

  /**
   * Required by MuiInputee; the empty body means input actions produce no reaction in this panel.
   */
  @Override
  public void muiAction (Object source, Object dst, Object arg) {
  }

}
