/*
 * Groups public, mutable references to one item's image, button, text and icon views, with no
 * logic of its own.
 */
package com.fenririo.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class QTItemViewHolder {

	/**
	 * Every field starts null until assigned.
	 */
	public ImageView img;

	public ImageView viewBtn;

	public TextView index;
	public TextView name;
	public TextView ori_price;
	public TextView price;
	public TextView info;
	public TextView sale_amount;
	public ImageView freeship_icon;
	public ImageView editor_selection_icon;

}
