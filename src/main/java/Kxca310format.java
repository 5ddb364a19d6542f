/*
 * Holds one fixed set of numeric settings as a mutable value object: scalar ints, shorts and bytes
 * plus four arrays, all in package-private fields that other code reads and writes directly. clone
 * gives an independent copy whose arrays are fresh. equals compares the scalar fields and the
 * pllRate and cscCoef arrays element by element. toString renders the same values as one
 * comma-separated line. Neither equals nor toString looks at rsvd0 or rsvd1, so two objects that
 * differ only there compare equal and print the same.
 */
import java.io.Serializable;

class Kxca310format implements Cloneable, Serializable {
   int pllStd;
   /**
    * Exactly three entries are expected, because toString reads indexes 0, 1 and 2 directly; a
    * shorter replacement array would throw ArrayIndexOutOfBoundsException there.
    */
   int[] pllRate = new int[3];
   /**
    * Nine coefficients. equals and toString loop over this array's length, so a replacement of
    * another length changes how many values they compare and print.
    */
   short[] cscCoef = new short[9];
   /**
    * Copied by clone but ignored by equals and toString.
    */
   short[] rsvd0 = new short[8];
   short pllDiv;
   byte pllControl;
   byte pllPhase;
   byte clampStart;
   byte clampWidth;
   byte hsyncOutputWidth;
   byte hsyncOutputStart;
   byte syncControl1;
   byte pllAndClampControl;
   byte fineClampControl;
   byte coarseClampControl;
   byte sogThreshold;
   byte sogClamp;
   byte syncSeparatorThreshold;
   byte pllPreCoast;
   byte pllPostCoast;
   byte outputFormatter;
   byte miscControl1;
   byte miscControl2;
   byte miscControl3;
   byte miscControl4;
   byte inputMuxSelect1;
   byte inputMuxSelect2;
   byte alcEnable;
   byte alcFilter;
   byte alcPlacement;
   byte powerControl;
   byte adcSetup;
   byte rgbCoarseClampControl;
   byte sogCoarseClampControl;
   byte macStripperWidth;
   byte vsyncAlignment;
   byte syncBypass;
   byte lineLengthTolerance;
   byte videoBandwidthControl;
   byte vblkField0LineOffset;
   byte vblkField1LineOffset;
   byte vblkField0Duration;
   byte vblkField1Duration;
   byte fbitField0StartLineOffset;
   byte fbitField1StartLineOffset;
   /**
    * Like rsvd0, deep-copied by clone and left out of equals and toString.
    */
   byte[] rsvd1 = new byte[16];

   /**
    * super.clone copies every scalar field but shares the array references. Each array is then
    * replaced by its own copy, so writing into the clone's arrays cannot change this object. The
    * catch cannot fire in practice because the class implements Cloneable.
    */
   public Object clone() {
      try {
         Kxca310format c = (Kxca310format)super.clone();
         c.rsvd1 = this.rsvd1.clone();
         c.pllRate = this.pllRate.clone();
         c.rsvd0 = this.rsvd0.clone();
         c.cscCoef = this.cscCoef.clone();
         return c;
      } catch (CloneNotSupportedException e) {
         throw new InternalError();
      }
   }

   /**
    * Overloads rather than overrides Object.equals, so it runs only when the argument's static
    * type is Kxca310format. A null argument throws NullPointerException at the first field read.
    * It returns false at the first differing scalar, checked in the order listed here.
    */
   public boolean equals(Kxca310format o) {
      if (o.pllStd != this.pllStd) {
         return false;
      } else if (o.pllDiv != this.pllDiv) {
         return false;
      } else if (o.pllControl != this.pllControl) {
         return false;
      } else if (o.pllPhase != this.pllPhase) {
         return false;
      } else if (o.clampStart != this.clampStart) {
         return false;
      } else if (o.clampWidth != this.clampWidth) {
         return false;
      } else if (o.hsyncOutputWidth != this.hsyncOutputWidth) {
         return false;
      } else if (o.hsyncOutputStart != this.hsyncOutputStart) {
         return false;
      } else if (o.syncControl1 != this.syncControl1) {
         return false;
      } else if (o.pllAndClampControl != this.pllAndClampControl) {
         return false;
      } else if (o.fineClampControl != this.fineClampControl) {
         return false;
      } else if (o.coarseClampControl != this.coarseClampControl) {
         return false;
      } else if (o.sogThreshold != this.sogThreshold) {
         return false;
      } else if (o.sogClamp != this.sogClamp) {
         return false;
      } else if (o.syncSeparatorThreshold != this.syncSeparatorThreshold) {
         return false;
      } else if (o.pllPreCoast != this.pllPreCoast) {
         return false;
      } else if (o.pllPostCoast != this.pllPostCoast) {
         return false;
      } else if (o.outputFormatter != this.outputFormatter) {
         return false;
      } else if (o.miscControl1 != this.miscControl1) {
         return false;
      } else if (o.miscControl2 != this.miscControl2) {
         return false;
      } else if (o.miscControl3 != this.miscControl3) {
         return false;
      } else if (o.miscControl4 != this.miscControl4) {
         return false;
      } else if (o.inputMuxSelect1 != this.inputMuxSelect1) {
         return false;
      } else if (o.inputMuxSelect2 != this.inputMuxSelect2) {
         return false;
      } else if (o.alcEnable != this.alcEnable) {
         return false;
      } else if (o.alcFilter != this.alcFilter) {
         return false;
      } else if (o.alcPlacement != this.alcPlacement) {
         return false;
      } else if (o.powerControl != this.powerControl) {
         return false;
      } else if (o.adcSetup != this.adcSetup) {
         return false;
      } else if (o.rgbCoarseClampControl != this.rgbCoarseClampControl) {
         return false;
      } else if (o.sogCoarseClampControl != this.sogCoarseClampControl) {
         return false;
      } else if (o.macStripperWidth != this.macStripperWidth) {
         return false;
      } else if (o.vsyncAlignment != this.vsyncAlignment) {
         return false;
      } else if (o.syncBypass != this.syncBypass) {
         return false;
      } else if (o.lineLengthTolerance != this.lineLengthTolerance) {
         return false;
      } else if (o.videoBandwidthControl != this.videoBandwidthControl) {
         return false;
      } else if (o.vblkField0LineOffset != this.vblkField0LineOffset) {
         return false;
      } else if (o.vblkField1LineOffset != this.vblkField1LineOffset) {
         return false;
      } else if (o.vblkField0Duration != this.vblkField0Duration) {
         return false;
      } else if (o.vblkField1Duration != this.vblkField1Duration) {
         return false;
      } else if (o.fbitField0StartLineOffset != this.fbitField0StartLineOffset) {
         return false;
      } else if (o.fbitField1StartLineOffset != this.fbitField1StartLineOffset) {
         return false;
      } else {
         // Both loops are bounded by this object's array lengths and use the same indexes into o's
         // arrays, so o's arrays must be at least as long or an exception is thrown.
         for(int i = 0; i < this.pllRate.length; ++i) {
            if (o.pllRate[i] != this.pllRate[i]) {
               return false;
            }
         }

         for(int i = 0; i < this.cscCoef.length; ++i) {
            if (o.cscCoef[i] != this.cscCoef[i]) {
               return false;
            }
         }

         return true;
      }
   }

   public String toString() {
      // Starting from the empty string makes the int concatenate as text rather than be added.
      // Bytes print as signed decimals, so a stored 0xF0 appears as -16.
      String ret = "" + this.pllStd + ",";
      ret = ret + this.pllDiv + ",";
      ret = ret + this.pllControl + ",";
      ret = ret + this.pllPhase + ",";
      ret = ret + this.clampStart + ",";
      ret = ret + this.clampWidth + ",";
      ret = ret + this.hsyncOutputWidth + ",";
      ret = ret + this.hsyncOutputStart + ",";
      ret = ret + this.syncControl1 + ",";
      ret = ret + this.pllAndClampControl + ",";
      ret = ret + this.fineClampControl + ",";
      ret = ret + this.coarseClampControl + ",";
      ret = ret + this.sogThreshold + ",";
      ret = ret + this.sogClamp + ",";
      ret = ret + this.syncSeparatorThreshold + ",";
      ret = ret + this.pllPreCoast + ",";
      ret = ret + this.pllPostCoast + ",";
      ret = ret + this.outputFormatter + ",";
      ret = ret + this.miscControl1 + ",";
      ret = ret + this.miscControl2 + ",";
      ret = ret + this.miscControl3 + ",";
      ret = ret + this.miscControl4 + ",";
      ret = ret + this.inputMuxSelect1 + ",";
      ret = ret + this.inputMuxSelect2 + ",";
      ret = ret + this.alcEnable + ",";
      ret = ret + this.alcFilter + ",";
      ret = ret + this.alcPlacement + ",";
      ret = ret + this.powerControl + ",";
      ret = ret + this.adcSetup + ",";
      ret = ret + this.rgbCoarseClampControl + ",";
      ret = ret + this.sogCoarseClampControl + ",";
      ret = ret + this.macStripperWidth + ",";
      ret = ret + this.vsyncAlignment + ",";
      ret = ret + this.syncBypass + ",";
      ret = ret + this.lineLengthTolerance + ",";
      ret = ret + this.videoBandwidthControl + ",";
      ret = ret + this.vblkField0LineOffset + ",";
      ret = ret + this.vblkField1LineOffset + ",";
      ret = ret + this.vblkField0Duration + ",";
      ret = ret + this.vblkField1Duration + ",";
      ret = ret + this.fbitField0StartLineOffset + ",";
      ret = ret + this.fbitField1StartLineOffset + ",";
      // After the last scalar's trailing comma, the three pllRate values follow in parentheses;
      // for example, 100, 200 and 300 give (100,200,300).
      ret = ret + "(" + this.pllRate[0] + ",";
      ret = ret + this.pllRate[1] + ",";
      ret = ret + this.pllRate[2] + ")";

      for(int i = 0; i < this.cscCoef.length; ++i) {
         // Puts an opening parenthesis before index 0, commas between later values and a closing
         // parenthesis after the last. There is no separator after the pllRate group, so
         // coefficients 1 to 9 give ...(100,200,300)(1,2,3,4,5,6,7,8,9).
         ret = ret + (i == 0 ? "(" : ",") + this.cscCoef[i] + (i == this.cscCoef.length - 1 ? ")" : "");
      }

      return ret;
   }
}
