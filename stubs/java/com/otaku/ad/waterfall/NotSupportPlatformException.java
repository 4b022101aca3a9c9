// Stand-in for the ad waterfall library (an ad service, not served here): declared by AdsManager.init.
package com.otaku.ad.waterfall;

public class NotSupportPlatformException extends Exception {
}
