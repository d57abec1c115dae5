package com.telrevia.catalog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentBreadCrumbs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.MenuItem;

import com.telrevia.api.node.BaseNode;
import com.telrevia.api.node.PromotionsNode;
import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.catalog.core.WildCardFragmentUtil;
import com.telrevia.common.Def;
import com.telrevia.common.DefMessage;
import com.telrevia.common.ResponseEntry;
import com.telrevia.common.ToastUtil;
import com.telrevia.common.WebserviceMess;
import com.telrevia.control.ServerDataController;
import com.telrevia.entry.MyAblileneDB;
import com.telrevia.entry.UserInfo;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.net.HttpURLConnection;

/**
 * Hosts the catalog fragments in R.id.container. When the layout has a category_detail_container
 * it runs two-pane and opens on promotions. Otherwise it opens on the category list. It also
 * listens to its own back stack to drive the up button.
 */
public class HomeActivity extends BaseFragmentActivity implements FragmentManager.OnBackStackChangedListener{
	private boolean mTwoPane;
	private BaseNode mCurrentNode = null;
	private FragmentBreadCrumbs mFragmentBreadCrumbs ;
	
	 private static final String GA_PROPERTY_ID = "UA-00000000-0";

	    /**
	     * If this flag is true, hits will not be sent.
	     */
	    private static final boolean GA_IS_DRY_RUN = false;

	    /**
	     * Interval (in seconds) for submitting accumulated GA hits.
	     */
	    private static final int GA_DISPATCH_PERIOD = 30;

	    /**
	     * Log level of the GA logger.
	     */
	    private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	    /**
	     * Key for storing tracking preference in user preferences.
	     */
	    private static final String TRACKING_PREF_KEY = "trackingPreference";

	    /**
	     * Reference to the {@link GoogleAnalytics} object. Use {@link #getGaInstance} for access.
	     */
	    private static GoogleAnalytics mGa;

	    /**
	     * Reference to the {@link Tracker} object. Use {@link #getGaTracker} for access.
	     */
	    private static Tracker mTracker;

	    /**
	     * Held here, since the preferences keep their listeners only weakly.
	     */
	    private SharedPreferences.OnSharedPreferenceChangeListener mTrackingListener;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Registered before any fragment transaction, so the up button follows every back stack
		 // change from the first one.
		 super.getSupportFragmentManager().addOnBackStackChangedListener(this);
		 super.setContentView( R.layout.activity_category_list);
		 initializeGa();
		 // This must come after setContentView, because only the presence of this view in the
		 // inflated layout turns on two-pane mode.
		 if (findViewById(R.id.category_detail_container) != null) {
			mTwoPane = true;
		}
		 
		mFragmentBreadCrumbs = (FragmentBreadCrumbs) findViewById(R.id.breadcrumbs);
		// Binds the breadcrumbs to this activity's fragment back stack, whose entry titles they
		// display.
		mFragmentBreadCrumbs.setActivity(this);
		
		FragmentManager fm = super.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		 if (!mTwoPane) {
	                // If savedInstanceState is non-null, then the activity is being
	                // recreated (e.g. after a configuration change), which will cause
	                // all fragments to also be recreated in this method.
	                // Skip creating the fragments again if this is the case.
	                if (savedInstanceState == null) {
	                // Create a new Fragment to be placed in the activity layout
	                        Fragment fragment = new CategoryListFragment();
	                // Add the fragment to the 'container' FrameLayout
	                transaction.replace(R.id.container, fragment);
	                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	                transaction.commit();
	                }
	                // This runs on recreation as well, since the root title is set here rather
	                // than through a back stack entry.
	                mFragmentBreadCrumbs.setTitle("Categories", null);
			}
			else {
		         if (savedInstanceState == null) 
		           {

				     // Passing promotions through onItemSelected as a main item records it as
				     // mCurrentNode and clears the back stack.
				     onItemSelected(PromotionsNode.getPromotionsNode(), true);			
			      }
		         mFragmentBreadCrumbs.setTitle("Promotions", null);
			}
		 
	        // Only extras with a "Search" entry start a search as soon as the activity opens, since
	        // onSearch needs that value to be non-null.
	        Bundle b = getIntent().getExtras();
	   	    if (b != null && b.getString("Search") != null) {
	   	    	onSearch(b.getString("Search"));
   	    }
	    
	 }

	

	/**
	 * In single pane every selection is pushed on the back stack. In two-pane a main selection
	 * resets the stack to just this node, and any other selection is pushed above it.
	 */
	@Override
	public void onItemSelected(BaseNode node, boolean isMain) {
		if (mTwoPane) {
			// Reselecting the main node already shown returns without a transaction. A null node
			// is still stored.
			if (isMain){
				if (node !=null)
        			if (node == mCurrentNode) 
        				return;
				mCurrentNode = node;

			}
		}	

		FragmentManager fm = super.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = WildCardFragmentUtil.getNextFragment(node);

	
		if (!mTwoPane) {
		transaction.replace(R.id.container, fragment);
		transaction.addToBackStack(null);
		// Node titles may carry HTML, so they go through Html.fromHtml, and a title must not be
		// null.
		transaction.setBreadCrumbTitle(Html.fromHtml(node.getTitle()));
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
		}
		else {
			if (isMain) {
				
				// popBackStack is only queued, so the count stays fixed during the loop and one
				// pop is queued per entry.
				for (int i=0; i<fm.getBackStackEntryCount();i++)
				{
					fm.popBackStack();
				}
				transaction.replace(R.id.container, fragment);
				mFragmentBreadCrumbs.setTitle(Html.fromHtml(node.getTitle()), null);
			} 
			else {
				transaction.replace(R.id.container, fragment);
				transaction.addToBackStack(null);
				transaction.setBreadCrumbTitle(Html.fromHtml(node.getTitle()));
			}
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}
	}
	
    @Override
    public void onBackStackChanged() {
        FragmentManager fm = super.getSupportFragmentManager();

        // Show the "up" button while there is something on the back stack.
        super.getSupportActionBar().setDisplayHomeAsUpEnabled(fm.getBackStackEntryCount() != 0);
    }
	
	/**
	 * The event label is upper-cased, so the same part number typed in a different case counts as
	 * one label. The url must not be null.
	 */
	@Override
	public void onSearch(String url) {
		super.onSearch(url);
		// perform the user search
		 getGaTracker().send(MapBuilder.createEvent("search_part",     // Event category (required)
	                "part_number",  // Event action (required)
	               url.toUpperCase(),   // Event label
	                null)            
	            .build()
	     );
	}

	/**
	 * The cart is pushed on the back stack, so back returns to the screen it was opened from.
	 */
	@Override
	public void onAddToCardClick( ) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ShoppingCartFragment fragment = ShoppingCartFragment.newInstance("product");
		ft.addToBackStack(null);
		ft.setBreadCrumbTitle(Html.fromHtml(getString(R.string.your_shopping_cart)));
		ft.replace(R.id.container, fragment);
		ft.commit();
	}
	
	/**
	    * Called when an item in the action bar is selected.
	    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
           case R.id.menu_logout:
        	   doLogout();
               break;
           default:
               break;
       }
       // Logout still falls through to super, so super's return value is kept.
       return super.onOptionsItemSelected(item);
   }
	
	/********************************
	 ************ LOGOUT ************
	 ********************************/
	public void doLogout(){
		WebserviceMess reqMessage = new WebserviceMess();

		MyAblileneDB db = new MyAblileneDB(this);
		UserInfo userEntry = db.getUserInfos();

		reqMessage.setErrorCode(Def.ERROR_CODE_FAIL);
		reqMessage.setMessId(DefMessage.MESS_ID_LOGOUT);
		reqMessage.setData(userEntry);		

		// The request runs in the background and its reply arrives on handler.
		ServerDataController task = new ServerDataController(this, handler, reqMessage);
		task.setProgressBar("", "Please wait");
		task.execute();
	}

	/**
	 * Receives ServerDataController replies, so msg.obj must be a WebserviceMess. The reply's
	 * error code holds the HTTP status, and only the logout reply is acted on.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			WebserviceMess mess = (WebserviceMess) msg.obj;
			switch (mess.getMessId()) {			
			case DefMessage.MESS_ID_LOGOUT:
				if (mess.getErrorCode() == HttpURLConnection.HTTP_OK) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					
					ResponseEntry resEntry=(ResponseEntry)mess.getData();									
					// Status is matched ignoring case. On success the whole back stack is popped
					// back to the root screen and the options menu is rebuilt.
					if(resEntry.getStatus().equalsIgnoreCase("ok")){
						 for (int i=0; i<fm.getBackStackEntryCount();i++)
					   	  {
						   fm.popBackStack();
					   	  }
						 ft.commit();
						 invalidateOptionsMenu();
					}else
					{						
						// An empty server message shows no toast.
						if(!resEntry.getMessage().equals("")){
							ToastUtil.showMessage(resEntry.getMessage(),HomeActivity.this);
						}
					}
				}
				else {
					ToastUtil.showMessage("Connection fail",getApplicationContext());
				}
				break;
			}
		}
	};
	
	    /**
	     * Initialize Google Analytics for this application and listen for changes
	     * of the tracking preference.
	     */
	    private void initializeGa() {
	        // Get the GoogleAnalytics singleton.
	        mGa = GoogleAnalytics.getInstance(this);

	        // Use the GoogleAnalytics singleton to get a Tracker.
	        mTracker = mGa.getTracker(GA_PROPERTY_ID);

	        // Set the interval (in seconds) at which the tracker will dispatch pending hits.
	        GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

	        // Set the log level.
	        mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

	        // Set dryRun flag.
	        mGa.setDryRun(GA_IS_DRY_RUN);

	        // Register for changes to user preferences.
	        SharedPreferences userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	        mTrackingListener =
	                new SharedPreferences.OnSharedPreferenceChangeListener() {
	                    @Override
	                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	                                                          String key) {
	                        // Opt-out follows the stored flag and defaults to false, not opted
	                        // out, when the flag is absent.
	                        if (key.equals(TRACKING_PREF_KEY)) {
	                            GoogleAnalytics.getInstance(getApplicationContext())
	                                    .setAppOptOut(sharedPreferences.getBoolean(key, false));
	                        }
	                    }
	                };
	        userPrefs.registerOnSharedPreferenceChangeListener(mTrackingListener);

	    }

	    /**
	     * Get the GA {@link Tracker} instance.
	     *
	     * @return Tracker.
	     */
	    public static Tracker getGaTracker() {
	        // Returns null until initializeGa has run in a HomeActivity. Fragments call this from
	        // onStart and while building the invoice.
	        return mTracker;
	    }

	    /**
	     * Get the {@link GoogleAnalytics} instance.
	     *
	     * @return GoogleAnalytics instance.
	     */
	    public static GoogleAnalytics getGaInstance() {
	        return mGa;
	    }
	   
}
