/*
 * Stand-in for the Baidu map SDK, which is not served: the coordinate systems it can use.
 */
package com.baidu.mapapi;

public enum CoordType {
	BD09LL, GCJ02
}
