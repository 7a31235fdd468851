/*
 * Shows an expandable list of countries and fetches one country's land, mobile and SMS rates from
 * the billing server when its group is expanded. A search box, opened by the search button and
 * closed by back, rebuilds the country list and rate map on every keystroke and installs a new
 * adapter. Expanding a group collapses the group open before it, builds the request URL from the
 * stored username and the country name, and starts a background task. That task shows a progress
 * dialog, downloads the text, keeps the lowest rate of each kind, and stores it in the map under
 * the country it was created for.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.CountryData;
import com.elvalio.itelmobiledialer.util.ImageLoader;
import com.silverdialer.app.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import timber.log.Timber;

public class RateActivityHawddy extends BaseActivity implements View.OnClickListener {
	private SharedPreferences prefs;
	List<String> countryNames;
	String username;
	
	RateListAdapter adapter;
	ExpandableListView countryList;
	private EditText searchField;
	private TextView titleView;
	private ImageButton searchButton;
	
	/**
	 * Maps each country name to its child rows, which is a single RateEntry: blank until a
	 * response for that country replaces it. The search replaces this map object, and later
	 * results go into whichever map is current.
	 */
	HashMap<String, List<RateEntry>> countryRates;
	private ProgressDialog progressDialog;
	private RateRequestTask rateTask;
	
	public String rateUrl = "";
	/**
	 * Built once, when the class is initialised, from the SIPProvider billing URL; each request
	 * appends the username and a query value.
	 */
	static final String checkRateUrl =  SIPProvider.getInstance().billingUrl.toString() + "api/checkRate.jsp?username=";
	
	public int selectedIndex;
	String dialedCode;
	String countryName;
	/**
	 * Position of the group that is currently open, or -1 before any group has been expanded; it
	 * lets the code keep only one group open.
	 */
	private int expandedGroup = -1;
    
    
    /**
     * Does the same as onBackPressed: while the search box is showing it closes the box, otherwise
     * it finishes the activity.
     */
    public void onBack(View v) {
    	if(searchField.getVisibility() == View.VISIBLE){
			// Clearing the text fires onTextChanged with length 0, and an empty prefix matches
			// every name, so the full list is restored before the box is hidden.
			searchField.setText("");
			searchField.setVisibility(View.GONE);
			searchButton.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
		}else{
			finish();
		}
	}
    
    @Override
    public void onBackPressed() {
		if (searchField.getVisibility() == View.VISIBLE) {
			searchField.setText("");
			searchField.setVisibility(View.GONE);
			searchButton.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
    
    static void showSearchBox(RateActivityHawddy act){
    	act.searchField.setVisibility(View.VISIBLE);
    	act.searchButton.setVisibility(View.GONE);
    	act.titleView.setVisibility(View.GONE);
    }
    

    

    /**
     * The dialog can be cancelled, so back can dismiss the spinner while a request is still
     * running; the reference is kept so it can be closed later.
     */
    static void showProgressDialog(RateActivityHawddy act){
   		act.progressDialog = ProgressDialog.show(act, "", "Wating for rate"
   				, true);
   		act.progressDialog.setCancelable(true);
   		
   	}
   	
   	static void dismissProgressDialog(RateActivityHawddy act){
   		
   		// The null check and reset let this be called more than once, as it is from both
   		// onPostExecute and onDestroy.
   		if(act.progressDialog != null){
   			act.progressDialog.dismiss();
   			act.progressDialog = null;
   		}
   	}

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
		}
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_hawddy);
        prefs = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        // Falls back to an empty username when none is stored, and the request is still sent with
        // it.
        username = prefs.getString("username", "");
        ImageView bgImage = (ImageView) findViewById(R.id.background_image_view);
        ImageLoader.getInstance(this).loadBackgroundImage(this, bgImage,false);
        
        searchField = (EditText) findViewById(R.id.country_search_edittext);
        titleView = (TextView) findViewById(R.id.pageTitle);
        countryList = (ExpandableListView) findViewById(R.id.country_list);
        searchButton = (ImageButton) findViewById(R.id.search_button);
        
        searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchBox(RateActivityHawddy.this);
			}
		});
        
	    countryNames = new ArrayList<String>();
	    countryRates = new HashMap<String, List<RateEntry>>();
	    // Every country starts with one blank child entry.
	    for (int i = 0; i < CountryData.countryNames.length; i++) {
	    	countryNames.add(CountryData.countryNames[i]);
	    	List<RateEntry> rates = new ArrayList<RateEntry>();
	    	rates.add(new RateEntry("","","")); 
	    	
			// Adding child data
	    	
			countryRates.put(countryNames.get(i), rates);
		}
        adapter = new RateListAdapter(this, countryNames, countryRates);
        countryList.setAdapter(adapter);
        searchField.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int i = searchField.getText().length();
				ArrayList<String> dialCodes = new ArrayList<String>();
				ArrayList<String> countryNames1 = new ArrayList<String>();
				List<RateEntry> countryRates1;
				countryNames1.clear();
				dialCodes.clear();
				countryNames = new ArrayList<String>();
				countryRates = new HashMap<String, List<RateEntry>>();
				countryRates1 = new ArrayList<RateEntry>();
				String searchString = searchField.getText().toString();
				// match by country name prefix or by dial code
				for (int j = 0; j < CountryData.countryNames.length; j++) {
					// The length test wraps all three tests, so a country whose name is shorter
					// than the typed text is left out even when its dial code matches. Otherwise
					// the first i characters of the name are compared case-insensitively, so "ge"
					// matches a name that begins "Ge".
					if((i <= CountryData.countryNames[j].length()) && (searchField.getText().toString().equalsIgnoreCase((String) CountryData.countryNames[j].subSequence(0, i)) || CountryData.dialCodes[j].contains(searchString) 
							|| searchString.startsWith(CountryData.dialCodes[j]))){
						countryNames1.add(CountryData.countryNames[j]);
						dialCodes.add(CountryData.dialCodes[j]);
						countryRates1 = new ArrayList<RateEntry>();
						countryRates1.add(new RateEntry("","","")); 
						// Adding child data
						
				    	countryNames.add(CountryData.countryNames[j]); 
				    	countryRates.put(countryNames.get(countryNames.size()-1 ), countryRates1);
					}
				}
				
				// The new list and map become the fields that onGroupExpand and onPostExecute
				// read.
				adapter = new RateListAdapter(getBaseContext(), countryNames, countryRates);
		    	countryList.setAdapter(adapter);
			}

			public void afterTextChanged(Editable s) {
			}
		});
        countryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition,
					long id) {
				
				return false;
			}
		});
        countryList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				int j=-1;
				 
				// Collapsing the previous group fires the collapse listener, which does nothing.
				if(expandedGroup != -1 && groupPosition != expandedGroup)
					countryList.collapseGroup(expandedGroup);
				expandedGroup = groupPosition;
				// The group position indexes the current, possibly filtered, countryNames, so the
				// name is looked up again in the full CountryData arrays to find its dial code.
				countryName = countryNames.get(groupPosition);
				for(int i=0; i<CountryData.dialCodes.length; i++) {
					if(countryName.equals(CountryData.countryNames[i])) {
						j=i;
						break;
					}
				}
				dialedCode = CountryData.dialCodes[j];
				// onPostExecute replaces the child entry of the country that the task was made for,
				// by name, so a search typed meanwhile cannot send the rate to another group.
				selectedIndex = groupPosition;
				rateUrl = checkRateUrl + username + "&dialedNumber="
						+ dialedCode;
				// This assignment replaces the previous one, so the request carries the
				// URL-encoded country name rather than the dial code. For example, New Zealand is
				// sent as "&country=New%20Zealand".
				rateUrl = new StringBuilder(checkRateUrl).append(username)
						.append("&country=").append(android.net.Uri.encode(countryName)).toString();
				System.out.println(rateUrl);
				// An AsyncTask can be executed only once, so each expansion creates a new one; the
				// field holds only the latest, which onDestroy cancels.
				rateTask = new RateRequestTask();
				rateTask.execute();
			}
		});
        countryList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				
			}
		});
        
    }

    @Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog(this);
		// A cancelled AsyncTask does not get onPostExecute, so a late response is not written into
		// the adapter of a destroyed activity.
		if (rateTask != null)
			rateTask.cancel(true);

	}

    private class RateRequestTask extends AsyncTask<Void, Void, String> {
		/**
		 * Read on the UI thread when the task is created, so a later expansion or search does not
		 * change where the result is stored.
		 */
		private final String country = countryName;

		@Override
		protected void onPreExecute() {
			showProgressDialog(RateActivityHawddy.this);
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Stays null if any exception occurs, and onPostExecute then only closes the dialog.
			String response = null;

			try {
				if (rateUrl == null) {
					response = null;
				} else {
					URL url = new URL(rateUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								connection.getInputStream()));
						StringBuilder stringBuilder = new StringBuilder();

						String line = null;
						while ((line = reader.readLine()) != null) {
							// Lines are joined without separators, so only the server's "</br>"
							// markers split the entries.
							stringBuilder.append(line);
						}
						reader.close();
						response = stringBuilder.toString();
					} finally {
						connection.disconnect();
					}
				}
			} catch (Exception e) {
				Timber.e(e, e.getMessage());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog(RateActivityHawddy.this);
			Timber.i("response = " + result);

			DecimalFormat df = new DecimalFormat("0.0000");
			if (result != null) {
				System.out.println("rate response " + result);
				// one rate per line, the rate itself is the last comma-separated field
				String[] rates = result.split("</br>");
				try {
					List<String> mobileRates = new ArrayList<String>();
					List<String> SMSRates = new ArrayList<String>();
					List<String> landRates = new ArrayList<String>();
					for (String rate : rates) {
						Timber.i("str = " + rate);
						// Lowercasing makes the keyword tests case-insensitive. The order of the
						// tests puts a line containing both "mobile" and "sms" in the mobile
						// group. Any other non-empty line counts as land, and empty pieces are
						// skipped.
						rate = rate.toLowerCase();
						if (rate.contains("mobile") || rate.contains("cellular")) {
							mobileRates.add(rate);
						}
						else if (rate.contains("sms")) {
							SMSRates.add(rate);
						}
						else if (rate.contains("land") || rate.contains("fixed")) {
							landRates.add(rate);
						}
						 else if(rate.length() > 0){
							 landRates.add(rate);
						}
					}
					
					String rate_mobile = "";
					Double minMobile;
					List<Double> doubleMobileRates = new ArrayList<Double>();
					if(mobileRates.size() > 0){
						for (int i = 0; i < mobileRates.size(); i++) {
							String str = mobileRates.get(i);
							String[] words = str.split(",");
							// Takes the last comma field, e.g. "uk mobile,0.025" gives 0.025. A
							// non-numeric field throws, and the outer catch drops the whole
							// response, leaving the placeholder row in place.
							double mrate = Double.parseDouble(words[words.length-1]);
							doubleMobileRates.add(mrate);
							
						}
						try {
							minMobile = Collections.min(doubleMobileRates);
							System.out.println("ami58 minMobilerate = "+minMobile);
							// The "0.0000" pattern always shows four decimals, e.g. 0.5 becomes
							// "0.5000".
							rate_mobile = df.format(minMobile);
						} catch (Exception e) {Timber.e(e);}
						
					}
					
					String rate_sms = "";
					Double minSMS;
					List<Double> doubleSMSRates = new ArrayList<Double>();
					if (SMSRates.size() > 0) {
						for (int i = 0; i < SMSRates.size(); i++) {
							String str = SMSRates.get(i);
							String[] words = str.split(",");
							double mrate = Double
									.parseDouble(words[words.length - 1]);
							doubleSMSRates.add(mrate);

						}
						try {
							minSMS = Collections.min(doubleSMSRates);
							System.out.println("ami58 minSMSrate = " + minSMS);
							rate_sms = df.format(minSMS);
						} catch (Exception e) {Timber.e(e);}

					}
					
					String rate_land = "";
					double minLand;
					List<Double> doubleLandRates = new ArrayList<Double>();
					if(landRates.size() > 0){
						for (int i = 0; i < landRates.size(); i++) {
							String str = landRates.get(i);
							String[] words = str.split(",");
							double lrate = Double.parseDouble(words[words.length-1]);
							doubleLandRates.add(lrate);
						}
						try {
							minLand = Collections.min(doubleLandRates);
							System.out.println("ami58 minSMSrate = "+minLand);
							rate_land = df.format(minLand);
						} catch (Exception e) {Timber.e(e);}
					}
					
					List<RateEntry> ratesList = new ArrayList<RateEntry>();
					// All three strings are empty only when no line was classified, so the country
					// gets an "empty" marker in every field instead of rates.
					if((rate_mobile ==null || rate_mobile.length()==0) && (rate_land==null || rate_land.length()==0) && (rate_sms==null || rate_sms.length()==0)){
						ratesList.add(new RateEntry("empty","empty","empty"));
						// Overwrites the placeholder list for the captured country; refreshing the
						// adapter redraws the open group.
						countryRates.put(country,ratesList);
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
					}else{
						ratesList.add(new RateEntry(rate_land,rate_mobile,rate_sms));
						countryRates.put(country,ratesList);
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();
					}
				} catch (Exception e) {
					System.out.println("ami58 xcption At response processing " + e.toString());
				}
			}
		}
	}

}
