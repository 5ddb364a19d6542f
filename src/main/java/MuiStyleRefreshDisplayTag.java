/** marks components that MuiStyleDisplay.refreshDisplay redraws */

interface MuiStyleRefreshDisplayTag
{
}
