/*
 * Shows the PCI power-management capability registers of a snapshot as six number fields in group
 * 0. Each field is masked to its register width in the same way as the other PCI panels, and
 * muiAction ignores every event.
 */
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIPciPowerManagementInfo extends MuiPanel implements MuiInputee{

public PIXCIPciPowerManagementInfo(Frame rootFrame, 
		Jpcipowermanagementconfig p0cfg){
    this.swingSetLayout(new GridBagLayout());
		item(0, "CapabilityID",            p0cfg.CapabilityID, 0xff);
		item(0, "NextCapabilityPointer",   p0cfg.NextCapabilityPointer, 0xff);
		item(0, "CapabilitiesRegister",    p0cfg.CapabilitiesRegister, 0xffff);
		item(0, "ControlStatusRegister",   p0cfg.ControlStatusRegister, 0xffff);
		item(0, "BridgeSupportExtensions", p0cfg.BridgeSupportExtensions, 0xff);
		item(0, "DataRegister",            p0cfg.DataRegister, 0xff);
}

/**
 * The arguments are the value and then the mask, as in the express panel; 0xff keeps one byte, so
 * a DataRegister read as -2 shows as 254.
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

} // class PIXCIPciPowerManagementInfo
