/*
 * Queries Flurry's rewards Installs endpoint for this device and reports the results to a
 * GameView. RequestRewardsInThread runs RequestRewards on a new thread that holds the view's lock,
 * so requests for one view run one at a time. RequestRewards sends the GET, may record the server
 * time from the Date header, parses the installTimestamp values from the XML body, sorts them and
 * passes each to view.nativeOnReward. It always calls nativeOnRewardComplete at the end.
 */
package com.branofen.android.flurry;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FlurryRewardAPI {
	public static final String LOG_TAG = "FlurryRewardAPI";
	/**
	 * Server time in milliseconds since the epoch, read from the Date header. It stays 0 until a
	 * fetch succeeds, and a failed getFlurryTime sets it back to 0.
	 */
	private long flurryTime;
	private String apiAccessCode;
	private String apiKey;
	private Context context;
	/**
	 * Day and month names are parsed in English whatever the device locale is.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH);

	public FlurryRewardAPI(Context context, String apiAccessCode, String apiKey) {
		this.context = context;
		this.apiAccessCode = apiAccessCode;
		this.apiKey = apiKey;
		this.flurryTime = 0;
		Log.d(LOG_TAG, "constructor");
	}

	public void RequestRewardsInThread(final GameView view,
			final long lastInstallTime) {
		Thread requestThread = new Thread() {
			public void run() {
				// Holding the view's monitor serializes this work with RequestFlurryTimeInThread
				// for the same view.
				synchronized (view) {
					RequestRewards(view, lastInstallTime);
				}
			}
		};
		requestThread.start();
	}

	public void RequestFlurryTimeInThread(final GameView view) {
		// No request is made once the server time is known.
		if (flurryTime == 0) {
			
			Thread requestThread = new Thread() {		    
		        public void run() {		            	
		            synchronized (view) {
		            	// Passing null makes getFlurryTime send its own request, and a failure
		            	// reports 0 to the view.
		            	flurryTime = getFlurryTime(null);
		            	view.nativeOnReward(flurryTime);		            	
		            }
		        }
		    };
		    requestThread.start();
		}	
	}

	private HttpGet getFlurryRequest() {		
		// Keys and device id are concatenated without URL encoding, so they must not contain
		// reserved URL characters.
		// The system property flurry.rewards.url points the request at another rewards server.
		String apiCallUrl = System.getProperty("flurry.rewards.url",
				"https://api.flurry.com/rewards/Installs") + "?"
				+ "apiAccessCode=" + apiAccessCode + "&apiKey=" + apiKey + "&UDID="
				+ getUdId() + "&phoneIdPrefix=AND";

		HttpGet httpGet = new HttpGet(apiCallUrl);
		// Asks for XML, which is the format FlurryResponseHandler parses.
		httpGet.addHeader("Accept", "application/xml");
		return httpGet;
	}

	// Reads the server time from the "Date" header of a Flurry response; returns 0 on failure.
	private long getFlurryTime(HttpResponse httpResponse) {
		try {			
			if (httpResponse == null){
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = getFlurryRequest();
				httpResponse = httpClient.execute(httpGet);
				httpClient.getConnectionManager().shutdown();
			}
			HeaderIterator it = httpResponse.headerIterator("Date");
			Header h = null;
			String strDate = null;
			// Takes the first Date header. If there is none, strDate stays null, parse throws and
			// the catch returns 0.
			while (it.hasNext()) {
				h = it.nextHeader();
				if (h != null) {
					strDate = h.getValue();
					break;
				}
			}

			return dateFormat.parse(strDate).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void RequestRewards(final GameView view, final long lastInstallTime) {
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = getFlurryRequest();

		Log.d(LOG_TAG, httpGet.getRequestLine().getMethod() + " " + httpGet.getURI().getPath());

		try {

			HttpResponse httpResponse = httpClient.execute(httpGet);
			// The time is taken from this same response only on a first request (lastInstallTime
			// 0) while it is still unknown.
			if (lastInstallTime == 0 && flurryTime == 0)
				flurryTime = getFlurryTime(httpResponse);

			Log.d(LOG_TAG, httpResponse.getStatusLine().toString());
			Log.d(LOG_TAG, String.valueOf(flurryTime));

			FlurryResponseHandler handler = new FlurryResponseHandler();

			try {
				Xml.parse(httpResponse.getEntity().getContent(),
						Xml.Encoding.UTF_8, handler);
				
									
				ArrayList<Long> stamps = handler.getInstallsTimeStamps();
				// Sorting ascending means the view receives the stamps in numeric order, smallest
				// first.
				Collections.sort(stamps);		
				
				// On a first request the server time is reported before any install stamps, and it
				// is 0 if reading the Date header failed.
				if (lastInstallTime == 0)
					view.nativeOnReward(flurryTime);
				
				Iterator<Long> it = stamps.iterator();
				while (it.hasNext()) {
					Long stamp = it.next();
					Log.d(LOG_TAG,"<-----------Install time stamp--------------->: " + stamp);
					view.nativeOnReward(stamp);
				}
				
			} catch (IllegalStateException e) {
				// A parse error skips the remaining rewards, but the finally block still reports
				// completion.
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			
		} catch (ClientProtocolException e) {
			Log.e(LOG_TAG, "Http request error");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LOG_TAG, "Http request error");
			e.printStackTrace();
		} finally {
			// This runs after success and after any failure, so Unity gets nativeOnRewardComplete
			// once per request.
			httpClient.getConnectionManager().shutdown();
			view.nativeOnRewardComplete();
		}

	}

	private String getUdId() {
		// ANDROID_ID from the secure settings fills the UDID query parameter.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * SAX handler collecting the trimmed text of every non-empty installTimestamp element as a long.
	 */
	private class FlurryResponseHandler extends DefaultHandler {

		private final String TAG_NAME_INSTALL = "installTimestamp";
		private String tagContent;
		private ArrayList<Long> installTimeStamps = new ArrayList<Long>();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			if (localName.equalsIgnoreCase(TAG_NAME_INSTALL)) {
				// An empty string rather than null tells characters() to collect the element's
				// text.
				tagContent = "";
			}
		}

		@Override
		public void characters(char ch[], int start, int length) {
			if (tagContent != null) {
				// Appends, as the parser may deliver an element's text in several chunks.
				tagContent += String.copyValueOf(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (localName.equalsIgnoreCase(TAG_NAME_INSTALL)) {
				// For example, "\n 1350000000 \n" becomes 1350000000.
				tagContent = tagContent.trim();
				if (tagContent.length() > 0)
					installTimeStamps.add(Long.parseLong(tagContent));		
				// Setting this back to null stops text outside the element, such as whitespace
				// between siblings, from being collected.
				tagContent = null;			
			}
		}

		public ArrayList<Long> getInstallsTimeStamps() {
			// Returns the live list, which RequestRewards sorts in place.
			return installTimeStamps;
		}

	}
}
