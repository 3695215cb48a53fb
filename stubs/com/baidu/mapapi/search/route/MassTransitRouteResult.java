// Stand-in for the Baidu search SDK's MassTransitRouteResult: the mass transit routes found. The route search
// stand-in plans walking and driving routes only, so it never makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
	private MassTransitRouteResult(ERRORNO error) {
		super(error);
	}
}
