import java.io.Serializable;

/**
 * ImageVorkerVideo aec control for Redlake ES-11000 GUI
 * PIXCIDXXRedlakeES11000State 
 */
class PIXCIDXXRedlakeES11000State extends XCAPCaptureAdjustState implements Cloneable, Serializable {
   public int trigmode = 115;
   public int triginput = 110;
   
   public double integration = 1.0;
   public int doublecamera = 0;
   public int quadcamera = 0;

   /**
    * Camera's frame rate.
    */
   public double framerate = 30.0;
   /**
    * Camera's minimum frame time.
    */
   public double minframetime = 0.0324;
   
   /**
    * Camera's clock frequency.
    */
   public double camclock = 14.318e6;
   
   public int fpga;
   
   public int bitpack;
   
   /**
    * Sets the default adjustment values.
    */
   public PIXCIDXXRedlakeES11000State (int submodel) {
      // This overrides the bayeralg inherited from XCAPCaptureAdjustState.
      this.bayeralg = 27;
      // submodels with two camera heads
      if ((submodel == 5650) || 
          (submodel == 5664) || 
          (submodel == 5657) || 
          (submodel == 5660) || 
          (submodel == 5649) || 
          (submodel == 5648) || 
          (submodel == 5647)){
         // A submodel code not listed in either test leaves both doublecamera and quadcamera at 0,
         // and no code sets both.
         this.doublecamera = 1;
      }
      // submodels with four camera heads
      if ((submodel == 5653) || 
          (submodel == 5661) || 
          (submodel == 5654)){
         this.quadcamera = 1;
      }
   }

   public Object clone() {
      try {
         // CloneNotSupportedException cannot arise here because this class implements Cloneable.
         // The copy is shallow.
         return (PIXCIDXXRedlakeES11000State)super.clone();
      } catch (CloneNotSupportedException donot) {
         throw new InternalError();
      }
   }
}
