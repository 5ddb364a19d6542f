import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

/* =============================================================================
 * File: PixelValue2Panel.java
 * Description: Panel that displays and optionally allows editing of a pixel of
 *    any color space.  Pixels in any of the MUI color spaces are displayable.
 *    Editability is a superset of that provided by the PixelValue0Panel
 *    superclass: selection of whether pixel values are to be treated as float
 *    values, and of which color space the pixel is represented in.  The 
 *    capability of picking a particular pixel value is also provided: clicking
 *    the pixel value swatch opens an instance of PickPixelValueDialog.
 * =============================================================================
 */

class PixelValue2Panel extends PixelValue0Panel
   {
   // sub-components
   protected MuiOnInput on_float;
   //
   protected PickPixelValueSwatch cnv_browse;
   protected MuiLabel lab_browse;
   protected PickColorSpace pik_colorspace;
   protected MuiFlip flp_pixel;
   
   // dynamic
   protected PickPixelValueDialog dlg_pick;
   protected String mesgBP;
   protected Frase popsubtitle; // subtitle for browse window
   protected String scriptprefix; // for logging action

   //---------------------------------------------------------------------------
   // Constructor and initialization
   //---------------------------------------------------------------------------

   /**
    * Create a panel that allows viewing and/or editing of a pixel of any color
    * space.  The 'flp_pixel' flip shows the editor for the pixel's color space,
    * in integer or float form.  Beside it (or above it with "OneCol") is a
    * column holding the 'pik_colorspace' menu choice, the 'cnv_browse' swatch
    * with its 'lab_browse' label, and the 'on_float' toggle.  Clicking the
    * swatch opens a 'PickPixelValueDialog'.
    * @param colorspaceMode color space choice mode; 0 means no color space choice
    * @param popsubtitle subtitle (textual string) of the pop-up window
    * @param scriptprefix text to prefix before variable for script record
    * @param flags =<pre>
    *   option words: "OneCol" = color space column above the pixel editor;
    *       "NoInt" = don't allow integer representation;
    *       "NoFloat" = don't allow floating point representation</pre>
    */
   public PixelValue2Panel (MuiInputee notifee, PixelValue pv,
      int colorspaceMode, Frase popsubtitle, String scriptprefix, String flags)
      {
      // Integer editors exist only when "NoInt" is absent, and float editors only when "NoFloat"
      // is absent.
      super(notifee, pv, scriptprefix, flags.indexOf("NoInt")<0,
         flags.indexOf("NoFloat")<0, false);
      this.popsubtitle = popsubtitle;
      this.scriptprefix = scriptprefix;
      
      // define phrases
      MoiFrases frases = new MoiFrases(getClass());
      mesgBP = frases.title("Browse Pixel");
      
      // subcomponents
      // - browse
      cnv_browse = new PickPixelValueSwatch(this, MuiStyle.getFieldSize(
         MuiStyle.intWidth, getFontMetrics(MuiStyle.inputFont())));
      lab_browse = new MuiLabel(frases, "Pixel (click)", 2);
      // - colorspace
      if (colorspaceMode!=0)
         pik_colorspace = new PickColorSpace(this, pv.colorspace,
            colorspaceMode, frases, "Color Space",
            scriptprefix+" Color Space", true, 0);
      // - normalized/real values toggle
      on_float = new MuiOnInput(this, new RefIntVar(
         flags.indexOf("NoInt")>=0? 1:0), -1,1,
         frases, "Normalized Values", "Real Values", true, true,
         48);
      
      // Flips of the actual pixel editors
      // - mono
      MuiPanel pan1;
      pan1 = new MuiPanel(new GridBagLayout());
      // An editor field is null when its representation is not allowed, but the empty panel is
      // still added as a card so every name used by updateCard exists.
      if (ni_grey!=null)
         {AwtX.gridBagAdd(pan1,  0,-1,1,1, GridBagConstraints.EAST, ni_grey);}
      MuiPanel pan1f;
      pan1f = new MuiPanel(new GridBagLayout());
      if (ni_fgrey!=null)
         {AwtX.gridBagAdd(pan1f, 0,-1,1,1, GridBagConstraints.EAST, ni_fgrey);}
      // - rgb
      MuiPanel pan2;
      pan2 = new MuiPanel(new GridBagLayout());
      if (ni_rgb0!=null)
         {AwtX.gridBagAdd(pan2, 0,-1,1,1, GridBagConstraints.EAST, ni_rgb0);
         AwtX.gridBagAdd(pan2, 0,-1,1,1, GridBagConstraints.EAST, ni_rgb1);
         AwtX.gridBagAdd(pan2, 0,-1,1,1, GridBagConstraints.EAST, ni_rgb2);}
      MuiPanel pan2f;
      pan2f = new MuiPanel(new GridBagLayout());
      if (ni_frgb0!=null)
         {AwtX.gridBagAdd(pan2f,0,-1,1,1, GridBagConstraints.EAST, ni_frgb0);
         AwtX.gridBagAdd(pan2f,0,-1,1,1, GridBagConstraints.EAST, ni_frgb1);
         AwtX.gridBagAdd(pan2f,0,-1,1,1, GridBagConstraints.EAST, ni_frgb2);}
      // - ycrcb
      MuiPanel pan3;
      pan3 = new MuiPanel(new GridBagLayout());
      if (ni_yrb0!=null)
         {AwtX.gridBagAdd(pan3,0,-1,1,1, GridBagConstraints.EAST, ni_yrb0);
         AwtX.gridBagAdd(pan3,0,-1,1,1, GridBagConstraints.EAST, ni_yrb1);
         AwtX.gridBagAdd(pan3,0,-1,1,1, GridBagConstraints.EAST, ni_yrb2);}
      MuiPanel pan3f;
      pan3f = new MuiPanel(new GridBagLayout());
      if (ni_fyrb0!=null)
         {AwtX.gridBagAdd(pan3f,0,-1,1,1, GridBagConstraints.EAST, ni_fyrb0);
         AwtX.gridBagAdd(pan3f,0,-1,1,1, GridBagConstraints.EAST, ni_fyrb1);
         AwtX.gridBagAdd(pan3f,0,-1,1,1, GridBagConstraints.EAST, ni_fyrb2);}
      // - hsb
      MuiPanel pan4;
      pan4 = new MuiPanel(new GridBagLayout());
      if (ni_hsb0!=null)
         {AwtX.gridBagAdd(pan4,0,-1,1,1, GridBagConstraints.EAST, ni_hsb0);
         AwtX.gridBagAdd(pan4,0,-1,1,1, GridBagConstraints.EAST, ni_hsb1);
         AwtX.gridBagAdd(pan4,0,-1,1,1, GridBagConstraints.EAST, ni_hsb2);}
      MuiPanel pan4f;
      pan4f = new MuiPanel(new GridBagLayout());
      if (ni_fhsb0!=null)
         {AwtX.gridBagAdd(pan4f,0,-1,1,1, GridBagConstraints.EAST, ni_fhsb0);
         AwtX.gridBagAdd(pan4f,0,-1,1,1, GridBagConstraints.EAST, ni_fhsb1);
         AwtX.gridBagAdd(pan4f,0,-1,1,1, GridBagConstraints.EAST, ni_fhsb2);}
      // - cmy
      MuiPanel pan5;
      pan5 = new MuiPanel(new GridBagLayout());
      if (ni_cmy0!=null)
         {AwtX.gridBagAdd(pan5,0,-1,1,1, GridBagConstraints.EAST, ni_cmy0);
         AwtX.gridBagAdd(pan5,0,-1,1,1, GridBagConstraints.EAST, ni_cmy1);
         AwtX.gridBagAdd(pan5,0,-1,1,1, GridBagConstraints.EAST, ni_cmy2);}
      MuiPanel pan5f;
      pan5f = new MuiPanel(new GridBagLayout());
      if (ni_fcmy0!=null)
         {AwtX.gridBagAdd(pan5f,0,-1,1,1, GridBagConstraints.EAST, ni_fcmy0);
         AwtX.gridBagAdd(pan5f,0,-1,1,1, GridBagConstraints.EAST, ni_fcmy1);
         AwtX.gridBagAdd(pan5f,0,-1,1,1, GridBagConstraints.EAST, ni_fcmy2);}
      // - cmyk
      MuiPanel pan6;
      pan6 = new MuiPanel(new GridBagLayout());
      if (ni_cmyk0!=null)
         {AwtX.gridBagAdd(pan6,0,-1,1,1, GridBagConstraints.EAST, ni_cmyk0);
         AwtX.gridBagAdd(pan6,0,-1,1,1, GridBagConstraints.EAST, ni_cmyk1);
         AwtX.gridBagAdd(pan6,0,-1,1,1, GridBagConstraints.EAST, ni_cmyk2);
         AwtX.gridBagAdd(pan6,0,-1,1,1, GridBagConstraints.EAST, ni_cmyk3);}
      MuiPanel pan6f;
      pan6f = new MuiPanel(new GridBagLayout());
      if (ni_fcmyk0!=null)
         {AwtX.gridBagAdd(pan6f,0,-1,1,1, GridBagConstraints.EAST, ni_fcmyk0);
         AwtX.gridBagAdd(pan6f,0,-1,1,1, GridBagConstraints.EAST, ni_fcmyk1);
         AwtX.gridBagAdd(pan6f,0,-1,1,1, GridBagConstraints.EAST, ni_fcmyk2);
         AwtX.gridBagAdd(pan6f,0,-1,1,1, GridBagConstraints.EAST, ni_fcmyk3);}
      // Card names must match the strings in updateCard exactly; an unknown name there would leave
      // the wrong editor showing.
      flp_pixel = new MuiFlip();
      flp_pixel.addFlip("Mono", pan1);
      flp_pixel.addFlip("fMono", pan1f);
      flp_pixel.addFlip("RGB", pan2);
      flp_pixel.addFlip("fRGB", pan2f);
      flp_pixel.addFlip("YCrCb", pan3);
      flp_pixel.addFlip("fYCrCb", pan3f);
      flp_pixel.addFlip("HSB", pan4);
      flp_pixel.addFlip("fHSB", pan4f);
      flp_pixel.addFlip("CMY", pan5);
      flp_pixel.addFlip("fCMY", pan5f);
      flp_pixel.addFlip("CMYK", pan6);
      flp_pixel.addFlip("fCMYK", pan6f);

// pick Column
MuiPanel pickpanel = new MuiPanel(new GridBagLayout());
// An empty label holds row 0 when there is no color space choice, so the swatch and toggle rows
// stay in the same place.
if (pik_colorspace!=null)
   AwtX.gridBagAdd(pickpanel, 0,0,2,1, GridBagConstraints.WEST, pik_colorspace);
else
   AwtX.gridBagAdd(pickpanel, 0,0,2,1, GridBagConstraints.WEST, new java.awt.Label(""));
if (cnv_browse!=null)
   {AwtX.gridBagAdd(pickpanel, 0,1,1,1, GridBagConstraints.WEST, lab_browse);
   AwtX.gridBagAdd(pickpanel, 1,1,1,1, GridBagConstraints.WEST, cnv_browse, 
      new Insets(0,0,0,MuiNumButtons.stdWidth));}

// the toggle is only shown when both representations are allowed
if (flags.indexOf("NoInt")<0 && flags.indexOf("NoFloat")<0)
AwtX.gridBagAdd(pickpanel, 0,2,2,1, GridBagConstraints.WEST, on_float);

swingSetLayout(new GridBagLayout());
// With "OneCol" the pick column sits above the pixel editor. Otherwise the editor, a spacer label
// and the pick column share one row.
if (flags.indexOf("OneCol")>=0)
   {AwtX.gridBagAdd(this, 0,-1,1,1, GridBagConstraints.EAST, pickpanel);
   AwtX.gridBagAdd(this, 0,-1,1,3, GridBagConstraints.EAST, flp_pixel);}
else
   {AwtX.gridBagAdd(this, 0,-1,1,1, GridBagConstraints.EAST, flp_pixel);
   AwtX.gridBagAdd(this, 1,-1,1,1, GridBagConstraints.EAST, new java.awt.Label("  "));
   AwtX.gridBagAdd(this, 2,-1,1,1, GridBagConstraints.EAST, pickpanel);}

      // convert pixel to MuiInput variables; setup card; tidy up
      setMuiInput();
      // These read pv and on_float, so they run only after every subcomponent is built.
      updateCanvas();
      updateCard();
      // Applies the current state to the subcomponents created here as well as to those of the
      // superclass.
      setActive(active, appear);
      }

   //---------------------------------------------------------------------------
   // Methods called directly
   //---------------------------------------------------------------------------

   public void dispose ()
      {
      // close sub-dialogs
      if (dlg_pick!=null)
         dlg_pick.dispose();
      // The pick dialog is closed first so it does not outlive this panel.
      super.dispose();
      }

   //---------------------------------------------------------------------------
   // Internal
   //---------------------------------------------------------------------------

   // Select the card pixel based on the new color space hint
   // Called by constructor, setPixelValue, muiAction
   private void updateCard ()
      {
      // A hint not listed below leaves the current card unchanged. Hint 67 shares the RGB cards.
      int hint = pv.colorspace.getHint();
      // A nonzero toggle selects the float card. Under "NoInt" the toggle starts at 1, so the
      // float editors show.
      boolean useFloat = on_float.getTheVar().get()!=0;
      switch (hint)
         {
         case 1: // mono picture
            flp_pixel.setFlip(useFloat? "fMono":"Mono");
            break;
         case 3:  // rgb picture
         case 67: // argb picture
            flp_pixel.setFlip(useFloat? "fRGB":"RGB");
            break;
         case 99: // CMY picture
            flp_pixel.setFlip(useFloat? "fCMY":"CMY");
            break;
         case 35: // hsb picture
            flp_pixel.setFlip(useFloat? "fHSB":"HSB");
            break;
         case 68: // CMYK picture
            flp_pixel.setFlip(useFloat? "fCMYK":"CMYK");
            break;
         case 19: // ycrcb picture
            flp_pixel.setFlip(useFloat? "fYCrCb":"YCrCb");
            break;
         }
      }

   // Set the swatch color according to the current pixel
   // Called by constructor, setPixelValue, muiAction
   private void updateCanvas ()
      {
      if (cnv_browse!=null)
         {
         if (pv.colorspace.getHint()==1)
            cnv_browse.setBackground(pv.GreytoColor());
         else // all others treated as RGB
            cnv_browse.setBackground(pv.RGBtoColor());
         }
      }

   //---------------------------------------------------------------------------
   // Methods triggered directly by super/sub classes
   //---------------------------------------------------------------------------

   // overriding method
   public void setPixelValue (PixelValue pv)
      {
      // The superclass stores the new pixel first, because the swatch and card are derived from
      // it.
      super.setPixelValue(pv);
      updateCanvas();
      updateCard();
      }

   //---------------------------------------------------------------------------
   // Methods triggered by user interactions
   //---------------------------------------------------------------------------

   // overriding method
   public void muiAction(Object source, Object event, Object notused)
      {
      // Pick window closed
      if (source.equals(dlg_pick))
         {synchronized(this){dlg_pick = null;}
         return;}
      // Pick click
      if (source instanceof PickPixelValueSwatch && active)
         {
         // One dialog at a time: a closing dialog clears dlg_pick under the same lock, so the next
         // click builds a new one, while an open one is only shown again. An inactive panel does
         // not enter this branch, and the click goes on to the checks below.
         synchronized(this)
            {
            // The dialog starts from the same color the swatch shows: grey conversion for hint 1,
            // RGB for all others.
            if (dlg_pick!=null)
               dlg_pick.setVisible(true);
            else
               {dlg_pick = new PickPixelValueDialog(MuiDialog.parentMuiFrameOf(this),
               new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()+MuiDialog.xTcs()+popsubtitle),
               MuiWindowX.parentMuiWindowOf(this).getScriptTitle()+MuiDialog.eTcs()+scriptprefix, this,
               pv.colorspace.getHint()==1
               ? pv.GreytoColor() : pv.RGBtoColor(),
               false, 100);
               dlg_pick.setVisible(true);}
            }
         return;
         }
      // Float
      if (source.equals(on_float))
         {
         // The toggle changes only which editor is shown. The pixel value is not changed, so no
         // one is notified.
         updateCard();
         return;
         }
      // Color space menu choice
      if (source.equals(pik_colorspace))
         {
         // The new color space is stored straight into pv. The card and swatch are then refreshed,
         // and the state is applied again so the newly shown editors match it.
         pv.colorspace = pik_colorspace.getSelectedColor();
         updateCard();
         updateCanvas();
         setActive(active, appear);
         if (notifee!=null) notifee.muiAction(this, pv, null);
         return;
         }
      // Hsb editor change
      if (source instanceof PixelValueHSBCanvas && event instanceof Color)
         {
         // RGBtoHSB fills f as hue, saturation, brightness, while fbsh holds them in reverse
         // order. Pure red (255,0,0) gives f={0,1,1} and so fbsh={1,1,0}.
         float f[] = new float[3];
         Color.RGBtoHSB(((Color)event).getRed(), ((Color)event).getGreen(), ((Color)event).getBlue(), f);
         pv.fbsh[2] = f[0];
         pv.fbsh[1] = f[1];
         pv.fbsh[0] = f[2];
         pv.pixelValueModified(7);
         // The editor fields are reloaded from pv, since the color came from the canvas and not
         // from them.
         setMuiInput();
         updateCanvas();
         if (notifee!=null) notifee.muiAction(this, pv, null);
         return;
         }
      // Anything else is handled by the superclass
      super.muiAction(source, event, null);
      // The superclass may have changed pv from an editor field, so the swatch is refreshed after
      // it.
      updateCanvas();
      }

   //---------------------------------------------------------------------------
   // User editing control
   //---------------------------------------------------------------------------

   public void setActive (boolean active, int appear)
      {
      super.setActive(active, appear);
      // pik_colorspace is null when colorspaceMode is 0.
      if (pik_colorspace!=null)
         pik_colorspace.setActive(active, appear);
      if (lab_browse!=null)
         lab_browse.setActive(active, appear);
      if (on_float!=null)
         on_float.setActive(active, appear);
      }

   //---------------------------------------------------------------------------
   }
