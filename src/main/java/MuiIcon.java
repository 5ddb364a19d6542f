/*
 * Subclass of MuiIconN whose constructors pass every argument straight to the parent, and whose
 * hint accessors fix the parent's first hint argument at 0, so callers never supply it.
 */
import java.awt.image.ImageProducer;

class MuiIcon extends MuiIconN 
{
public
	MuiIcon (MuiInputee inputee, Object target, 
		ImageProducer producer, int width, int height, String name, 
		boolean oneShot, int id, String hint, int action)
	{
		super (inputee, target,
			producer, width, height, name, 
			oneShot, id, hint, action);
	}
public
	MuiIcon (MuiInputee inputee, Object target, 
		ImageProducer producer, int width, int height, String name,
		boolean oneShot, int id)
	{
		super (inputee, target, 
			producer, width, height, name,
			oneShot, id);
	}
public void
	setHint (String hint)
	{
		super.setHint (0, hint);
	}
public String
	getHint ()
	{
		return (super.getHint (0));
	}
}
