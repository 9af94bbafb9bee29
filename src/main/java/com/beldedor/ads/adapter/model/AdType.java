/*
 * The ad formats that a placement, its adapters and its tracking keys are chosen by.
 */
package com.beldedor.ads.adapter.model;

public enum AdType {
    INTERSTITIAL,
    REWARDVIDEO,
    EXIT
}
