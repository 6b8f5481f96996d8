package com.unity3d.player;

/**
 * Stand-in for the Unity engine's message bridge (com.unity3d.player): prints each message the
 * game would receive.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
