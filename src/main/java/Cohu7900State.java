import java.io.Serializable;

/**
 * Settings for one camera model on top of the shared firmware fields. Any field added here must
 * also go into equals() and copy(), or setState() sees no change and copies lose the value.
 */
class Cohu7900State extends CohuClass1State implements Serializable {
  /**
   * aoiHeight defaults to MAXHEIGHT, so a fresh state uses the full 2048 lines.
   */
  public final int             MAXHEIGHT             = 2048  ;
  public final int             MINHEIGHT             = 400   ;
  public final int             MAXWIDTH              = 2048  ;
  public final int             MODHEIGHT             = 4     ;

  public int                   gain                  = 0     ;   // Gain (0 to 240)
  public int                   gain1                 = 0     ;   // Gain1 (s160) (0 to 240)
  public int                   gain2                 = 0     ;   // Gain2 (s161) (0 to 240)
  public int                   offset                = 0     ;   // Offset 0 to 2047
  public int                   offset1               = 0     ;   // Offset1 (s167) 0 to 2047
  public int                   offset2               = 0     ;   // Offset2 (s168)   0 to 2047
  public int                   aoiTop                = 0     ;   // Area of Interest, AOI: Top offset
  public int                   aoiHeight             = 2048  ;   //                        Height
  public int                   captureMode           = 'c'   ;   // Capture mode # vertical downsample
                                                                 //              $ cropping
                                                                 //              % lowpass filter (4 lines)
  public int                   exposureMode          = 'l'   ;   // l line, f frame
  public double                expLinePeriod         = 0     ;   // 0 to one scan period in units of 525/frame rate
  public double                expFramePeriod        = 0     ;   // 0 to max period in units of 525 lines
  /**
   * The default trigger here is 's', not the 'e' used by the 7800 state.
   */
  public int                   trigger               = 's'   ;   // Trigger mode: e Normal edge
                                                                 //               f Frame level
                                                                 //               l Line level
                                                                 //               o Once mode
                                                                 //               s Standard mode
                                                                 //               t Strobe OFF

  public Cohu7900State() {
    // Only initmode is overridden, so retries keeps the base class value.
    super() ;
    initmode  = 1     ;
  } // Cohu7900State()

  // Methods inherited from CameraState/Cloneable:
  public boolean equals(CameraState t) {
    // Any other state type is unequal, even a plain CohuClass1State with matching firmware fields.
    if (t instanceof Cohu7900State) return equals((Cohu7900State)t) ;
    else                            return false ;
  } // equals()
  public boolean equals(Cohu7900State t) {
    // The check order differs from the field order but covers all thirteen fields. The doubles
    // need an exact match.
    if ((      aoiTop     == t.aoiTop     )
     && (      offset     == t.offset     )
     && (      offset1    == t.offset1    )
     && (      offset2    == t.offset2    )
     && (      gain       == t.gain       )
     && (      gain1      == t.gain1      )
     && (      gain2      == t.gain2      )
     && (      trigger    == t.trigger    )
     && (      captureMode
                          == t.captureMode )
     && (      exposureMode
                          == t.exposureMode )
     && (      expLinePeriod
                          == t.expLinePeriod )
     && (      expFramePeriod
                          == t.expFramePeriod )
     && (      aoiHeight  == t.aoiHeight  )
    ) return super.equals((CohuClass1State)t) ;
    else return false ;
  } // equals()
  public void copy(CameraState from, CameraState to) {
    // Both sides must be this type. Mixed types throw IllegalArgumentException.
    if ((from instanceof Cohu7900State) && (to instanceof Cohu7900State))
         copy((Cohu7900State)from, (Cohu7900State)to) ;
    else throw new IllegalArgumentException() ;
  } // copy()
  public void copy(Cohu7900State from, Cohu7900State to) {
    // Primitive fields only, so the target shares nothing with the source. Base fields follow
    // through super.copy().
    to.gain       = from.gain           ;
    to.gain1      = from.gain1          ;
    to.gain2      = from.gain2          ;
    to.offset     = from.offset         ;
    to.offset1    = from.offset1        ;
    to.offset2    = from.offset2        ;
    to.aoiTop     = from.aoiTop         ;
    to.aoiHeight  = from.aoiHeight      ;
    to.captureMode
                  = from.captureMode    ;
    to.exposureMode
                  = from.exposureMode   ;
    to.expLinePeriod 
                  = from.expLinePeriod  ;
    to.expFramePeriod
                  = from.expFramePeriod ;
    to.trigger    = from.trigger        ;
    super.copy(from, to) ;
  } // copy()

} // class Cohu7900State
