/*
 * A two-pane drop-down menu in a PopupWindow. The left list shows the entries of a JSON array, and
 * the right list shows the "sub" array of whichever entry setRightListVisible selects. Both
 * adapters read the outer arrays directly, so the right list changes when jsonSubArray is swapped
 * and notifyDataSetChanged is called. A dimming view passed in is shown while the popup is open
 * and hidden on dismiss. Titles may have the form "label:value": rows show the part before the
 * colon, while setTitleText writes the part after it.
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
public class PopMenu {

	private Context context;
	private ListView listView;
	private ListView listView_right;
	/**
	 * Each entry is an object read by "title", "id" and an optional "sub" array. Sub entries also
	 * need a "parentid" that parses as an int.
	 */
	private JSONArray jsonArray;
	/**
	 * Starts empty, so the right list shows no rows until setRightListVisible gives it an entry's
	 * "sub" array.
	 */
	private JSONArray jsonSubArray;
	private View  darview;
	
	private PopAdapter popAdapter;
	private PopSubAdapter popSubAdapter;
	
	private PopupWindow popupWindow;
	/**
	 * The value "list" turns on the arrow drawable and row backgrounds for entries that have sub
	 * items.
	 */
	private String menuType;

	
	public PopMenu(Context context, String _menuType, JSONArray jsonArray, View darview) {

		this.context = context;
		this.jsonArray = jsonArray;
		this.jsonSubArray = new JSONArray();
		this.darview = darview;
		
		menuType = _menuType;		
		
		popAdapter = new PopAdapter();
		popSubAdapter = new PopSubAdapter();
		
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
        listView = (ListView) view.findViewById(R.id.pop_listView);
        listView.setAdapter(popAdapter);
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		
		listView_right = (ListView) view.findViewById(R.id.pop_listview_right);
		listView_right.setAdapter(popSubAdapter);
		listView_right.setFocusableInTouchMode(true);
		listView_right.setFocusable(true);
		
		// The window spans the full width and wraps its content height.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
	}
	

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);	
	}
	
	public void setOnSubItemClickListener(AdapterView.OnItemClickListener listener) {
		listView_right.setOnItemClickListener(listener);
	}

	
	public void setItemPosition(int i) {		
		popAdapter.setSelectItem(i);
	}	
	
	/**
	 * parentid is matched against each sub row's "parentid", so a row is highlighted only inside
	 * that parent's sub list.
	 */
	public void setItemSubPosition(int parentid,int i) {
		popSubAdapter.setSelectItem(parentid,i);
	}
	
	public void setItemTitleText(TextView textView, int i) {		
		popAdapter.setTitleText(textView, i);
	}
	
	public void setItemSubTitleText(TextView textView, int i) {		
		popSubAdapter.setTitleText(textView, i);
	}

	public String getItemTitleValue(int i) {
		return popAdapter.getTitleValue(i);
	}
	
	public String getItemTitleNameValue(int i) {
		return popAdapter.getTitleNameValue(i);
	}
	
	public String getItemSubTitleValue(int i) {
		return popSubAdapter.getTitleValue(i);
	}
	
	/**
	 * Returns 0 when the entry has no "sub" array or the index is out of range.
	 */
	public int getItemSubTitleCount(int i) {
		return popAdapter.getSubTitleCount(i);
	}
	
	public void setRightListVisible(int _position,int _visibility) {
		// If the entry has no "sub" key, or the index is out of range, the previous sub array
		// stays in place and the right list still shows it.
		try {
			jsonSubArray = jsonArray.getJSONObject(_position).getJSONArray("sub");
		} catch (JSONException e) {
		}
		
		// Selects the same left row, so the highlighted left row matches the sub list shown on the
		// right.
		popAdapter.setSelectItem(_position);
		popAdapter.notifyDataSetChanged();		
		
		popSubAdapter.notifyDataSetChanged();
		listView_right.setVisibility(_visibility);
	}
	
	
	public void showAsDropDown(View parent) {		
        // An empty ColorDrawable is set as the background before showing the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(parent);        
        darview.setVisibility(View.VISIBLE);		
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // update() applies the outside-touch and focus flags set after the window was shown.
        popupWindow.update();
        // Hides the dimming view on any dismissal, whether by dismiss() or by a touch outside.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				darview.setVisibility(View.GONE);
			}
		});
    }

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

    public void dismiss() {
        popupWindow.dismiss();
    }


	public final class PopAdapter extends BaseAdapter {

		/**
		 * Index of the highlighted left row. The default of 0 highlights the first row before any
		 * selection is made.
		 */
		private int _position = 0;
		
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jObject = null;
			try {
				jObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
			}
			
			return jObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;

			// A new row is inflated only when no recycled view is passed in. A recycled row reuses
			// the holder stored in its tag.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.layout = (LinearLayout) view.findViewById(R.id.pop_item_layout);
				holder.groupItem = (TextView) view.findViewById(R.id.pop_item_textView);
			} else {
				holder = (ViewHolder) view.getTag();
			}		
			
			JSONObject jsonObject = null;
			try {

				jsonObject = jsonArray.getJSONObject(position); 
				String itemText = jsonObject.getString("title");
				
				if (itemText.contains(":") && !Utils.isNull(itemText)) {						
					// Example: "Shop:12" is shown as "Shop".
					holder.groupItem.setText(itemText.split("\\:")[0]);
				} else {
					holder.groupItem.setText(itemText);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

            // The selected row gets the highlight color and all other rows gray_black.
            if (position == _position) {
            	holder.groupItem.setTextColor(Color.parseColor("#FFFF8C00"));
            } else {
            	holder.groupItem.setTextColor(context.getResources().getColor(R.color.gray_black));
            }
		

			if (menuType.equals("list")) {
				try {
					// The arrow is cleared first, so a recycled row does not keep it. getJSONArray
					// throws when "sub" is missing, which leaves that row with no arrow.
					holder.groupItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					if (jsonObject.getJSONArray("sub")!=null&&jsonObject.getJSONArray("sub").length()>0) {
						holder.groupItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_deal_arrow_right, 0);
						
						if (position == _position) {
							view.setBackgroundResource(R.color.gray_white2);
		            	} else {
		            		view.setBackgroundResource(R.drawable.listview_item_bg_whitetogray);
		            	}
					}
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
			
			return view;
		}

		private void setTitleText(TextView textView, int i) {
			try {
				String itemText = jsonArray.getJSONObject(i).getString("title");
				if (itemText.contains(":")) {						
					// The limit of -1 keeps trailing empty strings, so "Shop:" gives ["Shop", ""]
					// and index 1 holds "". Without the limit, index 1 would be out of bounds.
					textView.setText(itemText.split("\\:", -1)[1]);
				} else {
					textView.setText(itemText);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns "" when the entry or its "id" is missing.
		 */
		private String getTitleValue(int i) {
			String _value = "";
			try {				
				_value = jsonArray.getJSONObject(i).getString("id");
			} catch (JSONException e) {
			}
			
			return _value;
		}
		
		private String getTitleNameValue(int i) {
			String _value = "";
			try {				
				_value = jsonArray.getJSONObject(i).getString("title");
			} catch (JSONException e) {
			}
			
			return _value;
		}
		
		private int getSubTitleCount(int i) {
			int _value = 0;
			try {
				_value = jsonArray.getJSONObject(i).getJSONArray("sub").length();
			} catch (JSONException e) {

			}
			return _value;
		}
		
		
		private void setSelectItem(int i) {
	    	_position = i;
	    }

        private final class ViewHolder {
        	LinearLayout layout;
        	TextView groupItem;
        }
	}
	


public final class PopSubAdapter extends BaseAdapter {

	/**
	 * The selected sub row index and its parent id. Both must match for a row to be highlighted.
	 */
	private int _position = 0;
	private int _parentid = 0;
	
	@Override
	public int getCount() {
		return jsonSubArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jObject = null;
		try {
			jObject = jsonSubArray.getJSONObject(position);
		} catch (JSONException e) {
		}
		
		return jObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.pomenu_subitem, null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.layout = (LinearLayout) view.findViewById(R.id.pop_item_layout);
			holder.groupItem = (TextView) view.findViewById(R.id.pop_item_textView);
		} else {
			holder = (ViewHolder) view.getTag();
		}		
		
		// Stays "0" when "parentid" is missing. A non-numeric value makes Integer.parseInt below
		// throw NumberFormatException.
		String itemparent = "0";
		try {

			JSONObject jsonObject = jsonSubArray.getJSONObject(position);
			String itemText = jsonObject.getString("title");
			itemparent = jsonObject.getString("parentid");
			
			if (itemText.contains(":") && !Utils.isNull(itemText)) {						
				holder.groupItem.setText(itemText.split("\\:")[0]);
			} else {
				holder.groupItem.setText(itemText);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		holder.groupItem.setCompoundDrawablePadding(8);
        // Example: after setSelectItem(3, 1), row 1 is highlighted only if its parentid is "3".
        // Row 1 in any other parent's list is drawn normally.
        if (position == _position && _parentid == Integer.parseInt(itemparent)) {
        	holder.groupItem.setTextColor(Color.parseColor("#FFFF8C00"));
        	holder.groupItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right_red,0,0,0);
        } else {
        	holder.groupItem.setTextColor(context.getResources().getColor(R.color.gray_black));
        	// The transparent icon takes the same space as the check icon, so the text of plain
        	// and highlighted rows lines up.
        	holder.groupItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_right_transparent,0,0,0);
        }
	

		return view;
	}

	private void setTitleText(TextView textView, int i) {
		try {
			String itemText = jsonSubArray.getJSONObject(i).getString("title");
			if (itemText.contains(":")) {						
				textView.setText(itemText.split("\\:", -1)[1]);
			} else {
				textView.setText(itemText);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String getTitleValue(int i) {
		String _value = "";
		try {				
			_value = jsonSubArray.getJSONObject(i).getString("id");
		} catch (JSONException e) {
		}
		
		return _value;
	}
	
	private void setSelectItem(int parentid, int i) {
		_parentid = parentid;
    	_position = i;
    }

    private final class ViewHolder {
    	LinearLayout layout;
    	TextView groupItem;
    }
	}
}
