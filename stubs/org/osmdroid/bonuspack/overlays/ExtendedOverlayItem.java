// Stand-in for osmdroid bonuspack's ExtendedOverlayItem: the app only names it as a type argument
// of an unused field and never creates one, so this empty class is all it needs.
package org.osmdroid.bonuspack.overlays;

public class ExtendedOverlayItem {
}
