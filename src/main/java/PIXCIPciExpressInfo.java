/*
 * Shows the PCI Express capability registers of a configuration snapshot as a panel of number
 * fields, one per register, in two groups passed as gy 0 and 1. muiAction ignores every event, and
 * the class keeps no reference to the RefLongVar values, so nothing entered is read back here.
 */
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIPciExpressInfo extends MuiPanel implements MuiInputee{

public PIXCIPciExpressInfo(Frame rootFrame, Jpciexpressconfig p0cfg){
    this.swingSetLayout(new GridBagLayout());
		item(0, "CapabilityID",            p0cfg.CapabilityID, 0xff);
		item(0, "NextCapabilityPointer",   p0cfg.NextCapabilityPointer, 0xff);
		item(0, "CapabilitiesRegister",    p0cfg.CapabilitiesRegister, 0xffff);
		item(0, "DeviceCapabilities",      p0cfg.DeviceCapabilities, 0xffffffffL);
		item(0, "DeviceControl",           p0cfg.DeviceControl, 0xffff);
		item(0, "DeviceStatus",            p0cfg.DeviceStatus, 0xffff);
		item(1, "LinkCapabilities",        p0cfg.LinkCapabilities, 0xffffffffL);
		item(1, "LinkControl",             p0cfg.LinkControl, 0xffff);
		item(1, "LinkStatus",              p0cfg.LinkStatus, 0xffff);
		item(1, "SlotCapabilities",        p0cfg.SlotCapabilities, 0xffffffffL);
		item(1, "SlotControl",             p0cfg.SlotControl, 0xffff);
		item(1, "SlotStatus",              p0cfg.SlotStatus, 0xffff);
		item(1, "RootControl",             p0cfg.RootControl, 0xffff);
		item(1, "Reserved",                p0cfg.Reserved, 0xffff);
		item(1, "RootStatus",              p0cfg.RootStatus, 0xffffffffL);

}

/**
 * Masking drops sign extension from the widened field: a 16-bit register read as -1 becomes
 * 0xffff, 65535. The 32-bit masks need the L suffix, because the int literal 0xffffffff is -1 and
 * would widen to a mask of all 64 bits.
 */
private void item(int gy, String itemText, long itemValue, long bitmask){
    AwtX.gridBagAdd(this, gy, -1, 1, 1,
        GridBagConstraints.EAST, GridBagConstraints.VERTICAL,
        new MuiNumInput(this, null,
        itemText, new RefLongVar(itemValue & bitmask), 
        new MoiStrLong(16, bitmask, true),
        MuiStyle.strWidth/2, 3));
}

public void muiAction(Object source, Object event, Object extra){
}

} // class PIXCIPciExpressInfo
