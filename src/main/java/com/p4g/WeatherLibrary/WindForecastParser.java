/*
 * Parses a forecast XML document into one WindForecast using the TBXML reader. The issue time
 * comes from the amoc element. The parser then walks each forecast element's area children,
 * reading only areas of type coast. The first coast area that yields any forecast text sets the
 * forecasts and stops every later area from being read, so the result reflects that area.
 */
package com.p4g.WeatherLibrary;

import com.p4g.WeatherLibrary.TBXML.TBXMLElement;
import com.p4g.WeatherLibrary.TBXML.TBXMLException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public abstract class WindForecastParser {


	final static SimpleDateFormat inFormat1 = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss zzz");
    final static SimpleDateFormat inFormat2 = new SimpleDateFormat(
			"dd MMM yyyy HH:mm:ss");
	final static SimpleDateFormat issueDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'");

	public static WindForecast parse(String data) throws TBXMLException {

		WindForecast newForecast = new WindForecast();
		TBXMLElement elem;
		Boolean newest = false;

		TBXML tbxml = new TBXML(data);
        TBXMLElement rootXMLElement = tbxml.rootXMLElement();
		if (rootXMLElement!= null) {
			elem = tbxml.childElement("amoc",rootXMLElement);
			if (elem != null) {
				elem = tbxml.childElement("issue-time-utc",elem);
				if (elem != null) {
					String date = tbxml.textForElement(elem);

					// Issue times end in a literal Z and are read as UTC; text that fails to parse
					// leaves dateIssued null.
					issueDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					try {
						newForecast.dateIssued = issueDateFormat.parse(date);
					} catch (ParseException e) {
						newForecast.dateIssued = null;
					}
				}
			}

			elem = tbxml.childElement("forecast",rootXMLElement);

			while (elem != null) {

				// A fresh pair of lists for each forecast element, shared by all of its areas, so
				// warnings from earlier coast areas build up with those of later ones.
				ArrayList<String> arrayForeCasts = new ArrayList<String>();
				ArrayList<String> arrayWarnings = new ArrayList<String>();
				TBXMLElement area = tbxml.childElement("area", elem);
				
				// Once newest is set, no further area is read, in this or any later forecast
				// element; the outer loop still steps through the remaining forecast siblings.
				while (area != null && !newest) {

					String type = tbxml.valueOfAttributeForElement("type", area);
					if (type.contentEquals("coast")) {
						// Warnings are gathered from three places: the area's own summary, each
						// period's summary, and any text of type warning-summary.
						TBXMLElement warningSummary = tbxml.childElement("warning-summary", area);
						if (warningSummary != null) {
							String text = tbxml.textForElement(warningSummary);
							arrayWarnings.add(text);
						}

						// Each coast area that is read overwrites the description, so the last one
						// read wins.
						newForecast.description = tbxml.valueOfAttributeForElement("description", area);

						TBXMLElement forecastPeriod = tbxml.childElement("forecast-period", area);
						while (forecastPeriod != null) {

							TBXMLElement forecastPeriodWarning = tbxml.childElement("warning-summary",forecastPeriod);
							if (forecastPeriodWarning != null) {
								String text = tbxml.textForElement(forecastPeriodWarning);
								arrayWarnings.add(text);
							}

							TBXMLElement text = tbxml.childElement("text",forecastPeriod);
							while (text != null) {
								String textType = tbxml.valueOfAttributeForElement("type", text);
								if (textType.contentEquals("synoptic_situation")) {
									newForecast.synopsis = tbxml.textForElement(text);
								} else if (textType.contentEquals("forecast")) {
									if (arrayForeCasts == null)
										arrayForeCasts = new ArrayList<String>();

									// there may be paragraphs in this code
									String body = tbxml.textForElement(text);
									// When the text element has no direct text, its p children are
									// joined with no separator, so "Winds SE." and "Seas 1m."
									// become "Winds SE.Seas 1m.".
									if (body == null || body.contentEquals(""))  {	
										TBXMLElement para = tbxml.childElement("p", text);	
										String pBody = new String();
										while (para != null) {
											pBody = pBody + tbxml.textForElement(para);
											para = tbxml.nextSibling("p", para);
										}
										arrayForeCasts.add(pBody);
									} else {
								   		arrayForeCasts.add(tbxml.textForElement(text));	
									}	
										
								
								} else if (textType.contentEquals("warning-summary")) {
									arrayWarnings.add(tbxml.textForElement(text));
								}
								if (text != null)
									text = tbxml.nextSibling("text", text);

							}

							if (forecastPeriod != null)
								forecastPeriod = tbxml.nextSibling("forecast-period", forecastPeriod);

						}

						try {

							// Forecasts are stored only when at least one was found, and that ends
							// the area search; warnings are stored whenever any exist, even
							// without forecasts.
							if (arrayForeCasts.size() > 0) {
								newForecast.forecasts = arrayForeCasts;
									newest = true;	
							}
								

							if (arrayWarnings.size() > 0)
                                newForecast.warnings = arrayWarnings;

						} catch (Exception e) {
							newForecast.forecasts = null;
						}

					}

					if (area != null)
						area = tbxml.nextSibling("area", area);
				}

				if (elem != null)
					elem = tbxml.nextSibling("forecast", elem);
		

				
				
			}

		}

		return newForecast;

	}



}
