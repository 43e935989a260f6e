/*
 * Plain holder for one search result's title, links and time.
 */
package obbetia.search;

import java.util.Date;

public class MatchItem {
	public String title;
	public String targetURL;
	public String sourceURL;
	public Date resourceTime;
}
