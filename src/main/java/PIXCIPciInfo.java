/*
 * Shows the type-0 PCI configuration header of a snapshot as one number field per register, split
 * into groups 0 and 1. The two Reserved2 words are added last but go into group 0. muiAction
 * ignores events and no input value is kept, so nothing entered is read back by this class.
 */
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIPciInfo extends MuiPanel implements MuiInputee{

public PIXCIPciInfo(Frame rootFrame, Jpciconfig p0cfg){
    this.swingSetLayout(new GridBagLayout());
		item(0, "VendorID",            0xffff, p0cfg.VendorID);
		item(0, "DeviceID",            0xffff, p0cfg.DeviceID);
		item(0, "Command",             0xffff, p0cfg.Command);
		item(0, "Status",              0xffff, p0cfg.Status);
		item(0, "RevisionID",          0xff  , p0cfg.RevisionID);
		item(0, "ProgIf",              0xff  , p0cfg.ProgIf);
		item(0, "SubClass",            0xff  , p0cfg.SubClass);
		item(0, "BaseClass",           0xff  , p0cfg.BaseClass);
		item(0, "CacheLineSize",       0xff  , p0cfg.CacheLineSize);
		item(0, "LatencyTimer",        0xff  , p0cfg.LatencyTimer);
		item(0, "HeaderType",          0xff  , p0cfg.HeaderType);
		item(0, "BIST",                0xff  , p0cfg.BIST);
		// Indexes 0 to 5 of type0_BaseAdrs and indexes 0 and 1 of type0_Reserved2 are read, so
		// those arrays must hold at least six and two entries.
		item(1, "BaseAdrs[0]",         0xffffffffL, p0cfg.type0_BaseAdrs[0]);
		item(1, "BaseAdrs[1]",         0xffffffffL, p0cfg.type0_BaseAdrs[1]);
		item(1, "BaseAdrs[2]",         0xffffffffL, p0cfg.type0_BaseAdrs[2]);
		item(1, "BaseAdrs[3]",         0xffffffffL, p0cfg.type0_BaseAdrs[3]);
		item(1, "BaseAdrs[4]",         0xffffffffL, p0cfg.type0_BaseAdrs[4]);
		item(1, "BaseAdrs[5]",         0xffffffffL, p0cfg.type0_BaseAdrs[5]);
		item(1, "CIS",                 0xffffffffL, p0cfg.type0_CIS);
		item(1, "SubVendorID",         0xffff  , p0cfg.type0_SubVendorID);
		item(1, "SubSystemID",         0xffff  , p0cfg.type0_SubSystemID);
		item(1, "ROMBaseAddress",      0xffffffffL, p0cfg.type0_ROMBaseAddress);
		item(1, "InterruptLine",       0xff  , p0cfg.type0_InterruptLine);
		item(1, "InterruptPin",        0xff  , p0cfg.type0_InterruptPin);
		item(1, "MinimumGrant",        0xff  , p0cfg.type0_MinimumGrant);
		item(1, "MaximumLatency",      0xff  , p0cfg.type0_MaximumLatency);
		item(0, "Reserved2[0]",        0xffffffffL, p0cfg.type0_Reserved2[0]);
		item(0, "Reserved2[1]",        0xffffffffL, p0cfg.type0_Reserved2[1]);
}

/**
 * Unlike the express and power-management panels, this item takes the mask before the value, and
 * swapping the two would mask a field width by the register value. Each value is ANDed with its
 * mask so a negative byte, short or int shows unsigned; for example, -1 in a 0xff field shows as
 * 255.
 */
private void item(int gy, String itemText, long bitmask,long itemValue){
    AwtX.gridBagAdd(this, gy, -1, 1, 1,
        GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
        new MuiNumInput(this, null,
        itemText, new RefLongVar(itemValue & bitmask), 
        new MoiStrLong(16, bitmask, true),
        MuiStyle.strWidth/2, 3));
}

public void muiAction(Object source, Object event, Object extra){
}

} // class PIXCIPciInfo
