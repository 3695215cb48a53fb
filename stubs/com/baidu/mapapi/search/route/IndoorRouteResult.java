// Stand-in for the Baidu search SDK's IndoorRouteResult: the indoor routes found. The route search
// stand-in plans walking and driving routes only, so it never makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
	private IndoorRouteResult(ERRORNO error) {
		super(error);
	}
}
