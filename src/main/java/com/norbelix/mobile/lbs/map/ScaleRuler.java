/*
 * Overlay at zIndex 255 whose isVisible always reports true.
 */
package com.norbelix.mobile.lbs.map;

final class ScaleRuler extends Overlay {
    private boolean visible = true;

    public ScaleRuler() {
        zIndex = 255;
    }

    public final boolean isVisible() {
        return visible;
    }
}
