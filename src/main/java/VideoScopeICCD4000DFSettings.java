//
// class VideoScopeICCD4000DFSettings
//
//

class VideoScopeICCD4000DFSettings extends MuiParms implements Cloneable {

public double gain;//primary data

// clone 
@Override
public Object clone() {
   return super.clone();
}

// master save parms keeper
private static VideoScopeICCD4000DFSettings keeper = new VideoScopeICCD4000DFSettings();

VideoScopeICCD4000DFSettings() {
   gain = 80000.0;

}


//
// implement MuiParms interface
//

@Override
public Object getParmsSaveee() {return keeper;}

@Override
public void setParmsSaveee(Object ha) {
   keeper = (VideoScopeICCD4000DFSettings)ha;
}

//
// access methods
//

public static void setLastChanged(VideoScopeICCD4000DFSettings parms) {
   // Stores the given object itself, so later edits to it change the master copy.
   keeper = parms;
}

public static VideoScopeICCD4000DFSettings getKeeperCopy() {
   return (VideoScopeICCD4000DFSettings)keeper.clone();
}

  // static initializer
  static {
    // Must follow keeper's initializer, or a null would be registered.
    parmsListAndLoad(keeper);
  }

} // end class VideoScopeICCD4000DFSettings
