/*
 * Implements a trigger fired by activating an on-screen icon that has two states, unarmed (0) and
 * armed (1). arm and disarm set the icon state and clear hit. An action from the icon sets hit,
 * which fired reports until the next arm or disarm.
 */
import java.awt.image.ImageProducer;

class TriggerMouse extends MuiPanel implements   Trigger ,  MuiInputee {
	boolean          hit = false;
	boolean          changeonhit;

	protected MuiIconN         icon;

	public TriggerMouse(int width,int height,boolean changeonhit) {
		this(width,height,changeonhit,"");
	}
	public TriggerMouse(int width,int height,boolean changeonhit,String generalName) {
		this.changeonhit = changeonhit;
		setSize(width,height);
		String[] frases        = new String[2];
		Object[] vals          = new Object[2];
		ImageProducer[] iconProds = new ImageProducer[2];
		frases[1]              = "Armed";
		frases[0]              = "UnArmed";
		vals[1]                = null;
		vals[0]                = null;
		// A failed load is ignored, which leaves that icon image null.
		try { iconProds[0]     = MuiIcon.MuiIconLoad(XXAP.propToHomePath("icon.trigunarmed"),width,height); } catch(JpxerrnoException e) {};
		try { iconProds[1]     = MuiIcon.MuiIconLoad(XXAP.propToHomePath("icon.trigarmed"),width,height);   } catch(JpxerrnoException e) {};
		icon = new MuiIconN(this,vals,iconProds,height,width,frases,0,true,null,generalName + "Unarmed(Fire)",0);
		add(icon);
	}
	public void dispose() {
		super.dispose();
	}

	// Arm trigger but don't start or stop capture
	public void arm() {
		hit = false;
		icon.setState(1);
	}
	// Disarm trigger
	public void disarm() {
		hit = false;
		icon.setState(0);
	}
	// See if the trigger has been fired
	public boolean fired() {
		return hit;
	}
	public void destruct(){}
	public void muiAction(Object caller, Object state, Object param) {
		synchronized(this) {
			if (caller.equals(icon))  {
				hit      = true;
				// With changeonhit, the icon returns to its unarmed look as soon as it fires.
				if (changeonhit) icon.setState(0);
			}
		}
	}
	public void setActive(boolean activate,int state) {
		// The state argument is not used; 0 is always passed.
		icon.setActive(activate,0);
	}
}
