package com.sg.quaririo.model;

public class BannerInfo {
}
