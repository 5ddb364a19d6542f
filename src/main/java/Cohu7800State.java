import java.io.Serializable;

/**
 * Settings for one camera model on top of the shared firmware fields. Any field added here must
 * also go into equals() and copy(), or setState() sees no change and copies lose the value.
 */
class Cohu7800State extends CohuClass1State implements Serializable {
  /**
   * The AOI defaults below start at these limits, so a fresh state covers the full 1280 by 1024
   * frame.
   */
  public final int             MAXHEIGHT             = 1024  ;
  public final int             MAXWIDTH              = 1280  ;
  public final int             MINWIDTH              = 2     ;
  public final int             MINHEIGHT             = 2     ;
  public final int             MODWIDTH              = 2     ;
  public final int             MODHEIGHT             = 2     ;

  public int                   gaini                 = 0     ;   // Gain (integer part 0 to 240)
  public double                gaind                 = 1.0   ;   // Gain (decimal part    0.1 steps)
  public int                   offset                = 0     ;   // Offset 0 to 64
  public int                   balance               = 0     ;   // Red/Blue Adjustment 0 to 64
  /**
   * Mode and trigger fields hold a character code in an int, so they compare and copy as plain
   * numbers.
   */
  public int                   captureMode           = 'c'   ;   // # normal CCIR mode, $ true frame mode
  public int                   exposureMode          = 'l'   ;   // l line, f frame
  public int                   shutter               = 14    ;   // Electronic shutter speed (choose 1/n)
  public int                   shutterframe          = 1     ;   // Nr of frames for shutter
  public double                expLinePeriod         = 0     ;   // 0 to one scan period in units of 260/frame rate
  public double                expFramePeriod        = 0     ;   // 0 to max period in units of 261 lines
  public int                   aoion                 = 0     ;   // Area of Interest, AOI (on/off)
  public int                   aoiTop                = 0     ;   //                       top
  public int                   aoiHeight             = 1024  ;   //                       height
  public int                   aoiLeft               = 0     ;   //                       left
  public int                   aoiWidth              = 1280  ;   //                       width
  public int                   trigger               = 'e'   ;   // Trigger configuration: e normal edge, f frame level,
                                                                 //                        l line level, d delayed frame,
                                                                 //                        s/ fast 1/n, t normal 1/n,
                                                                 //                        u level shutter, v trigger sync shutter

  public Cohu7800State() {
    super() ;
    // Assigned after super(), so these override whatever the base constructor set. Three retries
    // gives up to four attempts per command in xmt() and query().
    retries   = 3     ;
    initmode  = 1     ;
  } // Cohu7800State()

  // Methods inherited from CameraState/Cloneable:

  public boolean equals(CameraState t) {
    // Any other state type is unequal, even a plain CohuClass1State with matching firmware fields.
    if (t instanceof Cohu7800State) return equals((Cohu7800State)t) ;
    else                           return false ;
  } // equals()
  public boolean equals(Cohu7800State t) {
    // The doubles are compared with ==, so only an exact match counts as unchanged. Base fields
    // must match too, through the super call.
    if ((      gaini      == t.gaini      )
     && (      gaind      == t.gaind      )
     && (      offset     == t.offset     )
     && (      balance    == t.balance    )
     && (      exposureMode
                          == t.exposureMode )
     && (      captureMode
                          == t.captureMode )
     && (      shutter    == t.shutter    )
     && (      shutterframe
                          == t.shutterframe )
     && (      expLinePeriod
                          == t.expLinePeriod )
     && (      expFramePeriod
                          == t.expFramePeriod )
     && (      aoion      == t.aoion      )
     && (      aoiTop     == t.aoiTop     )
     && (      aoiHeight  == t.aoiHeight  )
     && (      aoiLeft    == t.aoiLeft    )
     && (      aoiWidth   == t.aoiWidth   )
     && (      trigger    == t.trigger    )
    ) return super.equals((CohuClass1State)t) ;
    else return false ;
  } // equals()
  public void copy(CameraState from, CameraState to) {
    // Both sides must be this type. Mixed types throw IllegalArgumentException instead of copying
    // part of a state.
    if ((from instanceof Cohu7800State) && (to instanceof Cohu7800State))
         copy((Cohu7800State)from, (Cohu7800State)to) ;
    else throw new IllegalArgumentException() ;
  } // copy()
  public void copy(Cohu7800State from, Cohu7800State to) {
    // All fields here are primitives, so the target shares nothing with the source. super.copy()
    // then copies the firmware and base fields.
    to.gaini      = from.gaini          ;
    to.gaind      = from.gaind          ;
    to.offset     = from.offset         ;
    to.balance    = from.balance        ;
    to.exposureMode
                  = from.exposureMode   ;
    to.captureMode
                  = from.captureMode    ;
    to.shutter    = from.shutter        ;
    to.shutterframe
                  = from.shutterframe   ;
    to.expLinePeriod 
                  = from.expLinePeriod  ;
    to.expFramePeriod
                  = from.expFramePeriod ;
    to.aoion      = from.aoion          ;
    to.aoiTop     = from.aoiTop         ;
    to.aoiHeight  = from.aoiHeight      ;
    to.aoiLeft    = from.aoiLeft        ;
    to.aoiWidth   = from.aoiWidth       ;
    to.trigger    = from.trigger        ;
    super.copy(from, to) ;
  } // copy()

} // class Cohu7800State
