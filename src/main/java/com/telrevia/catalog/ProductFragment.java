/*
 * Shows one catalog product loaded from the mobile API and lets the user mark it as a favorite or
 * add it to the shopping cart. onGetAbsoluteUrl builds the product address from the id in the
 * "node_info" argument. onDoInBackground returns either a node restored from the saved Bundle or
 * STATE_DO_WORK. onComplete accepts a node or a text result to parse, keeps it in mProductNode and
 * fills the views through setViewData, and onSaveInstanceState wraps mProductNode in a Cache for
 * that restore path. The click and checkbox handlers use mProductNode and the quantity field,
 * which are set up only once a load has completed.
 */
package com.telrevia.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.api.UrlEncoder;
import com.telrevia.api.node.BaseNode;
import com.telrevia.api.node.ProductNode;
import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.api.parser.ProductParser;
import com.telrevia.catalog.core.cache.FavoriteCacheManager;
import com.telrevia.catalog.support.async.fragment.AsyncFragment;
import com.telrevia.common.ToastUtil;
import com.telrevia.entry.MyAblileneDB;
import com.google.analytics.tracking.android.MapBuilder;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

public class ProductFragment extends AsyncFragment implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener {
	private final String TAG = "ProductFragment";
	/**
	 * Bundle key under which the Cache of the loaded node is saved and later looked up.
	 */
	private final String TAG_CACHE = TAG + "_cache";
	private ProductNode mProductNode;
	/**
	 * Quantity input, looked up in setViewData and read by onClick and
	 * updateProductAndGoToShoppingCart.
	 */
	EditText quantity;
	TextView btnAddToCart;
	/**
	 * Shopping cart database, created on the first add-to-cart and reused afterwards.
	 */
	MyAblileneDB db;

	@Override
	public View onCreate(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product, container, false);
	}

	@Override
	public String onGetAbsoluteUrl() {
		String url = null;
		
		try {
			// The "node_info" argument is a JSON object and only its id is used; any failure, such
			// as a missing argument, is logged and null is returned.
			JSONObject json = new JSONObject(super.getArguments().getString("node_info"));
			BaseNode node = new BaseNode(json);
			url = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API).addProduct(node.getId()).toString();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
		return url;
	}
	
	@Override
	public Object onDoInBackground(Bundle savedInstanceState) {
		
		// checks for saved cache
		if(savedInstanceState != null && savedInstanceState.containsKey(TAG_CACHE)) {
			Log.d(TAG, "onDoInBackground(Bundle savedInstanceState) Cache Found!");
			Cache cache = (Cache)savedInstanceState.getSerializable(TAG_CACHE);
			// A saved Cache whose node is null, because it was saved before a load finished, is
			// ignored and the product is fetched again.
			if(cache != null && cache.cache != null) {
				mProductNode = cache.cache;
				return mProductNode;
			}
		}
		
		return STATE_DO_WORK;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState(Bundle outState)");
		try {
			// mProductNode may still be null here; onDoInBackground then skips the empty Cache.
			Cache cache = new Cache(mProductNode);
			outState.putSerializable(TAG_CACHE, cache);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	@Override
	public boolean onComplete(Object results) {
		boolean error = false;
		try {
			// A ProductNode arrives from the restored Cache, and any other result is parsed from
			// its text by ProductParser. A null result throws inside the try and, like a parse or
			// view failure, makes this return true.
			if(results instanceof ProductNode) {
				mProductNode = (ProductNode)results;
				setViewData(mProductNode);
			} else {
				String val = results.toString();
				mProductNode = new ProductParser(val).getNode();
				setViewData(mProductNode);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			error = true;
		}
		return error;
	}
	
	/**
	 * Looks up and wires every view on each call and throws to onComplete if anything fails. The
	 * favorite state is read from mProductNode rather than node, so callers pass mProductNode
	 * itself.
	 */
	public void setViewData(ProductNode node) throws Exception {
		// views
		TextView title = (TextView) super.findViewById(R.id.product_title);
		TextView description = (TextView) super.findViewById(R.id.product_description);
		ImageView image = (ImageView) super.findViewById(R.id.product_image);
		TextView part_number = (TextView) super.findViewById(R.id.product_part_number);
		TextView price = (TextView) super.findViewById(R.id.product_price);
		TextView weight = (TextView) super.findViewById(R.id.product_weight);
		CheckBox fav = (CheckBox) super.findViewById(R.id.product_fav);
		quantity=(EditText)super.findViewById(R.id.edt_quantity);
		btnAddToCart = (TextView)super.findViewById(R.id.btn_add_to_cart);
		btnAddToCart.setOnClickListener(this);

        // favorite checked
        FavoriteCacheManager cache = new FavoriteCacheManager(super.getActivity());
    	// The favorite key is the product's API address plus its id, built the same way in
    	// onCheckedChanged so both reach the same entry.
    	int productID = mProductNode.getId();
		String productUrl = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API)
									.addProduct(productID).toString();
		fav.setChecked(cache.isFavorited(productUrl, productID));
		// Each FavoriteCacheManager is opened for one lookup and closed straight after.
		cache.close();
		
		title.setText(Html.fromHtml(node.getTitle()));
		description.setText(Html.fromHtml(node.getProductFullDescription()));
		UrlImageViewHelper.setUrlDrawable(image, node.getImage(), R.drawable.ic_loading);
		part_number.setText(Html.fromHtml(node.getProductCode()));
		weight.setText(Html.fromHtml(node.getProductWeight()));
		price.setText(Html.fromHtml(node.getProductPrice()));
		
		image.setOnClickListener(this);
		// The listener is attached after setChecked above, so showing the stored favorite state
		// does not trigger a toggle.
		fav.setOnCheckedChangeListener(this);
		
		// The browse event is labeled with the part number as plain text, with its HTML stripped.
		HomeActivity.getGaTracker().send(MapBuilder
				.createEvent("browse_part", "part_number", 
					Html.fromHtml(node.getProductCode()).toString(), null)
				.build());
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		Log.i(TAG, "ID Hit On: " + id);
		
		switch(v.getId()){
		
		case R.id.btn_add_to_cart:
			String quant=quantity.getText().toString().trim();
			// Quantity must be non-blank and between 1 and 1000 inclusive: blank shows the
			// empty-field warning, "0" or "1001" shows the range message, and "5" goes on to the
			// cart.
			if(quant.equals("")){
				ToastUtil.showMessage(getString(R.string.warning), getString(R.string.validate_empty,"Quantity"), getActivity());
			}
			else
			{
				int q=Integer.parseInt(quantity.getText().toString().trim());
				if(q<1 || q>1000){
					ToastUtil.showMessage(getString(R.string.min_max_quantity),getActivity());
					
				}
			else
			{
				updateProductAndGoToShoppingCart();
			}
				
			}
			
			break;

		case R.id.product_image:
			if(id == R.id.product_image) {
				try {
					Log.i(TAG, "Image Count: " + mProductNode.getImageLargeCount());
					// The full-screen view opens only when the product has large images, and it
					// receives the node as its "node_info" text.
					if(mProductNode != null && mProductNode.getImageLargeCount() > 0) {
						Intent itn = new Intent(super.getActivity(), FullScreenImageActivity.class);
						Bundle b = new Bundle();
						b.putString("node_info", mProductNode.toString());
						itn.putExtras(b);
						super.startActivity(itn);
					}
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each change of the checkbox toggles the stored favorite for this product, keyed as in
		// setViewData.
		if(buttonView.getId() == R.id.product_fav) {
			FavoriteCacheManager cache = new FavoriteCacheManager(super.getActivity());
			int productID = mProductNode.getId();
			String productUrl = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API)
										.addProduct(productID).toString();
			cache.toggle(productUrl, productID, mProductNode);
			cache.close();
		}
	}
	
	/**
	 * Saves the product with the entered quantity into the cart database, then replaces this
	 * screen with the cart.
	 */
	private void updateProductAndGoToShoppingCart() {
		if(db==null)db=new MyAblileneDB(getActivity());
			
		ProductNodeShoppingCart productShop=new ProductNodeShoppingCart(mProductNode);
		productShop.setQuantity(Integer.parseInt(quantity.getText().toString().trim()));
		productShop.setId(mProductNode.getId());
		// The time stamp is stored as milliseconds since the epoch, in text form.
		productShop.setTimeDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
		// The full node is also stored, encoded by FavoriteCacheManager, next to the cart fields.
		productShop.setProductData(new FavoriteCacheManager(getActivity()).encodeNode(mProductNode));
		productShop.setFreeShiping("Y");
		db.addOrUpdateShoppingProduct(productShop);
		HomeActivity.getGaTracker().send(MapBuilder
				.createEvent("add_to_cart", "part_number", 
						mProductNode.getProductCode(), null)
				.build());

		ShoppingCartFragment fragment = ShoppingCartFragment.newInstance("product");
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		
		// Popping the top back-stack entry before adding the cart transaction makes Back from the
		// cart skip that entry.
		fm.popBackStack();
		ft.replace(R.id.container, fragment);
		ft.addToBackStack(null);
		ft.setBreadCrumbTitle(Html.fromHtml(getString(R.string.your_shopping_cart)));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}
	
	
	/**
	 * Serializable holder for the loaded node, written by onSaveInstanceState and read back by
	 * onDoInBackground.
	 */
	public static class Cache implements Serializable {
		private static final long serialVersionUID = 1L;
		public ProductNode cache = null;
		
		public Cache(ProductNode data) {
			cache = data;
		}
	}
}
