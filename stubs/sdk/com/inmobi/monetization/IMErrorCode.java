// Stand-in for the InMobi SDK: why an ad request failed (the stand-in's requests do not fail).
package com.inmobi.monetization;

public enum IMErrorCode {
}
