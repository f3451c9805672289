// Stand-in for the map engine's resource packs (inside libqhappmap), which cannot be had: no pack is
// installed, so no resource loads and the map takes its resources from the app's callback alone.
package com.norbelix.mobile.lbs.mapres;

public class MapResLoader {
    public byte[] load(String pack, String name, String suffix) {
        return null;
    }
}
