// Stand-in for the Mob SDK: the privacy-grant result goes nowhere.
package com.mob;

public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
