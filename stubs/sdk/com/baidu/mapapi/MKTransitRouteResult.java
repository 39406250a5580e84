// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MKTransitRouteResult: the result of a transit route (never searched by the app).
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
