/*
 * Builds a settings panel where the user picks an event that affects a sequence capture and an
 * optional delay after that event, then turns those choices into a Trigger object. Every input is
 * built from, and written back into, a field of the shared PIXCISeqTrigParms. The per-event option
 * pages sit in flip panels keyed by the mode character. User edits reach muiAction, which copies
 * all inputs into parms (getMuiInput), re-enables the inputs that suit the chosen mode
 * (setMuiDisable), shows the matching pages (setFlip) and passes parms on to the notifee.
 * getTrigger later reads parms and the capture parameters to build a hardware-assisted or software
 * trigger, wrapped in a field- or time-delay trigger when a delay is set; the config value 't' or
 * 'p' decides which event types, delay types and layout are offered.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements MuiInputee so each owned input reports its edits to muiAction, and Observer so that a
 * "formatChanged" string from pxlib can recompute which options the hardware allows.
 */
class PIXCIPickTriggerPanel extends MuiPanel
    implements MuiInputee, Observer
{
    /**
     * Same character as the 't' config value the constructor and setMuiDisable test against; that
     * config offers the full set of events and delays.
     */
    final static int            TRIGGER = 't';
    /**
     * Same character as the 'p' config value, which offers a reduced set of events and delays and
     * a layout without the zero-latency checkbox.
     */
    final static int            PAUSE = 'p';
    
    protected Kpxlib            pxlib;
    protected VideoImageObj     imageobj;
    protected MuiInputee        notifee;
    protected MuiDoxInput       dox_mode;
    protected MuiDoxInput       dox_gpinmode;
    protected MuiDoxInput       dox_gptrigmode;
    protected MuiDoxInput       dox_gpinbit;
    protected MuiDoxInput       dox_delaymode;
    protected MuiOnInput        on_trigirqonly;
    protected MuiNumInput       ni_delayfields;
    protected MuiNumInput       ni_delayimages;
    protected MuiNumInput       ni_pretrigimages;
    protected MuiNumInput       ni_delaytime;
    protected MuiNumInput       ni_gpinbit;
    protected MuiNumInput       ni_gpintrig;
    protected MuiNumInput       ni_gpintrigbounce;
    protected MuiNumInput       ni_gpinbounce;
    protected PickDatePanel     pck_date;
    protected PickDatePanel     pck_time;
    protected MuiOnInput        on_timeskipsec;
    protected MuiOnInput        on_timeskipmin;
    protected MuiOnInput        on_timeskiphour;
    /**
     * Shared settings object: the constructor and setMuiInput load the inputs from its fields,
     * getMuiInput writes them back, and getTrigger builds its result from them.
     */
    protected PIXCISeqTrigParms parms;
    protected RS232ParmPanel    pck_rs232;
    protected MuiNumInput       ni_vitchour;
    protected MuiNumInput       ni_vitcmin;
    protected MuiNumInput       ni_vitcsec;
    protected MuiNumInput       ni_vitcframe;
    protected MuiNumInput       ni_vitcline;
    protected MuiNumInput       ni_deltaarea;
    protected MuiNumInput       ni_deltagrey;
    
    /**
     * When false, dox_mode and each mode-dependent input are disabled, flip_opt1 shows its blank
     * page and flip_opt3 shows key 0.
     */
    protected boolean           active = true;
    /**
     * Any value above zero makes setMuiDisable pass 5 as the second state argument to each
     * setActive call; zero or less passes 0.
     */
    protected int               actstate = 0;
    /**
     * Together with actpercent, enables the "Pretrig. % Images" delay choice in setMuiDisable.
     */
    protected boolean           actpretrig = false;
    /**
     * Enables the "Delay % Images" choice, and is also required for the pretrigger choice.
     */
    protected boolean           actpercent = false;
    /**
     * In config 't', keeps the G.P. Input and G.P. Trigger events selectable even while
     * zero-latency-only is in force.
     */
    protected boolean           actliblive = false;
    /**
     * When false, the G.P. Trigger edge choice is passed state 1 instead of muiactive.
     */
    protected boolean           acttrigedge = true;
    /**
     * Zero-latency-only takes effect only when this is true; setActive clears parms.trigirqonly
     * whenever this is false.
     */
    protected boolean           irqtriggeroption = false;
    
    /**
     * Event option pages, keyed by the string form of the trigger mode that setFlip derives.
     */
    protected MuiFlip           flip_opt1;
    /**
     * Shows the delay page "d" whenever any event is chosen, and a blank page when none is.
     */
    protected MuiFlip           flip_opt2;
    /**
     * Shows the numeric input that matches parms.delaymode; its keys are the int mode values
     * themselves.
     */
    protected MuiFlip           flip_opt3;
    
    /**
     * These three trigger objects are reused: getTrigger configures and returns these same
     * instances instead of creating new ones.
     */
    protected TriggerMouse      trg_mouse;
    protected TriggerSmpte         trg_smpte;
    protected TriggerImageDelta trg_delta;
    
    protected int config;
    
    
    /**
     * Takes gpinBits as the number of general purpose input bits, gptrigCount as the number of
     * general purpose triggers, and gpinFirstBit as the number added to each bit index in its
     * label.
     */
    public PIXCIPickTriggerPanel (
        final MuiInputee notifee,
        final int config,
        final boolean panningOnly,
        final boolean pretrigAllowed,
        final int gpinBits,
        final int gptrigCount,
        final int gpinFirstBit,
        final ImageVorkerVideo vorker,
        final Kpxlib pxlib,
        final VideoImageObj imageobj,
        final PIXCISeqTrigParms parms,
        final String dialogPrefix
    )
    {
        this.notifee = notifee;
        this.parms = parms;
        this.pxlib = pxlib;
        this.imageobj = imageobj;
        this.config = config;
        
        if (config == 't')
        {
            /* OK */
        }
        // The 'p' layout does not show the zero-latency checkbox, so the flag is cleared here to
        // keep it from restricting the choices.
        if (config == 'p')
        {
            parms.trigirqonly = 0;
        }
        
        // The serial port list inside parms.rs232 is refreshed before pck_rs232 is built from it
        // further down.
        parms.rs232.updatePortList (false);     //refresh
        
        
//-----event------
        MoiFrases fx = new MoiFrases (getClass ());
        
        // Each item value is stored in parms.trigmode. setFlip maps that value to a flip key and
        // getTrigger switches on it, so the same characters must be used in all three places; 0
        // means no event.
        dox_mode = new MuiDoxInput (this, new RefIntVar (parms.trigmode),
            -1, true,
            131072);
        
        // Offered in both configs; selecting it hides the delay page and makes getTrigger return
        // null.
        dox_mode.addItem (fx, "None", dialogPrefix+"None",
            0, true);
                dox_mode.setTip (fx, "An event isn't used.", 0);
        // Mouse, date-and-time and time-of-day events are offered only in config 't'.
        if (config == 't')
        {
            dox_mode.addItem (fx, "Mouse Click", dialogPrefix+"Mouse Click",
                'm', true);
                    dox_mode.setTip (fx, "The event occurs when the large 'Fire' button is clicked.", 'm');
            dox_mode.addItem (fx, "Date & Time", dialogPrefix+"Date & Time",
                'd', true);
                    dox_mode.setTip (fx, "The event occurs when the specified date and time is passed.",'d');
            dox_mode.addItem (fx, "Time", dialogPrefix+"Time",
                'T', true);
                    dox_mode.setTip (fx, "The event occurs when the specified time (regardless of date) is passed.",'T');
        }
        if (config == 'p')
        {
        }
        // The RS-232 event is offered in both configs.
        dox_mode.addItem (fx, "RS-232", dialogPrefix+"RS-232",
            's', true);
                dox_mode.setTip (fx, "The event occurs when a single byte of any value is received via the specified RS-232 link.",'s');
        if (config == 't')
        {
            // VITC and image-delta events are offered only in config 't'.
            dox_mode.addItem (fx, "SMPTE VITC", dialogPrefix+"SMPTE VITC",
                'v', true);
                    dox_mode.setTip (fx, "The event occurs when the specified VITC time code, as encoded into the video, is passed.",'v');
        }
        
        if (config == 't')
        {
            dox_mode.addItem (fx, "Image Delta", dialogPrefix+"Image Delta",'D', true);
                dox_mode.setTip (fx, "The event occurs when the captured image stream has changed significantly.",'D');
        }
        // Stored as 't'; setMuiDisable later enables this item only when the hardware reports
        // usable input bits or, in 't' config, as the zero-latency rules allow.
        dox_mode.addItem (fx, "G.P. Input", dialogPrefix+"G.P. Input",
            't', true);
                dox_mode.setTip (fx, "The event occurs when a general purpose input of the frame grabber is changed.",'t');
        if (config == 't')
        {
            // Added enabled only when the grabber reports at least one general purpose trigger;
            // the two configs differ only in the tip text.
            dox_mode.addItem (fx, "G.P. Trigger", dialogPrefix+"G.P. Trigger",
                'c', (gptrigCount > 0));
                    dox_mode.setTip (fx, "The event occurs when a general purpose trigger of the frame grabber is triggered. Note: This need not be used if the camera is already in triggered mode.",'c');
        }
        if (config == 'p')
        {
            dox_mode.addItem (fx, "G.P. Trigger", dialogPrefix+"G.P. Trigger",
                'c', (gptrigCount > 0));
                    dox_mode.setTip (fx, "The event occurs when a general purpose trigger of the frame grabber is triggered.",'c');
        }
        // Called only after every item exists, so the bound trigmode can be checked against the
        // full item list.
        dox_mode.fixVarActive ();

//-----event extra option------
        dox_gpinmode = new MuiDoxInput (this, new RefIntVar (parms.gpinmode),
                                                -1, true, 0);
        // gpinmode values: 't' fires on any change, '1' on a 0-to-1 edge, '0' on a 1-to-0 edge.
        // getTrigger maps these to the directions 0, +1 and -1.
        dox_gpinmode.addItem (fx, "G.P. Input Change", dialogPrefix+"G.P. Input Change", 't', true);
        dox_gpinmode.addItem (fx, "G.P. Input 0=>1", dialogPrefix+"G.P. Input 0=>1", '1', true);
        dox_gpinmode.addItem (fx, "G.P. Input 1=>0", dialogPrefix+"G.P. Input 1=>0", '0', true);
        dox_gpinmode.fixVarActive ();
        
        dox_gptrigmode = new MuiDoxInput (this, new RefIntVar (parms.gptrigmode),
                                                -1, true, 0);
        // getTrigger passes gptrigmode as a boolean that is true only for 'r' (rising).
        dox_gptrigmode.addItem (fx, "G.P. Trigger Rising", dialogPrefix+"G.P. Trigger Rising", 'r', true);
        dox_gptrigmode.addItem (fx, "G.P. Trigger Falling", dialogPrefix+"G.P. Trigger Falling", 'f', true);
        dox_gptrigmode.fixVarActive ();
        
//-----delay type------
        dox_delaymode = new MuiDoxInput (this, new RefIntVar (parms.delaymode),
                -1, true,
                131072);
        // delaymode values 0, 'f', 't', '%' and 'p' double as the keys of flip_opt3, so each added
        // choice needs a matching page.
        dox_delaymode.addItem (fx, "Delay None", dialogPrefix+"Delay: None", 0, true);
        dox_delaymode.addItem (fx, "Delay N Fields", dialogPrefix+"Delay: By Number of Fields", 'f', true);
                dox_delaymode.setTip (fx, "After the selected event occurs, the effect on the sequence capture may be delayed by the specified number of video fields.", 'f');
        dox_delaymode.addItem (fx, "Delay N Seconds", dialogPrefix+"Delay: By Number of Seconds", 't', true);
                dox_delaymode.setTip (fx, "After the selected event occurs, the effect on the sequence capture may be delayed by the specified time period.", 't');
        if (config == 't')
        {
            // Percent-of-images delay is offered only in config 't'.
            dox_delaymode.addItem (fx, "Delay % Images", dialogPrefix+"Delay: By Percent of Saved Images", '%', true);
                    dox_delaymode.setTip (fx, "After the selected event occurs, the effect on the sequence capture is to be delayed by a percentage of the 'Images to Save'. Thus, if using a circular sequence with event stop, a delay of 75% will cause one quarter of the captured images to precede the event and the remainder to follow the event.",'%');
        }
        // Pretrigger is offered only when the caller allows it; a pretrigger of N% acts as a delay
        // of (100-N)% in getTrigger.
        if (pretrigAllowed)
        {
            dox_delaymode.addItem (fx, "Pretrig. % Images", dialogPrefix+"Pretrigger: By Percent of Saved Images", 'p', true);
                dox_delaymode.setTip (fx, "When using circular sequence with event stop, the event is delayed so as to implement pretriggering. A pretrigger of 75% will cause three quarters of the captured images to precede the event and the remainder to follow the event.(A Pretrigger of N% has the same effect as 'Delay Percent of Images' of (100-N)%).", 'p');
        }
        
        dox_delaymode.fixVar ();
        
//-----event args-----
        ni_delayfields = new MuiNumInput (this, fx,
                        "Delay Number of Fields",
                        dialogPrefix+"Delayed by Number of Fields",
                        new RefIntVar (parms.delayfields),
                        new MoiConstraintLong (0, Integer.MAX_VALUE),
                        new MoiStrLong (10),
                        new MoiIncDecLong (1),
                        MuiStyle.intWidth, 4259872);
        ni_delayfields.setUnits (fx, "fields");
        
        // Range 0..100; muiAction keeps this complementary to pretrigimages, for example 75 here
        // pairs with 25 there.
        ni_delayimages = new MuiNumInput (this, fx,
                        "Delay Percent of Images",
                        dialogPrefix+"Delayed by Percent of Saved Images",
                        new RefIntVar (parms.delayimages),
                        new MoiConstraintLong (0, 100),
                        new MoiStrLong (10),
                        new MoiIncDecLong (1),
                        MuiStyle.intWidth, 4259872);
        ni_delayimages.setUnits (fx, "%");
        
        // Range 0..100; getTrigger uses 100 minus this value as the delay percent.
        ni_pretrigimages = new MuiNumInput (this, fx,
                        "Pretrigger Percent of Images",
                        dialogPrefix+"Pretrigged by Percent of Saved Images",
                        new RefIntVar (parms.pretrigimages),
                        new MoiConstraintLong (0, 100),
                        new MoiStrLong (10),
                        new MoiIncDecLong (1),
                        MuiStyle.intWidth, 4259872);
        ni_pretrigimages.setUnits (fx, "%");
        
        // Stored as a double, but getTrigger casts it to long for PIXCITimeDelayedTrigger, so a
        // value of 2.7 becomes 2.
        ni_delaytime = new MuiNumInput (this, fx,
                        "Delay Time Period",
                        dialogPrefix+"Delayed by Time Period",
                        new RefDblVar (parms.delaytime),
                        new MoiConstraintDblTime (0, Integer.MAX_VALUE),
                        new MoiStrDblTime (102, 3, MuiStyle.intWidth, 1.0, 62, 4, 2), 
                        new MoiIncDecDbl (1.0),
                        MuiStyle.intWidth, 4259872);
                        
        // gpinbit holds a single-bit mask, not an index. With gpinBits = 4 the allowed range is
        // 1..8 and the display mask is 15. ni_gpinbit and dox_gpinbit both edit this same field,
        // and getMuiInput keeps them in step.
        ni_gpinbit = new MuiNumInput (this, fx, "G.P. Input Bit", dialogPrefix+"G.P. Input Bit",
                new RefIntVar (parms.gpinbit),
                new MoiConstraintLongBit (1,(1<<(gpinBits-1))),
                new MoiStrLongBit (2, (1<<gpinBits)-1, true),
                null, MuiStyle.intWidth, 4194336);
        ni_gpinbit.setTip (fx,"Which of the general purpose input signals is to be used for the event.");
        
        dox_gpinbit = new MuiDoxInput (this,
                new RefIntVar (parms.gpinbit), -1, true,
                0);
        // At least two bit buttons are created even when fewer input bits exist; buttons at or
        // beyond gpinBits are added disabled. For example, gpinBits = 1 and gpinFirstBit = 0 give
        // "0" (mask 1, enabled) and "1" (mask 2, disabled).
        for (int i=0; i<Math.max(2,gpinBits); i++)
        {
            dox_gpinbit.addItem (fx,
                Integer.toString(i+gpinFirstBit),
                dialogPrefix+"G.P. Input "+i,
                (1<<i),
                (i<gpinBits));
        }
        
        // Range 0..gptrigCount-1, clamped so that a count of 0 still gives the valid range 0..0.
        ni_gpintrig = new MuiNumInput (this, fx,
                    "G.P. Trigger Number",
                    dialogPrefix+"G.P. Trigger Number",
                    new RefIntVar (parms.gpintrig),
                    new MoiConstraintLong (0, Math.max (0, gptrigCount - 1)),
                    new MoiStrLong (10),
                    new MoiIncDecLong (1),
                    MuiStyle.intWidth, (gptrigCount > 0), 4259872);
        ni_gpintrig.setTip (fx,"Which of the general purpose triggers is to be used for the event.");
                
        // Both debounce values are doubles that getTrigger casts to int, dropping any fraction.
        // setMuiDisable disables them while zero-latency-only applies.
        ni_gpintrigbounce = new MuiNumInput (this, fx,
                    "G.P. Trigger Debounce",
                    dialogPrefix+"G.P. Trigger Debounce Delay",
                    new RefDblVar (parms.gpintrigbounce),
                    new MoiConstraintDblTime (0, Integer.MAX_VALUE),
                    new MoiStrDblTime (102, 1, MuiStyle.intWidth, 1, 2,2,2),
                    new MoiIncDecDbl (1.0),
                    MuiStyle.intWidth, 4259872);
        ni_gpinbounce = new MuiNumInput (this, fx,
                    "G.P. Input Debounce",
                    dialogPrefix+"G.P. Input Debounce Delay",
                    new RefDblVar (parms.gpinbounce),
                    new MoiConstraintDblTime (0, Integer.MAX_VALUE),
                    new MoiStrDblTime (102, 1, MuiStyle.intWidth, 1, 2,2,2),
                    new MoiIncDecDbl (1.0),
                    MuiStyle.intWidth, 4259872);
        
        
//=====irq only======
        on_trigirqonly = new MuiOnInput (this,
                    new RefIntVar (parms.trigirqonly),
                    -1, 1,
                    fx,
                    "0 Latency Only", dialogPrefix+"0 Latency Only",
                    true, true, 0x10);
        on_trigirqonly.setTip (fx,"Only allow trigger options which are supported by hardware. Other options are implemented by software - the latency until the trigger takes effect depends on the computer's speed and utilization.");
                
//=====SMPTE VITC======
        ni_vitchour = new MuiNumInput (this, fx,
                    "VITC Hour",
                    dialogPrefix+"VITC Hour",
                    new RefIntVar (parms.vitchour),
                    new MoiConstraintLong (0, 23),
                    new MoiStrLong (10),
                    new MoiIncDecLong (1),
                    MuiStyle.intWidth, 4259872);
                
        ni_vitcmin = new MuiNumInput (this, fx,
                    "VITC Minute",
                    dialogPrefix+"VITC Minute",
                    new RefIntVar (parms.vitcmin),
                    new MoiConstraintLong (0, 59),
                    new MoiStrLong (10),
                    new MoiIncDecLong (1),
                    MuiStyle.intWidth, 4259872);
        ni_vitcsec = new MuiNumInput (this, fx,
                    "VITC Second",
                    dialogPrefix+"VITC Second",
                    new RefIntVar (parms.vitcsec),
                    new MoiConstraintLong (0, 59),
                    new MoiStrLong (10),
                    new MoiIncDecLong (1),
                    MuiStyle.intWidth, 4259872);
        ni_vitcframe = new MuiNumInput (this, fx,
                    "VITC Frame",
                    dialogPrefix+"VITC Frame",
                    new RefIntVar (parms.vitcframe),
                    new MoiConstraintLong (0, 29),
                    new MoiStrLong (10),
                    new MoiIncDecLong (1),
                    MuiStyle.intWidth, 4259872);
        
        ni_vitcline = new MuiNumInput (this, fx,
                    "VITC Image Line",
                    dialogPrefix+"VITC Image Line",
                    new RefIntVar (parms.vitcline),
                    new MoiConstraintLong (0, 580),
                    new MoiStrLong (10),
                    new MoiIncDecLong (1),
                    MuiStyle.intWidth, 4259872);
        
        ni_vitchour.setTip (fx,"The hour, as decoded from VITC information, at which the event should occur.");
        ni_vitcmin.setTip (fx, "The minute, as decoded from VITC information, at which the event should occur.");
        ni_vitcsec.setTip (fx, "The second, as decoded from VITC information, at which the event should occur.");
        ni_vitcframe.setTip (fx, "The frame number (within the second), as decoded from VITC information, at which the event should occur.");
        ni_vitcline.setTip (fx, "The line number of the image which is expected to contain the VITC information. Only this one line of image data is examined.");
        
        // Area 1-100% and intensity 0-100%. muiAction pushes both to trg_delta after each edit,
        // and getTrigger sets them again along with pxlib and imageobj.
        ni_deltaarea = new MuiNumInput (this, fx, "Delta Area", dialogPrefix+"Delta Area",
            new RefDblVar (parms.deltaarea),
            new MoiConstraintDbl (1.0, 100.0),
            new MoiStrDbl (102, 3, MuiStyle.intWidth),
            new MoiIncDecDbl (1.0),
            MuiStyle.intWidth, 4259872);
        ni_deltaarea.setUnits (fx, "%");
        
        ni_deltagrey = new MuiNumInput (this, fx, "Delta Intensity", dialogPrefix+"Delta Intensity",
            new RefDblVar (parms.deltagrey),
            new MoiConstraintDbl (0.0, 100.0),
            new MoiStrDbl (102, 3, MuiStyle.intWidth),
            new MoiIncDecDbl (1.0),
            MuiStyle.intWidth, 4259872);
        ni_deltagrey.setUnits (fx, "%");
        
        ni_deltaarea.setTip (fx,"The smallest area of the image, in percent of the total image area, that need be changed for the event to occur (i.e. a larger percentage is less sensitive).");
        ni_deltagrey.setTip (fx, "The degree of change, of maximum pixel value, required for the event to occur (i.e. a larger percentage is less sensitive).");
        

//-----trigger args------
        pck_date = new PickDatePanel (this, fx,
                            "Trigger Date&Time", dialogPrefix+"Trigger Date/Time",
                            "Current Date&Time", dialogPrefix+"Current Date/Time",
                            parms.date,
                            MuiStyle.dateFormat, (MuiStyle.strWidth/2), 32);
        pck_time = new PickDatePanel (this, fx,
                            "Trigger Time", dialogPrefix+"Trigger Time",
                            "Current Time", dialogPrefix+"Current Time",
                            parms.time,
                            MuiStyle.timeFormat, (MuiStyle.strWidth/2), 32, 't');
        on_timeskipsec  = new MuiOnInput (this, new RefIntVar (parms.timeskipsec), -1, 1, fx, "Ignore Second", dialogPrefix+"Ignore Second", true, true, 0x10);
        on_timeskipmin  = new MuiOnInput (this, new RefIntVar (parms.timeskipmin), -1, 1, fx, "Ignore Minute", dialogPrefix+"Ignore Minute", true, true, 0x10);
        on_timeskiphour = new MuiOnInput (this, new RefIntVar (parms.timeskiphour),-1,1, fx, "Ignore Hour",   dialogPrefix+"Ignore Hour", true, true, 0x10);
        
        // getMuiInput replaces parms.rs232 with the object this panel returns, so the panel's copy
        // is the current one.
        pck_rs232 = new RS232ParmPanel (this, parms.rs232,1024,dialogPrefix);
        trg_mouse = new TriggerMouse (96,96,false,dialogPrefix);
        trg_smpte = new TriggerSmpte (MuiStyle.intWidth,true,dialogPrefix);
        trg_delta = new TriggerImageDelta (MuiStyle.intWidth,true,dialogPrefix);
        
//-----pretrig layout------
        dox_gpinbit.setLayout (new GridLayout(2,0));
        
        // Each page panel below becomes one flip_opt1 page; the VITC and RS-232 pages are wrapped
        // in scroll panels.
        MuiPanel p_vitc = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (p_vitc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vitchour);
        AwtX.gridBagAdd (p_vitc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vitcmin);
        AwtX.gridBagAdd (p_vitc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vitcsec);
        AwtX.gridBagAdd (p_vitc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vitcframe);
        AwtX.gridBagAdd (p_vitc, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vitcline);
        AwtX.gridBagAdd (p_vitc, 0, -1, 1, 1, GridBagConstraints.EAST, trg_smpte);
        
        MuiPanel p_delta = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (p_delta, 0, -1, 1, 1, GridBagConstraints.EAST, ni_deltaarea);
        AwtX.gridBagAdd (p_delta, 0, -1, 1, 1, GridBagConstraints.EAST, ni_deltagrey);
        AwtX.gridBagAdd (p_delta, 0, -1, 1, 1, GridBagConstraints.EAST, trg_delta);
        
        MuiPanel p_gpin = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (p_gpin, 0, -1, 1, 1, GridBagConstraints.WEST, ni_gpinbit);
        AwtX.gridBagAdd (p_gpin, 1, -1, 1, 1, GridBagConstraints.CENTER, dox_gpinbit);
        AwtX.gridBagAdd (p_gpin, 0, -1, 2, 1, GridBagConstraints.CENTER, dox_gpinmode, MuiStyle.getScaledVerticalInsets(25));
        AwtX.gridBagAdd (p_gpin, 0, -1, 1, 1, GridBagConstraints.WEST, ni_gpinbounce);
        
        MuiPanel p_gptrig = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (p_gptrig, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_gpintrig);
        AwtX.gridBagAdd (p_gptrig, 0, -1, 1, 1, GridBagConstraints.CENTER, dox_gptrigmode);
        // The trigger debounce input is shown only in config 'p'.
        if (config == 'p')
        {
            AwtX.gridBagAdd (p_gptrig, 0, -1, 1, 1, GridBagConstraints.CENTER, ni_gpintrigbounce);
        }
        MuiPanel p_mouse = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (p_mouse, 0, -1, 1, 1, GridBagConstraints.EAST, trg_mouse);
        
        MuiPanel p_date = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (p_date, 0, -1, 1, 1, GridBagConstraints.EAST, pck_time);
        AwtX.gridBagAdd (p_date, 0, -1, 1, 1, GridBagConstraints.EAST, on_timeskipsec);
        AwtX.gridBagAdd (p_date, 0, -1, 1, 1, GridBagConstraints.EAST, on_timeskipmin);
        AwtX.gridBagAdd (p_date, 0, -1, 1, 1, GridBagConstraints.EAST, on_timeskiphour);
        
        // Key 0 shows a blank label so the delay area stays visible when no delay is chosen.
        flip_opt3 = new MuiFlip ();
        flip_opt3.addFlip (0, new MuiBorderPanel (
                null, null, new Label(" "), null, null));
        flip_opt3.addFlip ('f', new MuiBorderPanel (
                null, null, null, ni_delayfields, null));
        flip_opt3.addFlip ('%', new MuiBorderPanel (
                null, null, null, ni_delayimages, null));
        flip_opt3.addFlip ('p', new MuiBorderPanel (
                null, null, null, ni_pretrigimages, null));
        flip_opt3.addFlip ('t', new MuiBorderPanel (
                null, null, null, ni_delaytime, null));
        
        // flipPanel is the single "d" page of flip_opt2, so the delay-value input appears only
        // when an event is selected.
        MuiPanel flipPanel = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (flipPanel, -1, -1, 1, 1, GridBagConstraints.WEST, flip_opt3);
        
//-----trigger layout-----
        flip_opt1 = new MuiFlip ();
        flip_opt1.add (" ", new MuiPanel ());
        
        flip_opt1.add ("m", p_mouse);
        flip_opt1.add ("d", pck_date);
        flip_opt1.add ("T", p_date);
        flip_opt1.add ("s", new MuiScrollPanel (pck_rs232,0,new Dimension (0,0)));
        
        flip_opt1.add ("v", new MuiScrollPanel (p_vitc,0, new Dimension (0,0)));
        flip_opt1.add ("D", p_delta);
        flip_opt1.add ("t", p_gpin);
        flip_opt1.add ("c", p_gptrig);
        
        flip_opt2 = new MuiFlip ();
        flip_opt2.add (" ", new MuiPanel ());
        flip_opt2.add ("d", flipPanel);
        
//-----final layout------
        swingSetLayout (new BorderLayout ());
        if (config == 't')
        {
            swingAdd ("Center", new MuiBorderPanel (
                null,
                null, new MuiBox1 (fx, "Event Options", flip_opt1),
                null, new MuiBox1 (fx, "Delay & Pretrigger Options", flip_opt2)));
            swingAdd ("West", new MuiBox1 (fx,
                "Event Type", new MuiBorderPanel (
                    dox_mode, null,
                    null,
                    null, on_trigirqonly)));
            swingAdd ("East", new MuiBox1 (fx,
                "Delay & Pretrigger", dox_delaymode));
        }
        if (config == 'p')
        {
            swingAdd ("Center", new MuiBorderPanel (
                null,
                null, new MuiBox1 (fx, "Event Options", flip_opt1),
                null, new MuiBox1 (fx, "Delay Options", flip_opt2)));
            swingAdd ("West", new MuiBox1 (fx,
                "Event Type", new MuiBorderPanel (
                    dox_mode, null, null, null, null)));
            swingAdd ("East",new MuiBox1 (fx, "Delay", dox_delaymode));
        }
        // Initial sync: read the inputs into parms first so setMuiDisable and setFlip act on the
        // values the inputs hold, then start listening to pxlib once the panel is complete.
        getMuiInput (null);
        setMuiDisable ();
        setFlip ();
        pxlib.addObserver (this);
    }
    
    /**
     * Stops pxlib from calling update on this panel and releases the two date pickers before the
     * base dispose.
     */
    public void dispose ()
    {
        if (pxlib != null)  pxlib.deleteObserver (this);
        if (pck_date != null)   pck_date.dispose ();
        if (pck_time != null)   pck_time.dispose ();
        super.dispose ();
    }
    
    /**
     * Only the string "formatChanged" from pxlib, while active, causes a refresh, because
     * setMuiDisable asks pxlib which hardware triggers and inputs the current unit offers.
     */
    public void update (Observable obs, Object obj)
    {
        if ((obs == pxlib) && (obj instanceof String))
        {
            if ((((String)obj).equals ("formatChanged")) && active )
            {
                setMuiDisable ();
                setFlip ();
            }
        }
    }
    
    /**
     * Recomputes which inputs are enabled from parms, the active flags and pxlib hardware queries.
     * The per-item dox_mode calls can change the selection, in which case parms and pages are
     * refreshed.
     */
    protected void setMuiDisable ()
    {
        int muiactive = actstate > 0 ? 5 : 0;
        
        // Zero-latency-only is in force only when the user checked it and the caller permits the
        // option.
        boolean irqactive = ((parms.trigirqonly != 0) && irqtriggeroption );
        
        // The delay choice is enabled only once some event is chosen.
        dox_delaymode.setActive ((active&&(parms.trigmode!=0)),muiactive);
        ni_delayfields.setActive ((active&&(parms.delaymode=='f')), muiactive);
        ni_delayimages.setActive ((active&&(parms.delaymode=='%')),muiactive);
        ni_pretrigimages.setActive ((active&&(parms.delaymode=='p')), muiactive);
        ni_delaytime.setActive ((active&&(parms.delaymode=='t')),muiactive);
        // Modes 't', '1' and '0' all use the input-bit and edge inputs; getTrigger treats '1' and
        // '0' as fixed-direction input events.
        ni_gpinbit.setActive ((active&&((parms.trigmode=='t')||(parms.trigmode =='1')||(parms.trigmode =='0'))),muiactive);
        dox_gpinbit.setActive ((active&&((parms.trigmode=='t')||(parms.trigmode =='1')||(parms.trigmode =='0'))),muiactive);
        dox_gpinmode.setActive ((active&&((parms.trigmode=='t')||(parms.trigmode =='1')||(parms.trigmode =='0'))),muiactive);
        
        // Input debounce is applied in software, so it is disabled under zero-latency-only.
        ni_gpinbounce.setActive ((active && (!irqactive) && ((parms.trigmode=='t')||(parms.trigmode =='1')||(parms.trigmode =='0'))),muiactive);
        
        pck_date.setActive ((active && (parms.trigmode=='d')), muiactive);
        
        pck_time.setActive ((active && (parms.trigmode=='T')), muiactive);
        on_timeskipsec.setActive ((active && (parms.trigmode=='T')), muiactive);
        on_timeskipmin.setActive ((active && (parms.trigmode=='T')), muiactive);
        on_timeskiphour.setActive ((active && (parms.trigmode=='T')), muiactive);
        
        pck_rs232.setActive ((active && (parms.trigmode=='s')),muiactive);
        
        ni_vitchour.setActive ((active && (parms.trigmode=='v')), muiactive);
        ni_vitcmin.setActive ((active && (parms.trigmode=='v')), muiactive);
        ni_vitcsec.setActive ((active && (parms.trigmode=='v')), muiactive);
        ni_vitcframe.setActive ((active && (parms.trigmode=='v')), muiactive);
        ni_vitcline.setActive ((active && (parms.trigmode=='v')), muiactive);
        
        trg_mouse.setActive ((active && (parms.trigmode=='m')), muiactive);
        
        ni_gpintrig.setActive ((active && (parms.trigmode=='c')), muiactive);
        ni_gpintrigbounce.setActive ((active && (!irqactive) && (parms.trigmode=='c')), muiactive);
        // The edge choice is enabled only for G.P. Trigger with acttrigedge; if the mode is 'c'
        // but acttrigedge is false, it gets state 1 instead of muiactive.
        dox_gptrigmode.setActive ((active && (parms.trigmode=='c')&&(acttrigedge)),
                    (active && (parms.trigmode=='c')&&(!acttrigedge)) ? 1: muiactive);
        
        on_trigirqonly.setActive ((active && irqtriggeroption), muiactive);
        // The delta inputs get state 0 regardless of actstate.
        ni_deltaarea.setActive ((active && (parms.trigmode=='D')), 0);
        ni_deltagrey.setActive ((active && (parms.trigmode=='D')), 0);
        
        dox_mode.setActive (active, muiactive);
        // Under zero-latency-only, each software-implemented event item is disabled one by one
        // while the rest of dox_mode stays enabled.
        dox_mode.setActive1 ('m', (active&&(!irqactive)), 1, muiactive);
        dox_mode.setActive1 ('d', (active&&(!irqactive)), 1, muiactive);
        dox_mode.setActive1 ('T', (active&&(!irqactive)), 1, muiactive);
        dox_mode.setActive1 ('y', (active&&(!irqactive)), 1, muiactive);
        dox_mode.setActive1 ('s', (active&&(!irqactive)), 1, muiactive);
        dox_mode.setActive1 ('v', (active&&(!irqactive)), 1, muiactive);
        dox_mode.setActive1 ('D', (active&&(!irqactive)), 1, muiactive);
        if (config == 't')
        {
            // In 't' config the input and trigger events survive zero-latency-only when actliblive
            // is true. G.P. Trigger also needs pxlib to report trigger support for this unit and
            // video state.
            dox_mode.setActive1 ('t', (active&&((!irqactive)||actliblive)), 1, muiactive);
            dox_mode.setActive1 ('c', (active&&((!irqactive)||actliblive)&&(pxlib.getGptrigCountCount (imageobj.getUnitID(),31232 + imageobj.getDefineState(),0))), 1, muiactive);
        }
        if (config == 'p')
        {
            // In 'p' config these two events depend only on whether the hardware reports input bit
            // indexing or at least one trigger.
            dox_mode.setActive1 ('t', (active&&(pxlib.getExtbitIndexing (imageobj.getUnitID())>=0)), 1, muiactive);
            dox_mode.setActive1 ('c', (active&&(pxlib.getGptrigCountCount (imageobj.getUnitID())>0)), 1, muiactive);
        }
        
        // If fixVarActive reports a change, for example because the chosen event was just
        // disabled, parms and the pages are re-read so they follow the new selection.
        if (dox_mode.fixVarActive ())
        {
            getMuiInput (dox_mode);
            setFlip ();
        }
        
//-----delay------
        dox_delaymode.setActive1 ('t', !irqactive, 1, muiactive);
        dox_delaymode.setActive1 ('p', (actpretrig&&actpercent), 1, muiactive);
        dox_delaymode.setActive1 ('%', actpercent, 1, muiactive);
        
        if (dox_delaymode.fixVarActive ())
        {
            getMuiInput (dox_delaymode);
            setFlip ();
        }
        
    }
    
//----------dialog-----------
    
    
    protected void setMuiInput()
    {
        pck_date.setDate (parms.date);
        pck_time.setDate (parms.time);
        pck_rs232.setParms (parms.rs232); 
        on_trigirqonly.setVar (new RefIntVar (parms.trigirqonly));
        on_timeskipsec.setVar (new RefIntVar (parms.timeskipsec));
        on_timeskipmin.setVar (new RefIntVar (parms.timeskipmin));
        on_timeskiphour.setVar (new RefIntVar (parms.timeskiphour));
        
        dox_mode.setVar (new RefIntVar (parms.trigmode));
        dox_gpinmode.setVar (new RefIntVar (parms.gpinmode));
        dox_gptrigmode.setVar (new RefIntVar (parms.gptrigmode));
        dox_delaymode.setVar (new RefIntVar (parms.delaymode));
        
        ni_delayfields.setVar (new RefIntVar (parms.delayfields));
        ni_delayimages.setVar (new RefIntVar (parms.delayimages));
        ni_pretrigimages.setVar (new RefIntVar (parms.pretrigimages));
        ni_delaytime.setVar (new RefDblVar (parms.delaytime));
        ni_gpintrig.setVar (new RefIntVar (parms.gpintrig));
        ni_gpintrigbounce.setVar (new RefDblVar (parms.gpintrigbounce));
        ni_gpinbounce.setVar (new RefDblVar (parms.gpinbounce));
        
        ni_vitchour.setVar (new RefIntVar (parms.vitchour));
        ni_vitcmin.setVar (new RefIntVar (parms.vitcmin));
        ni_vitcsec.setVar (new RefIntVar (parms.vitcsec));
        ni_vitcframe.setVar (new RefIntVar (parms.vitcframe));
        ni_vitcline.setVar (new RefIntVar (parms.vitcline));
        
        ni_deltaarea.setVar (new RefDblVar (parms.deltaarea));
        ni_deltagrey.setVar (new RefDblVar (parms.deltagrey));
        
        dox_gpinbit.setVar (new RefIntVar (parms.gpinbit));
        ni_gpinbit.setVar (new RefIntVar (parms.gpinbit));
    }
    
    /**
     * Copies every input back into parms. source only matters for gpinbit, which two inputs edit:
     * the one that raised the event wins and both are then updated. Clicking bit button mask 4
     * sets gpinbit to 4 and ni_gpinbit shows 4; with a null source the numeric input wins.
     */
    protected void getMuiInput (final Object source)
    {
        parms.date = pck_date.getTheDate();
        parms.time = pck_time.getTheDate();
        parms.rs232 = pck_rs232.getParms();
        parms.trigmode = (dox_mode.getTheVar ()).get ();
        parms.gpinmode = dox_gpinmode.getTheVar().get ();
        parms.gptrigmode = dox_gptrigmode.getTheVar().get ();
        parms.delaymode = dox_delaymode.getTheVar().get ();
        parms.trigirqonly = on_trigirqonly.getTheVar().get ();
        parms.timeskipsec =on_timeskipsec.getTheVar().get ();
        parms.timeskipmin =on_timeskipmin.getTheVar().get ();
        parms.timeskiphour=on_timeskiphour.getTheVar().get ();
        
        parms.delayfields =((RefInt)ni_delayfields.getTheVar()).get ();
        parms.delayimages = ((RefInt)ni_delayimages.getTheVar()).get ();
        parms.pretrigimages =((RefInt)ni_pretrigimages.getTheVar()).get ();
        parms.delaytime = ((RefDbl)ni_delaytime.getTheVar()).get ();
        parms.gpintrig =((RefInt)ni_gpintrig.getTheVar()).get ();
        parms.gpintrigbounce =((RefDbl)ni_gpintrigbounce.getTheVar()).get ();
        parms.gpinbounce =((RefDbl)ni_gpinbounce.getTheVar()).get ();
        
        parms.vitchour=((RefInt)ni_vitchour.getTheVar()).get ();
        parms.vitcmin=((RefInt)ni_vitcmin.getTheVar()).get ();
        parms.vitcsec=((RefInt)ni_vitcsec.getTheVar()).get ();
        parms.vitcframe=((RefInt)ni_vitcframe.getTheVar()).get ();
        parms.vitcline=((RefInt)ni_vitcline.getTheVar()).get ();
        parms.deltaarea=((RefDbl)ni_deltaarea.getTheVar()).get ();
        parms.deltagrey=((RefDbl)ni_deltagrey.getTheVar()).get ();
        
        if (source == dox_gpinbit)      parms.gpinbit=dox_gpinbit.getTheVar().get ();
        else                            parms.gpinbit=((RefInt)ni_gpinbit.getTheVar()).get ();
        ni_gpinbit.updateVar (parms.gpinbit);
        dox_gpinbit.updateVar (parms.gpinbit);
    }
    
    /**
     * Maps trigmode to a flip_opt1 key; '1' and '0' share the "t" input page, and a mode with no
     * case leaves the key as an empty string.
     */
    protected void setFlip ()
    {
        String item = "";
        switch (parms.trigmode)
        {
            case 'm':
                item = "m";
                break;
            case 'd':
                item = "d";
                break;
            case 'T':
                item = "T";
                break;
            case 'y':
                item = "y";
                break;
            case 's':
                item = "s";
                break;
            case 'v':
                item = "v";
                break;
            case 'D':
                item = "D";
                break;
            case 0:
                item = " ";
                break;
            case 't':
                item = "t";
                break;
            case '1':
                item = "t";
                break;
            case '0':
                item = "t";
                break;
            case 'c':
                item = "c";
                break;
        }
        // When inactive, every event page is replaced by the blank page; flip_opt3 falls back to
        // its blank key 0.
        flip_opt1.setFlip (active ? item : " ");
        flip_opt2.setFlip ((parms.trigmode==0) ? " " : "d");
        if (flip_opt3 != null)
            flip_opt3.setFlip (active ? parms.delaymode : 0);
    }
    
    /**
     * Central handler for edits from the inputs, the RS-232 panel and the two date pickers. Each
     * such edit refreshes parms, enabled states and pages before the owner is told.
     */
    public void muiAction (Object source, Object arg1, Object arg2)
    {
        if ((source instanceof MuiInput) || (source==pck_rs232)
                    || (source == pck_date) || (source == pck_time) )
        {
            getMuiInput (source);
            setMuiDisable ();
            setFlip ();
        }
                
        // Keeps the two percentages complementary. In '%' mode, pretrigimages is set from
        // delayimages (75 gives 25); delayimages is then recomputed as 100 minus pretrigimages,
        // which leaves it at 75 in that case. Both inputs are reloaded afterwards.
        if (source.equals (ni_delayimages) || source.equals (ni_pretrigimages))
        {
            if (parms.delaymode == '%')
                parms.pretrigimages = 100 - parms.delayimages;
            if (parms.delaymode == 'p');
            parms.delayimages = 100 - parms.pretrigimages;
            ni_delayimages.setVar (new RefIntVar (parms.delayimages));
            ni_pretrigimages.setVar (new RefIntVar (parms.pretrigimages));
        }
        
        // Sends the current delta thresholds to the shared trg_delta on each action, not only when
        // getTrigger runs.
        trg_delta.setImageDeltaParm (parms.deltaarea, parms.deltagrey);
        // The owner receives this panel and the updated parms.
        if (notifee != null)        notifee.muiAction (this, parms, null);
    }

    /**
     * Called by the owner to say what the capture setup allows. It stores the flags and refreshes
     * enabled states and pages.
     */
    public void setActive (boolean active, int actstate, boolean actpretrig, boolean actpercent, boolean actliblive, boolean irqtriggeroption, boolean acttrigedge)
    {
        this.active = active;
        this.actstate = actstate;
        this.actpretrig = actpretrig;
        this.actpercent = actpercent;
        this.actliblive = actliblive;
        this.irqtriggeroption = irqtriggeroption;
        this.acttrigedge = acttrigedge;
        
        // When zero-latency is not permitted, the flag is cleared in both parms and the checkbox
        // so it cannot restrict choices or triggers later.
        if (!this.irqtriggeroption)
        {
            if (parms.trigirqonly != 0)
            {
                MuiOnInput on_trigirqonly = this.on_trigirqonly;
                parms.trigirqonly = 0;
                on_trigirqonly.setVar (new RefIntVar (0));
            }
        }
            
        setMuiDisable ();
        setFlip ();
    }
    
    /**
     * Returns the chosen trigger number only when the G.P. Trigger event is selected, otherwise
     * -1.
     */
    public int isGpTrig()
    {
        return (parms.trigmode != 'c') ? -1 : parms.gpintrig;
    }
    
    public int getGpTrigEdge()
    {
        return parms.gptrigmode;
    }
    
    /**
     * Updates parms and the edge input together without calling muiAction, so the notifee is not
     * told.
     */
    public void setGpTrigEdge (int newEdge)
    {
        parms.gptrigmode = newEdge;
        dox_gptrigmode.setVar (new RefIntVar (parms.gptrigmode));
    }
    
    /**
     * Builds the trigger for the current parms. Mode 0 and any mode without a case give null.
     * Modes 'm', 'v' and 'D' return the shared instances; the others create new objects.
     * Hardware-assisted triggers return early, while the rest may be wrapped in a delay trigger at
     * the end.
     */
    public Trigger getTrigger (final Kpxlib pxlib, final VideoImageObj imageobj, final int unitid, final PIXCISeqCaptureParms cap, final boolean capParmsChanged)
    {
        Trigger trigger = null;
        switch (parms.trigmode)
        {
            case 0:
                trigger = null;
                break;
            case 'm':
                trigger = trg_mouse;
                break;
            case 'd':
                // Copies the date so later edits to parms.date do not change the trigger.
                trigger = new TriggerDate (new Date (parms.date.getTime()));
                break;
            case 'T':
                trigger = new TriggerTime (new Date (parms.time.getTime()),
                            (parms.timeskiphour != 0),  (parms.timeskipmin != 0),  (parms.timeskipsec != 0));
                break;
            case 'y':
                break;
            case 's':
                trigger = new TriggerRS232 (-1, parms.rs232);
                break;
            // A failed video-state query is caught and ignored; the VITC trigger is then set up
            // from the parms fields and this unit.
            case 'v':
                int videostate = 0;
                try
                {
                    Kpxvidstate vidstate = new Kpxvidstate ();
                    pxlib.getState (0, 31232+imageobj.getDefineState(), vidstate);
                    videostate = 0;
                }
                catch (JpxerrnoException exception) {}
                trg_smpte.setSmpteParm (imageobj, unitid, parms.vitcline, parms.vitchour, parms.vitcmin, parms.vitcsec, parms.vitcframe, videostate);
                trigger = trg_smpte;
                break;
            case 'D':
                trg_delta.setImageDeltaParm (pxlib, imageobj, parms.deltaarea, parms.deltagrey);
                trigger = trg_delta;
                break;
            // Modes '1' and '0' build a software input trigger with direction +1 or -1 and the
            // debounce truncated to int.
            case '1':
                trigger = new PIXCIGpinTrigger(pxlib, imageobj, parms.gpinbit, 1, (int)parms.gpinbounce);
                break;
            case '0':
                trigger = new PIXCIGpinTrigger(pxlib, imageobj, parms.gpinbit, -1, (int)parms.gpinbounce);
                break;
            // The hardware path requires all of these: the unit has input bits, the capture op
            // includes ISTRIGGER, the capture mode is LIVELIB, the style is not ICAS, config is
            // 't' and the capture parameters changed. The delay is then folded into the hardware
            // trigger as a field count.
            case 't':
                // hardware (irq) trigger on a general purpose input, if usable
                if ((pxlib.getExtinbitCount (this.imageobj.getUnitID())>0)
                    && (cap.captop&PIXCISeqCaptureParms.ISTRIGGER) != 0
                    && cap.captmode == PIXCISeqCaptureParms.LIVELIB
                    && !XXAP.isICASStyle()
                    && (config == 't')
                    && capParmsChanged
                )
                {
                    // With a buffer range set, the image count is that range's size; for example,
                    // start 10 and end 59 give 50 images.
                    int camMaximages = cap.captmaximages;
                    if (cap.captbufstart >= 0)
                        camMaximages = Math.abs (cap.captbufend - cap.captbufstart) + 1;
                    
                    // A time delay is handled here only when it is zero; a nonzero time delay
                    // leaves trigger null and falls through to the software input trigger.
                    if ((parms.delaymode == 0)
                            || ((parms.delaymode == 't')
                            && (parms.delaytime == 0.0))
                            )       trigger = new PIXCIGpTrigTrigger (pxlib, imageobj, cap.captop, (parms.gptrigmode == 'r'), parms.gpinbit, parms.gpinmode, 0);
                    if (parms.delaymode == 'f')
                                    trigger = new PIXCIGpTrigTrigger (pxlib, imageobj, cap.captop, (parms.gptrigmode == 'r'), parms.gpinbit, parms.gpinmode, parms.delayfields);
                    // Delay in fields = captfieldint × images × percent / 100, rounded. For
                    // example, 2 fields per image, 50 images and 75% give 75 fields.
                    if (parms.delaymode == '%')
                                    trigger = new PIXCIGpTrigTrigger (pxlib, imageobj, cap.captop, (parms.gptrigmode == 'r'), parms.gpinbit, parms.gpinmode,
                                                                IntX.round (cap.captfieldint * (camMaximages * parms.delayimages) / 100.0));
                    if (parms.delaymode == 'p')
                                    trigger = new PIXCIGpTrigTrigger (pxlib, imageobj, cap.captop, (parms.gptrigmode == 'r'), parms.gpinbit, parms.gpinmode,
                                                                IntX.round (cap.captfieldint * (camMaximages * (100-parms.pretrigimages)) / 100.0));
                    // Returning here skips the delay wrapping below, since the delay is already
                    // built into this trigger.
                    if (trigger != null)
                    {
                        ErrLog.postTraceRD (this, "Using irq gpio trigger");
                        return trigger;
                    }
                }
                // Software input trigger: gpinmode '0' maps to direction -1, '1' to +1, and
                // anything else, such as 't' (any change), to 0.
                switch (parms.gpinmode)
                {
                    case '0':
                        trigger = new PIXCIGpinTrigger(pxlib, imageobj, parms.gpinbit, -1, (int)parms.gpinbounce);
                        break;
                    case '1':
                        trigger = new PIXCIGpinTrigger(pxlib, imageobj, parms.gpinbit, 1, (int)parms.gpinbounce);
                        break;
                    default:
                        trigger = new PIXCIGpinTrigger(pxlib, imageobj, parms.gpinbit, 0, (int)parms.gpinbounce);
                }
                break;
            // Same hardware conditions and delay folding as the input case, but using the trigger
            // number and -1 in place of the input mode.
            case 'c':
                if ((pxlib.getGptrigCountCount (this.imageobj.getUnitID())>0)
                    && (cap.captop&PIXCISeqCaptureParms.ISTRIGGER) != 0
                    && cap.captmode == PIXCISeqCaptureParms.LIVELIB
                    && !XXAP.isICASStyle()
                    && (config == 't')
                    && capParmsChanged
                )
                {
                    int camMaximages = cap.captmaximages;
                    if (cap.captbufstart >= 0)
                        camMaximages = Math.abs (cap.captbufend - cap.captbufstart) + 1;
                    
                    if ((parms.delaymode == 0)
                            || ((parms.delaymode == 't')
                            && (parms.delaytime == 0.0))
                            )       trigger = new PIXCIGpTrigTrigger (pxlib, imageobj, cap.captop, (parms.gptrigmode == 'r'), parms.gpintrig, -1, 0);
                    if (parms.delaymode == 'f')
                                    trigger = new PIXCIGpTrigTrigger (pxlib, imageobj, cap.captop, (parms.gptrigmode == 'r'), parms.gpintrig, -1, parms.delayfields);
                    if (parms.delaymode == '%')
                                    trigger = new PIXCIGpTrigTrigger (pxlib, imageobj, cap.captop, (parms.gptrigmode == 'r'), parms.gpintrig, -1,
                                                                IntX.round (cap.captfieldint * (camMaximages * parms.delayimages) / 100.0));
                    if (parms.delaymode == 'p')
                                    trigger = new PIXCIGpTrigTrigger (pxlib, imageobj, cap.captop, (parms.gptrigmode == 'r'), parms.gpintrig, -1,
                                                                IntX.round (cap.captfieldint * (camMaximages * (100-parms.pretrigimages)) / 100.0));
                    if (trigger != null)
                    {
                        ErrLog.postTraceRD (this, "Using irq trigger");
                        return trigger;
                    }
                }
                // Software fallback that counts trigger events, with the trigger debounce
                // truncated to int.
                trigger = new PIXCIGpinCntTrigger (pxlib, imageobj, parms.gpintrig, (int)parms.gpintrigbounce);
                break;
        }
        // No event chosen, or a mode with no case, gives no trigger.
        if (trigger == null)                                         return null;
        // Only triggers not returned early reach this point, so the zero-latency flag is cleared
        // in parms and in the checkbox.
        if (parms.trigirqonly != 0)
        {
            MuiOnInput on_trigirqonly = this.on_trigirqonly;
            parms.trigirqonly = 0;
            on_trigirqonly.setVar (new RefIntVar (0));
        }
        // Wraps the trigger according to the delay mode; a delay of zero returns the trigger
        // unwrapped.
        switch (parms.delaymode)
        {
            case 0:
                return trigger;
            case 'f':
                if (parms.delayfields == 0)             return trigger;
                return new PIXCIFieldDelayedTrigger (trigger, pxlib,imageobj, parms.delayfields);
            case 't':
                if (parms.delaytime == 0.0)             return trigger;
                // The delay time is truncated to long, so 2.7 becomes 2.
                return new PIXCITimeDelayedTrigger (trigger, pxlib,imageobj, (long)parms.delaytime);
            // Both percent modes reduce to one delay percent; a pretrigger of 75 becomes a delay
            // of 25.
            case '%':
            case 'p':
                {
                    int camMaximages = cap.captmaximages;
                    if (cap.captbufstart >= 0)
                        camMaximages = Math.abs (cap.captbufend - cap.captbufstart) + 1;
                    
                    int percent = (parms.delaymode == '%'
                                            ? parms.delayimages
                                            : (100 - parms.pretrigimages));
                    
                    // Timed snaps use a time delay. For example, 50 images at 75% give 37.5
                    // images; multiplied by a capttimeint of 40 this gives 1500.
                    if (cap.captmode == PIXCISeqCaptureParms.SNAPTIMED)
                    {
                        double delayMs = (camMaximages * percent)/100.0 * cap.capttimeint;
                        if (delayMs == 0)       return trigger;
                        return new PIXCITimeDelayedTrigger (trigger, pxlib,imageobj, (long)delayMs);
                    }
                    // Field-based capture uses a field delay. For example, 37.5 images × 2 fields
                    // each = 75 fields, truncated to int.
                    if ((cap.captmode == PIXCISeqCaptureParms.SNAPFIELD)
                            || (cap.captmode == PIXCISeqCaptureParms.LIVELIB))
                    {
                        double delayMs = (camMaximages * percent)/100.0 * cap.captfieldint;
                        if (delayMs == 0)       return trigger;
                        return new PIXCIFieldDelayedTrigger (trigger, pxlib,imageobj, (int)delayMs);
                    }
                    // Other capture modes get no percent delay.
                    return trigger;
                }
            default:
                return trigger;
        }
    }
    
    /**
     * True for an image-delta trigger, either bare or wrapped once in a field delay. A
     * time-delayed wrapper is not unwrapped, so it gives false.
     */
    public static boolean triggerIsImageDelta (Trigger trigger)
    {
        if (trigger == null)        return false;
        if (trigger instanceof TriggerImageDelta)
            return true;
        if (trigger instanceof PIXCIFieldDelayedTrigger)
        {
            if (((PIXCIFieldDelayedTrigger)trigger).getUnderlyingTrigger() instanceof TriggerImageDelta)
                return true;
        }
        return false;
    }
        
}
