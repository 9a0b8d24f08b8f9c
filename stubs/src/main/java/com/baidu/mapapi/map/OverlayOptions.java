// Stand-in for the Baidu Map SDK's OverlayOptions (not the real SDK): what BaiduMap.addOverlay builds
// an Overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay build();
}
