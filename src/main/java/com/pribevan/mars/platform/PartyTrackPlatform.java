/*
 * Static entry points pass PartyTrack setup, start, payment and event calls to the shared plugin
 * instance, after turning string arguments into numbers.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.PartyTrack.PartyTrackPlugin;

public class PartyTrackPlatform {

    public static void SetPartyTrackSetting(int platformID, String apiKey)
    {
        PartyTrackPlugin.Instance().SetPartyTrackSetting(platformID, apiKey);
    }

    public static void StartPartyTrack()
    {
        PartyTrackPlugin.Instance().Start();
    }

    public static void SendPayment(String paymentKey, String price)
    {
        // Float.parseFloat throws NumberFormatException on a non-numeric price; "1.99" becomes
        // 1.99f.
        PartyTrackPlugin.Instance().SendPayment(paymentKey, Float.parseFloat(price));
    }

    public static void SendEvent(String actionKey)
    {
        PartyTrackPlugin.Instance().SendEvent(Integer.parseInt(actionKey));
    }

}
