// Stand-in for the MobiSage SDK: the publisher set-up; the stand-in has nothing to set up.
package com.mobisage.android;

public class MobiSageManager {
    private static final MobiSageManager instance = new MobiSageManager();

    public static MobiSageManager getInstance() {
        return instance;
    }

    public void setPublisherID(String publisherId) {
    }
}
