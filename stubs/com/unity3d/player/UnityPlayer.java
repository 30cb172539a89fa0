// Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): it only prints each message
// that the Java side sends to a Unity object, so that a run shows it.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
