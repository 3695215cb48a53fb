// Stand-in for the Baidu map SDK's MKOLUpdateElement: download state of one city's offline package.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int SUSPENDED = 3;
	public int status;
}
