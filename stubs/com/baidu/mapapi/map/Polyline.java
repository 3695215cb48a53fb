// Stand-in for the Baidu map SDK's Polyline: a line overlay (route). Only the type is used here.
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
}
