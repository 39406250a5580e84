// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MKPoiResult: the result of a POI search (never searched by the app).
package com.baidu.mapapi;

public class MKPoiResult {
}
