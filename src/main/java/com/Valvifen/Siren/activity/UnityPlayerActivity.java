package com.Valvifen.Siren.activity;

/**
 * Adds nothing; all behaviour comes from UnityPlayerNativeActivity.
 */
public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
