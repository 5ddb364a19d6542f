import java.util.Observer;

// Static helpers for white balance matrices, colour space conversion, image comparison,
// colour averages, black level adjustment and intensity checks, plus the status text.
class PIXCIDXXWhiteBalance2Panel extends MuiPanel implements MuiInputee, ImageVatcher, Observer, Runnable {

    protected PIXCIDXXWhiteBalanceParms parms;

    //------------------
    // helper: setSaturationAndBrightness
    //------------------

    protected static void setSaturationAndBrightness(double[][] M, double saturation, double brightness) {
        // With both factors at 1.0 the formula below gives the identity in rows 1..3 anyway.
        if (saturation == 1.0 && brightness == 1.0) {
            setIdentity(M);
            return;
        }
        // Matrices use indices 1..3 for R, G, B and column 4 for an offset, with row 4 left to the
        // caller. Each row sums to brightness for any saturation, so greys stay grey and are only
        // scaled. Saturation 0 makes every row the luma weights times brightness.
        M[1][1] = (0.299 + 0.701 * saturation) * brightness;
        M[1][2] = 0.587 * (1.0 - saturation) * brightness;
        M[1][3] = 0.114 * (1.0 - saturation) * brightness;
        M[1][4] = 0.0;
        M[2][1] = 0.299 * (1.0 - saturation) * brightness;
        M[2][2] = (0.587 + 0.413 * saturation) * brightness;
        M[2][3] = 0.114 * (1.0 - saturation) * brightness;
        M[2][4] = 0.0;
        M[3][1] = 0.299 * (1.0 - saturation) * brightness;
        M[3][2] = 0.587 * (1.0 - saturation) * brightness;
        M[3][3] = (0.114 + 0.886 * saturation) * brightness;
        M[3][4] = 0.0;
    }

    //------------------
    // helper: invertCsintorgb
    //------------------

    protected static void invertCsintorgb(double[][] src, double[][] dst) {
        double[][] M;
        int parity[] = new int[1], indx[] = new int[5];
        double[] col = new double[5];

        // Only rows 1..3 and columns 1..4 are tested. An all-zero block is copied instead of
        // inverted, since it is singular.
        if (src[1][1] != 0.0
            || src[1][2] != 0.0
            || src[1][3] != 0.0
            || src[1][4] != 0.0
            || src[2][1] != 0.0
            || src[2][2] != 0.0
            || src[2][3] != 0.0
            || src[2][4] != 0.0
            || src[3][1] != 0.0
            || src[3][2] != 0.0
            || src[3][3] != 0.0
            || src[3][4] != 0.0) {
            // matrix invert
            M = new double[src.length][src[0].length];
            LinearAlgebra.copy(src, M);
            // Setting the last row to 0 0 0 1 makes the matrix affine, so it is invertible
            // whenever its 3x3 part is.
            M[4][1] = M[4][2] = M[4][3] = 0.0;
            M[4][4] = 1.0;
            // ludcmp factors M in place, leaving pivot data in indx and parity for ludinv.
            LinearAlgebra.ludcmp(M, 4, indx, parity, col);
            LinearAlgebra.ludinv(M, 4, indx, dst, col);
        } else {
            // all matrix elements zero, dst = src
            LinearAlgebra.copy(src, dst);
        }
    }

    //------------------
    // helper: mapDisplayToWB
    //------------------

    protected static void mapDisplayToWB(Kpxvidimage vidimage, int[] mid, int bitmax, boolean brightCorrect) {
        // invert gamma encoding
        if (vidimage.wb.mode != 0 && vidimage.wb.gamma[0][0] != 1000) {
            // Gamma is stored scaled by 1000, so 1000 means 1.0 and the step is skipped. This
            // computes bitmax*(mid/bitmax)^(1000/gamma); with bitmax 255 and gamma 500, mid 128
            // becomes 64. Channel 0's gamma is used for all three channels.
            mid[0] = Math.min(bitmax, IntX.round(Math.pow(mid[0], (1000.0 / vidimage.wb.gamma[0][0])) * bitmax / Math.pow(bitmax, (1000.0 / vidimage.wb.gamma[0][0]))));
            mid[1] = Math.min(bitmax, IntX.round(Math.pow(mid[1], (1000.0 / vidimage.wb.gamma[0][0])) * bitmax / Math.pow(bitmax, (1000.0 / vidimage.wb.gamma[0][0]))));
            mid[2] = Math.min(bitmax, IntX.round(Math.pow(mid[2], (1000.0 / vidimage.wb.gamma[0][0])) * bitmax / Math.pow(bitmax, (1000.0 / vidimage.wb.gamma[0][0]))));
        }

        // bright correction before the colour transform
        if (brightCorrect && vidimage.wb.mode != 0 && vidimage.cs.order <= vidimage.wb.order) {
            for (int i = 0; i < 3; i += 1) {
                if (vidimage.wb.brighttarget[0][i] != 0) {
                    // Scales the channel by reference/target; with reference 200 and target 250,
                    // mid 100 becomes 80. A zero target leaves the channel unchanged, avoiding
                    // division by zero.
                    mid[i] = Math.max(0, Math.min(bitmax, IntX.round((double) mid[i] * vidimage.wb.brightreference[0][i] / vidimage.wb.brighttarget[0][i])));
                }
            }
        }

        // fromrgb is fixed point with cs.scale as unity, and column 3 is an offset multiplied by
        // bitmax. A zero scale skips the transform rather than dividing by zero.
        if (vidimage.cs.mode != 0 && vidimage.cs.scale != 0 && vidimage.cs.order > vidimage.wb.order) {
            // invert color transform
            double r, g, b;
            r = (double) mid[0] * vidimage.cs.fromrgb[0][0] / vidimage.cs.scale + (double) mid[1] * vidimage.cs.fromrgb[0][1] / vidimage.cs.scale + (double) mid[2] * vidimage.cs.fromrgb[0][2] / vidimage.cs.scale + (double) bitmax * vidimage.cs.fromrgb[0][3] / vidimage.cs.scale;
            g = (double) mid[0] * vidimage.cs.fromrgb[1][0] / vidimage.cs.scale + (double) mid[1] * vidimage.cs.fromrgb[1][1] / vidimage.cs.scale + (double) mid[2] * vidimage.cs.fromrgb[1][2] / vidimage.cs.scale + (double) bitmax * vidimage.cs.fromrgb[1][3] / vidimage.cs.scale;
            b = (double) mid[0] * vidimage.cs.fromrgb[2][0] / vidimage.cs.scale + (double) mid[1] * vidimage.cs.fromrgb[2][1] / vidimage.cs.scale + (double) mid[2] * vidimage.cs.fromrgb[2][2] / vidimage.cs.scale + (double) bitmax * vidimage.cs.fromrgb[2][3] / vidimage.cs.scale;
            mid[0] = Math.max(0, Math.min(bitmax, IntX.round(r)));
            mid[1] = Math.max(0, Math.min(bitmax, IntX.round(g)));
            mid[2] = Math.max(0, Math.min(bitmax, IntX.round(b)));
        }

        // bright correction after the colour transform
        if (brightCorrect && vidimage.wb.mode != 0 && vidimage.cs.order > vidimage.wb.order) {
            for (int i = 0; i < 3; i += 1) {
                if (vidimage.wb.brighttarget[0][i] != 0) {
                    mid[i] = Math.max(0, Math.min(bitmax, IntX.round((double) mid[i] * vidimage.wb.brightreference[0][i] / vidimage.wb.brighttarget[0][i])));
                }
            }
        }
    }

    //------------------
    // helper: wbcToVidimage
    //------------------

    protected static void wbcToVidimage(PIXCIDXXWhiteBalanceParms.WBC wbc, Kpxvidimage vidimage, boolean dobayer) {
        // Copy white balance representation to vidimage structure
        vidimage.wb.copy(wbc.vidimage.wb, vidimage.wb);

        // A zero scale is replaced by 0x1000, so 0.5 is stored as 2048. This writes into the
        // vidimage passed in.
        if (vidimage.cs.scale == 0) {
            vidimage.cs.scale = 0x1000;
        }
        for (int i = 0; i < 4; i += 1) {
            for (int j = 0; j < 3; j += 1) {
                // wbc matrices are indexed 1..4 while the vidimage arrays are 0-based 3x4, hence
                // the offset of one.
                vidimage.cs.intorgb[j][i] = IntX.round(wbc.csintorgb[1 + j][1 + i] * vidimage.cs.scale);
                vidimage.cs.fromrgb[j][i] = IntX.round(wbc.csfromrgb[1 + j][1 + i] * vidimage.cs.scale);
            }
        }
        vidimage.cs.mode = wbc.vidimage.cs.mode;
        vidimage.cs.order = wbc.vidimage.cs.order;
        for (int i = 0; i < vidimage.cs.arg.length; i += 1) {
            vidimage.cs.arg[i] = wbc.vidimage.cs.arg[i];
        }
        if (dobayer) {
            vidimage.bp.arg[0] = wbc.vidimage.bp.arg[0];
        }
    }

    //------------------
    // helper: vidimageToWbc
    //------------------

    protected static void vidimageToWbc(Kpxvidimage vidimage, PIXCIDXXWhiteBalanceParms.WBC wbc, boolean dobayer) {
        // Copy vidimage structure to white balance representation
        vidimage.wb.copy(vidimage.wb, wbc.vidimage.wb);
        vidimage.no.copy(vidimage.no, wbc.vidimage.no);

        // This also changes the source vidimage when its scale is zero.
        if (vidimage.cs.scale == 0) {
            vidimage.cs.scale = 0x1000;
        }
        for (int i = 0; i < 4; i += 1) {
            for (int j = 0; j < 3; j += 1) {
                wbc.csintorgb[1 + j][1 + i] = (vidimage.cs.scale == 0) ? 0.0 : (double) vidimage.cs.intorgb[j][i] / vidimage.cs.scale;
                wbc.csfromrgb[1 + j][1 + i] = (vidimage.cs.scale == 0) ? 0.0 : (double) vidimage.cs.fromrgb[j][i] / vidimage.cs.scale;
            }
        }
        wbc.vidimage.cs.mode = vidimage.cs.mode;
        wbc.vidimage.cs.order = vidimage.cs.order;
        for (int i = 0; i < vidimage.cs.arg.length; i += 1) {
            wbc.vidimage.cs.arg[i] = vidimage.cs.arg[i];
        }
        if (dobayer) {
            wbc.vidimage.bp.arg[0] = vidimage.bp.arg[0];
        }

        // Recover ccintorgb from the stored saturation and brightness values
        if (wbc.vidimage.cs.arg[3] != 0 && wbc.vidimage.cs.arg[2] != 0) {
            // This reverses the packing in setCsintorgbFromWBC: the mask clears the flag bit and
            // integer division removes the factor of 10, so 0x80000000|1200 gives 120.
            wbc.saturation = (wbc.vidimage.cs.arg[3] & 0x7FFFFFFF) / 10;
            wbc.brightness = (wbc.vidimage.cs.arg[2] & 0x7FFFFFFF) / 10;

            // matrix invert
            double[][] csintorgb = new double[wbc.ccintorgb.length][wbc.ccintorgb[0].length];
            double[][] M = new double[wbc.ccintorgb.length][wbc.ccintorgb[0].length];
            double[][] S = new double[wbc.ccintorgb.length][wbc.ccintorgb[0].length];
            // This rebuilds ccintorgb as inverse(S) * csintorgb, undoing csintorgb = S *
            // ccintorgb.
            setSaturationAndBrightness(S, wbc.saturation / 100.0, wbc.brightness / 100.0);
            // setSaturationAndBrightness writes only rows 1..3, so row 4 needs its 1.0 for S to be
            // invertible.
            S[4][4] = 1.0;
            int[] parity = new int[1];
            int[] indx = new int[5];
            double[] col = new double[5];
            LinearAlgebra.ludcmp(S, 4, indx, parity, col);
            LinearAlgebra.ludinv(S, 4, indx, M, col);

            // multiply csintorgb
            for (int i = 0; i < 4; i += 1) {
                for (int j = 0; j < 3; j += 1) {
                    csintorgb[1 + j][1 + i] = (double) vidimage.cs.intorgb[j][i] / vidimage.cs.scale;
                }
            }
            LinearAlgebra.multiply(M, csintorgb, wbc.ccintorgb);
        } else {
            wbc.saturation = 100;
            wbc.brightness = 100;
            LinearAlgebra.copy(wbc.csintorgb, wbc.ccintorgb);
        }
    }

    //------------------
    // helper: compareVidimage
    //------------------

    protected static boolean compareVidimage(Kpxvidimage vidimage1, Kpxvidimage vidimage2, boolean comparebayer, boolean checkcolorspace) {
        // check white balance
        if (!((vidimage1.wb.mode == 0 && vidimage2.wb.mode == 0)
            || vidimage1.wb.equals(vidimage2.wb))) {
            return false;
        }
        if (!((vidimage1.no.mode == 0 && vidimage2.no.mode == 0)
            || vidimage1.no.equals(vidimage2.no))) {
            return false;
        }

        // colorspace is not critical if no transform is done
        if (vidimage1.cs.mode != 0 || vidimage2.cs.mode != 0 || checkcolorspace) {
            boolean noTransform1 = false;
            boolean noTransform2 = false;
            if (checkcolorspace) {
                noTransform1 = (vidimage1.cs.mode == 0 || isIdentity(vidimage1.cs, 0.001));
                noTransform2 = (vidimage2.cs.mode == 0 || isIdentity(vidimage2.cs, 0.001));
            }
            if (noTransform1 && noTransform2) {
                // skip check
            } else if (noTransform1 && !noTransform2) {
                return false;
            } else if (!noTransform1 && noTransform2) {
                return false;
            } else {
                // check
                if (vidimage1.cs.order != vidimage2.cs.order) {
                    return false;
                }
                if ((vidimage1.cs.scale != 0 && vidimage2.cs.scale == 0)
                    || (vidimage2.cs.scale == 0 && vidimage2.cs.scale != 0)) {
                    return false;
                }
                // A zero scale on either side counts as a mismatch. This also guards the divisions
                // below.
                if (vidimage1.cs.scale == 0 || vidimage2.cs.scale == 0) {
                    return false;
                }
                // check transforms
                for (int i = 0; i < 3; i += 1) {
                    for (int j = 0; j < 4; j += 1) {
                        // normalize by division by scale
                        if (Math.abs((double) vidimage1.cs.intorgb[i][j] / vidimage1.cs.scale - (double) vidimage2.cs.intorgb[i][j] / vidimage2.cs.scale) > 0.01) {
                            return false;
                        }
                        if (Math.abs((double) vidimage1.cs.fromrgb[i][j] / vidimage1.cs.scale - (double) vidimage2.cs.fromrgb[i][j] / vidimage2.cs.scale) > 0.01) {
                            return false;
                        }
                    }
                }
            }
        }

        if (comparebayer) {
            // The Bayer argument matters only if either side has a nonzero Bayer mode.
            if (vidimage1.bp.mode != 0 || vidimage2.bp.mode != 0) {
                if (vidimage1.bp.arg[0] != vidimage2.bp.arg[0]) {
                    return false;
                }
            }
        }
        return true;
    }

    //------------------
    // helper: getColorAverages
    //------------------

    protected static double[] getColorAverages(Jpximage arr, GraphicRectArray patch, int absratio, int algorithm) throws JpxerrnoException {
        Jpximage extract = null;
        Jpximregion region = null;
        double[] average = new double[]{0.0, 0.0, 0.0};
        int j;

        for (int i = 0; i < 3; i += 1) {
            double[] mass = new double[]{0.0};
            double[] xc = new double[]{0.0};
            double[] yc = new double[]{0.0};
            int[] npts = new int[]{0};
            int[] xcbin = new int[]{0};
            int[] ycbin = new int[]{0};
            try {
                // select channel into extract
                extract = new Jpximage();
                // The mask selects bit i, clamped to the last plane. On a single-plane image all
                // three averages read the same plane.
                j = 1 << Math.min(i, arr.d.pixies - 1);
                extract.pximage_colorslice((Jpximage)arr.clone(), 0, j, 0);

                region = patch.getJpximregion(absratio, algorithm, extract, null);
                Jpxipl.pxirp8_masscenter(null, region, mass, xc, yc);
                Jpxipl.pxirp8_masscenterbin(null, region, npts, xcbin, ycbin, 0);
                // A region with no points leaves that average at 0.0.
                if (npts[0] != 0) {
                    average[i] = mass[0] / npts[0];
                }
            } finally {
                if (region != null) {
                    region.destruct();
                }
                if (extract != null) {
                    extract.destruct();
                }
            }
        }
        return average;
    }

    //------------------
    // helper: getColorAverages
    //------------------

    protected static double[] getColorAverages(Jpximage arr) throws JpxerrnoException {
        Jpximage extract = null;
        double[] average = new double[]{0.0, 0.0, 0.0};
        int j;

        for (int i = 0; i < 3; i += 1) {
            double[] mass = new double[]{0.0};
            double[] xc = new double[]{0.0};
            double[] yc = new double[]{0.0};
            try {
                // select channel into extract
                extract = new Jpximage();
                j = 1 << Math.min(i, arr.d.pixies - 1);
                extract.pximage_colorslice((Jpximage)arr.clone(), 0, j, 0);

                Jpxipl.pxip8_masscenter(null, extract, mass, xc, yc);
                // The average is over the whole window area, xdim*ydim.
                average[i] = mass[0] / (extract.wind.xdim() * extract.wind.ydim());
            } finally {
                if (extract != null) {
                    extract.destruct();
                }
            }
        }
        return average;
    }
    //------------------
    //  helper: sleep
    //------------------

    protected static void sleep(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException exc) {
            // do not handle
        }
    }

    //------------------
    // helper: setCsintorgbFromWBC
    //------------------

    protected static void setCsintorgbFromWBC(PIXCIDXXWhiteBalanceParms.WBC wbc) {
        double[][] S;
        // Only no-op settings reset mode and flags to 0, which sends vidimageToWbc down its
        // default branch.
        if (wbc.saturation == 100 && wbc.brightness == 100 && isIdentity(wbc.ccintorgb)) {
            // No transformation: reset to mode 0.
            setIdentity(wbc.csintorgb);
            wbc.vidimage.cs.mode = 0;
            wbc.vidimage.cs.arg[3] = 0;
            wbc.vidimage.cs.arg[2] = 0;
        } else {
            // Matrix multiply.
            S = new double[5][5];
            wbc.vidimage.cs.mode = 1;
            // high bit flags the stored saturation and brightness values
            wbc.vidimage.cs.arg[3] = (wbc.saturation * 10) | 0x80000000;
            wbc.vidimage.cs.arg[2] = (wbc.brightness * 10) | 0x80000000;
            setSaturationAndBrightness(S, wbc.saturation / 100.0, wbc.brightness / 100.0);
            LinearAlgebra.multiply(S, wbc.ccintorgb, wbc.csintorgb); // S * ccintorgb = csintorgb
        }
        // csfromrgb is recomputed in both branches so it always matches csintorgb.
        invertCsintorgb(wbc.csintorgb, wbc.csfromrgb);
    }

    //------------------
    // helper: getSqrDiff
    //------------------

    protected static double getSqrDiff(double[] d) {
        // Returns the population variance. An empty array gives NaN from 0/0.
        double r, a;
        a = 0.0;
        r = 0.0;
        for (int i = 0; i < d.length; i += 1) {
            a += d[i];
        }
        a /= d.length;
        for (int i = 0; i < d.length; i += 1) {
            r += MathX.sqr(d[i] - a);
        }
        r /= d.length;
        return r;
    }

    //------------------
    // helper: adjustBlackValue
    //------------------

    protected static double adjustBlackValue(double m, Kpxvidimage vidimage, int c, int bitmax) {
        double r, t;
        // correct by dark reference
        if (vidimage.wb.mode != 0) {
            // Negative values are scaled to bitmax: -1 gives 0, and with bitmax 255, -6553601
            // gives 255. m is shifted by reference minus target.
            r = (vidimage.wb.darkreference[0][c] >= 0) ? vidimage.wb.darkreference[0][c] : ((double) bitmax * (-vidimage.wb.darkreference[0][c] - 1) / 6.5536E06);
            t = (vidimage.wb.darktarget[0][c] >= 0) ? vidimage.wb.darktarget[0][c] : ((double) bitmax * (-vidimage.wb.darktarget[0][c] - 1) / 6.5536E06);
            m -= r - t;
        }
        // correct by black
        if (vidimage.no.mode == 3) {
            // Black is subtracted only in noise mode 3.
            r = (vidimage.no.black[0][c] >= 0) ? vidimage.no.black[0][c] : ((double) bitmax * (-vidimage.no.black[0][c] - 1) / 6.5536E06);
            m -= r;
        }
        // The result is clamped so it never goes below zero.
        return Math.max(0.0, m);
    }

    //------------------
    // helper: adjustBlackValues
    //------------------

    protected static void adjustBlackValues(double[] m, Kpxvidimage vidimage, int bitmax) {
        for (int i = 0; i < m.length; i += 1) {
            m[i] = adjustBlackValue(m[i], vidimage, i, bitmax);
        }
    }

    //------------------
    // helper: brightTargetValue
    //------------------

    protected static double brightTargetValue(int brightmode, double r, double g, double b, double y) {
        // brightmode is a character code. '0' returns the supplied y, and any unlisted code uses
        // the largest channel.
        switch (brightmode) {
            case (int) 'a':
                return (r + g + b) / 3;
            case (int) '0':
                return y;
            case (int) 'g':
                return 0.299 * r + 0.587 * g + 0.114 * b;
            case (int) '<':
                return Math.min(r, Math.min(g, b));
            default:
                // Use high end
                return Math.max(r, Math.max(g, b));
        }
    }

    //------------------
    // helper: checkIntensity
    //------------------

    protected static boolean checkIntensity(MuiErrorContext context, double[] d, double bitmax, int reeval, int resat) {
        // Stops at the first channel that fails. Zero or at least bitmax posts an error, and below
        // reeval percent posts a warning and returns false. Above resat percent only warns, and
        // the message shows 100-resat.
        for (int i = 0; i < d.length; i += 1) {
            if (d[i] == 0.0) {
                ErrLog.postErrorECS(0, context, mesgWhiteBlack);
                return false;
            }
            if (d[i] >= bitmax) {
                ErrLog.postErrorECS(0, context, mesgWhiteSaturated);
                return false;
            }
            if (reeval > 0 && d[i] < bitmax * (reeval / 100.0)) {
                ErrLog.postWarningECS(0, context, Frase.format(mesgWhiteAlmostBlack, new Frase(Integer.toString(reeval))));
                return false;
            }
            if (d[i] > bitmax * (resat / 100.0)) {
                ErrLog.postWarningECS(0, context, Frase.format(mesgWhiteAlmostSaturated, new Frase(Integer.toString(100 - resat))));
            }
        }
        return true;
    }

    //------------------
    // onStatus
    //------------------

    public String getOnStatus() {
        // wbmode 0 and 10000 both give an empty status.
        if (parms.wbmode == 0 || parms.wbmode == 10000) {
            // none
            return "";
        } else {
            return parms.theWbc.auto == 0 ? "WB" : "AWB";
        }
    }

    //==================================================================================
    // Messages
    //==================================================================================

    public static Frase mesgWhiteSaturated;
    public static Frase mesgWhiteBlack;
    public static Frase mesgWhiteAlmostSaturated;
    public static Frase mesgWhiteAlmostBlack;
}
