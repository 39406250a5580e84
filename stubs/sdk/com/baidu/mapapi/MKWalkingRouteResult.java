// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MKWalkingRouteResult: the result of a walking route (never searched by the app).
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
