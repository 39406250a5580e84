// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MKDrivingRouteResult: the result of a driving route (never searched by the app).
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
