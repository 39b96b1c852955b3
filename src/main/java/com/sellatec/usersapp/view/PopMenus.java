/*
 * Popup list built from a JSON array of objects with title and url fields. The constructor
 * inflates the list, measures it at the given width to size the window when no height is given,
 * and showAtLocation places the popup directly above an anchor view. Tapping a row dismisses the
 * popup, then opens the row's url through Utils, or shows a toast when the url is empty.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家自定义菜单的二级菜单：在菜单项上方弹出，列出sub中的各项（title、url），点一项打开其网址
 */
public class PopMenus {

	private Context context;
	private JSONArray jsonArray;
	private PopupWindow popupWindow;
	private View view;

	/**
	 * width、height为弹出框的宽高，height为0时按内容的高度
	 */
	public PopMenus(Context context, JSONArray jsonArray, int width, int height) {
		this.context = context;
		this.jsonArray = jsonArray;

		// Inflated without a parent, because the popup window becomes its host.
		view = LayoutInflater.from(context).inflate(R.layout.popmenus, null);
		ListView listView = (ListView) view.findViewById(R.id.popmenus_list);
		listView.setAdapter(new PopAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismiss();
				try {
					// getString throws JSONException when a key is missing, so a row lacking url
					// or title is only logged after the popup has closed.
					JSONObject ob = PopMenus.this.jsonArray.getJSONObject(position);
					if (!Utils.isNull(ob.getString("url"))) {
						// The link is first passed through Utils.addUrl with "mttoken"; the
						// unmodified url goes as the last argument.
						Utils.DoUrl(PopMenus.this.context,
								Utils.addUrl(PopMenus.this.context, ob.getString("url"), "mttoken"),
								ob.getString("title"), "", "", ob.getString("url"));
					} else {
						Utils.toast(PopMenus.this.context, "服务尚未开通");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Measured at the exact width and at most the screen height, so the content height is
		// known before the window is created.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
		// A height of 0 or less uses the measured content height.
		popupWindow = new PopupWindow(view, width, height > 0 ? height : view.getMeasuredHeight());
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	/**
	 * 在parent的正上方弹出
	 */
	public void showAtLocation(View parent) {
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// The y position is the anchor's top minus the popup height, so the popup's bottom edge
		// meets the anchor's top: anchor at 1500 and height 300 give y 1200.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
				location[1] - popupWindow.getHeight());
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return jsonArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_menuitem, parent, false);
			}
			((TextView) convertView).setText(jsonArray.optJSONObject(position).optString("title"));
			return convertView;
		}
	}
}
