/*
 * Empty subclass of the Umeng share callback activity, so all its behavior comes from that base
 * class.
 */
package com.Valvifen.Siren.apshare;

import com.umeng.socialize.media.ShareCallbackActivity;

public class ShareEntryActivity extends ShareCallbackActivity {

}
