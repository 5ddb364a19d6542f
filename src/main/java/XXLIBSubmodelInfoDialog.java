abstract class XXLIBSubmodelInfoDialog extends MuiDialog
implements MuiInputee, MuiTableData {
protected Kpxlib pxlibOffline;
public XXLIBSubmodelInfoDialog(MuiFrame frame, MuiInputee muiInputee, Kpxlib pxlib) {
super(frame, muiInputee, "Info", false, DISPOSE);
pxlibOffline = pxlib;
}
}
