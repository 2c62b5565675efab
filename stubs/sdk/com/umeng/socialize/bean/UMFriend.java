// Stand-in for the Umeng social SDK: a friend of the signed-in account.
package com.umeng.socialize.bean;

public class UMFriend {
    private final String fid;

    public UMFriend(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return fid;
    }
}
