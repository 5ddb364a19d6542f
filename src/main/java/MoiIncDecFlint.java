/*
 * Splits increment and decrement of a RefFlint between two delegates: an integer value goes
 * through a temporary RefLongVar to forint, any other through a RefDblVar to fordbl, and the
 * result is written back. theAdjustment picks the delegate by the same test.
 */
import java.io.Serializable;

/**
 * @access protected
 */
class MoiIncDecFlint extends MoiIncDec
	implements Serializable
{
	private MoiIncDec forint;
	private MoiIncDec fordbl;

	MoiIncDecFlint(MoiIncDec forint, MoiIncDec fordbl)
	{	this.forint = forint;
		this.fordbl = fordbl;
	}

	public synchronized void doIncDec(MoiStr mstr, Object x, boolean up)
	{
		if (!(x instanceof RefFlint)) throw new IllegalArgumentException();
		if (((RefFlint)x).isInt()) 
		{	RefLong r = new RefLongVar(((RefFlint)x).getLong());
			// The delegate works on the copy, so x changes only through the set call that follows.
			forint.doIncDec(mstr, r, up);
			((RefFlint)x).set(r.get());
		}
		else
		{	RefDbl r = new RefDblVar(((RefFlint)x).getDbl());
			fordbl.doIncDec(mstr, r, up);
			((RefFlint)x).set(r.get());
		}
	}

	public synchronized RefObj theAdjustment(MoiStr mstr, Object x)
	{
		if (!(x instanceof RefFlint)) throw new IllegalArgumentException();
		if (((RefFlint)x).isInt()) return forint.theAdjustment(mstr, x);
		else return fordbl.theAdjustment(mstr, x);
	}

}
