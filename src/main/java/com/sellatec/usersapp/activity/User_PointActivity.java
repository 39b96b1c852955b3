/*
 * Shows the user's total, incoming and outgoing points and a per-type breakdown of incoming or
 * outgoing entries. InitCountTask loads everything once from ApiHelper.UserPointDetail into two
 * lists. The two tabs bind a fresh adapter over one list and set pointInOut. Tapping a row opens
 * User_PointListActivity with the current direction and that row's type, while tapping the total
 * opens it with no extras.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_PointActivity extends baseUserActivity {

    public static final String LOGTAG = User_PointActivity.class.getSimpleName();
    private TextView mTitleTv;
    TextView txt_pointsum,txt_pointsum_in,txt_pointsum_out;
    LinearLayout layout_in,layout_out,layout_pointsum;
    ImageView img_down_in,img_down_out;
    ListView userpointdetail_list;
    /**
     * Either "in" or "out"; it selects which list the ListView shows and which list a row click
     * indexes. It starts as "in" to match the first adapter and the visible arrow.
     */
    private String pointInOut = "in";
    /**
     * Created once and refilled in place by InitCountTask, so any adapter holding one of them sees
     * the new data after notifyDataSetChanged.
     */
    ArrayList<UserPointDetailModel> itemList_in,itemList_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_point_class);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.title_mypoint);
        txt_pointsum = (TextView) findViewById(R.id.txt_pointsum);
        txt_pointsum_in = (TextView) findViewById(R.id.txt_pointsum_in);
        txt_pointsum_out = (TextView) findViewById(R.id.txt_pointsum_out);
        layout_in = (LinearLayout) findViewById(R.id.layout_in);
        layout_out = (LinearLayout) findViewById(R.id.layout_out);
        layout_pointsum = (LinearLayout) findViewById(R.id.layout_pointsum);
        layout_pointsum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launched through the helper with the application context and no direction or
                // type extras.
                Utils.launchActivity(getApplicationContext(),User_PointListActivity.class);
            }
        });
        img_down_in = (ImageView) findViewById(R.id.img_down_in);
        img_down_out = (ImageView) findViewById(R.id.img_down_out);
        // Initial state shows the "in" tab as selected.
        img_down_out.setVisibility(View.INVISIBLE);
        userpointdetail_list = (ListView) findViewById(R.id.userpointdetail_list);
        itemList_in = new ArrayList<>();
        itemList_out = new ArrayList<>();
        // The adapter keeps a reference to itemList_in, not a copy, so filling that list later
        // shows up in this adapter.
        userPointDetailAdapter = new UserPointDetailAdapter(User_PointActivity.this,itemList_in);
        userpointdetail_list.setAdapter(userPointDetailAdapter);

        layout_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pointInOut = "in";
                img_down_in.setVisibility(View.VISIBLE);
                img_down_out.setVisibility(View.INVISIBLE);
                // Each tab press builds a new adapter over the matching list, so the ListView
                // never shows the other list's rows.
                userPointDetailAdapter = new UserPointDetailAdapter(User_PointActivity.this,itemList_in);
                userpointdetail_list.setAdapter(userPointDetailAdapter);
                if(itemList_in.size()>0){
                    userPointDetailAdapter.notifyDataSetChanged();
                }
            }
        });
        layout_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pointInOut = "out";
                img_down_in.setVisibility(View.INVISIBLE);
                img_down_out.setVisibility(View.VISIBLE);
                userPointDetailAdapter = new UserPointDetailAdapter(User_PointActivity.this,itemList_out);
                userpointdetail_list.setAdapter(userPointDetailAdapter);
                if(itemList_out.size()>0){
                    userPointDetailAdapter.notifyDataSetChanged();
                }
            }
        });
        userpointdetail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,long arg3) {
                Intent intent = new Intent(User_PointActivity.this,User_PointListActivity.class);
                intent.putExtra(User_PointListActivity.PARAMS_TAG,pointInOut);
                // The position indexes the list chosen by pointInOut, which is the list the
                // current adapter was built on, so rows and entries match.
                if(pointInOut.equals("in")) {
                    // The type is passed as a string, e.g. type 3 becomes the extra "3".
                    intent.putExtra(User_PointListActivity.PARAMS_GETTYPE, String.valueOf(itemList_in.get(position).type));
                }else{
                    intent.putExtra(User_PointListActivity.PARAMS_GETTYPE, String.valueOf(itemList_out.get(position).type));
                }
                startActivity(intent);
            }
        });
        // Runs with no arguments; the task ignores its Integer varargs.
        new InitCountTask().execute();

        // Passes this activity's LOGTAG so the task can fill the page tips view.
        new InitAppParamsTask((TextView)User_PointActivity.this.findViewById(R.id.tv_page_tips)).execute(LOGTAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("NewApi")
    class InitCountTask extends AsyncTask<Integer,Void,JSONObject> {

        public InitCountTask(){
            startProgressDialog(User_PointActivity.this);
        }

        @SuppressLint("NewApi")
        @Override
        protected JSONObject doInBackground(Integer... integers) {
            JSONObject json = null;
            try {
                // Either exception leaves json null, and onPostExecute then changes nothing.
                json = ApiHelper.UserPointDetail(getApplicationContext());
            }catch (IOException e){
            }catch (JSONException e){
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            stopProgressDialog();
            try {
                // Anything other than status "1" keeps the previous texts and lists.
                if (result != null && result.getString("status").equals("1")) {
                    txt_pointsum.setText(result.getString("pointcount"));
                    txt_pointsum_in.setText(result.getString("point_in"));
                    txt_pointsum_out.setText(result.getString("point_out"));
                    // Both lists are cleared first so a repeated load does not duplicate rows. A
                    // JSONException partway through leaves them only partly filled.
                    itemList_in.clear();
                    itemList_out.clear();
                    int i;
                    JSONArray jarray = result.getJSONArray("inlist");
                    for(i=0;i<jarray.length();i++){
                        JSONObject ob = jarray.getJSONObject(i);
                        UserPointDetailModel bd = new UserPointDetailModel();
                        bd.value = ob.getString("value");
                        // The type arrives as a string and is stored as an int, e.g. "2" becomes
                        // 2.
                        bd.type = Integer.parseInt(ob.getString("type"));
                        itemList_in.add(bd);
                    }
                    jarray = result.getJSONArray("outlist");
                    for(i=0;i<jarray.length();i++){
                        JSONObject ob = jarray.getJSONObject(i);
                        UserPointDetailModel bd = new UserPointDetailModel();
                        bd.value = ob.getString("value");
                        bd.type = Integer.parseInt(ob.getString("type"));
                        itemList_out.add(bd);
                    }
                    // Only the adapter currently bound is notified; the other list is shown when
                    // its tab press creates a new adapter.
                    userPointDetailAdapter.notifyDataSetChanged();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /*-------------------------------------------------------*
     *                       积分明细列表                      *
     *-------------------------------------------------------*/
    private UserPointDetailAdapter userPointDetailAdapter;

    /**
     * Renders each entry's value in item_userpointdetail, reusing rows through
     * UserPointDetailViewHolder.
     */
    public class UserPointDetailAdapter extends BaseAdapter {
        /* 上下文 */
        private Context mContext;
        /*填充器*/
        private LayoutInflater mInflater;
        /* 数据 */
        ArrayList<UserPointDetailModel> itemList;

        public UserPointDetailAdapter(Context _context, ArrayList<UserPointDetailModel> _itemList) {
            mContext = _context;
            itemList = _itemList;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return itemList.size();
        }

        /**
         * Returns the position itself, not the model; the click listener reads the lists directly
         * instead.
         */
        public Object getItem(int int_position) {
            return int_position;
        }

        public long getItemId(int int_position) {
            return int_position;
        }

        /**
         * 以下是将数据显示在屏幕的代码
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            UserPointDetailViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_userpointdetail, null);
                holder = new UserPointDetailViewHolder();

                holder.tv_pointdetail_value = (TextView) convertView.findViewById(R.id.tv_pointdetail_value);

                // The view id is set only when a row is first inflated, so a recycled view keeps
                // the type of the row that created it.
                convertView.setId(itemList.get(position).type);

                /*将view和holder绑定在一起*/
                convertView.setTag(holder);

            } else {
                holder = (UserPointDetailViewHolder) convertView.getTag();
            }

            // Runs for new and recycled views alike, so the text always matches the current
            // position.
            holder.tv_pointdetail_value.setText(itemList.get(position).value);

            return convertView;
        }
    }
    /*-------------------------------------------------------*
     *                       数据结构模型                      *
     *-------------------------------------------------------*/
    public class UserPointDetailModel {
        /**
         * Text shown in the row.
         */
        public String value;
        /**
         * Numeric type parsed from the response, sent to User_PointListActivity as PARAMS_GETTYPE.
         */
        public int type;
    }
    /*-------------------------------------------------------*
     *                        ViewHolder                     *
     *-------------------------------------------------------*/
    public class UserPointDetailViewHolder {
        public TextView tv_pointdetail_value;
    }
}
