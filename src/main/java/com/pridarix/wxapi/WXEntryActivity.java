/*
 * Subclasses the library's WXCallbackActivity unchanged, adding no members or overrides.
 */
package com.pridarix.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
