package com.chanven.commonpulltorefresh;

/**
 * Stand-in for the refresh handler of the in-house fork of CommonPullToRefresh (not served):
 * onRefreshBegin(frame) begins a refresh that the user pulled for, or that
 * PtrFrameLayout.autoRefresh(boolean) started.
 */
public abstract class PtrDefaultHandler {

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
