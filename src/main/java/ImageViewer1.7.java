import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;

/**
 * Frame that shows imageobj on an AWT canvas, repaints or closes on image events, and hands out
 * default AOI/ROI objects built from ipaois and iproi1. It also keeps the per-operation parms
 * objects in parms.
 */
class ImageViewer1
    extends MuiFrame
    implements ImageVorker,
               MuiInputee,
               ComponentListener,
               ImageMapVGA,
               MouseListener,
               Runnable
{
    @Override
    public ImageObj getImageObj() {return(imageobj);}
    @Override
    public ImageObj getLutImageObj() {return(lutimageobj);}

    protected ImageViewerAwtCanvas canvas;

    protected ImageObj imageobj;
    protected ImageViewer1Parms parms;
    protected ImageViewer1DisplayDialog dlg_display;
    protected Jpximagedata imdata;
    protected ImageObj lutimageobj;

    protected ImageAOISeqPG ipaois;
    protected ImageROI1 iproi1;
    /**
     * This value is ORed into 0x3d3e for every default AOI/ROI built without an explicit isp. At 0
     * it adds no bits.
     */
    protected int defaultAoiSpaceBayer = 0;

    /**
     * Repaints synchronously or lazily. If the updated object is the LUT image, the update is
     * re-sent on imageobj with mode 1 (synchro) or 2 (lazy), the same meaning updateMode has in
     * eventFromImageObj.
     */
    private void imageUpdated(ImageObj obj, boolean synchro, ImageObjEvent event) {
        if (synchro) {
            canvas.syncPaint();
        } else {
            canvas.repaint();
        }

      // Pass on update from LUT data:
        if (lutimageobj != null && lutimageobj.equals(obj)) 
            imageobj.notifyImageObjUpdate(event, (synchro ? 1 : 2));
    }
    
    @Override
    public void eventFromImageObj(ImageObj obj, ImageObjEvent event, int updateMode) {
        
        // Either of these flags closes the viewer. It is tested first, so an event that carries
        // both a close flag and update bits never repaints.
        if ( ((event.flags & (0x100 | 0x800)) != 0)) {
            dispose();
        } else if (
            ((event.flags & (2 | 1 | 4)) == 2)
                    &&
            updateMode == 1
                    &&
            event.ip != null
                    &&
            event.sbuf == getCurrentBuffer() && event.ebuf == getCurrentBuffer()
        ) {
            // This path is taken only when bit 2 is set with bits 1 and 4 clear, updateMode is 1,
            // the event has an ip, and both sbuf and ebuf equal the displayed buffer. Only
            // event.ip is painted, and it is painted synchronously.
            canvas.syncPaint(event.ip);
        } else if ((event.flags & (2 | 1 | 4)) != 0) {
            // Any other mix of bits 1, 2 and 4 triggers a full repaint. Events with none of these
            // bits set are ignored here.
            imageUpdated(obj, (updateMode == 1), event);
        }
    }

    @Override
    public void
    eventFromImageViewer(ImageObj imobj, ImageVorker imviewer, ImageObjEvent event, int updateMode) {
    }

    @Override
    public void setImageResolution(int resolution) {
        configureResolution(resolution);
    }

    @Override
    public ImageAOI1 getDefaultAOI() {
        // cs and wind are handed out as clones, not ipaois's own objects. The single-AOI and ROI
        // defaults use the displayed buffer, while the Seq defaults use ipaois.buffer..bufend.
        return new
            ImageAOI1(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                4096,
                (Jpxywindow)ipaois.wind.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public ImageAOI1PG getDefaultAOIPG() {
        // Unlike the Seq variant, all aoioptions bits are kept here.
        return new
            ImageAOI1PG(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                0x1000 |
                ipaois.aoioptions,
                (Jpxywindow)ipaois.wind.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public ImageAOISeq getDefaultAOISeq() {
        return new
            ImageAOISeq(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                4096,
                (Jpxywindow)ipaois.wind.clone(),
                ipaois.buffer,
                ipaois.bufend
            );
    }

    @Override
    public ImageAOISeqPG getDefaultAOISeqPG() {
        // & binds tighter than |, so only bits 0x60 of aoioptions survive. For example, aoioptions
        // 0x7F gives 0x1060. getDefaultAOIPG, by contrast, passes all of aoioptions with 0x1000
        // added.
        return new
            ImageAOISeqPG(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                0x1000 |
                ipaois.aoioptions & 0x60,
                (Jpxywindow)ipaois.wind.clone(),
                ipaois.buffer,
                ipaois.bufend
            );
    }

    @Override
    public ImageXOI1 getDefaultROI() {
        // ROI defaults come from iproi1, not ipaois, and the region is cloned along with the color
        // space.
        return new
            ImageROI1(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)iproi1.cs.clone(),
                4096,
                (GraphicObj)iproi1.region.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public void setDefaultAOISeqPG(ImageAOISeqPG ipaois) {
        // The caller's object itself is stored, not a copy, so later changes to it change the
        // defaults this viewer hands out.
        this.ipaois = ipaois;
        imageobj.notifyImageObjUpdate(new
            ImageObjEvent(
                32768,
                ipaois.buffer,
                ipaois.bufend
            ),
            2
        );
    }

    @Override
    public void setDefaultAOISeq(int buffer, int bufend) {
        // Only the buffer range changes. Color space and window are cloned from the current
        // defaults, and aoioptions are masked to 0x60 as in getDefaultAOISeqPG.
        ImageAOISeqPG aois = new ImageAOISeqPG(
                imageobj,
                0x3d3e |
                  defaultAoiSpaceBayer,
                (ColorSpace)ipaois.cs.clone(),
                0x1000 |
                ipaois.aoioptions & 0x60,
                (Jpxywindow)ipaois.wind.clone(),
                buffer,
                bufend
            );
        // The new defaults are installed before the notification, so listeners that query
        // getDefaultAOISeq*() see the new range.
        ipaois = aois;
        imageobj.notifyImageObjUpdate(new
            ImageObjEvent(
                32768,
                aois.buffer,
                aois.bufend
            ),
            2
        );
    }

// Derives from the selected color space one that is valid for the given image space.
    private ColorSpace
    getRuledCS(ColorSpace slctdcs, int isp) {
    // If already good, don't bother
        if (slctdcs.isValidColorSpace(isp)) return(slctdcs);

    // Best guess as to what is wanted
        int hint = slctdcs.getHint();
        // For image spaces with bit 0x1000 set, a color space with no slice (index -1) takes the
        // image's pixel hint. Any hint whose low 4 bits exceed 1 is then replaced entirely by 1,
        // upper bits included; for example, a low nibble of 3 gives hint 1.
        if ((isp & 0x1000) != 0) {
            if (slctdcs.getSliceIndex() == -1) 
                hint = imdata.pixelhint;
            if ((hint & 0xf) > 1) hint = 1;
        }

        // This space is built only to test whether the guessed hint is valid for isp.
        ColorSpace scs = new ColorSpace(hint);
        // The fallback applies only if getValidHint gives a nonzero hint. On 0, the guessed hint
        // is used even if it is not valid for isp.
        if (!scs.isValidColorSpace(isp)
              &&
            ColorSpace.getValidHint(isp) != 0)

      // finally: just get something valid for this image space:
            hint = ColorSpace.getValidHint(isp);
        // Unless slctdcs was already valid, a new ColorSpace is returned and slctdcs is not
        // altered.
        return(new ColorSpace(hint));
    }

    /**
     * The caller's isp replaces 0x3d3e | defaultAoiSpaceBayer, and the color space is adjusted to
     * fit it. No 0x1000 is added to aoioptions here.
     */
    @Override
    public ImageAOI1PG getDefaultAOIPG(int isp, boolean firstTri2y) {
        return new
            ImageAOI1PG(
                imageobj,
                isp,
                getRuledCS((ColorSpace)ipaois.cs.clone(), isp),
                ipaois.aoioptions,
                (Jpxywindow)ipaois.wind.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public ImageAOI1 getDefaultAOI(int isp, boolean firstTri2y) {
        return new
            ImageAOI1(
                imageobj,
                isp,
                getRuledCS((ColorSpace)ipaois.cs.clone(), isp),
                (Jpxywindow)ipaois.wind.clone(),
                getCurrentBuffer()
            );
    }

    @Override
    public ImageAOISeq getDefaultAOISeq(int isp, boolean firstTri2y) {
        return new
            ImageAOISeq(
                imageobj,
                isp,
                getRuledCS((ColorSpace)ipaois.cs.clone(), isp),
                (Jpxywindow)ipaois.wind.clone(),
                ipaois.buffer,
                ipaois.bufend
            );
    }

    @Override
    public ImageXOI1 getDefaultROI(int isp, boolean firstTri2y) {
        return new
            ImageROI1(
                imageobj,
                isp,
                getRuledCS((ColorSpace)iproi1.cs.clone(), isp),
                (GraphicObj)iproi1.region.clone(),
                getCurrentBuffer()
            );
    }

    /**
     * The runtime class name is tested before instanceof. A parms object reaches its assignment
     * only if getName() starts with the prefix and has the expected letter right after it, at
     * index 7 for "Graphic" and "Analyze" and index 5 for "Image"; for example,
     * "ImageBinningParms" gives 'B'. The length checks keep charAt in range. Within a case the
     * first matching instanceof wins. A miss falls through to the later prefix blocks and finally
     * to the error log.
     */
    @Override
    public void setImageContextParms(MuiParms msp) {
        // A null parms is dropped silently and is not logged as unknown.
        if (msp == null) return;
        String spcls = msp.getClass().getName();

        if (spcls.startsWith("Graphic") && spcls.length() >= 8)
        switch (spcls.charAt(7)) {
            case 'P':
                if (msp instanceof GraphicPaintFillParms) {
                    parms.theGraphicPaintFillParms
                     = (GraphicPaintFillParms)msp;
                    return;
                }
            break;
        }

        if (spcls.startsWith("Image") && spcls.length() >= 6)
        switch (spcls.charAt(5)) {
            case 'B':
                if (msp instanceof ImageBinningParms) {
                    parms.theImageBinningParms
                     = (ImageBinningParms)msp;
                    return;
                }
            break;

            case 'C':
                if (msp instanceof ImageContrastStretchParms) {
                    parms.theImageContrastStretchParms
                     = (ImageContrastStretchParms)msp;
                    return;
                } else if (msp instanceof ImageCopyResizeParms) {
                    parms.theImageCopyResizeParms
                     = (ImageCopyResizeParms)msp;
                    return;
                } else if (msp instanceof ImageCorrelationMapParms) {
                    parms.theImageCorrelationMapParms
                     = (ImageCorrelationMapParms)msp;
                    return;
                } else if (msp instanceof ImageConvolutionParms) {
                    parms.theImageConvolutionParms
                     = (ImageConvolutionParms)msp;
                    return;
                } else if (msp instanceof ImageCrosshairParms) {
                    parms.theImageCrosshairParms
                     = (ImageCrosshairParms)msp;
                    return;
                }
            break;

            case 'D':
                if (msp instanceof ImageDynThreshParms) {
                    parms.theImageDynThreshParms
                     = (ImageDynThreshParms)msp;
                    return;
                }
            break;

            case 'E':
                if (msp instanceof ImageEdgeDetectorParms) {
                    parms.theImageEdgeDetectorParms
                     = (ImageEdgeDetectorParms)msp;
                    return;
                }
            break;

            case 'F':
                if (msp instanceof ImageFileLoadParms) {
                    parms.theImageFileLoadParms
                     = (ImageFileLoadParms)msp;
                    return;
                } else if (msp instanceof ImageFileSaveParms) {
                    parms.theImageFileSaveParms
                     = (ImageFileSaveParms)msp;
                    return;
                }
            break;

            case 'H':
                if (msp instanceof ImageHistogramParms) {
                    parms.theImageHistogramParms
                     = (ImageHistogramParms)msp;
                    return;
                } else if (msp instanceof ImageHSBTweakParms) {
                    parms.theImageHSBTweakParms
                     = (ImageHSBTweakParms)msp;
                    return;
                }
            break;

            case 'I':
                if (msp instanceof ImageInterlaceModParms) {
                    parms.theImageInterlaceModParms
                     = (ImageInterlaceModParms)msp;
                    return;
                }
            break;

            case 'L':
                if (msp instanceof ImageLutParms4) {
                    parms.theImageLutParms4
                     = (ImageLutParms4)msp;
                    return;
                }
            break;

            case 'M':
                if (msp instanceof ImageMorphologyParms) {
                    parms.theImageMorphologyParms
                     = (ImageMorphologyParms)msp;
                    return;
                } else if (msp instanceof ImageMomentsParms) {
                    parms.theImageMomentsParms
                     = (ImageMomentsParms)msp;
                    return;
                }
            break;

            case 'N':
                if (msp instanceof ImageNewCopyParms) {
                    parms.theImageNewCopyParms
                     = (ImageNewCopyParms)msp;
                    return;
                } else if (msp instanceof ImageNoiseParms) {
                    parms.theImageNoiseParms
                     = (ImageNoiseParms)msp;
                    return;
                } if (msp instanceof ImageNormalizationParms) {
                    parms.theImageNormalizationParms
                     = (ImageNormalizationParms)msp;
                    return;
                } else if (msp instanceof ImageNormPairParms) {
                    parms.theImageNormPairParms
                     = (ImageNormPairParms)msp;
                    return;
                } else if (msp instanceof ImageNormTripletParms) {
                    parms.theImageNormTripletParms
                     = (ImageNormTripletParms)msp;
                    return;
                }
            break;

            case 'P':
                if (msp instanceof ImagePixelPeekPokeParms) {
                    parms.theImagePixelPeekPokeParms
                     = (ImagePixelPeekPokeParms)msp;
                    return;
                } else if (msp instanceof ImagePairArithmeticParms) {
                    parms.theImagePairArithmeticParms
                     = (ImagePairArithmeticParms)msp;
                    return;
                } else if (msp instanceof ImagePixelSetParms) {
                    parms.theImagePixelSetParms
                     = (ImagePixelSetParms)msp;
                    return;
                } else if (msp instanceof ImagePxiplPrintParms) {
                    parms.theImagePxiplPrintParms
                     = (ImagePxiplPrintParms)msp;
                    return;
                } else if (msp instanceof ImagePixelPeekNxNParms) {
                    parms.theImagePixelPeekNxNParms
                     = (ImagePixelPeekNxNParms)msp;
                    return;
                } else if (msp instanceof ImagePlot2DParms) {
                    parms.theImagePlot2DParms
                     = (ImagePlot2DParms)msp;
                    return;
                } else if (msp instanceof ImagePlot3DParms) {
                    parms.theImagePlot3DParms
                     = (ImagePlot3DParms)msp;
                    return;
                } else if (msp instanceof ImagePlotLineParms) {
                    parms.theImagePlotLineParms
                     = (ImagePlotLineParms)msp;
                    return;
                } else if (msp instanceof ImagePrintParms) {
                    parms.theImagePrintParms
                     = (ImagePrintParms)msp;
                    return;
                } else if (msp instanceof ImagePixelMagnifierParms) {
                    parms.theImagePixelMagnifierParms
                     = (ImagePixelMagnifierParms)msp;
                    return;
                }
            break;

            case 'R':
                if (msp instanceof ImageRotationsParms) {
                    parms.theImageRotationsParms
                     = (ImageRotationsParms)msp;
                    return;
                } else if (msp instanceof ImageRadialMassParms) {
                    parms.theImageRadialMassParms
                     = (ImageRadialMassParms)msp;
                    return;
                }
            break;

            case 'S':
                if (msp instanceof ImageSimpleFFTParms) {
                    parms.theImageSimpleFFTParms
                     = (ImageSimpleFFTParms)msp;
                    return;
                } else if (msp instanceof ImageSpatialFilterParms) {
                    parms.theImageSpatialFilterParms
                     = (ImageSpatialFilterParms)msp;
                    return;
                } else if (msp instanceof ImageSpatialNormParms) {
                    parms.theImageSpatialNormParms
                     = (ImageSpatialNormParms)msp;
                    return;
                } else if (msp instanceof ImageSequenceOpsParms) {
                    parms.theImageSequenceOpsParms
                     = (ImageSequenceOpsParms)msp;
                    return;
                } else if (msp instanceof ImageSingleArithmeticParms) {
                    parms.theImageSingleArithmeticParms
                     = (ImageSingleArithmeticParms)msp;
                    return;
                } else if (msp instanceof ImageSequenceAveParms) {
                    parms.theImageSequenceAveParms
                     = (ImageSequenceAveParms)msp;
                    return;
                } else if (msp instanceof ImageSequenceSimpleFFTParms) {
                    parms.theImageSequenceSimpleFFTParms
                     = (ImageSequenceSimpleFFTParms)msp;
                    return;
                } else if (msp instanceof ImageSignatureParms) {
                    parms.theImageSignatureParms
                     = (ImageSignatureParms)msp;
                    return;
                } else if (msp instanceof ImageSMPTEVITCParms) {
                    parms.theImageSMPTEVITCParms
                     = (ImageSMPTEVITCParms)msp;
                    return;
                } else if (msp instanceof ImageSequencePlayParms) {
                    parms.theImageSequencePlayParms
                     = (ImageSequencePlayParms)msp;
                    return;
                } else if (msp instanceof ImageSeqThumbnailsParms) {
                    parms.theImageSeqThumbnailsParms
                     = (ImageSeqThumbnailsParms)msp;
                    return;
                }
            break;

            case 'T':
                if (msp instanceof ImageTestPatternsParms) {
                    parms.theImageTestPatternsParms
                     = (ImageTestPatternsParms)msp;
                    return;
                } else if (msp instanceof ImageThresholdParms) {
                    parms.theImageThresholdParms
                     = (ImageThresholdParms)msp;
                    return;
                } else if (msp instanceof ImageTilingParms) {
                    parms.theImageTilingParms
                     = (ImageTilingParms)msp;
                    return;
                }
            break;

            case 'W':
                if (msp instanceof ImageWarpParms) {
                    parms.theImageWarpParms
                     = (ImageWarpParms)msp;
                    return;
                } else if (msp instanceof ImageWinPrintParms) {
                    parms.theImageWinPrintParms
                     = (ImageWinPrintParms)msp;
                    return;
                }
            break;
        }

        if (spcls.startsWith("Analyze") && spcls.length() >= 8)
        switch (spcls.charAt(7)) {
            case 'B':
                if (msp instanceof AnalyzeBlobParms) {
                    parms.theAnalyzeBlobParms = (AnalyzeBlobParms)msp;
                    return;
                }
            break;

            case 'C':
                if (msp instanceof AnalyzeCorrelationParms) {
                    parms.theAnalyzeCorrelationParms
                     = (AnalyzeCorrelationParms)msp;
                    return;
                } else if (msp instanceof AnalyzeCrosshairFitParms) {
                    parms.theAnalyzeCrosshairFitParms
                     = (AnalyzeCrosshairFitParms)msp;
                    return;
                }
            break;

            case 'E':
                if (msp instanceof AnalyzeEdgerParms) {
                    parms.theAnalyzeEdgerParms
                     = (AnalyzeEdgerParms)msp;
                    return;
                } else if (msp instanceof AnalyzeEllipseFitParms) {
                    parms.theAnalyzeEllipseFitParms
                     = (AnalyzeEllipseFitParms)msp;
                    return;
                }
            break;

            case 'M':
                if (msp instanceof AnalyzeMapHVParms) {
                    parms.theAnalyzeMapHVParms
                     = (AnalyzeMapHVParms)msp;
                    return;
                } else if (msp instanceof AnalyzeMapZIParms) {
                    parms.theAnalyzeMapZIParms
                     = (AnalyzeMapZIParms)msp;
                    return;
                }
            break;

            case 'P':
                if (msp instanceof AnalyzeParticleTrackParms) {
                    parms.theAnalyzeParticleTrackParms
                     = (AnalyzeParticleTrackParms)msp;
                    return;
                }
            break;

            case 'R':
                if (msp instanceof AnalyzeRegionParms) {
                    parms.theAnalyzeRegionParms
                     = (AnalyzeRegionParms)msp;
                    return;
                }
            break;

            case 'S':
                if (msp instanceof AnalyzeSegmentationParms) {
                    parms.theAnalyzeSegmentationParms
                     = (AnalyzeSegmentationParms)msp;
                    return;
                }
            break;
        }

        // Reached only when no prefix, letter and type combination matched.
        ErrLog.postAppError(this, "setImageContextParms(): Unknown parms: "+msp);
    }

    @Override
    public void showIV() {
        // A hidden window is shown. A visible one is raised, and a failure of the native SetTop is
        // ignored, leaving only toFront's effect.
        if (!isVisible()) {
            setVisible(true);
        } else {
            toFront();
            try {
                WinPeer.SetTop(gethWnd());
            } catch(WinPeerException wpe) {}
        }
    }

    @Override
    public Jpxy getImageCursor() {
        return(new Jpxy(parms.cursorpos.x, parms.cursorpos.y));
    }
    
    /**
     * windowSizing is set before anything else. Without the display dialog, windowSizing0 keeps
     * the last mode other than 115, so 115 never overwrites it. With the dialog, the dialog is
     * updated and windowSizing0 is left untouched here.
     */
    @Override
    public void setWindowSizingMode(int winsiz) {
        parms.windowSizing = winsiz;
        if (dlg_display != null)
            dlg_display.updateWindowSizing(winsiz);
         else {
            if ((parms.windowSizing = winsiz) != 115)
                parms.windowSizing0 = parms.windowSizing;
        }
    
    // Exit fullscreen mode if applicable:
        if (cmi_fullscreen1.getState()) {
            // The checkbox is cleared first, so setFullScreen reads false back from it. Fullscreen
            // is left before the sizing below so that sizing applies to the windowed frame.
            cmi_fullscreen1.setState(false);
            setFullScreen(cmi_fullscreen1.getState(), false);
        }

        // Runs on every call, even when the mode is unchanged.
        setInitialSize(99);
        setInitialSize(115);
    }
    
    @Override
    public double getAspectRatio() {
        // Any nonzero selection picks the specified ratio; 0 picks the default.
        return((parms.resizeAspectSlct != 0) ? parms.resizeAspectSpec : parms.resizeAspectDflt);
    }
    @Override
    public double getDefaultAspectRatio() {return(parms.resizeAspectDflt);}

    /**
     * Acts only on a real change, so repeating the current mode does not rerun
     * setAspectRatioAndResizeMode.
     */
    @Override
    public void setResizeMode(int mode) {if (mode != parms.resizemode) {parms.resizemode = mode; setAspectRatioAndResizeMode();}}
    @Override
    public int getResizeMode() {return(parms.resizemode);}

// Scrolls the canvas, then publishes the resulting pan position to listeners and the pan inputs.
    @Override
    public void setPanScroll(int x, int y) {
        canvas.setPanScroll(x, y);
        // The position is read back from the canvas instead of copying x and y, so parms,
        // listeners and the inputs all get the value the canvas ended with.
        Jpxy po = canvas.getPanScroll();
        parms.panpos.x = po.x;
        parms.panpos.y = po.y;

        // Sent as a viewer update with buffers 0..0, carrying the pan position, with update mode
        // 0.
        imageobj.notifyImageViewerUpdate(
            this,
            new ImageObjEvent(
                8192,
                0,
                0,
                parms.panpos.x,
                parms.panpos.y
            ),
            0
        );

        // Both pan input pairs are kept in step, and each receives its own RefIntVar.
        ni_panpos1x.setVar(new RefIntVar(parms.panpos.x));
        ni_panpos2x.setVar(new RefIntVar(parms.panpos.x));

        ni_panpos1y.setVar(new RefIntVar(parms.panpos.y));
        ni_panpos2y.setVar(new RefIntVar(parms.panpos.y));
    }

    protected MuiCheckboxMenuItem cmi_fullscreen1;
    protected MuiNumInput ni_panpos1x;
    protected MuiNumInput ni_panpos1y;
    protected MuiNumInput ni_panpos2x;
    protected MuiNumInput ni_panpos2y;
}
