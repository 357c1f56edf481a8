/*
 * Empty subclass of the Umeng Weibo share callback activity, so all its behavior comes from that
 * base class.
 */
package com.Valvifen.Siren.apshare;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity  extends WBShareCallBackActivity{
}
