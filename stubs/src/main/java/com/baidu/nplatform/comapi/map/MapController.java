// Stand-in for the Baidu Navi SDK's MapController (not the real SDK): NearActivity only declares a
// field of this type and never uses it.
package com.baidu.nplatform.comapi.map;

public class MapController {
}
