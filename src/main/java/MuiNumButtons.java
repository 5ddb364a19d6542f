/**
 * Draws a pair of arrow buttons that step a value up or down, and reports each step to the notifee
 * as an action delivered through the AWT event queue. A press inside a button posts one BtnEvent
 * at once. When auto-repeat is allowed, the press also starts a daemon thread that keeps posting
 * repeat events until a non-drag mouse event or mouse() sets the stop flag, or the component stops
 * showing. Drags only update the shared step value and rate, which the thread reads each cycle.
 * Button geometry comes from BtnGraphics objects, shared through static fields when the layout and
 * size match.
 */
class MuiNumButtons extends MuiOptionButtons implements Runnable, java.awt.event.MouseMotionListener {
    
    /**
     * For the standard size, one BtnGraphics is shared by all instances of the same layout; the wh
     * fields below instead hold the most recent other size per layout and are replaced when a
     * different size is asked for.
     */
    private static BtnGraphics bgUD;
    private static BtnGraphics bgDU;
    private static BtnGraphics bgLR;
    private static BtnGraphics bgUDwh;
    private static BtnGraphics bgDUwh;
    private static BtnGraphics bgLRwh;
    
    /**
     * Press flags for the increment and decrement buttons; paint draws a pressed button sunken.
     */
    private boolean pressup = false;
    private boolean pressdn = false;
    /**
     * When false, mouse input is ignored and the arrows are drawn in the inactive colour.
     */
    private boolean doincdec;
    private int options;
    
    private int notifyprio = -1;
    private BtnGraphics bg  = null;
    
    /**
     * Both style switches are read once per instance; pdid enables the dotted browse half and
     * position scaling, pdar enables the repeat thread.
     */
    private boolean pdid = MuiStyle.allowNumberVariableBrowse;
    private boolean pdar = MuiStyle.allowNumberAutoRepeatBrowse;
    
    /**
     * Stop request for the repeat thread; run checks it under the instance lock and clears thrd
     * before returning.
     */
    private volatile boolean thrdflag  = false;
    private volatile Thread  thrd      = null;
    private volatile Object  thrdarg;
    /**
     * 0 selects the accelerating repeat schedule in run; 1..32 gives a fixed interval of rate
     * times 10 ms.
     */
    private volatile int thrdrate;
    
    /**
     * True while muiAction runs, so no new BtnEvent is posted during a notifee callback.
     */
    private volatile boolean processingEvent;
    
    public MuiNumButtons(MuiInputee target, int height, int width, boolean doincdec, boolean canFocus, int options) {
	super(target, height, width, canFocus);
	
	this.doincdec = doincdec;
	// options must be set before setSize, because setSize picks the graphics by its layout bits.
	this.options = options;
	
	// A width or height of 0 falls back to stdWidth or 18.
	setSize(
		width  != 0 ? width  : stdWidth,
		height != 0 ? height : 18
		);
	
	if (pdid) {
	    addMouseMotionListener(this);
	}
    }
    
    public void setActive(boolean flag) {
	if (flag == false) {
	    // Clearing the press flags makes the next paint draw both buttons raised.
	    pressdn = false;
	    pressup = false;
	}
	super.setActive(flag);
    }
    
    public void setSize(int width, int height) {
	super.setSize(width, height);
	
	// cache commonly used default graphics if possible.
	
	if (width == stdWidth && height == 18) {
	    // The three single layout values share a cached instance; any other combination of these
	    // bits, including none, gets a private instance.
	    switch (options & 0x70000) {
	    case 0x10000:
	    if (bgUD == null) {
		bgUD = new BtnGraphics(width, height, 0x10000);
	    }
	    bg = bgUD;
	    break;
	    case 0x20000:
	    if (bgLR == null) {
		bgLR = new BtnGraphics(width, height, 0x20000);
	    }
	    bg = bgLR;
	    break;
	    case 0x40000:
	    if (bgDU == null) {
		bgDU = new BtnGraphics(width, height, 0x40000);
	    }
	    bg = bgDU;
	    break;
	    default:
	    bg = new BtnGraphics(width, height, options);
	    break;
	    }
	    return;
	}
	
	// A bg that already matches the size is kept, so a repeated setSize does not replace it.
	if (bg != null) {
	    if (bg.height == height && bg.width == width) {
		return;
	    }
	}
	
	// cache others too, but don't worry (much) if it doesn't happen.
	
	switch (options & 0x70000) {
	case 0x10000:
	bg = bgUDwh;
	if (bg != null && bg.height == height && bg.width == width) {
	    return;
	}
	bg = bgUDwh = new BtnGraphics(width, height, 0x10000);
	break;
	case 0x20000:
	bg = bgLRwh;
	if (bg != null && bg.height == height && bg.width == width) {
	    return;
	}
	bg = bgLRwh = new BtnGraphics(width, height, 0x20000);
	break;
	case 0x40000:
	bg = bgDUwh;
	if (bg != null && bg.height == height && bg.width == width) {
	    return;
	}
	bg = bgDUwh = new BtnGraphics(width, height, 0x40000);
	break;
	default:
	bg = new BtnGraphics(width, height, options);
	break;
	}
    }
    
    public void paint(java.awt.Graphics g) {
	if (bg == null) {
	    return;
	}
	
	// insert some texture for easier browsing
	if (pdid) {
	    // The dots cover the half that mouse treats as the browse area: the right half when the
	    // buttons are stacked, the lower half when they sit side by side.
	    if (MuiStyle.accessibleDefaultColors) {
		g.setColor(active ? getForeground() : ColorX.average(getBackground(), getForeground()));
	    } else {
		g.setColor(active ? MuiStyle.foreColor : MuiStyle.inactiveForeColor);
	    }
	    if ((options & 0x50000) != 0) {
		for(int y = 0; y < height; y += 2) {
		    for(int x = (width + 1) / 2; x < width; x += 2) {
			g.drawLine(x, y, x, y);
		    }
		}
	    } else {
		for(int x = 0; x < width; x += 2) {
		    for(int y = (height + 1) / 2; y < height; y += 2) {
			g.drawLine(x, y, x, y);
		    }
		}
	    }
	}
	
	if (MuiStyle.accessibleDefaultColors) {
	    g.setColor(ColorX.average(getBackground(), getForeground()));
	} else {
	    g.setColor(java.awt.Color.lightGray);
	}
	// The last argument is true when the button is not pressed, so a pressed button is drawn
	// sunken.
	g.draw3DRect(bg.xUpStart, bg.yUpStart, bg.buttonWidth, bg.buttonHeight, pressup == false);
	g.draw3DRect(bg.xDownStart, bg.yDownStart, bg.buttonWidth, bg.buttonHeight, pressdn == false);
	
	if (MuiStyle.accessibleDefaultColors) {
	    g.setColor(doincdec && active ? getForeground() : ColorX.average(getBackground(), getForeground()));
	} else {
	    g.setColor(doincdec && active ? MuiStyle.foreColor : MuiStyle.inactiveForeColor);
	}
	g.drawPolygon(bg.UpPoly);
	g.fillPolygon(bg.UpPoly);
	g.drawPolygon(bg.DownPoly);
	g.fillPolygon(bg.DownPoly);
    }
    
    private synchronized void accelerator(boolean enable, Object arg, int rate) {
	if (pdar == false) {
	    return;
	}
	
	// Stopping only raises the flag; the thread notices it at its next check and clears thrd
	// itself.
	if (enable == false && thrd != null) {
	    thrdflag = true;
	}
	
	if (enable) {
	    // Clearing the flag before the thread has seen it lets the running thread continue with
	    // the new argument and rate instead of starting a second one.
	    thrdflag = false;
	    thrdarg  = arg;
	    thrdrate = rate;
	    if (thrd == null) {
		thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + "-NumButtons");
		thrd.setDaemon(true);
		thrd.start();
	    }
	}
    }
    
    protected void mouse() {
	accelerator(false, null, 0);
	pressdn = false;
	pressup = false;
	repaint();
    }
    
    protected void mouse(java.awt.event.MouseEvent me) {
	if (notifyprio < 0) {
	    notifyprio = java.lang.Thread.currentThread().getPriority();
	}
	
	java.awt.Point pt = me.getPoint();
	
	int           eventid = me.getID();
	boolean idPress;
	
	// A drag keeps any running repeat going and only updates its argument; every other event first
	// stops it, and only a press counts as pressing.
	if (eventid == java.awt.event.MouseEvent.MOUSE_DRAGGED) {
	    idPress = true;
	}
	else {
	    accelerator(false, null, 0);
	    
	    if (eventid == java.awt.event.MouseEvent.MOUSE_PRESSED) {
		idPress = true;
	    }
	    else {
		idPress = false;
	    }
	}
	
	pressdn = false;
	pressup = false;
	// isMetaDown is true for a right-button press in AWT, so those clicks never step the value.
	if (doincdec == false || active == false || me.isMetaDown()) {
	    return;
	}
	
	int notif;
	int raternotif = 0;
	
	notif = 0;
	// Stacked layout: the row at y == buttonHeight is the gap between buttons and hits neither;
	// for example, with height 18 and buttonHeight 8, y 1..7 is up and y 9..16 is down.
	if ((options & 0x50000) != 0) {
	    if (pt.x > 0 && pt.x < width - 1) {
		if (pt.y > 0 && pt.y < bg.buttonHeight) {
		    // within up button
		    pressup = idPress;
		    if (idPress) {
			notif = 1;
			// if browsing data increment section then scale by position.
			if (pdid && pt.x > bg.buttonWidth / 2) {
			    // The distance is measured upward from the divider; with buttonHeight 8 and y 2
			    // the distance is 6, giving a step of 7.
			    notif = scaleclick(notif, bg.buttonHeight - pt.y, 0, bg.buttonHeight);
			    raternotif = scalerate(pt.x, bg.buttonWidth / 2, bg.buttonWidth);
			}
		    }
		} else if (pt.y > bg.buttonHeight && pt.y < height - 1) {
		    // within down button
		    pressdn = idPress;
		    if (idPress) {
			notif = -1;
			// if browsing data increment section then scale by position.
			if (pdid && pt.x > bg.buttonWidth / 2) {
			    notif = scaleclick(notif, pt.y, bg.buttonHeight, height - 1);
			    raternotif = scalerate(pt.x, bg.buttonWidth / 2, bg.buttonWidth);
			}
		    }
		}
	    }
	} else {
	    if (pt.y > 0 && pt.y < height - 1) {
		// The right button is checked first, so a column claimed by both tests counts as the
		// increment button.
		if (pt.x > bg.buttonWidth && pt.x < width) {
		    // within right button
		    pressup = idPress;
		    if (idPress) {
			notif = 1;
			if (pdid && pt.y > bg.buttonHeight / 2) {
			    notif = scaleclick(notif, pt.x, bg.buttonWidth, width);
			    raternotif = scalerate(pt.y, bg.buttonHeight / 2, bg.buttonHeight);
			}
		    }
		} else if (pt.x > 0 && pt.x < width - bg.buttonWidth) {
		    // within left button
		    pressdn = idPress;
		    if (idPress) {
			notif = -1;
			if (pdid && pt.y > bg.buttonHeight / 2) {
			    notif = scaleclick(notif, bg.buttonWidth - pt.x, 0, bg.buttonWidth);
			    raternotif = scalerate(pt.y, bg.buttonHeight / 2, bg.buttonHeight);
			}
		    }
		}
	    }
	}
	
	if (eventid == java.awt.event.MouseEvent.MOUSE_DRAGGED) {
	    // Dragging only retargets the repeat thread; off both buttons notif is 0, so later repeats
	    // carry 0.
	    thrdarg  = new Integer(notif);
	    thrdrate = raternotif;
	} else {
	    // notify about activity like in mouse released.                                                             
	    if (notif != 0 && notifee != null) {
		repaint();
		if (eventid == java.awt.event.MouseEvent.MOUSE_PRESSED) {
		    accelerator(true, new Integer(notif), raternotif);
		}
		java.awt.EventQueue eventQ = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
		// peekEvent skips the post while any event with id 2002, the id BtnEvent uses, is still
		// queued, so presses do not pile up behind a slow notifee.
		if (processingEvent == false && eventQ.peekEvent(2002) == null) {
		    eventQ.postEvent(new BtnEvent(this, notifee, new Integer(notif), false));
		}
	    }
	}
	repaint();
    }
    
    // step grows with the distance of pos1 past pos2; small distances keep notif1.
    private final int scaleclick(int notif1, int pos1, int pos2, int pos3) {
	// Pixel distances below 3 keep the plain step of 1 or -1; beyond that, the step grows by one
	// per pixel in the button's direction.
	int pos = pos1 - pos2;
	if (pos < 3) {
	    return notif1;
	}
	if (notif1 > 0) {
	    return notif1 + pos;
	}
	return notif1 - pos;
    }
    
    // maps pos1 past pos2 to a repeat rate of 1..32, 0 when before pos2
    private final int scalerate(int pos1, int pos2, int pos3) {
        int pos = pos1 - pos2;
        if (pos < 0) {
            return 0;
        }

	// Rounds pos * 31 / span to the nearest integer and adds 1; with pos2 5, pos3 10 and pos1 7,
	// (62 + 2) / 5 is 12, giving a rate of 13, or a 130 ms interval.
	return 1 + (pos * 31 + (pos3 - pos2) / 2) / (pos3 - pos2);
    }
    
    public void mouseMoved(java.awt.event.MouseEvent me) {}
    
    public void mouseDragged(java.awt.event.MouseEvent me) {
	mouse(me);
    }

    public void run() {
        // rcnt counts repeats; with rate 0 the interval is 300 / rcnt ms, so 300, 150, 100 and so
        // on down to the 10 ms floor from about the thirtieth repeat.
        int rcnt = 1;
        int reset = 200;

	java.lang.Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	
	try {
	    do {
		int ms;
		
		synchronized (this) {
		    if (thrdflag) {
			thrd = null;
			return;
		    }
		}
		
		long tmark = System.currentTimeMillis();
		// Polling in 10 ms sleeps lets a rate changed by a drag take effect during the current
		// wait.
		do {
		    if (thrdrate == 0) {
			ms = java.lang.Math.max(10, 300 / rcnt);
		    } else {
			ms = java.lang.Math.max(10, thrdrate * 10);
		    }
		    if (System.currentTimeMillis() - tmark >= ms) {
			break;
		    } else {
			java.lang.Thread.sleep(10);
		    }
		} while (true);
		
		synchronized (this) {
		    if (isShowing() == false || thrdflag) {
			thrd = null;
			return;
		    }
		}
		
		java.awt.EventQueue eventQ = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
		if (processingEvent == false && eventQ.peekEvent(2002) == null) {
		    // A repeat event carries usethrdflag true, so dispatch reads thrdarg when it runs
		    // rather than the value captured here.
		    eventQ.postEvent(new BtnEvent(this, notifee, thrdarg, true));
		}
		
		++rcnt;
		// If rcnt wraps past the int range, it is reset to a large count so the interval stays at
		// its 10 ms floor.
		if (rcnt <= 0) {
		    rcnt = 10000;
		}

            } while (true);
	} catch (InterruptedException ie) {
	    thrd = null;
	}
    }
    
    // action event delivered to the notifee when dispatched
    class BtnEvent extends java.awt.AWTEvent implements java.awt.ActiveEvent {
	MuiNumButtons btn;
	MuiInputee    notifee;
	Object        notifeeArg;
	boolean       usethrdflag;
	
	public BtnEvent(MuiNumButtons btn, MuiInputee notifee, Object notifeeArg, boolean usethrdflag) {
            super(btn, 2002);
            this.btn         = btn;
            this.notifee     = notifee;
            this.notifeeArg  = notifeeArg;
	    this.usethrdflag = usethrdflag;
	}
	
        public void dispatch() {
	    if (isShowing() == false) {
		return;
	    }
	    // repeat events are dropped once the repeat thread has been told to stop.
	    if (usethrdflag && thrdflag) {
		return;
	    }
	    
	    try {
		processingEvent = true;
		notifee.muiAction(btn, (usethrdflag ? thrdarg : notifeeArg), null);
	    } finally {
		processingEvent = false;
	    }
	}
    }
    
    class BtnGraphics{
	
	int width, height, xUpStart, yUpStart, xDownStart, yDownStart, buttonHeight, buttonWidth;
	java.awt.Polygon UpPoly, DownPoly;
	final int xoffset, yoffset;
	
	// buttonHeight and buttonWidth are set to the size of each of the buttons                               
	// xUpStart/yUpStart and xDownStart/yDownStart are the upper left hand coordinate of the buttons                              
	// xoffset and yoffset are use to move the button to the upper left hand corner 0, 0                              
	// used because we look at each button seperatly. Incremental button and lesser button                              
	// they are of equal size
	
	public BtnGraphics(int width, int height, int options) {
	    xoffset = 0;
	    yoffset = 0;
	    int[] UpXValues   = 	{0, 0, 0, 0}, 
		UpYValues   = 	{0, 0, 0, 0}, 
		DownXValues = 	{0, 0, 0, 0}, 
		DownYValues = 	{0, 0, 0, 0};
	    
	    if ((options & 0x50000) != 0) {
		xUpStart = 0;
		yUpStart = 0;
		
		buttonWidth = width - xoffset - 1 ;
		buttonHeight = height / 2 - 1;
		int triangle_side = buttonHeight / 3;
		
		xDownStart = 0;
		yDownStart = buttonHeight + 1;
		
		// With an odd height, such as 19, the two buttons leave a two-pixel gap, so the down
		// button moves one row lower.
		if (buttonHeight + buttonHeight == (height - 3)) {
		    ++yDownStart;
		}
		// triangle_side is shrunk until the arrow leaves at least two pixels on each side inside
		// the button width.
		while (triangle_side * 2 > buttonWidth - 4) {
		    --triangle_side;
		}
		
		UpXValues[0] = UpXValues[3] = buttonWidth / 2 + xoffset;
		UpXValues[1] = buttonWidth / 2 + xoffset - triangle_side;
		UpXValues[2] = buttonWidth / 2 + xoffset + triangle_side;
		
		UpYValues[0] = UpYValues[3] = buttonHeight / 4 + 1;
		UpYValues[1] = UpYValues[2] = buttonHeight / 4 + triangle_side + 1;
		
		DownXValues[0] = DownXValues[3] = buttonWidth / 2 + xoffset;
		DownXValues[1] = buttonWidth / 2 + xoffset - triangle_side;
		DownXValues[2] = buttonWidth / 2 + xoffset + triangle_side;
		
		DownYValues[0] = DownYValues[3] = height - buttonHeight / 4 - 2;
		DownYValues[1] = DownYValues[2] = height - buttonHeight / 4 - triangle_side - 2;
		
		// This moves the up-pointing arrow into the lower half and the down-pointing arrow into
		// the upper half, while the rectangles and the hit areas in mouse stay where they are.
		if ((options & 0x40000) != 0) {   // 1/4 rather than 3/4 for up button.
		    for (int i1 = 0; i1 < UpYValues.length; i1++) {
			UpYValues[i1] += height / 2;
			DownYValues[i1] -= height / 2;
		    }
		}
	    } else {
		// Side-by-side layout: the left button decrements and the right one increments; for
		// example, width 40 and height 18 give buttonWidth 19, buttonHeight 17, and triangle_side
		// 8 shrunk to 6.
		buttonWidth = width / 2 - 1;
		buttonHeight = height - yoffset - 1;
		int triangle_side = buttonWidth / 2 - 1;
		
		xUpStart = xoffset + buttonWidth + 1;
		yUpStart = yoffset;
		
		xDownStart = xoffset;
		yDownStart = yoffset;
		
		if (buttonWidth + buttonWidth == (width - 3)) {
		    ++xUpStart;
		}
		while (triangle_side * 2 > buttonHeight - 4) {
		    --triangle_side;
		}
		
		DownXValues[0] = DownXValues[3] = xoffset + buttonWidth / 4 + 1;
		DownXValues[1] = DownXValues[2] = xoffset + buttonWidth / 4 + triangle_side + 1;
		
		DownYValues[0] = DownYValues[3] = buttonHeight / 2 + yoffset;
		DownYValues[1] = buttonHeight / 2 + triangle_side + yoffset;
		DownYValues[2] = buttonHeight / 2 - triangle_side + yoffset;
		
		UpXValues[0] = UpXValues[3] = width - buttonWidth / 4 - 2;
		UpXValues[1] = UpXValues[2] = width - buttonWidth / 4 - triangle_side - 2;
		
		UpYValues[0] = UpYValues[3] = buttonHeight / 2 + yoffset;
		UpYValues[1] = buttonHeight / 2 + triangle_side + yoffset;
		UpYValues[2] = buttonHeight / 2 - triangle_side + yoffset;
	    }
	    // Each polygon has four points, with the last point repeating the first so the outline
	    // closes.
	    UpPoly   = new java.awt.Polygon(UpXValues, UpYValues, UpXValues.length);
	    DownPoly = new java.awt.Polygon(DownXValues, DownYValues, DownXValues.length);
	}
    }
}
