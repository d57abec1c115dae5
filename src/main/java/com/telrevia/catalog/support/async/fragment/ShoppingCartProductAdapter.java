/*
 * Binds shopping-cart products to rows that show an image, title, code, description, unit price,
 * quantity, line amount, a delete control and a free-shipping box. Delete taps only report the
 * row's position to an OnDeleteItemListener. The owner then removes the item through
 * removeItemAtPosition, which also refreshes the view. calcTotalAmount walks the same list that
 * getView binds from and that quantity edits write into.
 */
package com.telrevia.catalog.support.async.fragment;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.catalog.R;
import com.telrevia.common.Util;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

/**
 * Shopping cart rows; quantity edits are written straight into the list passed to the constructor
 * or to setListItems.
 */
public class ShoppingCartProductAdapter extends BaseAdapter {
	Context context;
	ArrayList<ProductNodeShoppingCart> listItems;
	LayoutInflater inflater;
	float title_width;
	boolean isDisplayFav;
	private final String TAG = "ShoppingCartProductAdapter";
	double totalAmount;

	OnDeleteItemListener listener;

	public ShoppingCartProductAdapter(Context context, ArrayList<ProductNodeShoppingCart> listItem) {
		this.context = context;
		this.listItems = listItem;
		inflater = LayoutInflater.from(context);
		// A context that implements the interface becomes the default delete listener;
		// setOnItemDeleteListener replaces it later.
		if (context instanceof OnDeleteItemListener) {
			listener = (OnDeleteItemListener) context;
		}
	}

	public void setOnItemDeleteListener(OnDeleteItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public ProductNodeShoppingCart getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clearAllItems() {
		listItems.clear();
	}

	public void setListItems(ArrayList<ProductNodeShoppingCart> items) {
		// Takes the caller's list itself, so rows, deletes and quantity edits stay one list.
		listItems = items;
	}

	public void removeItemAtPosition(int position) {
		// On an empty list the call does nothing and the view is not refreshed.
		if (listItems != null && !listItems.isEmpty()) {
			listItems.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		// A row is inflated and its child views are cached in a ViewHolder tag only when no row is
		// passed in; a row that is passed in reuses its stored holder.
		if (row == null) {
			ViewHolder holder = new ViewHolder();
			row = inflater.inflate(R.layout.row_shopping_cart_product, null, false);
			holder.mTitle = (TextView) row.findViewById(R.id.title);
			holder.mImage = (ImageView) row.findViewById(R.id.image);
			holder.mPartNumber = (TextView) row.findViewById(R.id.part_number);
			holder.mDescription = (TextView) row.findViewById(R.id.description);
			holder.mPrice = (TextView) row.findViewById(R.id.price);
			holder.mQuantity = (EditText) row.findViewById(R.id.edt_quantity);
			holder.mAmount = (TextView) row.findViewById(R.id.amount);
			holder.mDeleteItem = (TextView) row.findViewById(R.id.btn_delete);
			holder.boxFreShipping = (LinearLayout) row.findViewById(R.id.lin_free_shipping);
			row.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) row.getTag();
		// Both listeners are attached again on every bind, because a reused row may now show a
		// different position.
		holder.mDeleteItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDeleteItemClick(position);
				}
			}
		});

		// The focus listener reads the position back from the tag instead of capturing it.
		holder.mQuantity.setTag(position);
		holder.mQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					int position = (Integer) v.getTag();
					EditText quantity = (EditText) v;
					try {
						int mquantity = Integer.parseInt(quantity.getText().toString().trim());
						// Clamps the typed quantity into 1..1000: 2500 becomes 1000, 7 stays 7,
						// and 0 or -3 become 1. Text that does not parse as an int also becomes 1.
						if (mquantity > 1000) {
							listItems.get(position).setQuantity(1000);

						} else {
							if (mquantity > 1 && mquantity <= 1000) {
								listItems.get(position).setQuantity(mquantity);
							} else {
								listItems.get(position).setQuantity(1);
							}
						}
					} catch (Exception e) {
						listItems.get(position).setQuantity(1);
					}
				}
			}
		});
		ProductNodeShoppingCart node = listItems.get(position);
		if (node != null) {
			UrlImageViewHelper.setUrlDrawable(holder.mImage, node.getImage(), R.drawable.ic_loading);
			holder.mTitle.setText(Html.fromHtml(node.getTitle()));
			holder.mPartNumber.setText(node.getProductCode());
			holder.mDescription.setText(Html.fromHtml(node.getProductDescription()));
			holder.mPrice.setText(node.getProductPrice() + " x");
			// A stored quantity of zero or less is displayed as 1.
			if (node.getQuantity() > 0) {
				holder.mQuantity.setText(String.valueOf(node.getQuantity()));
			} else {
				holder.mQuantity.setText("1");
			}
			try {
				// For example, quantity 3 at a parsed price of 12.5 gives 37.5 before formatting.
				// If this throws, it is only logged, and a reused row keeps its previous amount
				// text.
				double amout = node.getQuantity() * Util.convertCurrencyFromString(node.getProductPrice());
				holder.mAmount.setText(Util.formatCurrency(amout));
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}

			// Visibility is reset first so that a reused row does not stay hidden. Only the exact
			// flag "Y" hides the box; a null flag keeps it shown.
			holder.boxFreShipping.setVisibility(View.VISIBLE);
			if (node.getFreeShiping() != null) {
				if (node.getFreeShiping().equals("Y")) {
					holder.boxFreShipping.setVisibility(View.INVISIBLE);
				}
			}
		}
		return row;
	}

	/**
	 * Holds the child views looked up once per inflated row, stored as that row's tag.
	 */
	static class ViewHolder {
		TextView mTitle;
		ImageView mImage;
		TextView mPartNumber;
		TextView mDescription;
		TextView mPrice;
		EditText mQuantity;
		TextView mAmount;
		TextView mDeleteItem;
		LinearLayout boxFreShipping;
	}

	public double calcTotalAmount() {
		double total = 0;
		// Multiplies each parsed price by the node's stored quantity. Nothing is caught here, so
		// an exception from a price reaches the caller.
		for (ProductNodeShoppingCart entry : listItems) {
			total = total + (Util.convertCurrencyFromString(entry.getProductPrice()) * entry.getQuantity());
		}
		return total;
	}

	/**
	 * Receives the position of the row whose delete control was tapped.
	 */
	public interface OnDeleteItemListener {
		public void onDeleteItemClick(int position);
	}
}
