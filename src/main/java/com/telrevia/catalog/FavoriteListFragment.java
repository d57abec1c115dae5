/*
 * Lists the products saved as favorites. onCreate loads them once from FavoriteCacheManager into
 * mData, which backs the Adapter and every click handler. The Adapter calls back into getView
 * through AdapterListener to bind each row. Removing one product (long press, then confirm) or all
 * of them (Clear All) calls toggle on the cache and then edits mData and notifies the adapter, so
 * the screen and the stored favorites change together. Taps and add-to-cart presses go to the host
 * activity through mListener, and Share sends titles and URLs as plain text.
 */
package com.telrevia.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevia.api.UrlEncoder;
import com.telrevia.api.node.BaseNode;
import com.telrevia.api.node.ProductNode;
import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.catalog.core.BaseFragmentActivity;
import com.telrevia.catalog.core.ListClickedCallback;
import com.telrevia.catalog.core.cache.FavoriteCacheManager;
import com.telrevia.catalog.support.async.fragment.Adapter;
import com.telrevia.catalog.support.async.fragment.AdapterListener;
import com.telrevia.entry.MyAblileneDB;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class FavoriteListFragment extends ListFragment implements AdapterListener, AdapterView.OnItemLongClickListener {

	private ListClickedCallback mListener;

	private ArrayList<ProductNode> mData;
	private Adapter mAdapter;

	/**
	 * Swapped in on detach; both of its callbacks do nothing.
	 */
	private ListClickedCallback mDummy = new ListClickedCallback() {
		@Override
		public void onItemSelected(BaseNode node, boolean isHotList) {
		}

		@Override
		public void onAddToCardClick() {
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// "&cd" is the Google Analytics screen-name field, so each start records a Favorites
		// screen view.
		HomeActivity.getGaTracker().send(MapBuilder.createAppView().set("&cd","Favorites").build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FavoriteCacheManager cache = new FavoriteCacheManager(getActivity());
		mData = cache.getProductList();
		// The cache is closed right after reading, and each later edit opens a new
		// FavoriteCacheManager.
		cache.close();
		// Passing this as the AdapterListener makes the Adapter hand row creation to getView
		// below.
		mAdapter = new Adapter(this, getActivity(), mData);
		setListAdapter(mAdapter);

		setHasOptionsMenu(true);

		// When the result is empty or null, the screen shows a hint toast.
		if (mData == null || mData.isEmpty()) {
			Toast.makeText(getActivity(), "You haven't favorited anything yet!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops the favorites entry from the inherited menu, then adds Share, always shown in the
		// bar, and Clear All.
		menu.removeItem(R.id.menu_favorites);
		menu.add(BaseFragmentActivity.MENU_SHARE_ID, BaseFragmentActivity.MENU_SHARE_ID, BaseFragmentActivity.MENU_SHARE_ID, "Share")
				.setIcon(R.drawable.ic_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(BaseFragmentActivity.MENU_CLEAR_ID, BaseFragmentActivity.MENU_CLEAR_ID, BaseFragmentActivity.MENU_CLEAR_ID, "Clear All")
				.setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		// Items are matched by their title text, so these strings must stay equal to the ones
		// passed to menu.add.
		if (item.getTitle().equals("Share")) {
			handled = true;
			if (mData != null && !mData.isEmpty()) {

				StringBuilder content = new StringBuilder();
				// Each favorite adds "title\nurl\n\n". Two items give title1, url1, a blank line,
				// then title2, url2 and a blank line.
				for (int x = 0; x < mData.size(); x++) {
					ProductNode node = mData.get(x);
					content.append(node.getTitle());
					content.append("\n");
					content.append(node.getUrl());
					content.append("\n\n");
				}

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sample Parts Co. Favorites");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, content.toString());
				startActivity(Intent.createChooser(sharingIntent, "Share Using"));

			} else {
				// When there is nothing to share, the item is reported as not handled after the
				// toast.
				handled = false;
				Toast.makeText(getActivity(), "You have nothing to share yet!", Toast.LENGTH_LONG).show();
			}
		} else if (item.getTitle().equals("Clear All")) {
			handled = true;
			// Calls toggle once for each stored favorite, with a new cache each time, before the
			// in-memory list is cleared. When mData is null the item still counts as handled, but
			// nothing changes.
			if (mData != null) {
				for (int x = 0; x < mData.size(); x++) {
					ProductNode node = mData.get(x);

					int productID = node.getId();
					// Built the same way as in onItemLongClick, so both removal paths pass the
					// same arguments to toggle.
					String productUrl = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API).addProduct(productID).toString();
					FavoriteCacheManager cache = new FavoriteCacheManager(getActivity());
					cache.toggle(productUrl, productID, node);
					cache.close();

				}
				// The list is cleared only after the loop, because the loop reads mData by index.
				mData.clear();
				mAdapter.notifyDataSetChanged();

				Toast.makeText(getActivity(), "All favorites have been cleared!", Toast.LENGTH_SHORT).show();
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Once the view exists, sets a white background and horizontal padding on the root and
		// registers this fragment for long presses.
		if (view != null) {
			getView().setBackgroundColor(Color.WHITE);
			int padding = (int) getResources().getDimension(R.dimen.list_view_padding);
			getView().setPadding(padding, 0, padding, 0);

			getListView().setOnItemLongClickListener(this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements
		// ListClickedCallback.
		mListener = (ListClickedCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = mDummy;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes mData directly, so mData must stay the list the adapter shows.
		mListener.onItemSelected(mData.get(position), false);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Held as final values so the dialog's Yes handler, which runs later, acts on this exact
		// product.
		final ProductNode node = mData.get(position);

		final int productID = node.getId();
		final String productUrl = new UrlEncoder(UrlEncoder.UrlType.MOBILE_API).addProduct(productID).toString();

		new AlertDialog.Builder(getActivity()).setTitle("Confirmation").setMessage("Would you really like to remove this product from your favorites?")
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						FavoriteCacheManager cache = new FavoriteCacheManager(getActivity());
						cache.toggle(productUrl, productID, node);
						cache.close();

						// Removes by object rather than by position, so the right row goes even if
						// positions shifted while the dialog was open.
						mData.remove(node);
						mAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(android.R.string.no, null).show();

		// Returning true consumes the long press, so no normal item click follows.
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {

		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_product_list, null, false);

			mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
			mViewHolder.mImage = (ImageView) convertView.findViewById(R.id.image);
			mViewHolder.mPartNumber = (TextView) convertView.findViewById(R.id.part_number);
			mViewHolder.mDescription = (TextView) convertView.findViewById(R.id.description);
			mViewHolder.mPrice = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.btnAddToCard = (TextView) convertView.findViewById(R.id.btn_add_to_cart);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		ProductNode node = mData.get(position);
		UrlImageViewHelper.setUrlDrawable(mViewHolder.mImage, node.getImage(), R.drawable.ic_loading);
		mViewHolder.mTitle.setText(Html.fromHtml(node.getTitle()));
		mViewHolder.mPartNumber.setText(node.getProductCode());
		mViewHolder.mDescription.setText(Html.fromHtml(node.getProductDescription()));
		mViewHolder.mPrice.setText(node.getProductPrice());
		// A new listener is set on each bind, and it reads mData at the bound position only when
		// tapped.
		mViewHolder.btnAddToCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAblileneDB myAblileneDB = new MyAblileneDB(getActivity());
				ProductNode node = mData.get(position);
				// Copies the product's fields into a cart entry with quantity 1 and stores it
				// through addOrUpdateShoppingProduct.
				ProductNodeShoppingCart shoppingNode = new ProductNodeShoppingCart();
				shoppingNode.setId(node.getId());
				shoppingNode.setProductCode(node.getProductCode());
				shoppingNode.setTitle(node.getTitle());
				shoppingNode.setImage(node.getImage());
				shoppingNode.setProductDescription(node.getProductDescription());
				shoppingNode.setProductPrice(node.getProductPrice());
				shoppingNode.setQuantity(1);
				shoppingNode.setFreeShiping(node.getFreeShiping());
				myAblileneDB.addOrUpdateShoppingProduct(shoppingNode);

				// mListener is the host activity, or the no-op callback after detach.
				if (mListener != null) {
					mListener.onAddToCardClick();
				}
			}
		});

		Tracker t = HomeActivity.getGaTracker();
		// Sends a favorites/part_number event with the product code each time a row is bound,
		// including rebinds while scrolling.
		t.send(MapBuilder.createEvent("favorites", "part_number", node.getProductCode(), null).build());

		return convertView;
	}

	private class ViewHolder {
		TextView mTitle;
		TextView mPartNumber;
		ImageView mImage;
		TextView mDescription;
		TextView mPrice;
		TextView btnAddToCard;
	}
}
