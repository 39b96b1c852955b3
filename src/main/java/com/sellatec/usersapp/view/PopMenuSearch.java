/*
 * Builds a two-column drop-down filter menu inside a PopupWindow. The left list shows the entries
 * of a JSON array, and the right list shows the "sub" array of whichever entry was last passed to
 * setRightListVisible. Both inner adapters read the shared fields jsonArray and jsonSubArray, and
 * each keeps its own highlight index. Callers attach click listeners, call setRightListVisible to
 * load and refresh the sub list, and show the popup. A dark overlay view is made visible on show
 * and hidden again by the dismiss listener.
 */
package com.sellatec.usersapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor") 
public class PopMenuSearch {
	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	private ListView listView_right;
	private PopAdapter popAdapter;
	private PopSubAdapter popSubAdapter;
	/**
	 * Top-level entries; each object is read for "title", "id" and an optional "sub" array.
	 */
	private JSONArray jsonArray;
	/**
	 * Starts empty, so the right list has no rows until setRightListVisible swaps in an entry's
	 * "sub" array. The sub adapter reads this field on every call, so replacing the reference and
	 * notifying is enough to refresh it.
	 */
	private JSONArray jsonSubArray;
	/**
	 * Overlay shown while the popup is open; the dismiss listener sets it back to GONE.
	 */
	private View darview;
	/**
	 * Only the value "list" is checked; in that mode left rows with a non-empty "sub" array get an
	 * arrow and a selection background.
	 */
	private String menuType;
	public PopMenuSearch(Context context,String _menuType,JSONArray _jsonArray,View _darkview) {
		this.context=context;
		jsonArray=_jsonArray;
		jsonSubArray=new JSONArray();
		darview=_darkview;
		menuType=_menuType;
		popAdapter = new PopAdapter();
		popSubAdapter = new PopSubAdapter();

		View view = LayoutInflater.from(context).inflate(R.layout.popsearch_layout,null);
		listView = (ListView) view.findViewById(R.id.Se_list);		
		listView.setAdapter(popAdapter);
		
		listView.setFocusableInTouchMode( true );
		listView.setFocusable( true );
		listView_right = (ListView) view.findViewById(R.id.pop_listview_right);
		listView_right.setAdapter(popSubAdapter);
		
		// The popup spans the full width and wraps its content height.
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		listView.setOnItemClickListener(listener);
	}
	public void setOnSubItemClickListener(AdapterView.OnItemClickListener listener){
		listView_right.setOnItemClickListener(listener);
	}
	/**
	 * Only stores the index and does not notify, so the highlight appears on the next redraw, for
	 * example after setRightListVisible.
	 */
	public void setItemPosition(int i){
		popAdapter.setSelectItem(i);
	}
	/**
	 * A sub row is highlighted only when its index equals i and its "parentid" equals parentid.
	 * The same index under another parent stays plain.
	 */
	public void setItemSubPosition(int parentid,int i){
		popSubAdapter.setSelectItem(parentid,i);
	}

	/**
	 * Writes the text after the colon: "Area:Downtown" gives "Downtown", while the list row itself
	 * shows "Area".
	 */
	public void setItemTitleText(TextView textView,int i){
		popAdapter.setTitleText(textView,i);
	}
	public void setItemSubTitleText(TextView textView,int i){
		popSubAdapter.setTitleText(textView,i);
	}
	/**
	 * Returns the entry's "id", or "" when the index is out of range or the key is missing,
	 * because the JSONException is swallowed.
	 */
	public String getItemTitleValue(int i){
		return popAdapter.getTitleValue(i);
	}
	public String getItemTitleNameValue(int i){
		return popAdapter.getTitleNameValue(i);
	}
	public String getItemSubTitleValue(int i){
		return popSubAdapter.getTitleValue(i);
	}
	/**
	 * Returns 0 when the entry has no "sub" array.
	 */
	public int getItemSubTitleCount(int i){
		return popAdapter.getSubTitleCount(i);
	}
	/**
	 * If the entry at _position has no "sub" array, the exception is ignored and jsonSubArray
	 * keeps its previous contents. The left row is still highlighted and both lists are refreshed.
	 */
	public void setRightListVisible(int _position,int _visibility){
		try {
			jsonSubArray = jsonArray.getJSONObject(_position).getJSONArray("sub");
		} catch (JSONException e) {}
		popAdapter.setSelectItem(_position);
		popAdapter.notifyDataSetChanged();
		popSubAdapter.notifyDataSetChanged();
		listView_right.setVisibility(_visibility);
	}

	public void showAsDropDown(View parent) {
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.showAsDropDown(parent);
		darview.setVisibility(View.VISIBLE);
		// These flags are set after the window is already showing, so update() is called to apply
		// them to the open popup.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		// Re-registered on each show; it hides the overlay on every dismissal, whether from
		// dismiss() or an outside tap.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				darview.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Same sequence as showAsDropDown, but the popup is placed by gravity and x/y offsets in the
	 * parent's window.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.showAtLocation(parent, gravity, x, y);
		darview.setVisibility(View.VISIBLE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				darview.setVisibility(View.GONE);
			}
		});
		
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}

	/*
	 * listView
	 */
	public final class PopAdapter extends BaseAdapter{
		/**
		 * Index of the highlighted left row; it is 0 initially, so the first row is highlighted
		 * before any selection.
		 */
		private int _position=0;
		@Override
		public int getCount() {
			return jsonArray.length();
		}
		@Override
		public Object getItem(int position) {
			JSONObject obj = null;
			// Returns null for an index the array cannot supply.
			try {obj = jsonArray.getJSONObject(position);} catch (JSONException e) {}
			return obj;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;	
			// The holder is created once per inflated row and stored as the tag, so recycled rows
			// skip the findViewById calls.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.layout=(LinearLayout) convertView.findViewById(R.id.pop_item_layout);
				holder.groupItem = (TextView) convertView.findViewById(R.id.pop_item_textView);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(position);
				String item  = jsonObject.getString("title");
				// The row shows the part before the first colon, and a title without a colon is
				// shown whole. Example: "Area:Downtown" shows as "Area".
				if(item.contains(":")&&!Utils.isNull(item)){					
					holder.groupItem.setText(item.split("\\:")[0]);
				}else{
					holder.groupItem.setText(item);
				}
			} catch (JSONException e) {e.printStackTrace();}
			
			if(position==_position){
				holder.groupItem.setTextColor(Color.parseColor("#FFFF8C00"));
			}else{
				holder.groupItem.setTextColor(context.getResources().getColor(R.color.gray_black));
			}
			
			// Drawables are cleared first because rows are recycled; otherwise a row reused from
			// an entry with children would keep its arrow.
			if(menuType.equals("list")){
				try {
					holder.groupItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					// getJSONArray throws when "sub" is missing; the catch leaves that row with no
					// arrow.
					if(jsonObject.getJSONArray("sub")!=null&&jsonObject.getJSONArray("sub").length()>0){
						holder.groupItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_deal_arrow_right, 0);
						if(position==_position){
							convertView.setBackgroundResource(R.color.gray_white2);
						}else{
							convertView.setBackgroundResource(R.drawable.listview_item_bg_whitetogray);
						}
					}
				} catch (JSONException e) {e.printStackTrace();}
			}

			return convertView;
		}
		
		private void setTitleText(TextView textView,int i) {
			try {
				String item = jsonArray.getJSONObject(i).getString("title");
				// The limit of -1 keeps trailing empty strings, so "Area:" yields "" at index 1
				// instead of a one-element array.
				if(item.contains(":")){					
					textView.setText(item.split("\\:", -1)[1]);
				}else{
					textView.setText(item);
				}
			} catch (JSONException e) {e.printStackTrace();}
		}

		private String getTitleValue(int i){
			String titlevalue="";
			try {
				titlevalue=jsonArray.getJSONObject(i).getString("id");				
			} catch (JSONException e) {}
			return titlevalue;
		}
		
		private String getTitleNameValue(int i){
			String titlevalue="";
			try {
				titlevalue=jsonArray.getJSONObject(i).getString("title");
			} catch (JSONException e) {}
			return titlevalue;
		}
		
		/**
		 * Returns 0 when "sub" is missing or the index is bad.
		 */
		private int getSubTitleCount(int i){
			int _count=0;
			try {
				_count=jsonArray.getJSONObject(i).getJSONArray("sub").length();
			} catch (JSONException e) {}
			return _count;
		}

		
		private final class ViewHolder {
			LinearLayout layout;
			TextView groupItem;
		}
		
		private void setSelectItem(int i) {
			_position = i;
		}

	}
	
	/*
	 * listview_right
	 */
	public final class PopSubAdapter extends BaseAdapter{
		private int _position=0;
		/**
		 * Together with _position, this picks the one highlighted sub row; both start at 0.
		 */
		private int _parentid=0;
		@Override
		public int getCount() {
			return jsonSubArray.length();

		}
		@Override
		public Object getItem(int position) {
			JSONObject obj = null;
			try {obj = jsonSubArray.getJSONObject(position);} catch (JSONException e) {}
			return obj;

		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;	
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_subitem, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.layout=(LinearLayout) convertView.findViewById(R.id.pop_item_layout);
				holder.groupItem = (TextView) convertView.findViewById(R.id.pop_item_textView);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Defaults to "0", so a failed JSON read compares against parent 0.
			String parentid = "0";
			try {
				JSONObject jsonObject = jsonSubArray.getJSONObject(position);
				String item = jsonObject.getString("title");
				parentid = jsonObject.getString("parentid");
				
				if(item.contains(":")&&!Utils.isNull(item)){					
					holder.groupItem.setText(item.split("\\:")[0]);
				}else{
					holder.groupItem.setText(item);
				}
			} catch (JSONException e) {e.printStackTrace();}
			
			// Padding of 8 pixels between the check icon and the text.
			holder.groupItem.setCompoundDrawablePadding(8);
			// Example: after setItemSubPosition(5, 2), row 2 is highlighted only if its parentid
			// is "5". The other rows get a transparent icon of the same kind, which keeps their
			// text aligned with the marked row.
			if(position==_position&&_parentid==Integer.parseInt(parentid)){
				holder.groupItem.setTextColor(Color.parseColor("#FFFF8C00"));
				holder.groupItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right_red, 0, 0, 0);
			}else{
				holder.groupItem.setTextColor(context.getResources().getColor(R.color.gray_black));
				holder.groupItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right_transparent, 0, 0, 0);
			}
			return convertView;

		}
		
		private void setTitleText(TextView textView,int i) {
			try {
				String item = jsonSubArray.getJSONObject(i).getString("title");
				if(item.contains(":")){					
					// Same split rule as the left adapter: the part after the colon, or "" for a
					// trailing colon.
					textView.setText(item.split("\\:", -1)[1]);
				}else{
					textView.setText(item);
				}
			} catch (JSONException e) {e.printStackTrace();}
		}

		private String getTitleValue(int i){
			String titlevalue="";
			try {
				titlevalue=jsonSubArray.getJSONObject(i).getString("id");				
			} catch (JSONException e) {}
			return titlevalue;
		}		
		private final class ViewHolder {
			LinearLayout layout;
			TextView groupItem;
		}
				
		/**
		 * Only stores the values; the caller must notify or reload for the change to show.
		 */
		private void setSelectItem(int parentid,int i) {
			_parentid = parentid;
			_position = i;
		}
	}
}
