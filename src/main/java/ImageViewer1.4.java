import java.awt.Component;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;

/**
 * Viewer frame whose first bounds come from setInitialSize. A style code chooses the area to fit
 * (main frame component, work area, whole screen) and, through its tile bits, which part of that
 * area to take.
 */
class ImageViewer1
extends MuiFrame
implements ImageVorker, MuiInputee, ComponentListener,
ImageMapVGA,
MouseListener, Runnable {

    /**
     * Set and read back when the 's' style enters full screen.
     */
    protected MuiCheckboxMenuItem cmi_fullscreen1;
    /**
     * While this is non-null, the icon panel is left out of the 'c' size calculation.
     */
    protected ImageViewer1ShortcutDialog  dlg_shortcuts;
    protected MuiIconPanel   pan_shortcuts;
    /**
     * May be null. Its preferred size decides whether it sits beside the image or in a row below.
     */
    protected MuiPanel       pan_adjustments;
    protected MuiCanvas      pan_statusbar;

    protected void setInitialSize(int request, int style) {
      // For these styles a style of 0 is rewritten to 0x66, which is 'f'. That sends them to the
      // work-area fit after the switch instead of default, which would leave the frame unchanged
      // unless the request is 'c'.
      if (
        (
          XXAP.isICASStyle() || 
          XXAP.isWatchGuardStyle() || 
          XXAP.isROSFidsStyle()
        ) && 
        (style == 0)
      ) style = 0x66;

      // This is the bounded work area. It is used by the 'c' layout, by the Linux branch of 'F'
      // and by the fit after the switch. Only 'S' replaces it.
      Rectangle rc = MuiAWT.getScreenWorkArea();
      // The style code packs three things. The low byte is the letter 'F', 'S', 'f' or 's'. Bits
      // 0x800 to 0x10000000 pick a tile for the private setInitialSize. Bit 0x20000000 asks for a
      // caption offset. Only the combinations listed below match a letter; any other value falls
      // to default. For example, 'F'+0x30000000 is the flag plus the 0x10000000 tile.
      switch (style) {
      //----------------------------------------------------------------------------------
      // fit to the area of the main frame's first component
      case 'F':
      case 'F'+0x800:
      case 'F'+0x900:
      case 'F'+0xa00:
      case 'F'+0xb00:
      case 'F'+0x1000:
      case 'F'+0x2000:
      case 'F'+0x3000:
      case 'F'+0x4000:
      case 'F'+0x5000:
      case 'F'+0x6000:
      case 'F'+0x10000:
      case 'F'+0x20000:
      case 'F'+0x30000:
      case 'F'+0x40000:
      case 'F'+0x50000:
      case 'F'+0x60000:
      case 'F'+0x70000:
      case 'F'+0x80000:
      case 'F'+0x90000:
      case 'F'+0x100000:
      case 'F'+0x200000:
      case 'F'+0x300000:
      case 'F'+0x400000:
      case 'F'+0x500000:
      case 'F'+0x600000:
      case 'F'+0x700000:
      case 'F'+0x800000:
      case 'F'+0x900000:
      case 'F'+0xa00000:
      case 'F'+0xb00000:
      case 'F'+0xc00000:
      case 'F'+0x1000000:
      case 'F'+0x2000000:
      case 'F'+0x3000000:
      case 'F'+0x4000000:
      case 'F'+0x5000000:
      case 'F'+0x6000000:
      case 'F'+0x7000000:
      case 'F'+0x8000000:
      case 'F'+0x9000000:
      case 'F'+0xa000000:
      case 'F'+0xb000000:
      case 'F'+0xc000000:
      case 'F'+0xd000000:
      case 'F'+0xe000000:
      case 'F'+0xf000000:
      case 'F'+0x10000000:
      case 'F'+0x20000800:
      case 'F'+0x20000900:
      case 'F'+0x20000a00:
      case 'F'+0x20000b00:
      case 'F'+0x20001000:
      case 'F'+0x20002000:
      case 'F'+0x20003000:
      case 'F'+0x20004000:
      case 'F'+0x20005000:
      case 'F'+0x20006000:
      case 'F'+0x20010000:
      case 'F'+0x20020000:
      case 'F'+0x20030000:
      case 'F'+0x20040000:
      case 'F'+0x20050000:
      case 'F'+0x20060000:
      case 'F'+0x20070000:
      case 'F'+0x20080000:
      case 'F'+0x20090000:
      case 'F'+0x20100000:
      case 'F'+0x20200000:
      case 'F'+0x20300000:
      case 'F'+0x20400000:
      case 'F'+0x20500000:
      case 'F'+0x20600000:
      case 'F'+0x20700000:
      case 'F'+0x20800000:
      case 'F'+0x20900000:
      case 'F'+0x20a00000:
      case 'F'+0x20b00000:
      case 'F'+0x20c00000:
      case 'F'+0x21000000:
      case 'F'+0x22000000:
      case 'F'+0x23000000:
      case 'F'+0x24000000:
      case 'F'+0x25000000:
      case 'F'+0x26000000:
      case 'F'+0x27000000:
      case 'F'+0x28000000:
      case 'F'+0x29000000:
      case 'F'+0x2a000000:
      case 'F'+0x2b000000:
      case 'F'+0x2c000000:
      case 'F'+0x2d000000:
      case 'F'+0x2e000000:
      case 'F'+0x2f000000:
      case 'F'+0x30000000:

               if (!XXAP.combinedMainViewer()) {
                 //--------------------------------

               Point j_utmframe_pos   = new Point(0,0);
               Point gpcalcpanel_pos  = new Point(0,0);
               // getComponent(0) throws ArrayIndexOutOfBoundsException when the main frame has no
               // components. That is caught below and ends in the work-area fit.
               try { Component c 
                              = XXAP.theMainFrame.getComponent(0);

                     // This is the component's position inside the main frame's window. Added to
                     // the frame's screen position, it places the viewer over that component.
                     j_utmframe_pos     = AwtX.getLocationOnWindow(
                                          XXAP.theMainFrame.gethWnd(),
                                          c
                                          ); 
                     // getLocationOnScreen throws IllegalComponentStateException while the main
                     // frame is not showing. That is caught below and ends in the work-area fit.
                     gpcalcpanel_pos    = XXAP.theMainFrame.getLocationOnScreen();
                         int caption_offset = 0;
                         // With the flag set, the height shrinks by the component's vertical
                         // offset within the window, not by caption heights as in 'S' and 'f'.
                         if ((style & 0x2000_0000) != 0) {
                           caption_offset = j_utmframe_pos.y;
                         }
                         if (WinPeer.isWindows()) {
                           //----------------------
                              setInitialSize(
                                   (style & 0x1fffff00), // window position bits
                                   new Dimension (
                                     c.getSize().width,
                                     Math.max(
                                       0, c.getSize().height - caption_offset
                                     )
                                   ),
                                   j_utmframe_pos,
                                   gpcalcpanel_pos
                              );
                         }
                         // On Linux the height runs from the component's screen y to the bottom of
                         // the work area. Example: work area height 1000, component y 60 in a
                         // frame at screen y 40, no flag: height 900.
                         if (WinPeer.isLinux()) {
                           //---------------------
                           // height reaches down to the bottom of the work area
                              setInitialSize(
                                  (style & 0x1fffff00), // window position bits
                                  new Dimension (
                                    c.getSize().width,
                                    Math.max(
                                      0, rc.height - 
                                         (j_utmframe_pos.y + gpcalcpanel_pos.y)
                                       - caption_offset
                                    )
                                  ),
                                  j_utmframe_pos,
                                  gpcalcpanel_pos
                              );
                            }// WinPeer.isLinux()
                         // This return follows both platform branches. On any other platform the
                         // frame keeps its current bounds and the work-area fit is skipped.
                         return;
                   }
                   catch (WinPeerException e){}
                   catch (IllegalComponentStateException e) {}
                   catch (ArrayIndexOutOfBoundsException e){}
               } // !XXAP.combinedMainViewer()
               // Reached when the viewer is combined with the main frame or when one of the
               // exceptions above was caught. Either way the work-area fit after the switch is
               // used.
               break;
      //-----------------------------------------------------------------------------
      // fit to the unbounded screen work area
      case 'S':
      case 'S'+0x800:
      case 'S'+0x900:
      case 'S'+0xa00:
      case 'S'+0xb00:
      case 'S'+0x1000:
      case 'S'+0x2000:
      case 'S'+0x3000:
      case 'S'+0x4000:
      case 'S'+0x5000:
      case 'S'+0x6000:
      case 'S'+0x10000:
      case 'S'+0x20000:
      case 'S'+0x30000:
      case 'S'+0x40000:
      case 'S'+0x50000:
      case 'S'+0x60000:
      case 'S'+0x70000:
      case 'S'+0x80000:
      case 'S'+0x90000:
      case 'S'+0x100000:
      case 'S'+0x200000:
      case 'S'+0x300000:
      case 'S'+0x400000:
      case 'S'+0x500000:
      case 'S'+0x600000:
      case 'S'+0x700000:
      case 'S'+0x800000:
      case 'S'+0x900000:
      case 'S'+0xa00000:
      case 'S'+0xb00000:
      case 'S'+0xc00000:
      case 'S'+0x1000000:
      case 'S'+0x2000000:
      case 'S'+0x3000000:
      case 'S'+0x4000000:
      case 'S'+0x5000000:
      case 'S'+0x6000000:
      case 'S'+0x7000000:
      case 'S'+0x8000000:
      case 'S'+0x9000000:
      case 'S'+0xa000000:
      case 'S'+0xb000000:
      case 'S'+0xc000000:
      case 'S'+0xd000000:
      case 'S'+0xe000000:
      case 'S'+0xf000000:
      case 'S'+0x10000000:
      case 'S'+0x20000800:
      case 'S'+0x20000900:
      case 'S'+0x20000a00:
      case 'S'+0x20000b00:
      case 'S'+0x20001000:
      case 'S'+0x20002000:
      case 'S'+0x20003000:
      case 'S'+0x20004000:
      case 'S'+0x20005000:
      case 'S'+0x20006000:
      case 'S'+0x20010000:
      case 'S'+0x20020000:
      case 'S'+0x20030000:
      case 'S'+0x20040000:
      case 'S'+0x20050000:
      case 'S'+0x20060000:
      case 'S'+0x20070000:
      case 'S'+0x20080000:
      case 'S'+0x20090000:
      case 'S'+0x20100000:
      case 'S'+0x20200000:
      case 'S'+0x20300000:
      case 'S'+0x20400000:
      case 'S'+0x20500000:
      case 'S'+0x20600000:
      case 'S'+0x20700000:
      case 'S'+0x20800000:
      case 'S'+0x20900000:
      case 'S'+0x20a00000:
      case 'S'+0x20b00000:
      case 'S'+0x20c00000:
      case 'S'+0x21000000:
      case 'S'+0x22000000:
      case 'S'+0x23000000:
      case 'S'+0x24000000:
      case 'S'+0x25000000:
      case 'S'+0x26000000:
      case 'S'+0x27000000:
      case 'S'+0x28000000:
      case 'S'+0x29000000:
      case 'S'+0x2a000000:
      case 'S'+0x2b000000:
      case 'S'+0x2c000000:
      case 'S'+0x2d000000:
      case 'S'+0x2e000000:
      case 'S'+0x2f000000:
      case 'S'+0x30000000:
            {
               // The flag removes two caption heights from the height, clamped at 0.
               int caption_offset = 0;
               if ((style & 0x2000_0000) != 0) {
                 caption_offset = 2 * WinPeer.captionHeight;
               }
               // The unbounded area is used here. Its x and y are already screen positions, so the
               // offset passed on is (0,0).
               rc = MuiAWT.getScreenWorkAreaUnbounded();
               setInitialSize(
               (style   & 0x1fffff00),
                 new Dimension(rc.width,Math.max(0, rc.height-caption_offset)),
                 new Point(rc.x, rc.y),
                 new Point(0,0)
               ); // end call
               return;
            }
      //---------------------------------------------------------------------------------
      // fit to the screen work area, see below
      case 'f':
      case 'f'+0x800:
      case 'f'+0x900:
      case 'f'+0xa00:
      case 'f'+0xb00:
      case 'f'+0x1000:
      case 'f'+0x2000:
      case 'f'+0x3000:
      case 'f'+0x4000:
      case 'f'+0x5000:
      case 'f'+0x6000:
      case 'f'+0x10000:
      case 'f'+0x20000:
      case 'f'+0x30000:
      case 'f'+0x40000:
      case 'f'+0x50000:
      case 'f'+0x60000:
      case 'f'+0x70000:
      case 'f'+0x80000:
      case 'f'+0x90000:
      case 'f'+0x100000:
      case 'f'+0x200000:
      case 'f'+0x300000:
      case 'f'+0x400000:
      case 'f'+0x500000:
      case 'f'+0x600000:
      case 'f'+0x700000:
      case 'f'+0x800000:
      case 'f'+0x900000:
      case 'f'+0xa00000:
      case 'f'+0xb00000:
      case 'f'+0xc00000:
      case 'f'+0x1000000:
      case 'f'+0x2000000:
      case 'f'+0x3000000:
      case 'f'+0x4000000:
      case 'f'+0x5000000:
      case 'f'+0x6000000:
      case 'f'+0x7000000:
      case 'f'+0x8000000:
      case 'f'+0x9000000:
      case 'f'+0xa000000:
      case 'f'+0xb000000:
      case 'f'+0xc000000:
      case 'f'+0xd000000:
      case 'f'+0xe000000:
      case 'f'+0xf000000:
      case 'f'+0x10000000:
      case 'f'+0x20000800:
      case 'f'+0x20000900:
      case 'f'+0x20000a00:
      case 'f'+0x20000b00:
      case 'f'+0x20001000:
      case 'f'+0x20002000:
      case 'f'+0x20003000:
      case 'f'+0x20004000:
      case 'f'+0x20005000:
      case 'f'+0x20006000:
      case 'f'+0x20010000:
      case 'f'+0x20020000:
      case 'f'+0x20030000:
      case 'f'+0x20040000:
      case 'f'+0x20050000:
      case 'f'+0x20060000:
      case 'f'+0x20070000:
      case 'f'+0x20080000:
      case 'f'+0x20090000:
      case 'f'+0x20100000:
      case 'f'+0x20200000:
      case 'f'+0x20300000:
      case 'f'+0x20400000:
      case 'f'+0x20500000:
      case 'f'+0x20600000:
      case 'f'+0x20700000:
      case 'f'+0x20800000:
      case 'f'+0x20900000:
      case 'f'+0x20a00000:
      case 'f'+0x20b00000:
      case 'f'+0x20c00000:
      case 'f'+0x21000000:
      case 'f'+0x22000000:
      case 'f'+0x23000000:
      case 'f'+0x24000000:
      case 'f'+0x25000000:
      case 'f'+0x26000000:
      case 'f'+0x27000000:
      case 'f'+0x28000000:
      case 'f'+0x29000000:
      case 'f'+0x2a000000:
      case 'f'+0x2b000000:
      case 'f'+0x2c000000:
      case 'f'+0x2d000000:
      case 'f'+0x2e000000:
      case 'f'+0x2f000000:
      case 'f'+0x30000000:
               // All 'f' styles share the work-area fit after the switch, with the same tile and
               // flag handling as 'S' but on the bounded area.
               break;
      //---------------------------------------------------------------------------------
      case 's': // full screen
               // Only a bare 's' matches; 's' plus tile bits goes to default. For these styles and
               // an 's' request, the menu item is checked first, because setFullScreen is given
               // the item's state.
               if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) {
                 if (request == 's') {
                 //------------------
                   cmi_fullscreen1.setState(true);
                   setFullScreen(cmi_fullscreen1.getState(), false);
                     return;
                 }
               }
               // Otherwise the frame covers the whole screen size from the origin, ignoring the
               // work area.
               setBounds(0,0,MuiAWT.screenSize.width,
               MuiAWT.screenSize.height);
               return;
      //----------------------------------------------------------------- 
      default: if (request == 'c') {
                 //-----------------
                 // size to half the work area plus the surrounding panels

               MuiIconPanel panel = (dlg_shortcuts == null) ?
                                    pan_shortcuts    : null;
               // The icon panel is counted only while there is no shortcut dialog; with a dialog
               // it adds no width. A null status bar or adjustments panel also counts as size 0.
               MuiCanvas    statusbar = pan_statusbar;
               MuiPanel     pan_adj   = pan_adjustments;
                 //------------------

               Dimension rci = (panel        != null) ? 
                               panel.size()  : new Dimension(0,0);
               Dimension rcs = (statusbar    != null) ?  
                               statusbar.size() : new Dimension(0,0);
               // rca is space for the adjustments panel beside the image, and rcr is space for it
               // in a row below. At most one of them is non-zero.
               Dimension rca = new Dimension(0,0);
               Dimension rcr = new Dimension(0,0);
               if ((pan_adj != null)) { 
                        rca = pan_adj.getPreferredSize();
                        // A panel at least twice as wide as tall goes below: 400x200 goes below,
                        // 399x200 stays beside, because 399/2 is 199.
                        if (rca.width / 2 >= rca.height) {
                        // wide adjustments panel: stack it below instead of beside
                        //----------------------------------- 
                           rcr    = pan_adj.getPreferredSize();
                           rca    = new Dimension(0,0);
                        }
               }   
               Insets insets = getContentPane().getInsets();

               // Half the work area plus the panels, but never narrower than a row below, nor
               // lower than a panel beside. Example: work area 1600x900, icons 80 wide, status bar
               // 20 high, adjustments 300x200 beside: 1180 by 470.
               int width   = Math.max(rcr.width, rc.width/2 + rca.width + rci.width);
               int height  = Math.max(rca.height,rc.height/2 + rcs.height + rcr.height);
               // rci.width is non-zero only when panel is non-null, so panel can be called inside
               // the loop.
               if (rci.width != 0) {
                  // add icon columns until the icon panel fits the height
                  for (int xcnt = 1; xcnt < 4; xcnt++) {
                    // Stop as soon as the icon panel fits the height left above the row below.
                    // Otherwise try the sizes for 1, 2 and 3 columns, at most three tries.
                    if (rci.height <= height - rcr.height) {
                        break; 
                    }
                    // The old icon width is swapped for the new one so the rest of the width stays
                    // the same.
                    width = width - rci.width;
                    rci   = panel.getPreferredSizeForXcnt(xcnt);
                    width = width + rci.width;
                  }
               }

               // The location is set before the size, so the clamp below keeps the frame inside
               // the work area.
               setLocation(rc.x, rc.y); // top left of the work area
               // size may not exceed the work area
               width   += insets.left + insets.right;
               height  += insets.top  + insets.bottom;
               width    = Math.min(rc.width,  width);
               height   = Math.min(rc.height, height);
               setSize(width, height);
      }// end of 'c' cases
               // Every default style returns here. For a request other than 'c' the frame is left
               // unchanged.
               return;
      //------------------------------------------------------------------
      } // end top level switch
      //-------------------

      int caption_offset = 0;
      // Fit after the switch, reached from 'f' and from 'F' when it breaks. It uses the bounded
      // work area from above, with two caption heights removed when the flag is set.
      if ((style & 0x2000_0000) != 0) {
        caption_offset = 2*WinPeer.captionHeight;
      }
      // The mask 0x1fffff00 drops the letter byte and the 0x20000000 flag, leaving only the tile
      // bits. For example, 0x30000000 leaves 0x10000000.
      setInitialSize(
      (style & 0x1fffff00),
        new Dimension(rc.width,Math.max(0, rc.height-caption_offset)),
        new Point(rc.x, rc.y),
        new Point(0,0)
      );

    } // setInitialSize

    /**
     * Places the frame on one tile of the rectangle rc, whose top left is pos+offset. style must
     * hold only tile bits. Tiles are numbered left to right, then top to bottom, within each grid.
     */
    private void setInitialSize(
    int style, Dimension rc, Point pos, Point offset) {
    //   style holds the window position bits only
      switch (style) {
      // No tile bits means the frame takes the whole rectangle.
      case 0:
               setBounds(pos.x+offset.x,pos.y+offset.y,rc.width,rc.height); 
               break;
      // halves across, halves down
      case 0x800:
               // Example: width 1920 and height 1080 give 960x540 tiles, and 0x900 starts at
               // x+960.
               setBounds(pos.x+offset.x + 0 *(rc.width/2),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/2,rc.height/2); 
               break;
      case 0x900:
               setBounds(pos.x+offset.x + 1 *(rc.width/2),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/2,rc.height/2); 
               break;
      case 0xa00:
               setBounds(pos.x+offset.x + 0 *(rc.width/2),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/2,rc.height/2); 
               break;
      case 0xb00:
               setBounds(pos.x+offset.x + 1 *(rc.width/2),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/2,rc.height/2); 
               break;

      // thirds across, halves down
      case 0x1000:
               // Integer division can leave a remainder. A width of 1000 gives 333-pixel columns,
               // so the last column ends one pixel short of the right edge.
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x2000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x3000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x4000:
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x5000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      case 0x6000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/2), 
                         rc.width/3,rc.height/2); 
               break;
      // thirds across, thirds down
      case 0x10000:
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x20000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x30000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x40000:
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x50000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x60000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x70000:
               setBounds(pos.x+offset.x + 0 *(rc.width/3),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x80000:
               setBounds(pos.x+offset.x + 1 *(rc.width/3),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;
      case 0x90000:
               setBounds(pos.x+offset.x + 2 *(rc.width/3),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/3,rc.height/3); 
               break;

      // quarters across, thirds down
      case 0x100000:
               // Example: width 1920 gives 480-pixel columns; 0x400000 starts at x+1440, in the
               // top row.
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x200000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x300000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x400000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x500000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x600000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x700000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x800000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0x900000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0xa00000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0xb00000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;
      case 0xc00000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/3), 
                         rc.width/4,rc.height/3); 
               break;

      // quarters across, quarters down
      case 0x1000000:
               // A 4x4 grid, from 0x1000000 at top left to 0x10000000 at bottom right.
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x2000000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x3000000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x4000000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 0 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x5000000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x6000000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x7000000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x8000000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 1 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x9000000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xa000000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xb000000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xc000000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 2 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xd000000:
               setBounds(pos.x+offset.x + 0 *(rc.width/4),
                         pos.y+offset.y + 3 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xe000000:
               setBounds(pos.x+offset.x + 1 *(rc.width/4),
                         pos.y+offset.y + 3 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0xf000000:
               setBounds(pos.x+offset.x + 2 *(rc.width/4),
                         pos.y+offset.y + 3 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      case 0x10000000:
               setBounds(pos.x+offset.x + 3 *(rc.width/4),
                         pos.y+offset.y + 3 * (rc.height/4), 
                         rc.width/4,rc.height/4); 
               break;
      // Unknown tile bits leave the frame's bounds unchanged.
      default: break;
      }// end switch
      //----------
    }// setInitialSize(position bits)

}
