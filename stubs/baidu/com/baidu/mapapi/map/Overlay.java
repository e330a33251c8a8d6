/*
 * Stand-in for the Baidu map SDK's overlay: a layer that MapView.getOverlays() holds.
 */
package com.baidu.mapapi.map;

public class Overlay {
}
