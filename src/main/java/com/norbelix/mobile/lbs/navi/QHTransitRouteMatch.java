/*
 * Map-matches a position and heading onto a transit route. matchRoute walks the route's segments
 * from a start index, and checks each transit, walk and driving polyline whose bounding box meets
 * a small box around the position. For each one it calls snapToPolyline to get the projected
 * point, the segment index, the fraction along that segment and the segment heading. Each
 * candidate is scored as distance plus a speed-weighted heading gap, the lowest score is kept in a
 * QHMatchedResult, and the result is dropped when that score is above 150. Distances and bearings
 * come from distanceAndBearing, a flat approximation on an ellipsoid around the mean latitude.
 */
package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.transit.QHDrivingSegment;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHWalkSegment;

import java.util.List;

final class QHTransitRouteMatch {
	/**
	 * One match: the snapped point, the route heading there in degrees, which route segment
	 * (segPos), which kind of polyline inside it (segType), which sub-item (segItem), and the
	 * polyline vertex index and fraction returned by snapToPolyline.
	 */
	public static class QHMatchedResult {
		public static final int kStepTypeTransit = 0;
		public static final int kStepTypeWalk = 1;
		public static final int kStepTypeDrive = 2;
		public double longitude;
		public double latitude;
		public double azimuth;
		public int segPos;
		public int segType;
		public int segItem;
		public int prjPos;
		public double prjParam;
		public double score;
		
		/**
		 * Index fields and score start at -1 so an unfilled result can be told apart; matchRoute
		 * treats score -1 as no match yet.
		 */
		public QHMatchedResult()
		{
			super();
			this.longitude   = 0;
			this.latitude    = 0;
			this.azimuth     = 0;
			this.segPos      = -1;
			this.segType     = 0;
			this.segItem     = -1;
			this.prjPos      = -1;
			this.prjParam    = -1;
			this.score       = -1;
		}
	} 
	
	/**
	 * Returns the distance between two lon/lat points in the units of a, and when bearing is
	 * non-null writes the heading from the first point to the second into bearing[0], in radians
	 * clockwise from north.
	 */
	static double distanceAndBearing(double dLon1, double dLat1, double dLon2, double dLat2, Double[] bearing) {
		final double a = 6378137;
		final double e2 = 0.0066943799;
		
		final double L1 = dLon1 * (Math.PI / 180.0);
		final double B1 = dLat1 * (Math.PI / 180.0);
		final double L2 = dLon2 * (Math.PI / 180.0);
		final double B2 = dLat2 * (Math.PI / 180.0);
		final double dB = B2 - B1;
		final double dL = L2 - L1;
		
		// The offsets are scaled by the meridian radius M and the prime-vertical radius N taken at
		// the mean latitude, so the result is a planar approximation that suits short distances.
		final double B = (B1 + B2) / 2;
		final double W = Math.sqrt(1 - e2 * Math.sin(B) * Math.sin(B));
		final double N = a * Math.cos(B) / W;
		final double M = a * (1 - e2) / (W * W * W);
		
		final double dX = M * dB;
		final double dY = N * dL;
		
		if (bearing != null) {
			double bear;
			if (Math.abs(L1 - L2) < 1e-10 && Math.abs(B1 - B2) < 1e-10) {
				bear = 0;
			} else {
				bear = Math.atan2(dY, dX);
				// atan2 gives (-π, π]; negatives and zero are moved up by 2π, so due north reads
				// 2π rather than 0 and due west reads 3π/2, while identical points give 0.
				if (bear < 1e-10) {
					bear += 2.0 * Math.PI;
				}
			}
			
			bearing[0] = bear;
		}
		
		return Math.sqrt(dX * dX + dY * dY);
	}

	/**
	 * Same heading computation as distanceAndBearing, without the distance; includedAngle uses it.
	 */
	private static double bearing(double x1, double y1, double x2, double y2) {
		final double a = 6378137;
		final double e2 = 0.0066943799;
		
		final double L1 = x1 * (Math.PI / 180.0);
		final double B1 = y1 * (Math.PI / 180.0);
		final double L2 = x2 * (Math.PI / 180.0);
		final double B2 = y2 * (Math.PI / 180.0);
		final double dB = B2 - B1;
		final double dL = L2 - L1;
		
		final double B = (B1 + B2) / 2;
		final double W = Math.sqrt(1 - e2 * Math.sin(B) * Math.sin(B));
		final double N = a * Math.cos(B) / W;
		final double M = a * (1 - e2) / (W * W * W);
		
		final double dX = M * dB;
		final double dY = N * dL;
		
		double bear;
		if (Math.abs(L1 - L2) < 1e-10 && Math.abs(B1 - B2) < 1e-10) {
			bear = 0;
		} else {
			bear = Math.atan2(dY, dX);
			if (bear < 1e-10) {
				bear += 2.0 * Math.PI;
			}
		}
		
		return bear;
	}
	
	/**返回两段线段在某点处的夹角（0-2π）**/
	private static double includedAngle(double x, double y, double x1, double y1,
			                            double x2, double y2) {
		// Both bearings are taken from (x1, y1), so the result is the turn from the ray toward
		// (x2, y2) to the ray toward (x, y); for example bearings 0.5 and 1.0 give -0.5, which
		// wraps to 2π - 0.5.
		double angle1 = bearing(x1, y1, x, y);
		double angle2 = bearing(x1, y1, x2, y2);
		double angle = angle1 - angle2;
		if (angle < 1e-10) {
			angle += 2 * Math.PI;
		}
		
		return angle;
	}

	/** Smallest gap in degrees between two headings, in [0, 180]. */
	private static double headingGap(double a, double b) {
		// For example 350 and 10 give d = 340, and the result is min(340, 20) = 20.
		double d = Math.abs(a - b) % 360;
		return Math.min(d, 360 - d);
	}

	/**
	 * Returns null when location or route is null, when no nearby polyline was scored, or when the
	 * best score exceeds 150; segments before pos are never examined.
	 */
	static QHMatchedResult matchRoute(LatLng location, float direction, 
			float speed, QHTransitRoute route, int pos) {		
		if (location == null || route == null) {
			return null;
		}
		
		// 根据当前位置求出所在的bound
		QHRouteBound bound = new QHRouteBound();
		// Axis-aligned search box with the same half-width in degrees on each side of the
		// position; a polyline is snapped only if its own bounding box intersects this box.
		bound.setBound(location.longitude - 0.0018181818181818182,
				location.latitude  - 0.0018181818181818182, 
				location.longitude + 0.0018181818181818182, 
				location.latitude  + 0.0018181818181818182);
		
		// 首先对于推荐路线上的各个关键点进行地图匹配
		// 用于存放当前最小的点
		Double[] minlon        = {location.longitude};
		// One-element arrays act as out parameters shared by every snapToPolyline call in the
		// loop; their values are copied into results only when a candidate wins.
		Double[] minlat        = {location.latitude};
		Integer[] arPrjPos     = {0};
		Double[] arPrjParam    = {0.0};
		
		// The device heading seeds azimuth, so a call that leaves azimuth untouched before any
		// polyline has set it gives a heading gap of zero.
		Double[] azimuth = {direction * Math.PI / 180};
		
		double score = -1;
		QHMatchedResult results = new QHMatchedResult();		
		List<QHTransitSegment> seglist = route.getSegmentList();
		for (int i = 0; i < seglist.size(); ++i) {
			if (i < pos) {
				continue;
			}
			
			QHTransitSegment osegment = seglist.get(i);
			final List<QHTransitSegment.QHTransitItem> otlst = osegment.getTransit();
			if (otlst.size() > 0) {
				// Only the first transit item's polyline is matched, and segItem is recorded as 0.
				List<LatLng> otline = otlst.get(0).getPolyline();
				
				final QHRouteBound otbound = QHRouteBound.getBound(otline);

				if (bound.isIntersect(otbound)) {
					double dist = snapToPolyline(otline, location.longitude, location.latitude, minlon, minlat, arPrjPos, arPrjParam, azimuth);
					// Score is distance plus heading gap in degrees, weighted 1 above speed 5 and
					// 0.1 otherwise; for example a distance of 12 with a 20-degree gap scores 32
					// at speed 8 but 14 at speed 3, so heading counts for little when slow.
					dist += headingGap(direction, azimuth[0] * 180 / Math.PI) * (speed > 5 ? 1 : 0.1);
					// The strict comparison keeps the earlier candidate on a tie, so within one
					// segment transit beats walk and walk beats drive, and lower segment indices
					// win.
					if (score == -1 || score > dist) {
						results.longitude = minlon[0];
						results.latitude = minlat[0];
						results.azimuth = azimuth[0] * 180 / Math.PI;
						results.segPos = i;
						results.segType = QHMatchedResult.kStepTypeTransit;
						results.segItem = 0;
						results.prjPos = arPrjPos[0];
						results.prjParam = arPrjParam[0];
						results.score = dist;
						
						score = dist;					
					}
				}
			}
			
			QHTransitSegment.QHWalkItem owlk = osegment.getWalk();
			List<QHWalkSegment> owline = owlk.getWalkRoute().getSegmentList();
			for (int j = 0; j < owline.size(); ++j) {
				List<LatLng> ow = owline.get(j).getPolyline();
				final QHRouteBound ofbound = QHRouteBound.getBound(ow);

				if (bound.isIntersect(ofbound)) {
					LatLng end = owlk.getEnd();
					// A walk polyline is skipped when the position is within 30 of the walk item's
					// end point, so near that end only transit, driving or later segments can
					// match.
					boolean bEnded = false;
					if (end != null) {
						Double[] bear = {0.0};
						double dist = distanceAndBearing(location.longitude, location.latitude,
								end.longitude, end.latitude, bear);
						if (dist <= 30) {
							bEnded = true;
						}
					}
					
					if (!bEnded) {
						double dist = snapToPolyline(ow, location.longitude, location.latitude, minlon, minlat, arPrjPos, arPrjParam, azimuth);
						dist += headingGap(direction, azimuth[0] * 180 / Math.PI) * (speed > 5 ? 1 : 0.1);
						if (score == -1 || score > dist) {
							results.longitude = minlon[0];
							results.latitude = minlat[0];
							results.azimuth = azimuth[0] * 180 / Math.PI;
							results.segPos = i;
							results.segType = QHMatchedResult.kStepTypeWalk;
							results.segItem = j;
							results.prjPos = arPrjPos[0];
							results.prjParam = arPrjParam[0];
							results.score = dist;
							
							score = dist;
						}
					}
				}
			}
			
			List<QHDrivingSegment> ordsegments = osegment.getDrivingItem().getDrivingRoute().getSegmentList();
			for (int j = 0; j < ordsegments.size(); ++j) {
				QHDrivingSegment ordseg = ordsegments.get(j);
				List<LatLng> orline = ordseg.getPolyline();
				
				final QHRouteBound ofbound = QHRouteBound.getBound(orline);
				if (bound.isIntersect(ofbound)) {
					double dist = snapToPolyline(orline, location.longitude, location.latitude, minlon, minlat, arPrjPos, arPrjParam, azimuth);
					dist += headingGap(direction, azimuth[0] * 180 / Math.PI) * (speed > 5 ? 1 : 0.1);
					if (score == -1 || score > dist) {
						results.longitude = minlon[0];
						results.latitude = minlat[0];
						results.azimuth = azimuth[0] * 180 / Math.PI;
						results.segPos = i;
						results.segType = QHMatchedResult.kStepTypeDrive;
						results.segItem = j;
						results.prjPos = arPrjPos[0];
						results.prjParam = arPrjParam[0];
						results.score = dist;
						
						score = dist;
					}					
				}				
			}			
		}
		
		// A score above 150, or -1 meaning nothing was scored, rejects the match.
		if ( results.score > 150.0 || 
				results.score == -1) {
			if (QHAppFactory.debug) {
				String msg = "invalid score:" + results.score;
			}
			
			return null;
		}	

		return results;	
	}
	
	/**将position投影到polyline上的位置。要求，polyline至少包含两个点。
	 * polyline[in]      -- polyline。要求，polyline至少包含两个点。
	 * longitude, lat[in]       -- 输入的位置
	 * retlon, retlat[out]      -- 用于返回投影上去的点的位置
	 * parray[out]          -- 用于返回position投影到的segment，如果有多个投影选择最近的一个，如果距离一样，取小号
	 * pparam[out]          -- 返回点的参数，用于parray落在一个区间内预测具体位置。
	 * azimuth[out]         -- 返回点位置的切向量，也就是parray对应的两点所在图元的方向。
	 * *
	 * return -- 返回行车点距离轨迹的偏差距离
	 */
	public static double snapToPolyline(List<LatLng> polyline, double longitude, double lat,
			                            Double[] retlon, Double[] retlat, Integer[] parray, 
			                            Double[] pparam, Double[] azimuth) {
		double dist = 0;
		Double[] distance = {0.0};
		Double[] bearing = {0.0};
		Double[] bear = {0.0};
		
		//判断position和polyline中的第一个点重合
		if ((polyline.get(0).longitude == longitude) && (polyline.get(0).latitude == lat)) {
			retlon[0] = longitude;
			retlat[0] = lat;
			parray[0] = 0;
			pparam[0] = 0.0;
			return 0;
		}
		
		// 遍历每一线段求出最短距离
		double firstlon = polyline.get(0).longitude;
		double firstlat = polyline.get(0).latitude;
		double minlon = longitude;
		double minlat = lat;
		int minpos = -1;	//负数为无效值, 0表示与第0和1个点间
		double minparam = 0;	//投影点的参数
		// mindis starts huge and minpos at -1, so if every segment has zero length the input point
		// comes back unchanged with this huge distance, and parray, pparam and azimuth keep their
		// old values.
		double mindis = Integer.MAX_VALUE; //最近距离
		
		for (int i = 1; i < polyline.size(); ++i) {
			final double secondlon = polyline.get(i).longitude;
			final double secondlat = polyline.get(i).latitude;
			
			dist = distanceAndBearing(firstlon, firstlat, secondlon, secondlat, bearing);
			//判断当前线段是否为点
			if (dist <= 1E-10) {
				firstlon = secondlon;
				firstlat = secondlat;
				continue;
			}
			
			// 判断向量夹角是否大于90度
			double dis = distanceAndBearing(longitude, lat, firstlon, firstlat, distance);
			double edis = distanceAndBearing(longitude, lat, secondlon, secondlat, bear);
			
			// angle is measured at the segment's end vertex and angle2 at its start vertex; after
			// values above π/2 are folded to 2π minus themselves, both stay at most π/2 only when
			// the perpendicular foot falls between the two vertices.
			double angle = includedAngle(longitude, lat, secondlon, secondlat, firstlon, firstlat);

			double angle2 = includedAngle(longitude, lat, firstlon, firstlat, secondlon, secondlat);

			if (angle2 > Math.PI / 2.0) {
				angle2 = 2 * Math.PI - angle2;
			}
	        if (angle > Math.PI / 2.0) {
	        	angle = 2 * Math.PI - angle;
	        }
		    
			if (angle <= Math.PI / 2.0 && angle2 <= Math.PI / 2.0) {
				// 采用海伦公式求三角形面积，从而求出投影点与uspos的距离
				final double  s = (dis + edis + dist) / 2.0;
				final double  t = s * (s - dis) * (s - edis) * (s - dist);
				double square;
				if (t > 0) {
					square = Math.sqrt(t) * 2.0f / dist;
				} else {
					square = 0;
				}
			
								
				if (square < mindis) {
					minpos = i - 1;
					// Fraction along the segment from its start is the leg along the line,
					// sqrt(dis² − h²), over the segment length: dis 50, h 30 and length 100 give
					// 40 / 100 = 0.4, and the snapped point is interpolated linearly in degrees.
					// The value passes through float, so it keeps only float precision.
					double temps = (float) Math.sqrt(dis * dis - square * square) / dist;
					minparam = temps;
					minlon = firstlon + (secondlon - firstlon) * temps;
					minlat = firstlat + (secondlat - firstlat) * temps;
					mindis = square;
				}
			} else {
				// Outside the segment's span the nearer endpoint is used, with fraction 0 for the
				// start and 1 for the end; strict comparisons keep the earlier segment on ties.
				if (dis <= edis) {
					if (dis < mindis) {
						mindis = dis;
						minpos = i - 1;
						minparam = 0;
						minlat = firstlat;
						minlon = firstlon;
					}
				} else {
					if (edis < mindis) {
						mindis = edis;
						minpos = i - 1;
						minparam = 1;
						minlat = secondlat;
						minlon = secondlon;
					}
				}
			}
			
			firstlon = secondlon;
			firstlat = secondlat;
		}
		
		if (minpos >= 0) {
			final double firstlon1 = polyline.get(minpos).longitude;
			final double firstlat1 = polyline.get(minpos).latitude;
			final double secondlon2 = polyline.get(minpos + 1).longitude;
			final double secondlat2 = polyline.get(minpos + 1).latitude;
			
			if ((Math.abs(firstlon1 - secondlon2) < 1e-10) && 
				(Math.abs(firstlat1 - secondlat2) < 1e-10)) {
				azimuth[0] = 0.0;
			} else {
				// The heading is atan2 of the raw longitude and latitude differences in degrees,
				// clockwise from north and moved into (0, 2π]; unlike distanceAndBearing it does
				// not scale longitude by latitude.
				final double y = secondlat2 - firstlat1;
				final double x = secondlon2 - firstlon1;
				azimuth[0] = Math.atan2(x, y);
				
				if (azimuth[0] < 1e-10) {
					azimuth[0] += 2 * Math.PI;
				}
			}
			
			parray[0] = minpos;
			pparam[0] = minparam;
		}
		
		retlon[0] = minlon;
		retlat[0] = minlat;
		
		// The returned deviation is the perpendicular or endpoint distance, in the same units as
		// distanceAndBearing.
		return mindis;
	}
}
