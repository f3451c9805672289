// Stand-in for the update SDK's description of one file the update server offers.
package com.qihoo.antivirus.update;

public class UpdateFileInfo {
    public String name;
    public String ver;
    public String desc;
    public int flag;
    public long size;

    volatile boolean downloadAllowed;

    public void allowDownload(boolean allow) {
        downloadAllowed = allow;
    }

    @Override
    public String toString() {
        return name + " " + ver + " (" + size + " bytes)";
    }
}
