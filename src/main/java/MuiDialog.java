/*
 * Provides an AWT dialog that is owned either by a MuiFrame or by another MuiDialog and always
 * records the root MuiFrame for both cases. Each dialog joins the shared MuiAWT.windowList when it
 * is constructed and leaves it in dispose(). setUniqueTitle() uses that list to keep script titles
 * distinct by adding a counter or dots. When a modal dialog is shown while a sibling modal dialog
 * of the same frame is showing, the sibling is made non-modal; hide() or dispose() makes it modal
 * again. Window and component events are posted to the script recorder and to
 * MuiStyle.notifyMovement, and gethWnd() finds the native Windows handle.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The dialog registers itself as its own WindowListener in _MuiDialog, and it acts as the
 * ActionListener for the optional close button.
 */
class MuiDialog extends Dialog implements WindowListener, MuiWindow, MuiErrorContext, ActionListener {

	/**
	 * Receives muiAction(this, null, null) from dispose(); it may be null, and then no one is
	 * notified.
	 */
	protected MuiInputee notifee=null;
	
	/**
	 * The root frame; for a dialog owned by a dialog it is copied from the parent's getFrame(), so
	 * every dialog in a chain reports the same frame.
	 */
	private MuiFrame frame;
	/**
	 * The immediate parent, which is either the frame or the owning dialog.
	 */
	private MuiWindow owner;
	/**
	 * Only the low byte of the constructor argument is kept, so the NOTILE and CLOSEBTN flags are
	 * dropped; windowClosing acts only on DISPOSE and HIDE, and any other value such as NOCLOSE
	 * leaves the window open.
	 */
	private int closemode;
	
	/**
	 * The name other windows are compared by in setUniqueTitle; it gets the same suffix as the
	 * displayed title but starts from the untranslated string.
	 */
	private String scripttitle;
	
	/**
	 * Records the visibility that was asked for, even when show() returns early because the
	 * display is frozen.
	 */
	private boolean shouldBeShowing=false;
	
	private boolean disposed=false;
	
	protected boolean firstShow=true;
	/**
	 * Set by every positioning override, so setDefaultInitLocation never moves a window that was
	 * already placed explicitly.
	 */
	private boolean defaultLocationSet=false;
	
	/**
	 * The sibling modal dialog that show() made non-modal; hide() and dispose() make it modal
	 * again and clear this field.
	 */
	private MuiDialog previousModal=null;
	
	private boolean iconified=false;
	
	/**
	 * Cached native handle; zero means not yet found, so a failed lookup is tried again on the
	 * next call.
	 */
	private long hWnd=0;
	
	private boolean allowScriptRecording=true;

	private Button btn_close;

    /**
     * Close modes live in the low byte, and the flags below sit above it: DISPOSE|CLOSEBTN is
     * 0x264, and masking with 0xff gives 0x64, which is 100, or DISPOSE.
     */
    public static final int DISPOSE=100;
    public static final int HIDE=104;
    public static final int NOCLOSE=105;
    public static final int NOTILE=0x0100;
	public static final int CLOSEBTN=0x0200;

	private static final String notFraseFlag="";
    
	/**
	 * ""+s turns a null string into the text "null" for the displayed Frase, while the raw s still
	 * becomes the script title.
	 */
	public MuiDialog(MuiFrame frame, String s, boolean modal, int closemode) {
		this(frame, null, new Frase(""+s), s, modal, closemode);
	}
	
	public MuiDialog(MuiFrame frame, MuiInputee notifee, String s, boolean modal, int closemode) {
		this(frame, notifee, new Frase(""+s), s, modal, closemode);
	}
	
	public MuiDialog(MuiFrame frame, Frase frase, String s, boolean modal, int closemode) {
		this(frame, null, frase, s, modal, closemode);
	}

	public MuiDialog(MuiFrame frame, MuiInputee notifee, Frase frase, String s, boolean modal, int closemode) {
        // The AWT superclass has to be built first, so frame and owner are set after it, and the
        // shared setup in _MuiDialog runs last.
        super(frame, frase.string(), modal);
        this.frame=frame;
        owner=frame;
        _MuiDialog(notifee, frase, s, modal, closemode);
	}

	/**
	 * Shared tail of both owner variants; the title is made unique before this dialog is added to
	 * windowList, and setUniqueTitle skips this dialog anyway.
	 */
	private void _MuiDialog(MuiInputee notifee, Frase frase, String s, boolean modal, int closemode) {
        this.closemode=closemode&0xff;
        this.scripttitle=s;
                
		this.notifee=notifee;

		// With NOTILE the dialog counts as already placed, so setDefaultInitLocation leaves it
		// where AWT put it.
		if ((closemode&NOTILE)!=0) defaultLocationSet=true;
		
        this.setUniqueTitle(frase.string(), s, 1);
                
        MuiStyle.setStyle(this);
        this.addWindowListener(this);

        // The shared list that setUniqueTitle, show and the script tools scan; dispose() removes
        // the dialog again.
        MuiAWT.windowList.addElement(this);
        addComponentListener(new CL(this));
	}

	public MuiDialog(MuiDialog dialog, String s, boolean modal, int closemode) {
		this(dialog, null, new Frase(""+s), s, modal, closemode);
	}
	
	public MuiDialog(MuiDialog dialog, MuiInputee notifee, String s, boolean modal, int closemode) {
		this(dialog, notifee, new Frase(""+s), s, modal, closemode);
	}
	
	public MuiDialog(MuiDialog dialog, Frase frase, String s, boolean modal, int closemode) {
		this(dialog, null, frase, s, modal, closemode);
	}

	public MuiDialog(MuiDialog dialog, MuiInputee notifee, Frase frase, String s, boolean modal, int closemode) {
        super(dialog, frase.string(), modal);
        this.frame=dialog.getFrame();
        this.owner=dialog;
        _MuiDialog(notifee, frase, s, modal, closemode);
	}

	/**
	 * Teardown runs in this order: unregister from the blackboard and windowList, tell MuiFrame,
	 * notify notifee, mark as disposed, then drop modality before the peer is destroyed, and
	 * finally make any demoted sibling modal again.
	 */
	public void dispose() {
		if (MuiSystem.theBlackBoard instanceof MuiBlackBoard) {
			MuiSystem.theBlackBoard.removeReceivers(this);
		}
		
		MuiAWT.windowList.removeElement(this);
		MuiFrame.muiDispose(this);
		
		if (notifee!=null) notifee.muiAction(this, null, null);

		disposed=true;
		if (isModal()) {    	// make sure no modal stacking issues remain
	        // Turning recording off first keeps the hide() below from being posted as a
	        // windowVisible step through componentHidden.
	        allowScriptRecording=false;
	        
			// hide() already makes previousModal modal again; the synchronized block after
			// super.dispose() handles it only if the field is still set.
			hide();
			setModal(false);
		}										

		try {
			// An IllegalStateException from the AWT teardown is printed and ignored, so the later
			// sibling restore and movement notice still run.
			super.dispose();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
		synchronized(this) {
			if (previousModal!=null) {
				previousModal.setModal(true); previousModal=null;
			}
		}
		
		MuiStyle.notifyMovement(0x20);
	}
	
	/**
	 * Runs its body once per dialog, and only moves the dialog if it still sits at (0,0), which
	 * means nothing has placed it yet.
	 */
	public void setDefaultInitLocation() {
		if (!defaultLocationSet) {
			defaultLocationSet=true;

			Point pt = getLocation();
			if (pt.x==0&&pt.y==0) setDefaultLocation();
		}
	}
	
	/**
	 * Chooses a placement from MuiStyle.windowPosition; values other than the four handled leave
	 * the location unchanged. Because setLocation is overridden, every branch also sets
	 * defaultLocationSet.
	 */
	public void setDefaultLocation() {
		Dimension size = getSize();
		Rectangle rec = MuiAWT.getScreenWorkArea();
		switch(MuiStyle.windowPosition) {
			case 7:						    	setLocation(rec.x,rec.height-WinPeer.captionHeight);
												break;
			case 23:						    setLocation(rec.width-WinPeer.captionHeight*2,rec.y);
												break;
			case 111:							setLocation(0,MuiAWT.getScreenWorkArea().height);
												break;
			case 116:							// cascade, restarting once past half the work area
												// Example with a 1024x768 work area at (0,0), a
												// 300x200 dialog and lastposition 40: the dialog
												// goes to (40,40) and lastposition becomes 60. Once
												// it reaches 400, which is more than 768/2, it is
												// reset to 40.
												setLocation(Math.max(rec.x,Math.min(lastposition,rec.width-size.width)),Math.max(rec.y,Math.min(lastposition,rec.height-size.height)));
												
												lastposition+=20;
												if (lastposition>rec.width/2||lastposition>rec.height/2)
													lastposition=40;
												break;
			default:							break;
		}
	}
	
	/**
	 * Static, so the cascade position is shared by all dialogs in the process.
	 */
	private static int lastposition=40;
	

	/**
	 * Every positioning override below sets defaultLocationSet before it delegates, so that later
	 * default placement is skipped.
	 */
	public void move(int a, int b) {
		defaultLocationSet=true;
		super.move(a,b);
	}
	
	public void setLocation(int a, int b) {
		defaultLocationSet=true;
		super.setLocation(a,b);    
	}
	
	/**
	 * Four-argument form that sets both position and size through setBounds.
	 */
	public void setLocation(int x,int y,int w,int h) {
		defaultLocationSet=true;
		super.setBounds(x,y,w,h);    
	}
	
	/**
	 * Puts the dialog's bottom edge at the component's top and clamps it into the work area
	 * measured from 0. With the component at (100,500), a 300x200 dialog and a 1024x768 area, the
	 * result is (100,300).
	 */
	public void setLocationAbove(Component comp) {
		try {
			Rectangle rec = MuiAWT.getScreenWorkArea();
			// Throws IllegalComponentStateException when the component is not on screen; the
			// method then does nothing and defaultLocationSet stays unchanged.
			Point pt = comp.getLocationOnScreen();
			Dimension size = getSize();
			super.move(Math.max(0,Math.min(pt.x,rec.width-size.width)),Math.max(0,Math.min(pt.y-size.height,rec.height-size.height)));
			defaultLocationSet=true;
		} catch (IllegalComponentStateException e) {
		}                                            
	}
	
	public void setBounds(Rectangle rec) {
		defaultLocationSet=true;
		super.setBounds(rec);
	}
	
	public void reshape(int a, int b, int c, int d) {
		defaultLocationSet=true;
		super.reshape(a,b,c,d);
	}
	
	/**
	 * Clamps the packed size to the work area: 1200x500 in a 1024x768 area becomes 1024x500, while
	 * sizes that fit are left alone.
	 */
	public void pack() {
		super.pack();
		Dimension size = getSize();
		Rectangle rec = MuiAWT.getScreenWorkArea();
		if (size.width>rec.width||size.height>rec.height)
			setSize(Math.min(size.width,rec.width),Math.min(size.height,rec.height));
	}
	
	public void addNotify() {
		// While the display is frozen, a non-modal dialog gets no native peer; modal ones still
		// do, because showing them cannot be deferred.
		if (MuiAWT.isDisplayFrozen() && !isModal()) {
			return;
		}
		super.addNotify();
	}
	
	
	
    public void show() {    
    	// Only logs; the dialog is still shown.
    	if (disposed) System.out.println("Invalid dialog resurrection: "+this);
    	
    	// Set before the frozen check, so isShowingExceptFrozen reports true even when nothing
    	// appears on screen.
    	shouldBeShowing=true;
    	
    	if (MuiAWT.isDisplayFrozen() && !isModal()) {
			return;
		}
    	
    	if (isModal()) {
    		try {
				Enumeration e = MuiAWT.windowList.elements();
				while (e.hasMoreElements()) {
					MuiWindow win = (MuiWindow)e.nextElement();
					// Only a modal dialog that is showing and has the same root frame counts; the
					// first match is recorded and demoted, and others are left as they are.
					if (!win.equals(this) && win instanceof MuiDialog && ((MuiDialog)win).isModal() && ((MuiDialog)win).getFrame()==getFrame()/*must be a sibling*/ && ((MuiDialog)win).isShowing()) {
		    			synchronized(this) {
			    			if (previousModal==null) {
		    					previousModal=(MuiDialog)win;
			    				((MuiDialog)win).setModal(false);
				    			break;
				    		}
			    		}
			    	}
				}
			} catch (NoSuchElementException e) {
			}
    	}
    	
    	// For a modal dialog AWT's show() blocks until the dialog is hidden, which is why the code
    	// below runs after it closes.
    	super.show();

    	// Only the first non-modal show with a layout manager repacks, so sizes the user sets
    	// later are kept.
    	if (firstShow && !isModal() && getLayout()!=null) {
    		pack();
    	}
    	firstShow=false;
    	
    	MuiFrame.muiShown(this);
    }

    /**
     * Makes the demoted sibling modal again, so nested modal dialogs unwind in stack order.
     */
    public void hide() {
    	shouldBeShowing=false;
        super.hide();
    	synchronized(this) {
	    	if (previousModal!=null) {
				previousModal.setModal(true); previousModal=null;
			}
		}		
    }

	public boolean isShowingExceptFrozen() {
		return shouldBeShowing;
	}
    
    /**
     * Tries suffix ct and recurses with ct+1 on any script-title clash, always starting from the
     * unsuffixed strings. If "Find" is taken it tries "Find (2)", then "Find (3)", and so on. When
     * differentiateDuplicateTitles() returns 46, a run of dots is added instead of a number.
     */
    private void setUniqueTitle(String titl, String s, int ct) {
        String nicetitl = titl;
        String nicescripttitl = s;
        if (ct!=1) {
        
        	if (MuiStyle.differentiateDuplicateTitles()==46) {
				nicetitl += " "+StringX.repeatedChars('.',ct);
				nicescripttitl += " "+StringX.repeatedChars('.',ct);
			} else {
				nicetitl += " ("+ct+")";
				nicescripttitl += " ("+ct+")";
			}
        }
        
        try {
			Enumeration e = MuiAWT.windowList.elements();
			while (e.hasMoreElements()) {
				MuiWindow win = (MuiWindow)e.nextElement();
				if (!win.equals(this) && nicescripttitl.equals(win.getScriptTitle())) {
					setUniqueTitle(titl, s, ct+1);
					return;
				}
			}
       	} catch (NoSuchElementException e) {
        }
        
        // super.setTitle keeps this from going through the overriding setTitle, which would start
        // the uniqueness search again.
        super.setTitle(nicetitl);
        scripttitle=nicescripttitl;
    }

    public MuiFrame getFrame() {
    	return frame;
    }
    
    /**
     * On non-Windows platforms it returns 0 without caching anything.
     */
    public long gethWnd() throws WinPeerException {
    	if (hWnd!=0) return hWnd;
    
    	if (!WinPeer.isWindows()) return 0L;
        
        // temporarily add a native canvas and walk up to the first window that has a caption
        MuiCanvas canvas = new MuiCanvas(1,1);
        // The layout is set to null while the 1x1 canvas is inside, so the probe does not lay out
        // the existing components; the old manager is put back afterwards.
        LayoutManager manager=getLayout();
        setLayout(null);
        this.add(canvas);
        long hWnd = canvas.getAwthWnd();
        // Walks up the native parents from the canvas until it reaches one whose style has the
        // caption bits; if none has them, hWnd ends at 0 and the title-based search is used.
        while (hWnd!=0) {
        	int style=WinPeer.GetWindowStyle(hWnd);
        	if ((style & 0xC00000)!=0) break;	// caption
        	hWnd=WinPeer.GetParent(hWnd);
        }
        remove(canvas);
        setLayout(manager);
        if (hWnd!=0) {
			this.hWnd=hWnd;
			return this.hWnd;
		}
		
		// otherwise fall back to looking the window up by title
		synchronized(this) {
			this.hWnd=findWindow();
		}
		return this.hWnd;
    }
    
    public Frase getFraseTitle() {
    	String s=getTitle();
    	// Returns null instead of wrapping a null title.
    	if (s==null) return null;
    	return new Frase(s);
    }
    
    public boolean isIconified() {
    	return iconified;
    }
    
    public void windowOpened(WindowEvent event) { }

    public void windowActivated(WindowEvent event) { 
    }
    
    public void windowDeactivated(WindowEvent event) { }
    
    public void windowIconified(WindowEvent event) { iconified=true; }
    
    public void windowDeiconified(WindowEvent event) { iconified=false; }

    public void windowClosed(WindowEvent event) { }

    /**
     * Also called with a null event from actionPerformed. It records the close, moves focus to the
     * owner or else the frame, and then applies closemode.
     */
    public void windowClosing(WindowEvent event) {
        
        if (allowScriptRecording) {
        	MuiScriptRecorder theScriptRecorder=MuiSystem.theScriptRecorder;
			if (theScriptRecorder!=null) theScriptRecorder.post(this, "windowClosing", "");
		}
		
		// Give focus to parent frame or dialog:
		if (getOwner()!=null) {
			getOwner().requestFocus();			
		} else if (frame!=null) {
			frame.requestFocus();
		}
		
		switch (closemode) {
            case DISPOSE:
            	dispose();
            	break;
            case HIDE:
                // HIDE uses setVisible(false), which goes through the overridden hide() and so
                // restores any demoted sibling.
                this.setVisible(false);
                break;
        }
    }

    public void actionPerformed(ActionEvent event) {
    	// Only a click on the close button that CLOSEBTN creates is treated like closing the
    	// window.
    	if (event.getSource() instanceof ButtonX && event.getSource().equals(btn_close)) {
    		windowClosing(null);
    	}
    }

	////////////////////////////////////////


	class CL implements ComponentListener {
			/**
			 * The dialog that events are posted for; getSize(), getLocation() and isVisible() in
			 * this class refer to the same enclosing dialog.
			 */
			MuiDialog wind;
			
			public CL(MuiDialog wind) {
				this.wind=wind;
			}	
		
			/**
			 * Each of the four handlers passes its own flag to notifyMovement (0x01, 0x02, 0x04,
			 * 0x08), and dispose() passes 0x20.
			 */
			public void componentResized(ComponentEvent ev) {
				if (allowScriptRecording) {
					MuiScriptRecorder theScriptRecorder=MuiSystem.theScriptRecorder;
					if (theScriptRecorder!=null) {
						theScriptRecorder.post(wind, "windowResized", "", new RefIntVar(getSize().width), new RefIntVar(getSize().height));
					}
				}
				
				MuiStyle.notifyMovement(0x01);
			}
			
			public void componentMoved(ComponentEvent ev) {
				if (allowScriptRecording) {
					MuiScriptRecorder theScriptRecorder=MuiSystem.theScriptRecorder;
					if (theScriptRecorder!=null) {
						theScriptRecorder.post(wind, "windowMoved", "", new RefIntVar(getLocation().x), new RefIntVar(getLocation().y));
					}
				}

				MuiStyle.notifyMovement(0x02);
			}
			
			/**
			 * Shown and hidden both post windowVisible with the current visibility, so a script
			 * replays the state rather than the kind of event.
			 */
			public void componentShown(ComponentEvent ev) {
				if (allowScriptRecording) {
					MuiScriptRecorder theScriptRecorder=MuiSystem.theScriptRecorder;
					if (theScriptRecorder!=null) {
						theScriptRecorder.post(wind, "windowVisible", "", new RefBoolVar(isVisible()));
					}
				}

				MuiStyle.notifyMovement(0x04);
			}
			
			public void componentHidden(ComponentEvent ev) {
				if (allowScriptRecording) {
					MuiScriptRecorder theScriptRecorder=MuiSystem.theScriptRecorder;
					if (theScriptRecorder!=null) {
						theScriptRecorder.post(wind, "windowVisible", "", new RefBoolVar(isVisible()));
					}
				}

				MuiStyle.notifyMovement(0x08);
			}
		}
		
		/**
		 * Adds 2 pixels on every side; if the superclass reports a top inset of 30, layouts see
		 * 32.
		 */
		public Insets getInsets() {
			Insets insets=super.getInsets();
			return new Insets(insets.top+2, insets.left+2, insets.bottom+2, insets.right+2);
		}
		
		/**
		 * Deprecated counterpart that applies the same 2-pixel padding, so both inset paths agree.
		 */
		public Insets insets() {
			Insets insets=super.insets();
			return new Insets(insets.top+2, insets.left+2, insets.bottom+2, insets.right+2);
		}
		
		
		
    private PopupMenu lastPopup;



/**
 * setScriptRecording(false) stops every event of this dialog from being posted; dispose() turns it
 * off for modal dialogs.
 */
public void setScriptRecording(boolean onOrOff) {
    allowScriptRecording=onOrOff;
}

public void setLastPopup(PopupMenu popup) {
	lastPopup=popup;
}

public PopupMenu getLastPopup() {
	return lastPopup;
}
///////////////
public void setTitle(String s) {
	// A null title becomes the text "null" for display, while the script title stays null.
	setUniqueTitle(""+s, s, 1);
}

public void setTitle(Frase titl, String s) {
	setUniqueTitle(titl.string(), s, 1);
}

public String getScriptTitle() {
	return scripttitle;
}

/**
 * The displayed title is the vocabulary's translation of key, and the script title is the key
 * itself, so recorded scripts do not depend on the language.
 */
public void setTitle(MoiFrases voc, String key) {
	if (voc!=null) {
		String frasestring=voc.title(key);

		setUniqueTitle(frasestring, key, 1);
	} else {
		setUniqueTitle(""+key, key, 1);
	}
}

public void setSubTitle(MuiWindow owner, MoiFrases voc, String subtitle) {
	if (voc!=null) {
		// The displayed title uses the translated separator xTcs() and subtitle, while the script
		// side uses eTcs() and the raw subtitle. Both go through uniqueness with ct 1.
		setUniqueTitle(owner.getTitle()+xTcs()+voc.title(subtitle), owner.getScriptTitle()+eTcs()+subtitle, 1);
	} else {
		setUniqueTitle(owner.getTitle()+xTcs()+subtitle, owner.getScriptTitle()+eTcs()+subtitle, 1);
	}
}

/**
 * Same split as setSubTitle, but the prefix comes before the owner's title and no separator is
 * used.
 */
public void setPrefixTitle(MuiWindow owner, MoiFrases voc, String prefix) {
	if (voc!=null) {
		setUniqueTitle(voc.title(prefix)+owner.getTitle(), prefix+owner.getScriptTitle(), 1);
	} else {
		setUniqueTitle(prefix+owner.getTitle(), prefix+owner.getScriptTitle(), 1);
	}
}

public void setNameTitleTcs(String title, MoiFrases voc, String subtitle) {
	if (voc!=null) {
		setUniqueTitle(title+xTcs()+voc.title(subtitle), title+eTcs()+subtitle, 1);
	} else {
		setUniqueTitle(title+xTcs()+subtitle, title+eTcs()+subtitle, 1);
	}
}

/**
 * Like setNameTitleTcs, but joins the parts with a single space on both the displayed and the
 * script side.
 */
public void setNameTitleSpc(String title, MoiFrases voc, String subtitle) {
	if (voc!=null) {
		setUniqueTitle(title+" "+voc.title(subtitle), title+" "+subtitle, 1);
	} else {
		setUniqueTitle(title+" "+subtitle, title+" "+subtitle, 1);
	}
}

public void setNameTitle(String title) {
	// Uses the same string for the displayed title and the script title.
	setUniqueTitle(title, title, 1);
}







    /*                                                                      
     * set a layout manager for this container.
     */
    public void swingSetLayout(LayoutManager mgr) {
        // These wrappers call the Container methods through super, which skips any override of
        // them in subclasses.
        super.setLayout(mgr);
    }

    /*
     * Get the current layout manager for this container.
     */
    public LayoutManager swingGetLayout() {
        return super.getLayout();
    }


    /**
     * Adds the specified component to this container under the given
     * name. If a layout manager has been set for the container, it
     * is notified of the new component by the addLayoutComponent
     * method of the LayoutManager interface. 
     * @param name  The name of the component to be added.
     * @param comp  The component to be added.
     * @return      The component argument.
     */
	public Component swingAdd(String name, Component comp) {
	    return super.add(name, comp);
	}


    /*
     * Adds the specified component to the end of this container.
     *
     * @param     comp        the component to be added.
     * @return    the component added to the container. 
     */
	public Component swingAdd(Component comp) {
	    return super.add(comp);
	}

    /**
     * Removes the specified component from this container.
     *
     * @param comp   The component to be removed.
     * @see java.awt.Container#add
     * @see java.awt.Container#remove
     */
    public void swingRemove(Component comp) {
	super.remove(comp);
    }

    /*
     * Removes the component, specified by <code>index</code>,
     * from this container.
     *
     * @param    index   the index of the component to be removed.
     * @see java.awt.Container#add
     * @see java.awt.Container#remove
     */
    public void swingRemove(int index) {
        super.remove(index);
    }

    /*
     * Removes all the components from this container.
     * @see java.awt.Container#add
     * @see java.awt.Container#remove
     */
    public void swingRemoveAll() {
        super.removeAll();
    }


////



public String getErrorContextTitle() {
	// Errors reported against this dialog use its displayed title, including any uniqueness
	// suffix.
	return getTitle();
}

public void setMuiMenuBar(MuiMenuBar muibar) {
	// Dialogs accept only null here; any real menu bar causes IllegalArgumentException.
	if (muibar!=null) {
		throw new IllegalArgumentException();       // dialogs have no menu bar
	}
}

public MenuBar getMenuBar() {
	return null;
}

public MuiMenuBar getMuiMenuBar() {
	return null;
}


public boolean isMuiFrame() {
	return false;
}

public boolean isMuiDialog() {
	return true;
}

/**
 * Untranslated keys; the x-prefixed fields below hold their translations, looked up once in the
 * static block.
 */
public static String eMesgWarning="Warning";
public static String eMesgError="Error";

public static String eMesgWarningExcla="Warning!";
public static String eMesgErrorExcla="Error!";

public static String eMesgVisAVis="Vis-a-Vis";
public static String eMesgHelp="Help";
private static String eBtnClose="Close";

public static Frase xMesgWarning, xMesgError, xMesgWarningExcla, xMesgErrorExcla, xMesgVisAVis, xMesgHelp;
private static String xBtnClose;

static {
	// All lookups use the "MuiDialog" vocabulary; the close label is fetched with btn() as a plain
	// String for ButtonX.
	MoiFrases voc=new MoiFrases("MuiDialog");
	
	xMesgWarning=voc.ftitle(eMesgWarning);
	xMesgError=voc.ftitle(eMesgError);
	xMesgWarningExcla=voc.ftitle(eMesgWarningExcla);
	xMesgErrorExcla=voc.ftitle(eMesgErrorExcla);
	
	xMesgVisAVis=voc.ftitle(eMesgVisAVis);
	xMesgHelp=voc.ftitle(eMesgHelp);
	xBtnClose=voc.btn(eBtnClose);
}

/**
 * The script-side separator and its displayed Frase both come from MuiFrame, so dialog and frame
 * subtitles are built the same way.
 */
public final static String eTcs() {
	return MuiFrame.eTcs();
}

public final static Frase xTcs() {
	return MuiFrame.xTcs();
}




	
	
// CONSTRUCTORS	
////////////////// owned by a MuiFrame

public MuiDialog(MuiFrame parent, String s, boolean modal, Component comp) {
	this(parent, new Frase(""+s), s, modal, comp);
}

public MuiDialog(MuiFrame parent, MuiInputee notifee, String s, boolean modal, Component comp) {
	this(parent, notifee, new Frase(""+s), s, modal, comp);
}

public MuiDialog(MuiFrame parent, Frase frase, String s, boolean modal, Component comp) {
	// Constructors without a closemode default to DISPOSE.
	this(parent, null, frase, s, modal, MuiDialog.DISPOSE, comp);
}

public MuiDialog(MuiFrame parent, MuiInputee notifee, Frase frase, String s, boolean modal, Component comp) {
	this(parent, notifee, frase, s, modal, MuiDialog.DISPOSE, comp);
}

public MuiDialog(MuiFrame parent, String s, boolean modal, int closemode, Component comp) {
	// The displayed Frase gets four leading spaces, while the script title stays as s.
	this(parent, new Frase("    "+s), s, modal, closemode, comp);
}

public MuiDialog(MuiFrame parent, Frase frase, String s, boolean modal, int closemode, Component comp) {
	this(parent, null, frase, s, modal, closemode, comp);
}

public MuiDialog(MuiFrame parent, MuiInputee notifee, Frase frase, String s, boolean modal, int closemode, Component comp) {
	// Goes through the overload with a null notifee and then sets notifee, so the dialog is
	// registered before the field is assigned.
	this(parent, frase, s, modal, closemode);
	this.notifee=notifee;
	
	// The content fills the center; this frame-owned variant does not read the CLOSEBTN flag.
	setLayout(new BorderLayout());
	add("Center", comp);
	pack();
	// Shows right away, so a modal dialog built this way does not return from its constructor
	// until it is closed.
	show();
}

////////////////// owned by a MuiDialog

public MuiDialog(MuiDialog parent, String s, boolean modal, Component comp) {
	this(parent, new Frase(""+s), s, modal, comp);
}

public MuiDialog(MuiDialog parent, MuiInputee notifee, String s, boolean modal, Component comp) {
	this(parent, notifee, new Frase(""+s), s, modal, comp);
}

public MuiDialog(MuiDialog parent, Frase frase, String s, boolean modal, Component comp) {
	this(parent, null, frase, s, modal, MuiDialog.DISPOSE, comp);
}

public MuiDialog(MuiDialog parent, MuiInputee notifee, Frase frase, String s, boolean modal, Component comp) {
	this(parent, notifee, frase, s, modal, MuiDialog.DISPOSE, comp);
}

public MuiDialog(MuiDialog parent, String s, boolean modal, int closemode, Component comp) {
	this(parent, new Frase("    "+s), s, modal, closemode, comp);
}

public MuiDialog(MuiDialog parent, Frase frase, String s, boolean modal, int closemode, Component comp) {
	this(parent, null, frase, s, modal, closemode, comp);
}

public MuiDialog(MuiDialog parent, MuiInputee notifee, Frase frase, String s, boolean modal, int closemode, Component comp) {
	this(parent, frase, s, modal, closemode);
	this.notifee=notifee;
	
	setLayout(new BorderLayout());
	add("Center", comp);
	// CLOSEBTN adds a centered button under the content, and actionPerformed sends its clicks to
	// windowClosing.
	if ((closemode&CLOSEBTN)!=0) {
		btn_close=new ButtonX(xBtnClose);
		MuiStyle.setStyle(btn_close);
		btn_close.setFont(MuiStyle.smallBtnFont());
		btn_close.addActionListener(this);
		
		Container p=new Container();
		p.setLayout(new FlowLayout(FlowLayout.CENTER));
		p.add(btn_close);
		swingAdd("South", p);
	}
	
	// Packing comes after the optional button is added, so its row is part of the size.
	pack();
	show();
}

///////////////////////////////

public static MuiDialog makeMuiDialog(MuiWindow parentWindow, String s, boolean modal, Component comp) {
	return makeMuiDialog(parentWindow, (MuiInputee)null, s, modal, comp);
}

public static MuiDialog makeMuiDialog(MuiWindow parentWindow, MuiInputee notifee, String s, boolean modal, Component comp) {
	return makeMuiDialog(parentWindow, notifee, new Frase(""+s), s, modal, comp);
}

public static MuiDialog makeMuiDialog(MuiWindow parentWindow, MuiInputee notifee, String s, boolean modal, int closemode, Component comp) {
	return makeMuiDialog(parentWindow, notifee, new Frase(""+s), s, modal, closemode, comp);
}

public static MuiDialog makeMuiDialog(MuiWindow parentWindow, Frase frase, String s, boolean modal, Component comp) {
	return makeMuiDialog(parentWindow, null, frase, s, modal, MuiDialog.DISPOSE, comp);
}

public static MuiDialog makeMuiDialog(MuiWindow parentWindow, MuiInputee notifee, Frase frase, String s, boolean modal, Component comp) {
	return makeMuiDialog(parentWindow, notifee, frase, s, modal, MuiDialog.DISPOSE, comp);
}

public static MuiDialog makeMuiDialog(MuiWindow parentWindow, MuiInputee notifee, MoiFrases voc, Frase frase, String s, String subtitle, Component comp) {
	// Always non-modal and shown by the constructor, so the subtitle is set after the dialog is
	// already on screen.
	MuiDialog dlg=makeMuiDialog(parentWindow, notifee, frase, s, false, MuiDialog.DISPOSE, comp);
	dlg.setSubTitle(parentWindow, voc, subtitle);
	return dlg;
}

public static MuiDialog makeMuiDialog(MuiWindow parentWindow, MuiInputee notifee, MoiFrases voc, Frase frase, String s, String subtitle, int closemode, Component comp) {
	MuiDialog dlg=makeMuiDialog(parentWindow, notifee, frase, s, false, closemode, comp);
	dlg.setSubTitle(parentWindow, voc, subtitle);
	return dlg;
}

public static MuiDialog makeMuiDialog(MuiWindow parentWindow, String s, boolean modal, int closemode, Component comp) {
	return makeMuiDialog(parentWindow, new Frase("    "+s), s, modal, closemode, comp);
}

public static MuiDialog makeMuiDialog(MuiWindow parentWindow, Frase frase, String s, boolean modal, int closemode, Component comp) {
	return makeMuiDialog(parentWindow, null, frase, s, modal, closemode, comp);
}

/**
 * Any parent that is not a MuiFrame is cast to MuiDialog; another MuiWindow type causes
 * ClassCastException.
 */
public static MuiDialog makeMuiDialog(MuiWindow parentWindow, MuiInputee notifee, Frase frase, String s, boolean modal, int closemode, Component comp) {
	if (parentWindow instanceof MuiFrame) {
		return new MuiDialog((MuiFrame)parentWindow, notifee, frase, s, modal, closemode, comp);
	} else {
		return new MuiDialog((MuiDialog)parentWindow, notifee, frase, s, modal, closemode, comp);
	}
}

///////////////////////////////

public static MuiFrame parentMuiFrameOf(Component comp) {
		// Climbs getParent() and stops at the first MuiFrame, or at the first MuiDialog, in which
		// case it returns that dialog's root frame; it returns null if neither is found.
		while (comp!=null) {
			if (comp instanceof MuiFrame) {
				return (MuiFrame)comp;
			} else if (comp instanceof MuiDialog) {
				return ((MuiDialog)comp).getFrame();
			}

			comp=comp.getParent();
		}
		
		return null;
	}
	
public static MuiWindow parentMuiWindowOf(Component comp) {
	return MuiWindowX.parentMuiWindowOf(comp);
}

public static MuiDialog parentMuiDialogOf(Component comp) {
	// Returns the nearest enclosing MuiDialog, or null once the top of the tree is reached.
	while (comp!=null) {
		if (comp instanceof MuiDialog) {
			return (MuiDialog)comp;
		}

		comp=comp.getParent();
	}
		
	return null;
}

///////////
public static Frame parentFrameOf(Component comp) {
	// Any AWT Frame is checked before MuiDialog, so a plain Frame in the chain ends the search.
	while (comp!=null) {
		if (comp instanceof Frame) {
			return (Frame)comp;
		} else if (comp instanceof MuiDialog) {
			return ((MuiDialog)comp).getFrame();
		}

		comp=comp.getParent();
	}
		
	return null;
}





// Temporarily gives the dialog a unique title and looks the native window up by it
private long findWindow() throws WinPeerException {
	// The search title is "FindWindow", then the letters and digits of the current title, then the
	// current milliseconds: "Save as" at 123 gives "FindWindowSaveas123".
	String origTitle = getTitle();
	String prefix = "FindWindow";
	String suffix = Long.toString(System.currentTimeMillis());
	StringBuffer buf=new StringBuffer(origTitle.length()+prefix.length()+suffix.length());
	buf.append(prefix);
	for (int i=0;i<origTitle.length();i++) {
		char c=origTitle.charAt(i);
		if (Character.isLetterOrDigit(c)) buf.append(c);
	}
	buf.append(suffix);
	String findTitle=new String(buf);
	
	try {		// make sure the title is reset
		int tries = 50;
		// Sets the title and looks it up up to 50 times; the finally block puts the original title
		// back even when WinPeer throws.
		while (--tries>=0) {
			// super.setTitle skips the uniqueness logic, so scripttitle is not touched.
			super.setTitle(findTitle);				// super, so the script title stays unchanged
			long hWnd=WinPeer.FindWindow(super.getTitle());

			if (hWnd!=0) return hWnd;
		}
	} finally {
		super.setTitle(origTitle);
	}
	
	// As a last resort it takes the window under the dialog's top-left corner, but only while the
	// dialog is visible.
	if (isVisible()) {
		try {
			Point pt=getLocationOnScreen();
			long hWnd=WinPeer.WindowFromPoint(pt.x, pt.y);
			if (hWnd!=0) return hWnd;
		} catch (IllegalComponentStateException e) {
		}
	}
	
	// Reached only when both the title search and the point lookup find nothing.
	throw new WinPeerException("WinPeer: Can't get window hWnd");
}


}
