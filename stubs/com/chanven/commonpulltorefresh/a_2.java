package com.chanven.commonpulltorefresh;

/**
 * Stand-in for the refresh handler of the in-house fork of CommonPullToRefresh (not served; the
 * code names its members as the fork's obfuscated build does): a(frame) begins a refresh that the
 * user pulled for, or that PtrFrameLayout.a(boolean) started.
 */
public abstract class a_2 {

    public abstract void a(PtrFrameLayout frame);
}
