/*
 * Stand-in for the Baidu map SDK, which is not served: what is to be put on the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
