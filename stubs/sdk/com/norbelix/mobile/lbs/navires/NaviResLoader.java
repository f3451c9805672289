// Stand-in for the navigation engine's resource packs (inside libqhappnavi), which cannot be had: no
// voice pack is installed, so no prompt audio loads.
package com.norbelix.mobile.lbs.navires;

public class NaviResLoader {
    /** Fills buffer with the audio of text; returns the bytes written, 0 with no pack. */
    public static int Load(String text, int bufferSize, int ttsType, byte[] buffer) {
        return 0;
    }
}
