package app.control;

import sdk.crash.report.common.Logger;

public class BitFlags {

    public long value;

    public BitFlags(long value) {
        this.value = value;
        // unlimited is true only for exactly -1, and CloudControl.update skips applying flags
        // built from it.
        this.unlimited = value == -1;
    }

    // -1 is the default used when no flag value was received
    Boolean unlimited = false;

    public final boolean isFlagSet(int mask) {
        return Logger.hasBit(value, mask);
    }

    @Override
    public String toString(){
        return Long.toBinaryString(value);
    }
}
