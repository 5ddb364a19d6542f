/*
 * Renders a 3D surface plot of a source image into an RGB image that this object itself is. The
 * constructor allocates a buffer of three bytes per pixel and binds it as this image's storage. It
 * then fills a Jpxip8plot3d descriptor from the Plot3D2Parms settings and the Plot3D2Data window,
 * scales and labels, and passes both to Jpxipl2.pxip8_plot3d, which draws into this. The buffer is
 * owned here and freed by destruct, by finalize, or when rendering fails.
 */
import java.awt.Dimension;

class Plot3D2Image extends Jpximage
{
    JpixelMem plotmem = null;
	Plot3D2Parms parms;
	
    public Plot3D2Image(Jpxabort abort, 
    		Plot3D2Parms parms, 
    		Plot3D2Data data, 
    		Jpxy pan) throws JpxerrnoException 
    {
        try
        {
        	//
        	//	memory for the rendered plot image
        	//
            plotmem = new JpixelMem( /* elementsize */ 1, pan.x * pan.y * 3);
            pximage_memory3(
            	plotmem.getAdrs(), 
            	plotmem.getSize(), 
            	pan,
            	/* zdepth */ 0 ,
            	/* elementbytes */ 1 ,
            	/* bitsused */ 8 ,
            	/* pixeldepth */ 3 ,
            	/* componentcolors */ 3 ,
            	/* flags */ 0 ,
            	/* grey */ 0.0f ,
            	/* alpha */ 0.0f ,
            	/* backgroundcolorref */ 0);        
        	//
        	//	now build plot3d
        	//
        	Jpxip8plot3d p3d = new Jpxip8plot3d();
        	p3d.xbound[0] = 0.0f;
        	// Upper bounds are the window extent minus one, e.g. nwx 0 and sex 640 give 639.
        	p3d.xbound[1] = data.image.wind.sex - data.image.wind.nwx - 1;
        	p3d.ybound[0] = 0.0f;
        	p3d.ybound[1] = data.image.wind.sey - data.image.wind.nwy - 1;
        	p3d.zbound[0] = (float)data.zscalemin;
        	p3d.zbound[1] = (float)data.zscalemax;
        	
        	p3d.atrbback = AwtX.toBGR(parms.backgroundcolor, 8);
        	p3d.atrbaxis = AwtX.toBGR(parms.axiscolor, 8);
        	p3d.atrblabel = AwtX.toBGR(parms.axislabelcolor, 8);
        	p3d.atrbplot = AwtX.toBGR(parms.datacolor, 8);
        	p3d.atrbtitle = AwtX.toBGR(parms.titlecolor, 8);
    		p3d.yangle = (float)parms.yangle;
    		p3d.xangle = (float)parms.xangle;
    		p3d.zplotheight = parms.zplotheight;
    		p3d.alongy = 0;
    		p3d.alongx = 0;
    		if (parms.onx != 0)
    			p3d.alongx = (parms.linemode == 100) ? parms.linedensity : -parms.linefill;
    		if (parms.ony != 0)
    			p3d.alongy = (parms.linemode == 100) ? parms.linedensity : -parms.linefill;
    		p3d.doaxis = (byte)parms.axisframe;
    		p3d.style = parms.graphtype;
    		Dimension d = MuiAWT.screenSize;
    		// Screen height over width corrects for the display shape, with zero width treated as
    		// 1; e.g. a 1920 by 1080 screen and aspect ratio 1.0 give 4/3 * 0.5625 = 0.75.
    		p3d.yscale = (float) ((4.0/3.0) * data.imageaspectratio * ((float)d.height/(d.width>0?d.width:1)));

        	Jpxip8plot3dlabel xl = p3d.lx;
        	Jpxip8plot3dlabel yl = p3d.ly;
        	Jpxip8plot3dlabel zl = p3d.lz;
        	// All axes start on automatic ticks and switch to their explicit modulus only when
        	// their auto flag is 0; xl, yl and zl alias p3d.lx, ly and lz.
        	zl.tickmodauto = yl.tickmodauto = xl.tickmodauto = 1;
    		if (parms.xautoticks == 0)
    		{
    			p3d.lx.tickmodauto = 0;
    			p3d.lx.tickmodulus = parms.xticks;
    		}
    		if (parms.yautoticks == 0)
    		{
    			p3d.ly.tickmodauto = 0;
    			p3d.ly.tickmodulus = parms.yticks;
    		}
    		if (parms.zautoticks == 0)
    		{
    			p3d.lz.tickmodauto = 0;
    			p3d.lz.tickmodulus = parms.zticks;
    		}
    		p3d.lx.axisname = parms.axlabeldefault != 0 ? data.axislabel[0] : parms.axislabelexplicit[0];
    		p3d.ly.axisname = parms.axlabeldefault != 0 ? data.axislabel[1] : parms.axislabelexplicit[1];
    		p3d.lz.axisname = parms.axlabeldefault != 0 ? data.axislabel[2] : parms.axislabelexplicit[2];
    		p3d.lx.labelmap = data.axislabelmap[0];
    		p3d.ly.labelmap = data.axislabelmap[1];
    		p3d.lz.labelmap = data.axislabelmap[2];
    		p3d.lx.labelstrmap = data.axislabelstrmap[0];
    		p3d.ly.labelstrmap = data.axislabelstrmap[1];
    		p3d.lz.labelstrmap = data.axislabelstrmap[2];
    		// A string label map takes precedence over an integer one, and with neither the mode
    		// is 0.
    		p3d.lx.mode = p3d.lx.labelstrmap != null ? 's' : p3d.lx.labelmap != null ? 'i' : 0;
    		p3d.ly.mode = p3d.ly.labelstrmap != null ? 's' : p3d.ly.labelmap != null ? 'i' : 0;
    		p3d.lz.mode = p3d.lz.labelstrmap != null ? 's' : p3d.lz.labelmap != null ? 'i' : 0;
    		p3d.lx.minindex = 0;
    		p3d.ly.minindex = 0;
    		p3d.lz.minindex = 0;
    		p3d.lx.maxindex = data.image.wind.sex - data.image.wind.nwx - 1;
    		p3d.ly.maxindex = data.image.wind.sey - data.image.wind.nwy - 1;
    		p3d.lz.maxindex = (data.image.f.pixieuint 
    				? IntX.mask(data.image.d.i_bitsused)
    				: data.axislabelindexrange2);
    		p3d.colorexp[0] = parms.colorexp[0];
    		p3d.colorexp[1] = parms.colorexp[1];
    		p3d.colorexp[2] = parms.colorexp[2];
    		p3d.colorplot = 0;
    		p3d.colorzaxis = 0;
    		if (parms.colorize != 0)
    		{
    			p3d.colorplot = 'e';
    			p3d.colorzaxis = 'e';
    		}
        	//
        	//	create plot3d image
        	//
            Jpxipl2.pxip8_plot3d(abort, data.image, this, p3d);
        }
        catch (JpxerrnoException e)
        {
        	// Only a failed render frees the buffer here before rethrowing; on success it stays
        	// with this image.
        	if (plotmem != null) {
        		plotmem.free();
            }
        	throw e;
        }
        finally
        {
        	// Runs on success or exception, so the abort handle hears that processing ended either
        	// way.
        	if (abort != null)
        		abort.endProcessing();
        }
    }

    protected void finalize() throws Throwable
    {
        if (plotmem != null) {
            plotmem.free();
        }
        super.finalize();
    }

    public void destruct()
    {
        if (plotmem != null) {
            plotmem.free();
        }
        super.destruct();
    }


}
