/*
 * Turns a JSON array of products into a flat list for a pinned-section list view. A section row is
 * inserted whenever the online_date value changes from the previous item. Each row is a Hashtable
 * of strings whose type is section or item; getItemViewType maps these to 1 and 0, and only type 1
 * is pinned. Section rows show a relative day label and a formatted date. Item rows reuse a view
 * holder, load a remote thumbnail and open the product page when tapped.
 */
package com.fenririo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.fenririo.app.R;
import com.fenririo.app.TaobaoWebWithToolbarActivity;
import com.fenririo.app.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QTItemAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
	/**
	 * Stays null when the input array is null or any item fails to parse; getCount then reports 0
	 * rows.
	 */
	private ArrayList<Hashtable<String,String>> itemArray = null;
	private LayoutInflater mInflater = null;
	private Context context = null;
	
	/**
	 * Each item must have all of these keys. One missing key throws JSONException in the
	 * constructor, and the whole list is dropped.
	 */
	private String[] keys = new String[]{
			"id",
			"name",
			"description",
			"price",
			"ori_price",
			"sale_amount",
			"link_android",
			"is_freeshipping",
			"is_editor_selection",
			"image"
			};
	
	//group key
	private String groupKey = "online_date";

	public QTItemAdapter(Context context, JSONArray itemArray){

		this.context = context;
		mInflater = LayoutInflater.from(context);
		
		if (itemArray == null){
			this.itemArray = null;
		}
		else {
			try {
				ArrayList<Hashtable<String,String>> tmpArray = new ArrayList<Hashtable<String,String>>();
				String currentGroup = null;
				// Numbers items within their section from 1. For example, dates A, A, B give:
				// section A, item 1, item 2, section B, item 1.
				int position = 0;
				for (int i = 0; i < itemArray.length(); i++) {
					JSONObject item = itemArray.getJSONObject(i);
					String group = item.getString(groupKey);
					if (currentGroup == null || !currentGroup.equals(group)) {
						currentGroup = group;
						
						Hashtable<String,String> map = new Hashtable<String,String>();
						map.put("type", "section");
						map.put("data", group);
						
						tmpArray.add(map);
						
						position = 1;
					}
					
					Hashtable<String,String> map = new Hashtable<String,String>();
					map.put("type", "item");
					map.put("position", position+"");
					
					for (String key : keys){
						String value = item.getString(key);
						map.put(key, value);
					}
					
					tmpArray.add(map);
					
					position ++;
				}
				
				this.itemArray = tmpArray;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		return itemArray == null? 0 : itemArray.size();
	}

	@Override
	public Object getItem(int position) {
		return itemArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Builds the extras that TaobaoWebWithToolbarActivity reads in processIntent. link_android
	 * becomes itemUrl, and the image file name gets the same upload base URL used for the list
	 * thumbnails.
	 */
	private void startTaobaoActivity(Object item){
		Hashtable<String,String> map = (Hashtable<String, String>) item;
		
		//start taobao activity
		Intent intent = new Intent();
		intent.setClass(context, TaobaoWebWithToolbarActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("itemUrl", map.get("link_android"));
		bundle.putString("itemId", map.get("id"));
		bundle.putString("itemName", map.get("name"));
		bundle.putString("itemPrice", map.get("price"));
		bundle.putString("itemImageUrl", "http://static.example/upload/" + map.get("image"));
		intent.putExtras(bundle);
		
		context.startActivity(intent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Hashtable<String,String> item = itemArray.get(position);
		
		if (item.get("type").equals("section")){

			// Section rows are inflated fresh on every call and never reuse convertView.
			convertView = mInflater.inflate(R.layout.aty_recommend_list_section, null);
			
			TextView left = (TextView) convertView.findViewById(R.id.aty_recommend_header_left);
			TextView right = (TextView) convertView.findViewById(R.id.aty_recommend_header_right);
			
			String dateText = item.get("data");
			Date date = null;
			try {
				// The section value is parsed as year-month-day, giving midnight of that day in
				// the default time zone.
				date = new SimpleDateFormat("yyyy-MM-dd").parse(dateText);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long milliseconds = date.getTime();
			// The label depends on how far that midnight lies before the start of today, in
			// 24-hour days: a date after today reads as today, and one more than two days back as
			// earlier.
			long today = Utility.getTodayStartTime().getTimeInMillis();
			// Example: with a section dated two days before today, delta is exactly two days and
			// matches the third branch. A section dated yesterday gives exactly one day.
			long delta = today - milliseconds;
			if (delta <= 0){
				left.setText("今天超值宝贝推荐:");
			}
			else if (delta <= DateUtils.DAY_IN_MILLIS){
				left.setText("昨天超值宝贝推荐:");
			}
			else if (delta <= 2 * DateUtils.DAY_IN_MILLIS) {
				left.setText("前天超值宝贝推荐:");
			}
			else {
				left.setText("更早超值宝贝推荐:");
			}
			
			// The date pattern comes from a string resource, and the weekday name comes from
			// Utility.
			String datestr = new SimpleDateFormat(context.getString(R.string.date_format)).format(date);
			String weekday = Utility.getWeekDayString(context, date);
			
			right.setText(String.format("%s %s", datestr, weekday));
		}
		else {
			QTItemViewHolder holder = null;
			// A recycled view is reused only if its tag holds a view holder. Otherwise a new item
			// layout is inflated and given one.
			if (convertView != null){
				holder = (QTItemViewHolder) convertView.getTag();
			}
			if (holder == null){
				holder = new QTItemViewHolder();
				//得到各个控件的对象
				convertView = mInflater.inflate(R.layout.aty_recommend_list_item, null);
				
				holder.img = (ImageView) convertView.findViewById(R.id.item_image);
				holder.index = (TextView) convertView.findViewById(R.id.item_index);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.info = (TextView) convertView.findViewById(R.id.item_detail);
				holder.price = (TextView) convertView.findViewById(R.id.item_price);
				holder.ori_price = (TextView) convertView.findViewById(R.id.item_ori_price);
				holder.sale_amount = (TextView) convertView.findViewById(R.id.item_sale_amount);
				holder.viewBtn = (ImageView) convertView.findViewById(R.id.item_button_buy);
				holder.freeship_icon = (ImageView) convertView.findViewById(R.id.item_freeship_image);
				holder.editor_selection_icon = (ImageView) convertView.findViewById(R.id.item_editor_selection_image);
			
				convertView.setTag(holder);
			}

			// The placeholder is set before the load starts, so a recycled row does not keep the
			// previous item's picture while the new one arrives.
			holder.img.setImageResource(R.drawable.cell_item_default);
			
			Utility.getBitmapLoader().display(holder.img, "http://static.example/upload/"+item.get("image"));
			
			holder.index.setText(item.get("position"));
			holder.name.setText(item.get("name"));
			holder.info.setText(item.get("description"));
			holder.price.setText(String.format("￥%s", item.get("price")));
			holder.ori_price.setText(String.format("￥%s", item.get("ori_price")));
			// The strike-through flag is OR'd into the existing paint flags, so it is kept across
			// reuse and other flags are untouched.
			holder.ori_price.setPaintFlags(holder.ori_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.sale_amount.setText(String.format("%s人已买", item.get("sale_amount")));
			
			// The row's data lives on the buy button's tag. The click listener reads it back
			// through the holder, so a recycled row opens the item it was last bound to.
			holder.viewBtn.setTag(item);
			
			if (item.get("is_freeshipping").equals("1")){
				holder.freeship_icon.setVisibility(View.VISIBLE);
			}
			else {
				holder.freeship_icon.setVisibility(View.INVISIBLE);
			}
			
			if (item.get("is_editor_selection").equals("1")){
				holder.editor_selection_icon.setVisibility(View.VISIBLE);
			}
			else {
				holder.editor_selection_icon.setVisibility(View.INVISIBLE);
			}

			// Both listeners are replaced on every bind; they look up the holder from the tapped
			// view, not from this call's variables.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					QTItemViewHolder holder = (QTItemViewHolder) v.getTag();
					startTaobaoActivity(holder.viewBtn.getTag());
				}
			});
			
			// Swaps the buy-button image while the row is pressed. Returning false lets the click
			// listener above still fire.
			convertView.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					QTItemViewHolder holder = (QTItemViewHolder) v.getTag();
					ImageView imageview = holder.viewBtn;
					
					switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			            imageview.setImageResource(R.drawable.cell_buybutton2);
			            break;
			        case MotionEvent.ACTION_UP:
			        case MotionEvent.ACTION_CANCEL:
			        	imageview.setImageResource(R.drawable.cell_buybutton);
			            break;
			        }
					
					return false;
				}
			});

		}
			
		return convertView;
	}
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only section rows stay pinned at the top while scrolling.
		return viewType == 1;
	}

	@Override
	public int getItemViewType(int position) {
		return itemArray.get(position).get("type").equals("section")? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the 0 and 1 returned by getItemViewType, so recycled views are never
		// handed to a row of the other kind.
		return 2;
	}
}
