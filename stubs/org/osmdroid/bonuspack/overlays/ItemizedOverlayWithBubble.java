// Stand-in for osmdroid bonuspack's ItemizedOverlayWithBubble: the app only declares fields of type
// ItemizedOverlayWithBubble<ExtendedOverlayItem> and never creates one, so this empty class is all it needs.
package org.osmdroid.bonuspack.overlays;

public class ItemizedOverlayWithBubble<Item> {
}
