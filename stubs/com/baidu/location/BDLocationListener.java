/*
 * Stand-in for the Baidu location SDK, which is not served: hears each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
