/*
 * Stand-in for the Baidu map SDK, which is not served: the address of a point (never asked for).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
