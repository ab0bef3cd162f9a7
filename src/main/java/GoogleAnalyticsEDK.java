/*
 * Wraps one Google Analytics tracker for screen, event and e-commerce hits sent from the host app.
 * GAinitWithPropertyId must run first: it builds the shared Tracker, turns on advertising ID
 * collection and starts activity tracking. Every other method returns silently while isInit is
 * false. Hits queue in the library, and GAdispatch pushes the pending ones out immediately.
 */
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ideaworks3d.marmalade.LoaderActivity;

class GoogleAnalyticsEDK
{	
	/**
	 * Set before the tracker is built, so a second init call is ignored even when it passes a
	 * different property ID.
	 */
	public boolean isInit = false;
	
	private Tracker mTracker = null;
	
	/*
	 * Google Analytics 초기화
	 */
	public void GAinitWithPropertyId(String propertyId)
	{
		Log.d("GoogleAnalyticsEDK", "GAinitWithPropertyId");
		
		if(!isInit)
		{
			isInit = true;
			
			GoogleAnalytics sGA = GoogleAnalytics.getInstance(LoaderActivity.m_Activity.getApplicationContext());
		    sGA.setDryRun(false);
		    sGA.getLogger().setLogLevel(3);		// Log Level : Error
		    
		    mTracker = sGA.newTracker(propertyId);
		    mTracker.enableAdvertisingIdCollection(true);
			
			// Start Activity
			EasyTracker.getInstance(LoaderActivity.m_Activity.getApplicationContext()).activityStart(LoaderActivity.m_Activity);		
		}
	}	
	
		
	public void GAdispatch()	// 이벤트 즉시 전송
	{
		if(!isInit)
			return;
		
		GoogleAnalytics.getInstance(LoaderActivity.m_Activity.getApplicationContext()).dispatchLocalHits();
	}
	
	public void GAsendScreen(String screenName)			// 스크린 호출 정의
	{
		if(!isInit)
			return;
				  
		if(screenName==null)
			return;
		
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	// MARK:- Event Tag
	public void GAsendEvent(String Category, String Action, String Label, int Value)  // 이벤트 전달
	{
		if(!isInit)
			return;
		
		// Category and action are required, while a null label is passed through unchanged.
		if(Category == null || Action == null)
			return;
	
		mTracker.send(new HitBuilders.EventBuilder()
		.setCategory(Category)
		.setAction(Action)
		.setLabel(Label)
		.setValue(Value).build());
	}
	
	
	
	
	// MARK:- sendECommerceTransaction Tag
	public void GAsendECommerceTransaction(String transactionID, String affiliation, String cur, String transactionRevenue, String transactionTax)  // Transaction (영수증 전달)
	{
		if(!isInit)
			return;
		
		
		if(transactionID==null || affiliation==null)
			return;
		
		// Revenue and tax arrive as decimal strings. Float.parseFloat throws NumberFormatException
		// on malformed text and NullPointerException on null, and neither is caught here.
		float totalPrice = Float.parseFloat(transactionRevenue);	// 구매가격
		float priceTax = Float.parseFloat(transactionTax);			// 부가세 수수료
	

		// Advertising ID collection is switched on again before each purchase hit, and shipping is
		// always reported as zero.
		mTracker.enableAdvertisingIdCollection(true);		// 광고추적 ID 세팅
		
		// Purchase
		mTracker.send(new HitBuilders.TransactionBuilder()
	    .setTransactionId(transactionID)					// Transaction ID
	    .setAffiliation(affiliation)						// Affiliation
	    .setRevenue(totalPrice)								// Revenue
	    .setTax(priceTax)									// Tax (부가세)
		.setShipping(0d)
	    .setCurrencyCode(cur)								// Currency (통화단위)
	    .build());

	}
	
	/**
	 * Items are sent as separate hits and are tied to a purchase only by sharing its transactionID
	 * with GAsendECommerceTransaction.
	 */
	public void GAsendECommerceItem(String transactionID, String name, String skuItem, String cateItem, String cur, String productPrice, int quantityItem)  // Item Data 전달
	{
		if(!isInit)
			return;
		
		
		if(transactionID==null || name==null || skuItem==null)
			return;
	
	
		// Same parsing rules as the transaction revenue: "1.99" gives 1.99f, while a null or
		// non-numeric price throws.
		float priceItem = Float.parseFloat(productPrice);	// 아이템 가격
		
		mTracker.enableAdvertisingIdCollection(true);		// 광고추적 ID 세팅
		
		mTracker.send(new HitBuilders.ItemBuilder()
	    .setTransactionId(transactionID)					// Transaction ID로 매칭
	    .setName(name)          							// Product Name
	    .setSku(skuItem)									// SKU
	    .setCategory(cateItem)								// Category (카테고리명)
	    .setPrice(priceItem)								// Price (가격)
	    .setQuantity(quantityItem)							// Quantity (아이템 수량) 
	    .setCurrencyCode(cur)								// Currency
	    .build());
		
		
	}	
}
