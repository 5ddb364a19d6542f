/*
 * Holds three int settings and provides a field-by-field copy and comparison.
 */
import java.io.Serializable;

class Kpxvidopt implements Cloneable, Serializable
{
	int	imopstate;
	int	imopmode;
	int	panwraprnd;

	public Object clone()
	{ 
		try
		{
			return (Kpxvidopt)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}

	/**
	 * Compares all three fields; a null argument throws NullPointerException.
	 */
	public boolean equals(Kpxvidopt obj)
	{
		if
		(
			(obj.imopstate == imopstate)
		&&	(obj.imopmode == imopmode)
		&&	(obj.panwraprnd == panwraprnd)
		)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
