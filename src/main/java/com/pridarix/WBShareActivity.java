/*
 * Empty subclass that exposes the social library's Weibo share callback activity under this
 * package.
 */
package com.pridarix;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
