/*
 * A framed box from MuiBoxX holding any number of children under a layout manager chosen by the
 * caller. It reports the frame margins as insets, so the layout keeps children clear of the lines
 * and label band. setFlip shows a named card and expects a CardLayout.
 */
import java.awt.CardLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

class MuiBoxN
	extends MuiBoxX
{
	/*--------Constructor-------------------------------------------------------*/


	public MuiBoxN(MoiFrase frase, String label, LayoutManager layout)
	{
		this(frase,label,layout,0) ;
	}

	public MuiBoxN(MoiFrase frase, String label, LayoutManager layout, int style)
	{
		this(frase,label,style) ;
		setLayout(layout) ;
	}


	public MuiBoxN(MoiFrase frase, String label, int style)
	{
		super(frase,label,style,0.0) ;
	}

	public MuiBoxN(MoiFrase frase, String label)
	{
		this(frase,label,0) ;
	}

	public MuiBoxN(String label)
	{
		this(null,label) ;
	}

	public MuiBoxN(String label, LayoutManager layout)
	{
		this(null,label,layout) ;
	}

	public MuiBoxN(String label, LayoutManager layout, int style)
	{
		this(null,label,layout,style) ;
	}

	/*--------Layout-----------------------------------------------------------*/

	public Insets getInsets()
	{
		return insets() ;
	}


	public Insets insets()
	{
		Insets insets = super.insets() ;
		if (debug) return insets ;
		else return new Insets(insets.top+topAscent+topDescent+topinset+toppad,
									insets.left+sideinset,
									insets.bottom+btminset,
									insets.right+sideinset) ;
	}

	/*--------Methods-----------------------------------------------------------*/
	public void setFlip(String key)
	{
		((CardLayout)getLayout()).show(this, key) ;
	}

	/**
	 * The number is shown as its decimal string, so cards must have been added under names such as
	 * "3".
	 */
	public void setFlip(int key)
	{
		((CardLayout)getLayout()).show(this, Integer.toString(key)) ;
	}

}
