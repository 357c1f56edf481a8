/*
 * Runs the Unity native player activity unchanged, adding no behaviour.
 */
package com.Valvifen.Siren.activity;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
