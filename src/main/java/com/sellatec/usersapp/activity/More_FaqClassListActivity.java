/*
 * Lists FAQ categories fetched from the server and opens the question list for the category the
 * user taps. itemList is passed to FaqClassAdapter while still empty. InitFaqClassTask then
 * appends the parsed categories to it and notifies the adapter, and the click handler indexes into
 * the same list by row position. onCreate starts two tasks: one loads the categories, the other
 * loads the page tip for LOGTAG into tv_page_tips.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.adapter.FaqClassAdapter;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.FileService;
import com.sellatec.usersapp.model.HomeNewsclassDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:常见问题分类页面，点分类进入该分类的问题列表
 * <p>
 */
@SuppressLint("NewApi")
public class More_FaqClassListActivity extends baseUserActivity {

    private ListView mListView;
    private FaqClassAdapter faqClassAdapter;
    /**
     * Filled only by InitFaqClassTask and read by the click handler. A click position therefore
     * maps to the category parsed at that index.
     */
    ArrayList<HomeNewsclassDetail> itemList;
    private TextView mTitleTv;

    /**
     * Sent as the page name to InitAppParamsTask. Changing this string changes which server tip
     * the page shows.
     */
    public static String LOGTAG = "More_FaqClassListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_faq_classlist);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(getResources().getString(R.string.title_faqlist));

        mListView = (ListView) findViewById(R.id.faq_list);
        itemList = new ArrayList<HomeNewsclassDetail>();
        faqClassAdapter = new FaqClassAdapter(this, itemList);
        mListView.setAdapter(faqClassAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes itemList directly, so rows must stay in the same order as the
                // list.
                HomeNewsclassDetail item = itemList.get(position);
                // 记下看过的分类，去掉"新"标记
                try {
                    // Save failures are only printed. The adapter refresh and the navigation below
                    // still run.
                    FileService.saveNewsClassVisited(getApplicationContext(), item.isnew, item.classid);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Redraws the rows after the visit is saved and before the next page opens.
                faqClassAdapter.notifyDataSetChanged();

                Intent intent = new Intent(More_FaqClassListActivity.this, More_FaqListActivity.class);
                // The category id travels as PARAMS_TAG. The category title is not passed.
                intent.putExtra(More_FaqListActivity.PARAMS_TAG, item.classid);
                startActivity(intent);
            }
        });

        // The category load and the tip load do not depend on each other. The tip task gets the
        // view it fills and LOGTAG as its page name.
        new InitFaqClassTask().execute();
        new InitAppParamsTask((TextView) findViewById(R.id.tv_page_tips)).execute(LOGTAG);
    }

    /**
     * 取常见问题分类
     */
    class InitFaqClassTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Created on the UI thread, so the dialog appears before the request starts. onPostExecute
         * dismisses it whatever the result.
         */
        public InitFaqClassTask() {
            startProgressDialog(More_FaqClassListActivity.this);
        }

        protected JSONObject doInBackground(String... arg0) {
            JSONObject result = null;
            try {
                // Requests type "faqclass" with an empty ptype and page 1. Only that first page is
                // ever loaded; there is no paging here.
                result = ApiHelper.FaqList(getApplicationContext(), "faqclass", "", 1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            stopProgressDialog();
            try {
                // The list is parsed only when status is "1". Each entry needs id, title and
                // isnew, or getString throws and the rest of the list is skipped.
                if (result != null && result.getString("status").equals("1")) {
                    JSONArray jarray = result.getJSONArray("list");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject ob = jarray.getJSONObject(i);
                        HomeNewsclassDetail bd = new HomeNewsclassDetail();
                        bd.classid = ob.getString("id");
                        bd.title = ob.getString("title");
                        // Kept as the raw string from the server and passed unchanged to
                        // saveNewsClassVisited on click.
                        bd.isnew = ob.getString("isnew");
                        itemList.add(bd);
                    }
                    faqClassAdapter.notifyDataSetChanged();
                } else if (result != null) {
                    toast(result.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
