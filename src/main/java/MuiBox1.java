/*
 * A framed box from MuiBoxX that holds at most one child and positions it itself instead of using
 * a layout manager. The child either fills the area inside the frame's side, top and bottom
 * margins or, with PREFERREDSIZE, keeps its preferred size and is centred. Size queries add the
 * same margins to the child's own size. An empty box is handled by catching the exception
 * getComponent(0) throws.
 */
import java.awt.Component;
import java.awt.Dimension;

class MuiBox1
	extends MuiBoxX
{
	/*--------Constructor-------------------------------------------------------*/


	public MuiBox1(MoiFrase frase, String label, Component item, int style,
		double Yfactor)
	{
		super(frase,label,style,Yfactor) ;
		// With no layout manager, layout() sets the child's bounds directly.
		setLayout(null) ;
		if (item!=null)	add(item) ;
	}

	public MuiBox1(MoiFrase frase, String label, Component item, int style)
	{
		this(frase,label,item,style,0.0) ;
	}


	public MuiBox1(MoiFrase frase, String label, int style)
	{
		// Constructors without a child add SIDELESS and BTMLESS (0x300000 | 0x040000), so at most
		// the top line is drawn.
		this(frase,label,null,0x340000|style,0.0) ;
	}

	public MuiBox1(MoiFrase frase, String label, int style, double YFactor)
	{
		this(frase,label,null,0x340000|style,YFactor) ;
	}

	public MuiBox1(MoiFrase frase, String label, Component item)
	{
		this(frase,label,item,0) ;
	}

	public MuiBox1(String label, Component item, int style)
	{
		this(null,label,item,style) ;
	}


	public MuiBox1(String label, Component item)
	{
		this(null, label, item) ;
	}

	public MuiBox1(Component item)
	{
		this(null,null,item,0) ;
	}


	public MuiBox1(Component item, int style)
	{
		this(null,null,item,style) ;
	}

	/*--------Layout-----------------------------------------------------------*/



	public void doLayout()
	{
		layout() ;
	}


	public void layout()
	{
		try
		{
			// Only the first child is placed; an empty box throws here and is caught below.
			Component c = getComponent(0) ;
			Dimension dim = getSize() ;
			if (debug)
			  c.setBounds(0,0,dim.width, dim.height) ;
			else if ((options&MuiBoxX.PREFERREDSIZE)!=0)
			{
  		  Dimension xyz = c.getPreferredSize() ;
  		  // Centred across the area inside the side insets, e.g. width 200, sideinset 6 and
  		  // preferred width 100 give x = 6+(200-12-100)/2 = 50; vertically centred below the top
  		  // band, never above it.
  		  c.setBounds(sideinset+(dim.width-sideinset*2-xyz.width)/2,
  				topAscent+topDescent+topinset+toppad+
  			  Math.max(0, (dim.height-topAscent-topDescent-topinset-toppad-
  					btminset - xyz.height )/2),
  				xyz.width, xyz.height) ;
      }
			else	c.setBounds(sideinset,topAscent+topDescent+topinset+toppad,
						dim.width-sideinset-sideinset,
						dim.height-btminset-topAscent-topDescent-topinset-toppad) ;
		}
		catch(ArrayIndexOutOfBoundsException aioobe) { } // no child component to place
		super.layout() ;
	}


	public Dimension getPreferredSize()
	{
		try
		{
			Component c = getComponent(0) ;
			Dimension xyz = c.getPreferredSize() ;
			if (debug) return xyz ;
			else return new Dimension(xyz.width+sideinset+sideinset,
						xyz.height+btminset+topAscent+topDescent+topinset+toppad) ;
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{ return new Dimension(sideinset+sideinset,
						  btminset+topAscent+topDescent+topinset+toppad) ; }
	}



	public Dimension getMinimumSize()
	{
		try
		{
			Component c = getComponent(0) ;
			Dimension xyz = c.getMinimumSize() ;
			if (debug) return xyz ;
			else return new Dimension(xyz.width+sideinset+sideinset,
									  xyz.height+btminset+topAscent+topDescent+topinset+toppad) ;
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{ return new Dimension(sideinset+sideinset,
							   btminset+topAscent+topDescent+topinset+toppad) ; }
	}




	public Dimension getMaximumSize()
	{
		try
		{
			Component c = getComponent(0) ;
			Dimension xyz = c.getMaximumSize() ;
			if (debug) return xyz ;
			else return new Dimension(xyz.width+sideinset+sideinset,
									  xyz.height+btminset+topAscent+topDescent+topinset+toppad) ;
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			return new Dimension(sideinset+sideinset,
								 btminset+topAscent+topDescent+topinset+toppad) ;
		}
	}


}
