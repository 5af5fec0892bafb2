/*
 * Turns one JSON feed string into a list of Alert objects in two passes. The first pass reads the
 * "alerts" array. It builds one Alert per element from its identifier and sent time, plus the
 * headline, feed type, warning level, location, call to action and next update found under info
 * and info.parameter. The second pass reads the GeoJSON features under "geojson" and builds
 * throwaway Alerts that hold only an identifier and geometry. It then copies that geometry onto
 * the first-pass alert with the same identifier. Only first-pass alerts are returned, so features
 * with no matching alert are dropped.
 */
package com.p4g.VICFires;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NSWAlertDecoder {
	/**
	 * Decode json format alert data for Alert Information
	 * 
	 * @param jsonData to be decoded
	 * @return List of alerts from the feed
	 */
	public static ArrayList<Alert> decodeNSWDataJsonAlert(String jsonData) {
		ArrayList<Alert> alerts = new ArrayList<Alert>();
		
		// decode the main alert data
		try {
			JSONObject feed = new JSONObject(jsonData);
			// A missing or non-array "alerts" value skips the first pass. The geojson pass still
			// runs, but it then has no alerts to attach geometry to.
			JSONArray jsonAlerts = feed.optJSONArray("alerts");
			
			if (jsonAlerts != null) {
				for (int a = 0; a < jsonAlerts.length(); a++) {
					// Each element has its own try. One malformed element, such as a non-object
					// entry that makes getJSONObject throw, is logged and skipped while the rest
					// are still decoded.
					try {
						JSONObject jsonAlert = jsonAlerts.getJSONObject(a);
						Alert alert = new Alert();
						
						// identifier
						alert.identifier = jsonAlert.optString("identifier", null);
						
						// recorded/sent time
						String sent = jsonAlert.optString("sent", null);
						if (sent != null) {
							try {
								// The pattern needs fractional seconds and an ISO 8601 zone such
								// as Z. A value without the milliseconds part fails to parse, the
								// stack trace is printed and recordedDate stays unset.
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.ENGLISH);
								alert.recordedDate = df.parse(sent);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						JSONObject info = jsonAlert.optJSONObject("info");
						if (info != null) {
							// headline
							String headline = info.optString("headline", null);
							if (headline != null) {
								// Newlines are removed before whitespace runs are collapsed, so
								// "Grass\n  Fire" becomes "Grass  Fire" and then "Grass Fire". A
								// newline directly between two words joins them.
								alert.title = headline.replace("\n", "").replaceAll("\\s+", " ");
							}
							
							// type
							String type = info.optString("feedType", null);
							if (type != null) {
								alert.setType(type);
							}
							
							JSONObject parameter = info.optJSONObject("parameter");
							if (parameter != null) {
								// alert level
								String alertLevel = parameter.optString("AustralianWarningSystem:WarningLevel", null);
								if (alertLevel != null) {
									alert.setCategory(alertLevel);
								}
								
								// affected location
								String location = parameter.optString("AffectedLocation", null);
								if (location != null) {
									alert.locationDescription = location;
								}
								
								// other info
								String other = parameter.optString("AustralianWarningSystem:CallToAction", null);
								if (other != null) {
									alert.instruction = other;
								}
								
								// next update
								String nextUpdate = parameter.optString("NextUpdateDate", null);
								if (nextUpdate != null) {
									try {
										DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.ENGLISH);
										// Unlike the sent time, a next-update value that does not
										// match the pattern is dropped without logging, and
										// nextUpdate stays unset.
										alert.nextUpdate = df.parse(nextUpdate);
									}
									catch (Exception e) {
									}
								}
							}
						}
						
						alerts.add(alert);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// 2nd end of a feed contains points of interest describing areas
            JSONObject geoJson = feed.optJSONObject("geojson");

            if (geoJson != null) {
                // Feature alerts live only in this local list. They carry geometry keyed by
                // identifier into the merge below.
                List<Alert> geoAlerts = new ArrayList<>();

                JSONArray features = geoJson.optJSONArray("features");
                if (features != null) {
                    for (int i = 0; i < features.length(); i++) {
                        JSONObject feature = features.optJSONObject(i);
                        if (feature != null) {
                            Alert alert = new Alert();

                            // handle geometry array with multiple geometries
                            JSONObject geometry = feature.optJSONObject("geometry");
                            // Only a GeometryCollection is read. A feature whose geometry is a
                            // bare Polygon or Point keeps no geometry, but it is still added with
                            // its identifier.
                            if (geometry != null && "GeometryCollection".equals(geometry.optString("type", ""))) {
                                JSONArray geometries = geometry.optJSONArray("geometries");
                                if (geometries != null) {
                                    for (int j = 0; j < geometries.length(); j++) {
                                        JSONObject geom = geometries.optJSONObject(j);
                                        if (geom != null) {
                                            String geomType = geom.optString("type", "");

                                            if ("Polygon".equals(geomType)) {
                                                // handle polygon coordinates with rings
                                                JSONArray polyArray = geom.optJSONArray("coordinates");
                                                if (polyArray != null) {
                                                    // One inner list is built per ring, in feed order,
                                                    // so the ring count and order match the GeoJSON
                                                    // polygon.
                                                    ArrayList<ArrayList<LatLng>> rings = new ArrayList<>();

                                                    for (int r = 0; r < polyArray.length(); r++) {
                                                        JSONArray ring = polyArray.optJSONArray(r);
                                                        ArrayList<LatLng> ringCoords = new ArrayList<>();

                                                        for (int c = 0; c < ring.length(); c++) {
                                                            JSONArray coord = ring.optJSONArray(c);
                                                            // GeoJSON stores positions as [longitude, latitude],
                                                            // so [150.9, -33.8] becomes LatLng(-33.8, 150.9).
                                                            // Positions with fewer than two numbers are skipped,
                                                            // but a ring left empty is still added.
                                                            if (coord != null && coord.length() >= 2) {
                                                                double lon = coord.optDouble(0);
                                                                double lat = coord.optDouble(1);

                                                                LatLng latLng = new LatLng(lat, lon);
                                                                ringCoords.add(latLng);
                                                            }
                                                        }
                                                        rings.add(ringCoords);
                                                    }

                                                    // Each Polygon in the collection replaces the
                                                    // previous one, so only the last polygon is kept.
                                                    alert.coordinates = new ArrayList<>(rings);
                                                }
                                            } else if ("Point".equals(geomType)) {
                                                // handle point coordinates
                                                JSONArray coordinates = geom.optJSONArray("coordinates");
                                                if (coordinates != null && coordinates.length() >= 2) {
                                                    double lon = coordinates.optDouble(0);
                                                    double lat = coordinates.optDouble(1);

                                                    LatLng latLng = new LatLng(lat, lon);
                                                    AlertLocation pointLocation = new AlertLocation();
                                                    pointLocation.point = latLng;

                                                    // A fresh single-entry list is made for each Point,
                                                    // so when a collection has several points only the
                                                    // last is kept.
                                                    alert.points = new ArrayList<>();
                                                    alert.points.add(pointLocation);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // identifier from the feature properties
                            JSONObject properties = feature.optJSONObject("properties");
                            if (properties != null) {
                                String identifier = properties.optString("alertIdentifier", null);
                                // A missing alertIdentifier leaves the identifier null, and such a
                                // feature never matches in the merge.
                                alert.identifier = identifier;
                            }

                            geoAlerts.add(alert);
                        }
                    }

                    // copy the geometry of matching features onto the alerts
                    for (Alert a : alerts) {
                        for (Alert ga : geoAlerts) {
                            if (a.identifier != null && a.identifier.equals(ga.identifier)) {
                                a.coordinates = ga.coordinates;
                                a.points = ga.points;
                                break;
                            }
                        }
                    }
                }
            }
		}
		catch (JSONException e) {
			// Invalid top-level JSON lands here and the method returns whatever was collected.
			// That is an empty list, not null, when the feed object itself could not be parsed.
			e.printStackTrace();
		}
		
		return alerts;
	}
}
