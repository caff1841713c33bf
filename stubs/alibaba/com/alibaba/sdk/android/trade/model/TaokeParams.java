// Stand-in for the Alibaba (Taobao) SDK used by this app: no real sign-in or trade.
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
    public String pid;
}
