import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;

/**
 * A frame showing one image (imageobj) on an AWT canvas. It passes itself as owner and listener to
 * every dialog it opens. Menu commands reach the tools through the label dispatch below.
 */
class ImageViewer1
    extends
        MuiFrame
    implements
        ImageVorker,
        MuiInputee,
        ComponentListener,
        ImageMapVGA,
        MouseListener,
        Runnable {

        //==============================================
        // instances

        protected ImageViewerAwtCanvas canvas;
        protected ImageObj imageobj;

        //==============================================
        // internals

        protected ImageViewer1Parms parms;

        /**
         * Each dialog field stays null until its menu command first runs, then holds that dialog
         * for reuse. Fields are assigned only inside synchronized(this).
         */
        protected ImageViewer1ZoomDialog dlg_zoom;
        protected ImageViewer1FlipDialog dlg_flip;
        protected ImageViewer1DisplayDialog dlg_display;
        protected ImageViewer1CursorDialog dlg_cursor;
        protected ImageViewer1AttribDialog dlg_attrib;

        /**
         * Viewer palette frame, created by "Palette" or "Viewer's Palette" and reused afterwards.
         */
        protected ImageLutFrame frm_viewlut;

        /**
         * Image geometry read when "Set Full Image" rebuilds the regions; imdata.pixies also
         * decides the load, save and e-mail target.
         */
        protected Jpxywindow imdim;
        protected Jpxyzwindow imdim3;
        protected Jpximagedata imdata;

        /**
         * The palette image. Both viewer palette commands do nothing while this is null.
         */
        protected ImageObj lutimageobj;

        // GraphicTools
        protected ImageAOISeqPG ipaois;
        /**
         * Replaced wholesale by "Set Full Image"; the Set AOI and Set ROI pickers are built from
         * these.
         */
        protected ImageROI1 iproi1;
        protected ImageAOIPickDialog dlg_aoi;
        protected ImageAOIPickDialog dlg_roi;

        //==============================================
        // methods

        // Dispatches a menu command, selected by its label, to the matching dialog or action.
        private void action1(Object rp_component, Object rp_info_undef) {

        // Only menu, popup-menu and menu-item sources with a non-empty String label are handled;
        // anything else, null included, is ignored. The length check keeps charAt(0) below from
        // throwing on "".
        if ((rp_component instanceof MuiMenu  ||
             rp_component instanceof MuiPopupMenu  ||
             rp_component instanceof MuiMenuItem) &&
            (rp_info_undef instanceof String) &&
            (((String)rp_info_undef).length() > 0)) {

            // Every comparison below is exact and case-sensitive, so menu text and these literals
            // must stay identical character for character.
            String info = (String)rp_info_undef;

            // Dispatch is by first character, then by exact match, so a label is reachable only
            // when placed under the case of its own first letter. Letters with no case, such as
            // 'K' or 'O', and labels that match nothing within their case are silently ignored.
            switch (info.charAt(0)) {
              case 'A':
                    if (info.equals("Arrow")) {
                        // Each shape command builds a small default graphic and hands it to
                        // ImageGraphicDrawDialog. Most shapes pass 16777232L as the last argument.
                        // Cartesian Reticle, Polar Reticle, Protractor and Ruler pass 16L instead.
                        GraphicArrow graphic = new GraphicArrow(new Jpxyd(10.0,10.0), new Jpxyd(50.0,50.0), 10.0,Math.PI/4, 10.0,(Math.PI*5)/4);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Arrow", "", 16777232L);
                    } else
                    if (info.equals("Annulus")) {
                        GraphicAnnulus graphic = new GraphicAnnulus(new Jpxyd(10.0,10.0), 10.0, 20.0, 1.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Annulus", "", 16777232L);
                    } else
                    if (info.equals("Annulus Arc")) {
                        GraphicAnnulusArc graphic = new GraphicAnnulusArc(new Jpxyd(10.0,10.0), 10.0, 20.0, 1.0, 0.0, Math.PI);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Annulus Arc", "", 16777232L);
                    } else
                    if (info.equals("AOI/ROI Manager")) {
                        MoiFrases fras = new MoiFrases(getClass());
                        // The fourth argument is 1 here and 0xFFFF for "Graphic Manager" under
                        // 'G'; apart from that and the titles, the two managers are opened
                        // identically.
                        new RegionManagerDialog(this, imageobj, this, 1, fras.ftitle("AOI/ROI Manager"), "AOI/ROI Manager", "Region");
                    } else
                    if (info.equals("Arithmetic")) {
                        // Each tool receives clone() of its stored parameter object rather than
                        // the stored instance, or null when nothing is stored yet. The int
                        // argument follows a pattern through this method: 49 for the plain
                        // command, 50 or 51 for "Src+Dst" and pair forms, 115 for "Sequence"
                        // forms, and 83 for Average, FFT and Tile Sequence.
                        new ImageSingleArithmeticDialog(this, imageobj, this, (parms.theImageSingleArithmeticParms == null) ? null : (ImageSingleArithmeticParms) parms.theImageSingleArithmeticParms.clone(), 49, "Pixel Arithmetic");
                    } else
                    if (info.equals("Attributes")) {
                        // At most one attributes dialog per viewer: an existing one is shown
                        // again, otherwise one is created and cached. "Image Attributes" under 'I'
                        // uses the same field.
                        synchronized(this) {
                             if (dlg_attrib != null)
                                 dlg_attrib.setVisible(true);
                             else
                                 dlg_attrib = new ImageViewer1AttribDialog(this, this, this, imageobj);
                        }
                    } else
                    if (info.equals("Average Sequence")) {
                        new ImageSequenceAveDialog(this, imageobj, this, (parms.theImageSequenceAveParms == null) ? null : (ImageSequenceAveParms) parms.theImageSequenceAveParms.clone(), 83, "Average Sequence");
                    }
                    break;

              case 'B':
                    if (info.equals("Box Overlay")) {
                        GraphicRectangle graphic = new GraphicRectangle(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0);
                        if (XXAP.isPuttFitStyle())
                            new ImageGraphicDrawDialog(this, imageobj, this, graphic, "Box", "", 93454336L);
                    } else
                    if (info.equals("Blob Analysis")) {
                        new AnalyzeBlobFrame(this, imageobj, this, (parms.theAnalyzeBlobParms == null) ? null : (AnalyzeBlobParms) parms.theAnalyzeBlobParms.clone(), (parms.theAnalyzeSegmentationParms == null) ? null : (AnalyzeSegmentationParms) parms.theAnalyzeSegmentationParms.clone());
                    } else
                    if (info.equals("Binning")) {
                        new ImageBinningDialog(this, imageobj, this, (parms.theImageBinningParms == null) ? null : (ImageBinningParms) parms.theImageBinningParms.clone(), 49, "Binning");
                    } else
                    if (info.equals("Bezier Curve")) {
                        // Both Bezier commands start from two control points, (100,100) and
                        // (200,100).
                        Jpxyd down[] = new Jpxyd[2];
                        down[0] = new Jpxyd(100.0, 100.0);
                        down[1] = new Jpxyd(200.0, 100.0);
                        GraphicBezierCurve graphic = new GraphicBezierCurve(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Bezier Curve", "", 16777232L);
                    } else
                    if (info.equals("Bezier Region")) {
                        Jpxyd down[] = new Jpxyd[2];
                        down[0] = new Jpxyd(100.0, 100.0);
                        down[1] = new Jpxyd(200.0, 100.0);
                        GraphicBezierRegion graphic = new GraphicBezierRegion(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Bezier Region", "", 16777232L);
                    } else
                    if (info.equals("BlackBoard Image")) {
                        new ImageBlackBoardCopyDialog(this, imageobj, this, "Image BlackBoard");
                    }
                    break;

              case 'C':
                    if (info.equals("Circle Arc")) {
                        GraphicCircleArc graphic = new GraphicCircleArc(new Jpxyd(10.0,10.0), 20.0, 0.0, Math.PI);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Circle Arc", "", 16777232L);
                    } else
                    if (info.equals("Copy & Resize")) {
                        new ImageCopyResizeDialog(this, imageobj, this, (parms.theImageCopyResizeParms == null) ? null : (ImageCopyResizeParms) parms.theImageCopyResizeParms.clone(), 50, "Copy & Resize");
                    } else
                    if (info.equals("Contrast Modification")) {
                        new ImageContrastStretchDialog(this, imageobj, this, (parms.theImageContrastStretchParms == null) ? null : (ImageContrastStretchParms) parms.theImageContrastStretchParms.clone(), 49, "Contrast Modification");
                    } else
                    if (info.equals("Correlation Finder")) {
                        new AnalyzeCorrelationDialog(this, imageobj, this, (parms.theAnalyzeCorrelationParms == null) ? null : (AnalyzeCorrelationParms) parms.theAnalyzeCorrelationParms.clone());
                    } else
                    if (info.equals("Circle")) {
                        GraphicCircle graphic = new GraphicCircle(new Jpxyd(10.0,10.0), 20.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Circle", "", 16777232L);
                    } else
                    if (info.equals("Cartesian Reticle")) {
                        GraphicGrid graphic = new GraphicGrid(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0, 50.0, 50.0, 5.0, 0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Cartesian Reticle", "", 16L);
                    } else
                    if (info.equals("Correlation Map")) {
                        new ImageCorrelationMapDialog(this, imageobj, this, (parms.theImageCorrelationMapParms == null) ? null : (ImageCorrelationMapParms) parms.theImageCorrelationMapParms.clone(), 50, "Correlation Map");
                    } else
                    if (info.equals("Convolution")) {
                        new ImageConvolutionDialog(this, imageobj, this, (parms.theImageConvolutionParms == null) ? null : (ImageConvolutionParms) parms.theImageConvolutionParms.clone(), 49, "Convolution");
                    } else
                    if (info.equals("Cursor")) {
                        synchronized(this) {
                             // One cursor dialog per viewer, shown again if it already exists.
                             if (dlg_cursor != null)
                                dlg_cursor.setVisible(true);
                             else
                                dlg_cursor = new ImageViewer1CursorDialog(this, this, this, imageobj);
                        }
                    } else
                    if (info.equals("Close Viewer")) {
                        // Only this frame is detached and disposed; the image object is left
                        // intact.
                        if (imageobj != null) imageobj.removeViewer(this);
                        dispose();
                    } else
                    if (info.equals("Close & Dispose of Image")) {
                        if (imageobj != null) imageobj.removeViewer(this);
                        dispose();
                        if (imageobj != null) imageobj.destruct();
                    } else
                    if (info.equals("Crosshair Fitter")) {
                        new AnalyzeCrosshairFitDialog(this, imageobj, this, (parms.theAnalyzeCrosshairFitParms == null) ? null : (AnalyzeCrosshairFitParms) parms.theAnalyzeCrosshairFitParms.clone());
                    }
                    break;

              case 'D':
                    if (info.equals("Duplicate Image")) {
                        new ImageNewCopyDialog(this, imageobj, this, (parms.theImageNewCopyParms == null) ? null : (ImageNewCopyParms) parms.theImageNewCopyParms.clone(), 49, "Image Duplicate");
                    } else
                    if (info.equals("Duplicate Image Sequence")) {
                        // Shares theImageNewCopyParms with "Duplicate Image"; only the int
                        // argument (115 instead of 49) and the title differ.
                        new ImageNewCopyDialog(this, imageobj, this, (parms.theImageNewCopyParms == null) ? null : (ImageNewCopyParms) parms.theImageNewCopyParms.clone(), 115, "Image Duplicate Sequence");
                    } else
                    if (info.equals("Difference Sequence")) {
                        new ImageSequenceOpsDialog(this, imageobj, this, (parms.theImageSequenceOpsParms == null) ? null : (ImageSequenceOpsParms) parms.theImageSequenceOpsParms.clone(), 50, "Difference Sequence");
                    } else
                    if (info.equals("Distance & Angle Crosshairs")) {
                        new ImageCrosshairDialog(this, imageobj, this, (parms.theImageCrosshairParms == null) ? null : (ImageCrosshairParms) parms.theImageCrosshairParms.clone());
                    } else
                    if (info.equals("Defect Analysis")) {
                        new AnalyzeThresholdDefectFrame(this, imageobj, this);
                    } else
                    if (info.equals("Display") || info.equals("Display Options")) {
                        // "Display" and "Display Options" share dlg_display, which the palette
                        // commands also update when it exists.
                        synchronized(this) {
                             if (dlg_display != null)
                                dlg_display.setVisible(true);
                             else
                                dlg_display = new ImageViewer1DisplayDialog(this, this, this, imageobj);
                        }
                    } else
                    if (info.equals("Diamond")) {
                        GraphicDiamond graphic = new GraphicDiamond(new Jpxyd(10.0,10.0), 20.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Diamond", "", 16777232L);
                    }
                    break;

              case 'E':
                    if (info.equals("Edge Detection")) {
                        new ImageEdgeDetectorDialog(this, imageobj, this, (parms.theImageEdgeDetectorParms == null) ? null : (ImageEdgeDetectorParms) parms.theImageEdgeDetectorParms.clone(), 49, "Edge Detection");
                    } else
                    if (info.equals("Ellipse Fitter")) {
                        new AnalyzeEllipseFitDialog(this, imageobj, this, (parms.theAnalyzeEllipseFitParms == null) ? null : (AnalyzeEllipseFitParms) parms.theAnalyzeEllipseFitParms.clone());
                    } else
                    if (info.equals("Elliptical Annulus")) {
                        GraphicEllipseAnnulus graphic = new GraphicEllipseAnnulus(new Jpxyd(10.0,10.0), 10.0, 10.0, 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Elliptical Annulus", "", 16777232L);
                    } else
                    if (info.equals("Ellipse")) {
                        GraphicEllipse graphic = new GraphicEllipse(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Ellipse", "", 16777232L);
                    } else
                    if (info.equals("Elliptical Annulus Arc")) {
                        GraphicEllipseAnnulusArc graphic = new GraphicEllipseAnnulusArc(new Jpxyd(10.0,10.0), 10.0, 10.0, 20.0, 20.0, 0.0, 0.0, Math.PI);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Elliptical Annulus Arc", "", 16777232L);
                    } else
                    if (info.equals("Ellipse Arc")) {
                        GraphicEllipseArc graphic = new GraphicEllipseArc(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0, 0.0, Math.PI);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Ellipse Arc", "", 16777232L);
                    } else
                    if (info.equals("E-Mail Image")) {
                        // lutimageobj is the file target only when all three hold: lutiomode is
                        // 112, lutimageobj exists, and imdata.pixies is 1. Otherwise the viewed
                        // image is used. The trailing int selects the operation: 1 save, 2 save
                        // sequence, 4 e-mail.
                        new ImageFileSaveDialog(this, imageobj, (parms.lutiomode == 112 && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileSaveParms == null) ? null : (ImageFileSaveParms) parms.theImageFileSaveParms.clone(), 4);
                    }
                    break;

              case 'F':
                    if (info.equals("Flip") || info.equals("Flip & Mirror")) {
                        // "Flip" and "Flip & Mirror" share one cached dialog.
                        synchronized(this) {
                             if (dlg_flip != null)
                                dlg_flip.setVisible(true);
                             else
                                dlg_flip = new ImageViewer1FlipDialog(this, this, this, imageobj, "OneCol");
                        }
                    } else
                    if (info.equals("FFT")) {
                        new ImageSimpleFFTDialog(this, imageobj, this, (parms.theImageSimpleFFTParms == null) ? null : (ImageSimpleFFTParms) parms.theImageSimpleFFTParms.clone(), 49, "FFT");
                    } else
                    if (info.equals("FFT Sequence")) {
                        new ImageSequenceSimpleFFTDialog(this, imageobj, this, (parms.theImageSequenceSimpleFFTParms == null) ? null : (ImageSequenceSimpleFFTParms) parms.theImageSequenceSimpleFFTParms.clone(), 83, "FFT Sequence");
                    }
                    break;

              case 'G':
                    if (info.equals("Graphic Manager")) {
                        MoiFrases fras = new MoiFrases(getClass());
                        new RegionManagerDialog(this, imageobj, this, 0xFFFF, fras.ftitle("Graphic Manager"), "Graphic Manager", "Graphic");
                    }
                    break;

              case 'H':
                    if (info.equals("Histogram")) {
                        new ImageHistogramFrame(this, imageobj, this, (parms.theImageHistogramParms == null) ? null : (ImageHistogramParms) parms.theImageHistogramParms.clone(), 49, "Histogram");
                    } else
                    if (info.equals("Histogram Pair")) {
                        // Uses the same stored histogram parms as "Histogram"; only the int
                        // argument and the title differ.
                        new ImageHistogramFrame(this, imageobj, this, (parms.theImageHistogramParms == null) ? null : (ImageHistogramParms) parms.theImageHistogramParms.clone(), 50, "Histogram Pair");
                    } else
                    if (info.equals("HSB Tweak")) {
                        new ImageHSBTweakDialog(this, imageobj, this, (parms.theImageHSBTweakParms == null) ? null : (ImageHSBTweakParms) parms.theImageHSBTweakParms.clone(), 49, "HSB Tweak");
                    }
                    break;

              case 'I':
                    if (info.equals("Image Attributes")) {
                        // Shares dlg_attrib with "Attributes" under 'A', so either label brings up
                        // the same dialog.
                        synchronized(this) {

                            if (dlg_attrib != null)
                                dlg_attrib.setVisible(true);
                            else
                                dlg_attrib = new ImageViewer1AttribDialog(this, this, this, imageobj);
                        }
                    } else
                    if (info.equals("Intensity Calibration")) {

                        // A compiled version of 30 or later uses the newer title wording. The same
                        // version test picks titles for Moments, Rotation & Shift and Spatial
                        // Calibration.
                        new AnalyzeMapZIDialog(this, imageobj, this, (parms.theAnalyzeMapZIParms == null) ? null : (AnalyzeMapZIParms) parms.theAnalyzeMapZIParms.clone(), (XXAP.getCompiledVersion() >= 30) ? "Intensity Calibration" : "Map Z=>I");

                    } else
                    if (info.equals("Image Overlay")) {
                        new GraphicImageOverlayDialog(this, imageobj, this);
                    } else
                    if (info.equals("Interlace & Flicker")) {
                        new ImageInterlaceModDialog(this, imageobj, this, (parms.theImageInterlaceModParms == null) ? null : (ImageInterlaceModParms) parms.theImageInterlaceModParms.clone(), 49, "Interlace & Flicker");
                    } else
                    if (info.equals("Image's Palette")) {
                        // Resets both modes to 0, which also stops load, save and e-mail from
                        // using lutimageobj. Unlike the viewer palette, a new ImageLutFrame with
                        // null parms opens on every selection and is not kept in frm_viewlut.
                        parms.lutmode          = 0;
                        parms.lutiomode        = 0;
                        if (dlg_display != null) dlg_display.setLutMode();

                        canvas.setLut(parms.lutmode, parms.lutpremode);

                        new ImageLutFrame(this, imageobj, this, null, "");
                    }
                    break;

              case 'L':
                    if (info.equals("Line") || info.equals("Line Overlay")) {
                        GraphicLine graphic = new GraphicLine(new Jpxyd(10.0,10.0), new Jpxyd(30.0,30.0));
                        // In PuttFit style the Line dialog gets a different long flag value than
                        // in every other style; the default graphic is the same.
                        if (XXAP.isPuttFitStyle())
                            new ImageGraphicDrawDialog(this, imageobj, this, graphic, "Line", "", 5629499630682112L);
                        else
                            new ImageGraphicDrawDialog(this, imageobj, this, graphic, "Line", "", 16777232L);
                    } else
                    if (info.equals("Line Profile")) {
                        new ImagePlotLineFrame(this, imageobj, this, (parms.theImagePlotLineParms == null) ? null : (ImagePlotLineParms) parms.theImagePlotLineParms.clone());
                    } else
                    if (info.equals("Launch 2nd Viewer")) {

                        // Both checks must return false before a viewer is made. The lite check
                        // runs only when the demo check returned false. The new viewer starts from
                        // this viewer's current parms.
                        if  (!XxapIpr.isDemoMode(true, "Second viewer") &&
                             !XxapIpr.isLiteMode(true, "Second viewer")) {
                            imageobj.makeVorker(this, (ImageViewer1Parms)getParms(), "");
                        }
                    } else
                    if (info.equals("Load Image")) {
                        // Same target choice as for saving. The trailing 16 here and 32 for "Load
                        // Image Sequence" tell the two load commands apart.
                        new ImageFileLoadDialog(this, imageobj, (parms.lutiomode == 112 && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileLoadParms == null) ? null : (ImageFileLoadParms) parms.theImageFileLoadParms.clone(), 16);
                    } else
                    if (info.equals("Load Image Sequence")) {
                        new ImageFileLoadDialog(this, imageobj, (parms.lutiomode == 112 && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileLoadParms == null) ? null : (ImageFileLoadParms) parms.theImageFileLoadParms.clone(), 32);
                    }
                    break;

              case 'M':
                    if (info.equals("Morphology")) {
                        new ImageMorphologyDialog(this, imageobj, this, (parms.theImageMorphologyParms == null) ? null : (ImageMorphologyParms) parms.theImageMorphologyParms.clone(), 49, "Morphology");
                    } else
                    if (info.equals("Mass & Moments")) {
                        new ImageMomentsDialog(this, imageobj, this, (parms.theImageMomentsParms == null) ? null : (ImageMomentsParms) parms.theImageMomentsParms.clone(), (XXAP.getCompiledVersion() >= 30) ? "Mass and Moments" : "Center of Mass and Moments");
                    }
                    break;

              case 'N':
                    if (info.equals("Normalization")) {
                        new ImageNormalizationDialog(this, imageobj, this, (parms.theImageNormalizationParms == null) ? null : (ImageNormalizationParms) parms.theImageNormalizationParms.clone(), 49, "Normalization");
                    } else
                    if (info.equals("Noise Generator")) {
                        new ImageNoiseDialog(this, imageobj, this, (parms.theImageNoiseParms == null) ? null : (ImageNoiseParms) parms.theImageNoiseParms.clone(), 49, "Noise Generator");
                    }
                    break;

              case 'P':
                    // Takes effect only when lutimageobj exists; otherwise the modes and canvas
                    // are left unchanged. Setting both modes to 112 also makes load, save and
                    // e-mail target lutimageobj.
                    if (info.equals("Palette")) {
                        if (lutimageobj != null) { // lut source exists
                            parms.lutmode          = 112;
                            parms.lutiomode        = 112;
                            // The display dialog, if it has been opened, is told of the new mode
                            // before the canvas LUT is switched, so the two do not disagree.
                            if (dlg_display != null) dlg_display.setLutMode();

                            canvas.setLut(parms.lutmode, parms.lutpremode);

                            // The palette frame is created once per viewer and reused afterwards.
                            // Holding the lock makes the null test and the assignment one step for
                            // any other code that locks this viewer.
                            synchronized(this) {
                                if (frm_viewlut != null) {
                                    frm_viewlut.setVisible(true);
                                } else
                                    frm_viewlut = new ImageLutFrame(this, this, lutimageobj, this, (parms.theImageLutParms4 == null) ? null : (ImageLutParms4) parms.theImageLutParms4.clone(), "");
                            }
                        }
                    } else
                    if (info.equals("Particle Tracking")) {
                        // Segmentation parms come before blob parms here, the reverse of the order
                        // in the Blob Analysis call under 'B'.
                        new AnalyzeParticleTrackFrame(this, imageobj, this, (parms.theAnalyzeSegmentationParms == null) ? null : (AnalyzeSegmentationParms) parms.theAnalyzeSegmentationParms.clone(), (parms.theAnalyzeBlobParms == null) ? null : (AnalyzeBlobParms) parms.theAnalyzeBlobParms.clone(), (parms.theAnalyzeParticleTrackParms == null) ? null : (AnalyzeParticleTrackParms) parms.theAnalyzeParticleTrackParms.clone());
                    } else
                    if (info.equals("Patterns")) {
                        new ImageTestPatternsDialog(this, imageobj, this, (parms.theImageTestPatternsParms == null) ? null : (ImageTestPatternsParms) parms.theImageTestPatternsParms.clone(), 49, "Patterns");
                    } else
                    if (info.equals("Parallel Lines")) {
                        GraphicLines graphic = new GraphicLines(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Parallel Lines", "", 16777232L);
                    } else
                    if (info.equals("Protractor")) {
                        GraphicProtractor graphic = new GraphicProtractor(new Jpxyd(10.0,10.0), 20.0, 0.0, 2.0, 5.0, 0.0, 0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Protractor", "", 16L);
                    } else
                    if (info.equals("Polar Reticle")) {
                        GraphicPolar graphic = new GraphicPolar(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0, 50.0, 0.0, 0, 0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Polar Reticle", "", 16L);
                    } else
                    if (info.equals("Paint Brush")) {
                        new GraphicImagePaintDialog(this, imageobj, this);
                    } else
                    if (info.equals("Paint Fill")) {
                        new GraphicPaintFillDialog(this, imageobj, this, (parms.theGraphicPaintFillParms == null) ? null : (GraphicPaintFillParms) parms.theGraphicPaintFillParms.clone(), 49, "Image Paint Fill");
                    } else
                    if (info.equals("Point")) {
                        GraphicPoint graphic = new GraphicPoint(new Jpxyd(0.0,0.0));
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Point", "", 16777232L);
                    } else
                    if (info.equals("Points")) {
                        Jpxyd down[] = new Jpxyd[1];
                        down[0] = new Jpxyd(100.0, 100.0);
                        GraphicPoints graphic = new GraphicPoints(new Jpxyd(0.0,0.0), down, "", true);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Points", "", 16777232L);
                    } else
                    if (info.equals("Polygon")) {
                        // The polygon starts as the triangle (100,100), (200,100), (200,200).
                        Jpxyd down[] = new Jpxyd[3];
                        down[0] = new Jpxyd(100.0, 100.0);
                        down[1] = new Jpxyd(200.0, 100.0);
                        down[2] = new Jpxyd(200.0, 200.0);
                        GraphicPolygon graphic = new GraphicPolygon(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Polygon", "", 16777232L);
                    } else
                    if (info.equals("Path Enclosed")) {
                        Jpxyd down[] = new Jpxyd[1];
                        down[0] = new Jpxyd(100.0, 100.0);
                        GraphicPathClosed graphic = new GraphicPathClosed(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Path Enclosed", "", 16777232L);
                    } else
                    if (info.equals("Path Curve")) {
                        Jpxyd down[] = new Jpxyd[1];
                        down[0] = new Jpxyd(100.0, 100.0);
                        GraphicPathLine graphic = new GraphicPathLine(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Path Curve", "", 16777232L);
                    } else
                    if (info.equals("Polyline")) {
                        Jpxyd down[] = new Jpxyd[2];
                        down[0] = new Jpxyd(100.0, 100.0);
                        down[1] = new Jpxyd(200.0, 100.0);
                        GraphicPolyline graphic = new GraphicPolyline(down);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Polyline", "", 16777232L);
                    } else
                    if (info.equals("Pair Arithmetic")) {
                        new ImagePairArithmeticDialog(this, imageobj, this, (parms.theImagePairArithmeticParms == null) ? null : (ImagePairArithmeticParms) parms.theImagePairArithmeticParms.clone(), 50, "Pair Arithmetic");
                    } else
                    if (info.equals("Pair Normalization")) {
                        new ImageNormPairDialog(this, imageobj, this, (parms.theImageNormPairParms == null) ? null : (ImageNormPairParms) parms.theImageNormPairParms.clone(), 50, "Pair Normalization");
                    } else
                    if (info.equals("Pixel Plot 3D")) {
                        new ImagePlot3D2Frame(this, imageobj, this, (parms.theImagePlot3DParms == null) ? null : (ImagePlot3DParms) parms.theImagePlot3DParms.clone());
                    } else
                    if (info.equals("Pixel Plot")) {
                        new ImagePlot2D2Frame(this, imageobj, this, (parms.theImagePlot2DParms == null) ? null : (ImagePlot2DParms) parms.theImagePlot2DParms.clone());
                    } else
                    if (info.equals("Pixel Magnifier")) {
                        new ImageMagnifierDialog(this, imageobj, this, (parms.theImagePixelMagnifierParms == null) ? null : (ImagePixelMagnifierParms) parms.theImagePixelMagnifierParms.clone());
                    } else
                    if (info.equals("Pixel Peek")) {
                        new ImagePixelPeekNxNDialog(this, imageobj, this, (parms.theImagePixelPeekNxNParms == null) ? null : (ImagePixelPeekNxNParms) parms.theImagePixelPeekNxNParms.clone(), 49);
                    } else
                    if (XXAP.isCViewStyle() && info.equals("Pixel Spreadsheet")) {
                        new ImagePixelPeekNxNDialog(this, imageobj, this, (parms.theImagePixelPeekNxNParms == null) ? null : (ImagePixelPeekNxNParms) parms.theImagePixelPeekNxNParms.clone(), 49);
                    } else
                    if (info.equals("Pixel Peek & Poke")) {
                        new ImagePixelPeekPokeDialog(this, imageobj, this, (parms.theImagePixelPeekPokeParms == null) ? null : (ImagePixelPeekPokeParms) parms.theImagePixelPeekPokeParms.clone());
                    } else
                    if (info.equals("Print Image") || info.equals("Print")) {
                        // okObscureRD takes precedence on every platform. Otherwise Linux and
                        // Windows each pick a dialog by XXAP style, and any other platform opens
                        // no print dialog. The Pxipl and Win2 dialogs take
                        // theImagePxiplPrintParms; the others take theImagePrintParms.
                        if (XXAP.okObscureRD())
                            new ImagePxipl2PrintDialog(this, imageobj, this, (parms.theImagePxiplPrintParms == null) ? null : (ImagePxiplPrintParms) parms.theImagePxiplPrintParms.clone());
                        else
                        if (WinPeer.isLinux()) {
                            if (XXAP.isXXAPStyle())
                                new ImagePxipl2PrintDialog(this, imageobj, this, (parms.theImagePxiplPrintParms == null) ? null : (ImagePxiplPrintParms) parms.theImagePxiplPrintParms.clone());
                            else
                                new ImagePrintDialog(this, imageobj, this, (parms.theImagePrintParms == null) ? null : (ImagePrintParms) parms.theImagePrintParms.clone());
                        } else
                        if (WinPeer.isWindows()) {
                            if (XXAP.isXXAPStyle())
                                new ImageWin2PrintDialog(this, imageobj, this, (parms.theImagePxiplPrintParms == null) ? null : (ImagePxiplPrintParms) parms.theImagePxiplPrintParms.clone());
                            else
                                new ImageWin3PrintDialog(this, imageobj, this, (parms.theImagePrintParms == null) ? null : (ImagePrintParms) parms.theImagePrintParms.clone());
                        }
                    }
                    break;

              case 'R':
                    if (info.equals("Refresh")) {

                        // Canvases drawn through API codes 88 or 89 are set up again before
                        // painting; any other code gets a plain repaint.
                        if  (canvas.getApiDrawn() == 88 ||
                             canvas.getApiDrawn() == 89)
                            canvas.resetupAndRepaint();
                        else
                            canvas.repaint();

                        // On Windows 95 and 98 only, the menu bar is also detached, a garbage
                        // collection is requested, and the same bar is reattached. A frame with no
                        // menu bar skips this.
                        if (WinPeer.isWin95() || WinPeer.isWin98()) {

                            MuiMenuBar mbar = getMuiMenuBar();
                            if (mbar != null) {
                                remove(mbar);
                                // free memory
                                Runtime.getRuntime().gc();
                                setMuiMenuBar(mbar);
                            }

                        }
                    } else
                    if (info.equals("Rectangle")) {
                        GraphicRectangle graphic = new GraphicRectangle(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Rectangle", "", 16777232L);
                    } else
                    if (info.equals("Rectangle Array")) {
                        GraphicRectArray graphic = new GraphicRectArray(new Jpxyd(10.0,10.0), 20.0, 20.0, 0.0, 1, 2, 2, 40.0, 40.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Rectangle Array", "", 16777232L);
                    } else
                    if (info.equals("Rectangular Frame")) {
                        GraphicFrame graphic = new GraphicFrame(new Jpxyd(10.0,10.0), 10.0, 10.0, 20.0, 20.0, 0.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Rectangular Frame", "", 16777232L);
                    } else
                    if (info.equals("Ruler")) {
                        GraphicRuler graphic = new GraphicRuler(new Jpxyd(10.0,10.0), new Jpxyd(20.0,20.0), 20.0, 20.0, 0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                "Ruler", "", 16L);
                    } else
                    if (info.equals("Rotation & Shift")) {
                        new ImageRotationsDialog(this, imageobj, this, (parms.theImageRotationsParms == null) ? null : (ImageRotationsParms) parms.theImageRotationsParms.clone(), 49, (XXAP.getCompiledVersion() >= 30) ? "Rotation & Shift" : "Rotations & Shifts");
                    } else
                    if (info.equals("Radial Mass Plot")) {
                        new ImageRadialMassFrame(this, imageobj, this, (parms.theImageRadialMassParms == null) ? null : (ImageRadialMassParms) parms.theImageRadialMassParms.clone());
                    }
                    break;

              case 'S':
                    // Every label beginning with "Src+Dst" stops in this inner chain. One that
                    // matches no inner test does nothing and never reaches the later 'S' labels,
                    // so new Src+Dst commands must go inside this block.
                    if (info.startsWith("Src+Dst")) {
                        if (info.equals("Src+Dst Spatial Normalization")) {
                            new ImageSpatialNormDialog(this, imageobj, this, (parms.theImageSpatialNormParms == null) ? null : (ImageSpatialNormParms) parms.theImageSpatialNormParms.clone(), 50, "Src+Dst Image Spatial Normalization");
                        } else
                        if (info.equals("Src+Dst Pair Normalization")) {
                            new ImageNormPairDialog(this, imageobj, this, (parms.theImageNormPairParms == null) ? null : (ImageNormPairParms) parms.theImageNormPairParms.clone(), 51, "Src+Dst Pair Normalization");
                        } else
                        if (info.equals("Src+Dst Triplet Normalization")) {
                            new ImageNormTripletDialog(this, imageobj, this, (parms.theImageNormTripletParms == null) ? null : (ImageNormTripletParms) parms.theImageNormTripletParms.clone(), 51, "Src+Dst Triplet Normalization");
                        } else
                        if (info.equals("Src+Dst Pair Arithmetic")) {
                            new ImagePairArithmeticDialog(this, imageobj, this, (parms.theImagePairArithmeticParms == null) ? null : (ImagePairArithmeticParms) parms.theImagePairArithmeticParms.clone(), 51, "Src+Dst Pair Arithmetic");
                        } else
                        if (info.equals("Src+Dst Correlation Map")) {
                            new ImageCorrelationMapDialog(this, imageobj, this, (parms.theImageCorrelationMapParms == null) ? null : (ImageCorrelationMapParms) parms.theImageCorrelationMapParms.clone(), 51, "Src+Dst Correlation Map");
                        } else
                        if (info.equals("Src+Dst Morphology")) {
                            new ImageMorphologyDialog(this, imageobj, this, (parms.theImageMorphologyParms == null) ? null : (ImageMorphologyParms) parms.theImageMorphologyParms.clone(), 50, "Src+Dst Morphology");
                        } else
                        if (info.equals("Src+Dst Arithmetic")) {
                            new ImageSingleArithmeticDialog(this, imageobj, this, (parms.theImageSingleArithmeticParms == null) ? null : (ImageSingleArithmeticParms) parms.theImageSingleArithmeticParms.clone(), 50, "Src+Dst Pixel Arithmetic");
                        } else
                        if (info.equals("Src+Dst Binning")) {
                            new ImageBinningDialog(this, imageobj, this, (parms.theImageBinningParms == null) ? null : (ImageBinningParms) parms.theImageBinningParms.clone(), 50, "Src+Dst Binning");
                        } else
                        if (info.equals("Src+Dst Contrast Modification")) {
                            new ImageContrastStretchDialog(this, imageobj, this, (parms.theImageContrastStretchParms == null) ? null : (ImageContrastStretchParms) parms.theImageContrastStretchParms.clone(), 50, "Src+Dst Contrast Modification");
                        } else
                        if (info.equals("Src+Dst Convolution")) {
                            new ImageConvolutionDialog(this, imageobj, this, (parms.theImageConvolutionParms == null) ? null : (ImageConvolutionParms) parms.theImageConvolutionParms.clone(), 50, "Src+Dst Convolution");
                        } else
                        if (info.equals("Src+Dst Edge Detection")) {
                            new ImageEdgeDetectorDialog(this, imageobj, this, (parms.theImageEdgeDetectorParms == null) ? null : (ImageEdgeDetectorParms) parms.theImageEdgeDetectorParms.clone(), 50, "Src+Dst Edge Detection");
                        } else
                        if (info.equals("Src+Dst FFT")) {
                            new ImageSimpleFFTDialog(this, imageobj, this, (parms.theImageSimpleFFTParms == null) ? null : (ImageSimpleFFTParms) parms.theImageSimpleFFTParms.clone(), 50, "Src+Dst FFT");
                        } else
                        if (info.equals("Src+Dst HSB Tweak")) {
                            new ImageHSBTweakDialog(this, imageobj, this, (parms.theImageHSBTweakParms == null) ? null : (ImageHSBTweakParms) parms.theImageHSBTweakParms.clone(), 50, "Src+Dst HSB Tweak");
                        } else
                        if (info.equals("Src+Dst Interlace & Flicker")) {
                            new ImageInterlaceModDialog(this, imageobj, this, (parms.theImageInterlaceModParms == null) ? null : (ImageInterlaceModParms) parms.theImageInterlaceModParms.clone(), 50, "Src+Dst Interlace & Flicker");
                        } else
                        if (info.equals("Src+Dst Normalization")) {
                            new ImageNormalizationDialog(this, imageobj, this, (parms.theImageNormalizationParms == null) ? null : (ImageNormalizationParms) parms.theImageNormalizationParms.clone(), 50, "Src+Dst Normalization");
                        } else
                        if (info.equals("Src+Dst Noise Generator")) {
                            new ImageNoiseDialog(this, imageobj, this, (parms.theImageNoiseParms == null) ? null : (ImageNoiseParms) parms.theImageNoiseParms.clone(), 50, "Src+Dst Noise Generator");
                        } else
                        if (info.equals("Src+Dst Rotation & Shift")) {
                            // From version 30 on, this Src+Dst form carries the same title as the
                            // plain "Rotation & Shift" command.
                            new ImageRotationsDialog(this, imageobj, this, (parms.theImageRotationsParms == null) ? null : (ImageRotationsParms) parms.theImageRotationsParms.clone(), 50, (XXAP.getCompiledVersion() >= 30) ? "Rotation & Shift" : "Src+Dst Rotations & Shifts");
                        } else
                        if (info.equals("Src+Dst Spatial Filtering")) {
                            new ImageSpatialFilterDialog(this, imageobj, this, (parms.theImageSpatialFilterParms == null) ? null : (ImageSpatialFilterParms) parms.theImageSpatialFilterParms.clone(), 50, "Src+Dst Spatial Filtering");
                        } else
                        if (info.equals("Src+Dst Threshold")) {
                            new ImageThresholdDialog(this, imageobj, this, (parms.theImageThresholdParms == null) ? null : (ImageThresholdParms) parms.theImageThresholdParms.clone(), 50, "Src+Dst Threshold");
                        } else
                        if (info.equals("Src+Dst Threshold Adaptive")) {
                            new ImageDynThreshDialog(this, imageobj, this, (parms.theImageDynThreshParms == null) ? null : (ImageDynThreshParms) parms.theImageDynThreshParms.clone(), 50, "Src+Dst Threshold Adaptive");
                        } else
                        if (info.equals("Src+Dst Warping")) {
                            new ImageWarpDialog(this, imageobj, this, (parms.theImageWarpParms == null) ? null : (ImageWarpParms) parms.theImageWarpParms.clone(), 50, "Src+Dst Warping");
                        }
                    } else
                    if (info.startsWith("Sequence")) {
                        if (info.equals("Sequence Pair Arithmetic")) {
                            new ImagePairArithmeticDialog(this, imageobj, this, (parms.theImagePairArithmeticParms == null) ? null : (ImagePairArithmeticParms) parms.theImagePairArithmeticParms.clone(), 115, "Sequence Pair Arithmetic");
                        } else
                        if (info.equals("Sequence Copy & Resize")) {
                            new ImageCopyResizeDialog(this, imageobj, this, (parms.theImageCopyResizeParms == null) ? null : (ImageCopyResizeParms) parms.theImageCopyResizeParms.clone(), 115, "Sequence Copy & Resize");
                        } else
                        if (info.equals("Sequence Pair Normalization")) {
                            new ImageNormPairDialog(this, imageobj, this, (parms.theImageNormPairParms == null) ? null : (ImageNormPairParms) parms.theImageNormPairParms.clone(), 115, "Sequence Pair Normalization");
                        } else
                        if (info.equals("Sequence Triplet Normalization")) {
                            new ImageNormTripletDialog(this, imageobj, this, (parms.theImageNormTripletParms == null) ? null : (ImageNormTripletParms) parms.theImageNormTripletParms.clone(), 115, "Sequence Triplet Normalization");
                        } else
                        if (info.equals("Sequence Arithmetic")) {
                            new ImageSingleArithmeticDialog(this, imageobj, this, (parms.theImageSingleArithmeticParms == null) ? null : (ImageSingleArithmeticParms) parms.theImageSingleArithmeticParms.clone(), 115, "Sequence Pixel Arithmetic");
                        } else
                        if (info.equals("Sequence Rotation & Shift")) {
                            new ImageRotationsDialog(this, imageobj, this, (parms.theImageRotationsParms == null) ? null : (ImageRotationsParms) parms.theImageRotationsParms.clone(), 115, (XXAP.getCompiledVersion() >= 30) ? "Sequence Rotation & Shift" : "Sequence Rotations & Shifts");
                        } else
                        if (info.equals("Sequence Noise Generator")) {
                            new ImageNoiseDialog(this, imageobj, this, (parms.theImageNoiseParms == null) ? null : (ImageNoiseParms) parms.theImageNoiseParms.clone(), 115, "Sequence Noise Generator");
                        } else
                        if (info.equals("Sequence Spatial Normalization")) {
                            new ImageSpatialNormDialog(this, imageobj, this, (parms.theImageSpatialNormParms == null) ? null : (ImageSpatialNormParms) parms.theImageSpatialNormParms.clone(), 115, "Sequence Spatial Normalization");
                        } else
                        if (info.equals("Sequence Normalization")) {
                            new ImageNormalizationDialog(this, imageobj, this, (parms.theImageNormalizationParms == null) ? null : (ImageNormalizationParms) parms.theImageNormalizationParms.clone(), 115, "Sequence Normalization");
                        } else
                        if (info.equals("Sequence FFT")) {
                            new ImageSimpleFFTDialog(this, imageobj, this, (parms.theImageSimpleFFTParms == null) ? null : (ImageSimpleFFTParms) parms.theImageSimpleFFTParms.clone(), 115, "Sequence FFT");
                        } else
                        if (info.equals("Sequence HSB Tweak")) {
                            new ImageHSBTweakDialog(this, imageobj, this, (parms.theImageHSBTweakParms == null) ? null : (ImageHSBTweakParms) parms.theImageHSBTweakParms.clone(), 115, "Sequence HSB Tweak");
                        } else
                        if (info.equals("Sequence Morphology")) {
                            new ImageMorphologyDialog(this, imageobj, this, (parms.theImageMorphologyParms == null) ? null : (ImageMorphologyParms) parms.theImageMorphologyParms.clone(), 115, "Sequence Morphology");
                        } else
                        if (info.equals("Sequence Binning")) {
                            new ImageBinningDialog(this, imageobj, this, (parms.theImageBinningParms == null) ? null : (ImageBinningParms) parms.theImageBinningParms.clone(), 115, "Sequence Binning");
                        } else
                        if (info.equals("Sequence Edge Detection")) {
                            new ImageEdgeDetectorDialog(this, imageobj, this, (parms.theImageEdgeDetectorParms == null) ? null : (ImageEdgeDetectorParms) parms.theImageEdgeDetectorParms.clone(), 115, "Sequence Edge Detection");
                        } else
                        if (info.equals("Sequence Interlace & Flicker")) {
                            new ImageInterlaceModDialog(this, imageobj, this, (parms.theImageInterlaceModParms == null) ? null : (ImageInterlaceModParms) parms.theImageInterlaceModParms.clone(), 115, "Sequence Interlace & Flicker");
                        } else
                        if (info.equals("Sequence Patterns")) {
                            new ImageTestPatternsDialog(this, imageobj, this, (parms.theImageTestPatternsParms == null) ? null : (ImageTestPatternsParms) parms.theImageTestPatternsParms.clone(), 115, "Sequence Patterns");
                        } else
                        if (info.equals("Sequence Correlation Map")) {
                            new ImageCorrelationMapDialog(this, imageobj, this, (parms.theImageCorrelationMapParms == null) ? null : (ImageCorrelationMapParms) parms.theImageCorrelationMapParms.clone(), 115, "Sequence Correlation Map");
                        } else
                        if (info.equals("Sequence Contrast Modification")) {
                            new ImageContrastStretchDialog(this, imageobj, this, (parms.theImageContrastStretchParms == null) ? null : (ImageContrastStretchParms) parms.theImageContrastStretchParms.clone(), 115, "Sequence Contrast Modification");
                        } else
                        if (info.equals("Sequence Threshold Adaptive")) {
                            new ImageDynThreshDialog(this, imageobj, this, (parms.theImageDynThreshParms == null) ? null : (ImageDynThreshParms) parms.theImageDynThreshParms.clone(), 115, "Sequence Threshold Adaptive");
                        } else
                        if (info.equals("Sequence Threshold")) {
                            new ImageThresholdDialog(this, imageobj, this, (parms.theImageThresholdParms == null) ? null : (ImageThresholdParms) parms.theImageThresholdParms.clone(), 115, "Sequence Threshold");
                        } else
                        if (info.equals("Sequence Warping")) {
                            new ImageWarpDialog(this, imageobj, this, (parms.theImageWarpParms == null) ? null : (ImageWarpParms) parms.theImageWarpParms.clone(), 115, "Sequence Warping");
                        } else
                        if (info.equals("Sequence Convolution")) {
                            new ImageConvolutionDialog(this, imageobj, this, (parms.theImageConvolutionParms == null) ? null : (ImageConvolutionParms) parms.theImageConvolutionParms.clone(), 115, "Sequence Convolution");
                        } else
                        if (info.equals("Sequence Spatial Filtering")) {
                            new ImageSpatialFilterDialog(this, imageobj, this, (parms.theImageSpatialFilterParms == null) ? null : (ImageSpatialFilterParms) parms.theImageSpatialFilterParms.clone(), 115, "Sequence Spatial Filtering");
                        } else
                        if (info.equals("Sequence Set")) {
                            new ImagePixelSetDialog(this, imageobj, this, (parms.theImagePixelSetParms == null) ? null : (ImagePixelSetParms) parms.theImagePixelSetParms.clone(), 115, "Sequence Set Pixels");
                        } else
                        if (info.equals("Sequence Thumbnails")) {
                            new ImageSeqThumbnailsDialog(this, imageobj, this, (parms.theImageSeqThumbnailsParms == null) ? null : (ImageSeqThumbnailsParms) parms.theImageSeqThumbnailsParms.clone());
                        } else
                        if (info.equals("Sequence Play")) {
                            new ImageSequencePlayDialog(this, imageobj, this, (parms.theImageSequencePlayParms == null) ? null : (ImageSequencePlayParms) parms.theImageSequencePlayParms.clone(), "");
                        }
                    } else
                    if (info.equals("Set Full Image")) {
                        // Rebuilds the ROI as a window from (0,0) with extents imdim.sex and
                        // imdim.sey, replacing whatever iproi1 held.
                        iproi1 = new ImageROI1(imageobj, new ColorSpace(imdata.pixelhint), new GraphicWindow(new Jpxyd(0.0,0.0), imdim.sex, imdim.sey));

                        // Rebuilds the AOI set over a clone of imdim and the z range 0 through
                        // imdim3.sez-1; sez 10 gives 0 to 9. A compiled version of 20 or later
                        // passes 1632 as the third argument, older ones 0.
                        ipaois = new ImageAOISeqPG(imageobj, new ColorSpace(imdata.pixelhint), (XXAP.getCompiledVersion() >= 20) ?
                                                                                                1632 :
                                                                                                0,
                                                                                                (Jpxywindow) imdim.clone(), 0, imdim3.sez-1);
						// Listeners are notified only after both regions are rebuilt, with an
						// event spanning ipaois.buffer to ipaois.bufend, so they see the new AOI
						// rather than the old one.
						imageobj.notifyImageObjUpdate(new ImageObjEvent(0x00008000,
																	ipaois.buffer, ipaois.bufend), 2);
                    } else
                    if (info.equals("Spatial Normalization")) {
                        new ImageSpatialNormDialog(this, imageobj, this, (parms.theImageSpatialNormParms == null) ? null : (ImageSpatialNormParms) parms.theImageSpatialNormParms.clone(), 49, "Spatial Normalization");
                    } else
                    if (info.equals("Spatial Filtering")) {
                        new ImageSpatialFilterDialog(this, imageobj, this, (parms.theImageSpatialFilterParms == null) ? null : (ImageSpatialFilterParms) parms.theImageSpatialFilterParms.clone(), 49, "Spatial Filtering");
                    } else
                    if (info.equals("Spatial Calibration")) {
                        new AnalyzeMapHVDialog(this, imageobj, this, (parms.theAnalyzeMapHVParms == null) ? null : (AnalyzeMapHVParms) parms.theAnalyzeMapHVParms.clone(), (XXAP.getCompiledVersion() >= 30) ? "Spatial Calibration" : "Map XY=>HV");
                    } else
                    if (info.equals("Set")) {
                        new ImagePixelSetDialog(this, imageobj, this, (parms.theImagePixelSetParms == null) ? null : (ImagePixelSetParms) parms.theImagePixelSetParms.clone(), 49, "Set Pixels");
                    } else
                    if (info.equals("Set AOI")) {
                        // The AOI picker is cached in dlg_aoi and built from ipaois as it is at
                        // first opening; later selections only show it again.
                        synchronized(this) {
                            if (dlg_aoi != null) {
                                dlg_aoi.setVisible(true);
                            } else
                                dlg_aoi = new ImageAOIPickDialog(this, this, this, ipaois, 150995074);
                        }
                    } else
                    if (info.equals("Set ROI")) {
                        // The ROI picker is cached in dlg_roi and built from iproi1 as it is at
                        // first opening; later selections only show it again.
                        synchronized(this) {
                            if (dlg_roi != null) {
                                dlg_roi.setVisible(true);
                            } else
                                dlg_roi = new ImageAOIPickDialog(this, this, this, iproi1, 150995075);
                        }
                    } else
                    if (info.equals("SubPixel Edger")) {
                        new AnalyzeEdgerDialog(this, imageobj, this, (parms.theAnalyzeEdgerParms == null) ? null : (AnalyzeEdgerParms) parms.theAnalyzeEdgerParms.clone());
                    } else
                    if (info.equals("Shape Analysis")) {
                        new AnalyzeRegionDialog(this, imageobj, this, (parms.theAnalyzeRegionParms == null) ? null : (AnalyzeRegionParms) parms.theAnalyzeRegionParms.clone());
                    } else
                    if (info.equals("SMPTE VITC")) {
                        new ImageSMPTEVITCDialog(this, imageobj, this, (parms.theImageSMPTEVITCParms == null) ? null : (ImageSMPTEVITCParms) parms.theImageSMPTEVITCParms.clone(), 49, "SMPTE VITC");
                    } else
                    if (info.equals("Signature")) {
                        new ImageSignatureDialog(this, imageobj, this, (parms.theImageSignatureParms == null) ? null : (ImageSignatureParms) parms.theImageSignatureParms.clone(), 49, "Signature");
                    } else
                    if (info.equals("Save Image")) {
                        new ImageFileSaveDialog(this, imageobj, (parms.lutiomode == 112 && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileSaveParms == null) ? null : (ImageFileSaveParms) parms.theImageFileSaveParms.clone(), 1);
                    } else
                    if (info.equals("Save Image Sequence")) {
                        new ImageFileSaveDialog(this, imageobj, (parms.lutiomode == 112 && lutimageobj != null && imdata.pixies == 1) ? lutimageobj : imageobj, this, (parms.theImageFileSaveParms == null) ? null : (ImageFileSaveParms) parms.theImageFileSaveParms.clone(), 2);
                    }
                    break;

              case 'T':
                    if (info.equals("Text")) {
                        // Text starts at (0,16) with an empty string and uses its own flag value
                        // rather than the common shape value.
                        GraphicText graphic = new GraphicText(new Jpxyd(0.0,16.0),"",16,16,1,0,0.0,true);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                    "Text", "", 2251799813685264L);
                    } else
                    if (info.equals("Threshold")) {
                        new ImageThresholdDialog(this, imageobj, this, (parms.theImageThresholdParms == null) ? null : (ImageThresholdParms) parms.theImageThresholdParms.clone(), 49, "Threshold");
                    } else
                    if (info.equals("Threshold Adaptive")) {
                        new ImageDynThreshDialog(this, imageobj, this, (parms.theImageDynThreshParms == null) ? null : (ImageDynThreshParms) parms.theImageDynThreshParms.clone(), 49, "Threshold Adaptive");
                    } else
                    if (info.equals("Tile Sequence")) {
                        new ImageTilingDialog(this, imageobj, this, (parms.theImageTilingParms == null) ? null : (ImageTilingParms) parms.theImageTilingParms.clone(), 83, "Tile Sequence");
                    } else
                    if (info.equals("Triplet Normalization")) {
                        new ImageNormTripletDialog(this, imageobj, this, (parms.theImageNormTripletParms == null) ? null : (ImageNormTripletParms) parms.theImageNormTripletParms.clone(), 50, "Triplet Normalization");
                    }
                    break;

              case 'V':
                    // Same steps as "Palette" under 'P'; a change to one must be mirrored in the
                    // other.
                    if (info.equals("Viewer's Palette")) {
                        if (lutimageobj != null) { // lut source exists
                            parms.lutmode          = 112;
                            parms.lutiomode        = 112;
                            if (dlg_display != null) dlg_display.setLutMode();

                            canvas.setLut(parms.lutmode, parms.lutpremode);

                            synchronized(this) {
                                if (frm_viewlut != null) {
                                    frm_viewlut.setVisible(true);
                                } else
                                    frm_viewlut = new ImageLutFrame(this, this, lutimageobj, this, (parms.theImageLutParms4 == null) ? null : (ImageLutParms4) parms.theImageLutParms4.clone(), "");
                            }
                        }
                    }
                    break;

              case 'W':
                    if (info.equals("Window")) {
                        GraphicWindow graphic = new GraphicWindow(new Jpxyd(10.0,10.0), 20.0, 20.0);
                        new ImageGraphicDrawDialog(this, imageobj, this, graphic,
                                                    "Window", "", 16777232L);
                    } else
                    if (info.equals("Warping")) {
                        new ImageWarpDialog(this, imageobj, this, (parms.theImageWarpParms == null) ? null : (ImageWarpParms) parms.theImageWarpParms.clone(), 49, "Warping");
                    }
                    break;

              case 'Z':
                    if (info.equals("Zoom, Pan, Scroll") || info.equals("Zoom")) {
                        // "Zoom" and "Zoom, Pan, Scroll" share one cached dialog. This last case
                        // needs no break.
                        synchronized(this) {
                            if (dlg_zoom != null)
                                dlg_zoom.setVisible(true);
                            else
                                dlg_zoom = new ImageViewer1ZoomDialog(this, this, this, imageobj, "OneCol");
                        }
                    }
              }
        }
    }
}
