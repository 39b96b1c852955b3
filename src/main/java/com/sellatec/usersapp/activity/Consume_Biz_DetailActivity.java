/*
 * Shows one business's detail page and lets the signed-in user record a consumption there.
 * onCreate reads the launch extras, wires the views and the amount popup, then starts two
 * background loads: the user's point count (InitCountTask) and, when a tag was passed, the
 * business detail (InitBizDetailTask). When the detail arrives it fills the shared model field and
 * the share fields (gotag, gourl and the rest), and builds the banner, address, phone, summary,
 * news, product, sub-business, function-button and custom-menu sections from it. Most click
 * handlers use model or model.id, so their data comes from that load. Confirming an amount runs
 * PostBizTask, and its reply is forwarded to Consume_Biz_Comment_Post_activity.
 */
package com.sellatec.usersapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellatec.usersapp.R;
import com.sellatec.usersapp.common.ApiHelper;
import com.sellatec.usersapp.common.AsyncBitmapLoader;
import com.sellatec.usersapp.common.ImageLoader;
import com.sellatec.usersapp.common.Utils;
import com.sellatec.usersapp.model.BizDetailModel;
import com.sellatec.usersapp.model.HomeViewFlowModel;
import com.sellatec.usersapp.view.CustomDialog;
import com.sellatec.usersapp.view.ImageCycleView;
import com.sellatec.usersapp.view.PopMenus;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the admin review label (right_title). The share icon and the
 * popup buttons use the separate listener field instead.
 */
public class Consume_Biz_DetailActivity extends baseActivity implements OnClickListener {
    public static final String LOGTAG = Consume_Biz_DetailActivity.class
            .getSimpleName();
    /**
     * Intent extra keys this screen reads in onCreate. SubClickListenr launches this same screen
     * with the literal key "tag", which matches PARAMS_TAG.
     */
    public static final String PARAMS_TAG = "tag";
    public static final String PARAMS_URL = "url";
    public static final String PARAMS_TITLE = "title";
    public static final String PARAMS_ZHAIYAO = "zhaiyao";
    public static final String PARAMS_IMG = "img";
    public static final String PARAMS_CANCONSUME = "canconsume";
    /**
     * Banner carousel, fed from viewflowitemList once the detail has loaded.
     */
    ImageCycleView biz_ad_view;
    RelativeLayout layout_bizaddress,layout_sub, layout_phone, layout_news, layout_pro, layout_content,
            layout_funbtns,layout_comment;
    LinearLayout layout_newscontainer, layout_procontainer, layout_subcontainer,
            layout_funbtnscontainer,layout_customemenu,layout_btn;
    LinearLayout layout_custommenu;
    TextView tv_biz_content, tv_bizaddress, tv_biztel, tv_news_more, tv_pro_more,
            tv_content_top, tv_sub_top,tv_commenttitle,tv_commentsubtitle,tv_news_top,tv_pro_top;
    private ImageView Img_shenghe_biz,right_img;
    private TextView mTitleTv,right_title;
    Button btnExchange;
    /**
     * Share and launch values. onCreate replaces them with the intent extras, so any extra that is
     * absent becomes null. A successful detail load then overwrites them again with the server's
     * values, and share() always reads whatever is current.
     */
    private String gotag = "", gourl = "", gotitle = "", gozhaiyao = "",
            goimg = "", gocanconsume = "0";
    /**
     * Banner entries rebuilt on every detail load. It holds one entry per focuslist item, or a
     * single entry made from model.banner when focuslist is empty.
     */
    ArrayList<HomeViewFlowModel> viewflowitemList;
    /**
     * Stays null until InitBizDetailTask gets a status of "1". Every click handler that reads
     * model fields is registered or guarded with that in mind.
     */
    BizDetailModel model = null;

    @Override
    @SuppressLint({ "InflateParams", "NewApi" })
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_biz_detail);
        // getExtras() returns null when the intent carries no extras at all. The sub-business
        // click always puts "tag", so that path always has a Bundle; the other five keys then read
        // as null here.
        gotag = getIntent().getExtras().getString(PARAMS_TAG);
        gourl = getIntent().getExtras().getString(PARAMS_URL);
        gotitle = getIntent().getExtras().getString(PARAMS_TITLE);
        gozhaiyao = getIntent().getExtras().getString(PARAMS_ZHAIYAO);
        goimg = getIntent().getExtras().getString(PARAMS_IMG);
        gocanconsume = getIntent().getExtras().getString(PARAMS_CANCONSUME);
        Log.e("webbroswer", "gourl=========" + gourl);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(gotitle);

        right_title = (TextView) findViewById(R.id.right_title);
        right_title.setOnClickListener(this);
        Img_shenghe_biz = (ImageView) findViewById(R.id.Img_shenghe_biz);
        right_img = (ImageView) findViewById(R.id.right_img);
        // The share icon uses the shared listener field rather than this activity's onClick, so it
        // is handled by the R.id.right_img case there.
        right_img.setBackgroundResource(R.drawable.title_bar_share_selector);

        right_img.setVisibility(View.VISIBLE);
        right_img.setOnClickListener(listener);

        // 底部兑换按钮栏
        layout_btn = (LinearLayout) findViewById(R.id.layout_btn);

        btnExchange = (Button) findViewById(R.id.btnExchange);
        // The consumption popup's view is inflated once here and reused for every open. Its OK and
        // close buttons, amount field and point label are looked up from popView below.
        popView = LayoutInflater.from(this).inflate(
                R.layout.pop_score_consume, null);
        // Caps the amount field at six characters. When a seventh is typed, afterTextChanged drops
        // the last one, so "1234567" becomes "123456".
        mTextWatcherTradeMoney = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!pop_exchange_num.getText().toString().equals("")
                        && pop_exchange_num.getText().toString().length() > 6) {
                    // The watcher is detached before setText because setText fires
                    // afterTextChanged again. Without this, the handler would call itself
                    // recursively while trimming.
                    pop_exchange_num.removeTextChangedListener(this);
                    pop_exchange_num.setText(pop_exchange_num.getText()
                            .toString().substring(0, pop_exchange_num.getText()
                                    .toString().length() - 1));
                    pop_exchange_num.addTextChangedListener(this);// 加上监听
                    return;
                }

            }
        };
        // The last constructor argument makes the popup focusable, so the amount field can receive
        // keyboard input.
        popupWindow_exchange = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that the outside-touch setting below can dismiss the
        // popup.
        popupWindow_exchange.setBackgroundDrawable(new ColorDrawable());
        popupWindow_exchange.setAnimationStyle(0);
        popupWindow_exchange.setFocusable(true);
        popupWindow_exchange.setOutsideTouchable(true);
        // Asks for the soft keyboard and resizes the window, so the amount field stays visible
        // above the keyboard.
        popupWindow_exchange.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_exchange
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popView.findViewById(R.id.pop_exchange_btn_ok).setOnClickListener(
                listener);
        popView.findViewById(R.id.pop_exchange_close).setOnClickListener(
                listener);
        pop_exchange_num = ((EditText) popView
                .findViewById(R.id.pop_exchange_num));
        pop_exchange_num.addTextChangedListener(mTextWatcherTradeMoney);
        pop_point_count = ((TextView) popView
                .findViewById(R.id.pop_point_count));
        // darkView is only assigned here; nothing in this class reads it afterwards.
        darkView = findViewById(R.id.main_darkview);

        viewflowitemList = new ArrayList<HomeViewFlowModel>();
        biz_ad_view = (ImageCycleView) findViewById(R.id.biz_ad_view);
        layout_bizaddress = (RelativeLayout) findViewById(R.id.layout_bizaddress);
        layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
        layout_news = (RelativeLayout) findViewById(R.id.layout_news);
        layout_pro = (RelativeLayout) findViewById(R.id.layout_pro);
        layout_sub = (RelativeLayout) findViewById(R.id.layout_sub);
        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        layout_funbtns = (RelativeLayout) findViewById(R.id.layout_funbtns);
        layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
        tv_biz_content = (TextView) findViewById(R.id.tv_biz_content);
        tv_bizaddress = (TextView) findViewById(R.id.tv_bizaddress);
        tv_biztel = (TextView) findViewById(R.id.tv_biztel);
        tv_news_more = (TextView) findViewById(R.id.tv_news_more);
        tv_pro_more = (TextView) findViewById(R.id.tv_pro_more);
        tv_content_top = (TextView) findViewById(R.id.tv_content_top);
        tv_sub_top = (TextView) findViewById(R.id.tv_sub_top);
        tv_news_top = (TextView) findViewById(R.id.tv_news_top);
        tv_pro_top = (TextView) findViewById(R.id.tv_pro_top);
        tv_commenttitle = (TextView) findViewById(R.id.tv_commenttitle);
        tv_commentsubtitle = (TextView) findViewById(R.id.tv_commentsubtitle);

        layout_newscontainer = (LinearLayout) findViewById(R.id.layout_newscontainer);
        layout_procontainer = (LinearLayout) findViewById(R.id.layout_procontainer);
        layout_subcontainer = (LinearLayout) findViewById(R.id.layout_subcontainer);
        layout_funbtnscontainer = (LinearLayout) findViewById(R.id.layout_funbtnscontainer);
        layout_customemenu = (LinearLayout) findViewById(R.id.layout_customemenu);
        layout_custommenu = (LinearLayout) findViewById(R.id.layout_custommenu);

        // The point-count request always runs. The detail request runs only when a tag is present,
        // so without a tag every model-dependent section keeps its layout default.
        new InitCountTask().execute();
        if (!Utils.isNull(gotag)) {
            new InitBizDetailTask().execute(gotag);
        }

        // Opens the comment list for this business. The handler returns early until model is set,
        // so taps made before the detail loads do nothing.
        layout_comment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (model == null) {
                    return;
                }
                Intent intent = new Intent(Consume_Biz_DetailActivity.this,
                        Consume_Biz_Comment_ListActivity.class);
                intent.putExtra(Consume_Biz_Comment_ListActivity.PARAMS_BIZID,
                        model.id);
                intent.putExtra(Consume_Biz_Comment_ListActivity.PARAMS_BIZNAME,
                        model.title);
                intent.putExtra(Consume_Biz_Comment_ListActivity.PARAMS_AUDIOMAX,
                        model.commentaudiomax);
                intent.putExtra(Consume_Biz_Comment_ListActivity.PARAMS_AUDIOTIPS,
                        model.commentaudiotips);
                startActivity(intent);
            }
        });
    }
    /**
     * Returns true for "0" and for any all-digit string that starts with 0, such as "012". It
     * returns false for "" and for "120". The OK button rejects amounts that match, so a lone "0"
     * is refused there.
     */
    public static boolean isNumericBeginZero(String str) {
        return str.matches("^0\\d*$");
    }
    // 显示弹出键盘的菜单
    public void btnShowExchange_Click(View v) {
        // The signature, public with one View parameter, is the one an android:onClick handler
        // needs. When no login is found, the handler shows a toast, calls Utils.UserExit and
        // closes this screen instead of opening the popup.
        if (!Utils.IsLogin(getApplicationContext())) {
            toast("找不到您的登录信息，请重新登录");
            try {
                Utils.UserExit(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.finish();
        } else {
            // enable(..., false) shows the popup; enable(..., true) hides it.
            enable(popupWindow_exchange, false);// 显示对话框
        }
    }

    /**
     * Validates the amount and then submits it. An empty value or exactly "0" only shows a toast,
     * and the popup stays open. The money argument is used only for these checks, because
     * PostBizTask reads the amount from pop_exchange_num itself.
     */
    private void saveConsume(String money) {
        if (Utils.isNull(money)) {
            toast("消费金额不能为空哦");
        } else if(money.equals("0")){
            toast("消费金额不能为零哦");
        } else {
            // The OK button is disabled first. enable(..., true) on the next line then dismisses
            // the popup and enables the button again, so it is usable the next time the popup
            // opens.
            popView.findViewById(R.id.pop_exchange_btn_ok).setEnabled(false);
            enable(popupWindow_exchange,true);
            // The task's constructor starts the progress dialog, and onPostExecute stops it again.
            new PostBizTask().execute();
        }
    }

    /**
     * The flag means "close". true dismisses the popup and enables its OK button; false shows the
     * popup at the bottom-right corner of R.id.main.
     */
    private void enable(PopupWindow popupWindow, boolean flag) {
        if (flag) {
            popupWindow.dismiss();
            popView.findViewById(R.id.pop_exchange_btn_ok).setEnabled(true);
        } else {
            popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT,
                    0, 0);

        }

    }

    /**
     * Rebuilds the news section from model.newslist, one inflated row per entry. The whole section
     * is hidden when the array is null or empty. A JSONException from any entry stops the build at
     * that row and reaches InitBizDetailTask's catch.
     */
    private void setNewsData() throws JSONException {
        if (model.newslist != null && model.newslist.length() > 0) {
            layout_news.setVisibility(View.VISIBLE);
            // Clears earlier rows so that a repeated detail load does not add the list twice.
            layout_newscontainer.removeAllViews();
            for (int i = 0; i < model.newslist.length(); i++) {
                JSONObject ob = model.newslist.getJSONObject(i);
                LinearLayout layout = (LinearLayout) ((LayoutInflater) Consume_Biz_DetailActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_biznewslist, null);
                ImageView img_newstitlepic = (ImageView) layout
                        .findViewById(R.id.img_newstitlepic);
                TextView tv_newssubtitle = (TextView) layout
                        .findViewById(R.id.tv_newssubtitle);
                TextView tv_newstitle = (TextView) layout
                        .findViewById(R.id.tv_newstitle);
                View line_biznews = layout
                        .findViewById(R.id.line_biznews);
                // Hides the divider on the first row only, so dividers appear only between rows.
                if (i == 0) {
                    line_biznews.setVisibility(View.GONE);
                } else {
                    line_biznews.setVisibility(View.VISIBLE);
                }
                tv_newstitle.setText(ob.getString("title"));
                tv_newssubtitle.setText(ob.getString("zhaiyao"));
                // A new ImageLoader is made for each row. When "pic" is empty, the image view is
                // hidden and the text takes the space.
                if (!Utils.isNull(ob.getString("pic"))) {
                    ImageLoader imageLoader = new ImageLoader(
                            getApplicationContext());
                    imageLoader.loadImage(ob.getString("pic"),img_newstitlepic);
                } else {
                    img_newstitlepic.setVisibility(View.GONE);
                }
                // The row's tag holds linkurl. The click handler reads it back and passes it to
                // Utils.DoUrl twice, along with the entry's title, pic and summary.
                layout.setTag(ob.getString("linkurl"));
                layout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Utils.DoUrl(getApplicationContext(), v.getTag()
                                    .toString(), ob.getString("title"),
                                    ob.getString("pic"),
                                    ob.getString("zhaiyao"), v.getTag()
                                            .toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                layout_newscontainer.addView(layout);
            }
            // "More" opens the full news list, passing the business id, its name and the section
            // title (remamenews) as the page name.
            tv_news_more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Consume_Biz_DetailActivity.this,
                            Consume_Biz_News_ListActivity.class);
                    intent.putExtra(Consume_Biz_News_ListActivity.PARAMS_BIZID,
                            model.id);
                    intent.putExtra(Consume_Biz_News_ListActivity.PARAMS_BIZNAME,
                            model.title);
                    intent.putExtra(Consume_Biz_News_ListActivity.PARAMS_PAGENAME,
                            model.remamenews);
                    startActivity(intent);
                }
            });
        } else {
            layout_news.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the product section from model.prolist in the same way as setNewsData: clear, one row
     * per entry, no divider on row 0, image hidden when "pic" is empty. It hides the section when
     * the array is null or empty.
     */
    private void setProData() throws JSONException {
        if (model.prolist != null && model.prolist.length() > 0) {
            layout_pro.setVisibility(View.VISIBLE);
            layout_procontainer.removeAllViews();
            for (int i = 0; i < model.prolist.length(); i++) {
                JSONObject ob = model.prolist.getJSONObject(i);
                LinearLayout layout = (LinearLayout) ((LayoutInflater) Consume_Biz_DetailActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_bizproductlist, null);
                ImageView img_protitlepic = (ImageView) layout
                        .findViewById(R.id.img_protitlepic);
                TextView tv_prosubtitle = (TextView) layout
                        .findViewById(R.id.tv_prosubtitle);
                TextView tv_protitle = (TextView) layout
                        .findViewById(R.id.tv_protitle);
                View line_bizproduct = layout
                        .findViewById(R.id.line_bizproduct);
                if (i == 0) {
                    line_bizproduct.setVisibility(View.GONE);
                } else {
                    line_bizproduct.setVisibility(View.VISIBLE);
                }
                tv_protitle.setText(ob.getString("title"));
                tv_prosubtitle.setText(ob.getString("zhaiyao"));
                if (!Utils.isNull(ob.getString("pic"))) {
                    ImageLoader imageLoader = new ImageLoader(
                            getApplicationContext());
                    imageLoader.loadImage(ob.getString("pic"),img_protitlepic);
                } else {
                    img_protitlepic.setVisibility(View.GONE);
                }
                // As with news, the row tag carries linkurl, and it is passed twice to Utils.DoUrl
                // on click.
                layout.setTag(ob.getString("linkurl"));
                layout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Utils.DoUrl(getApplicationContext(), v.getTag()
                                    .toString(), ob.getString("title"),
                                    ob.getString("pic"),
                                    ob.getString("zhaiyao"), v.getTag()
                                            .toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                layout_procontainer.addView(layout);
            }
            // Opens the full product list with the business id, name and product section title.
            tv_pro_more.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Consume_Biz_DetailActivity.this,
                            Consume_Biz_Product_ListActivity.class);
                    intent.putExtra(
                            Consume_Biz_Product_ListActivity.PARAMS_BIZID, model.id);
                    intent.putExtra(Consume_Biz_Product_ListActivity.PARAMS_BIZNAME,
                            model.title);
                    intent.putExtra(Consume_Biz_Product_ListActivity.PARAMS_PAGENAME,
                            model.remameproduct);
                    startActivity(intent);
                }
            });
        } else {
            layout_pro.setVisibility(View.GONE);
        }
    }

    /**
     * Lists related businesses by title, using the section heading from sublistname. Each row
     * stores its "tag", and tapping a row opens another instance of this screen for that business.
     */
    private void setSubBizData() throws JSONException {
        if (model.sublist != null && model.sublist.length() > 0) {
            layout_sub.setVisibility(View.VISIBLE);
            layout_subcontainer.removeAllViews();
            tv_sub_top.setText(model.sublistname);
            for (int i = 0; i < model.sublist.length(); i++) {
                JSONObject ob = model.sublist.getJSONObject(i);
                LinearLayout layout = (LinearLayout) ((LayoutInflater) Consume_Biz_DetailActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_bizsublist, null);
                TextView tv_subbiztitle = (TextView) layout
                        .findViewById(R.id.tv_subbiztitle);
                tv_subbiztitle.setText(ob.getString("title"));
                layout.setTag(ob.getString("tag"));
                layout.setOnClickListener(new SubClickListenr());
                layout_subcontainer.addView(layout);
            }
        } else {
            layout_sub.setVisibility(View.GONE);
        }
    }

    /**
     * Shared click handler for sub-business rows. It reads the target's tag back from the tapped
     * view.
     */
    class SubClickListenr implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(Consume_Biz_DetailActivity.this,
                    Consume_Biz_DetailActivity.class);
            // Only the tag is passed, so the new screen starts with null title, URL and image
            // until its own detail load replaces them.
            intent.putExtra("tag", v.getTag().toString());
            startActivity(intent);
        }
    }

    /**
     * Builds the function-button grid from model.funbtns. It uses "icon" for the picture, hiding
     * it when empty, and "link" for the row tag. It hides the section when the array is null or
     * empty.
     */
    private void setFunbtnsData() throws JSONException {
        if (model.funbtns != null && model.funbtns.length() > 0) {
            layout_funbtns.setVisibility(View.VISIBLE);
            layout_funbtnscontainer.removeAllViews();
            for (int i = 0; i < model.funbtns.length(); i++) {
                JSONObject ob = model.funbtns.getJSONObject(i);
                LinearLayout layout = (LinearLayout) ((LayoutInflater) Consume_Biz_DetailActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_bizfunbtnslist, null);
                ImageView img_funbtnpic = (ImageView) layout
                        .findViewById(R.id.img_funbtnpic);
                TextView tv_funbtntitle = (TextView) layout
                        .findViewById(R.id.tv_funbtntitle);
                TextView tv_funbtnsubtitle = (TextView) layout
                        .findViewById(R.id.tv_funbtnsubtitle);
                tv_funbtntitle.setText(ob.getString("title"));
                tv_funbtnsubtitle.setText(ob.getString("subtitle"));
                if (!Utils.isNull(ob.getString("icon"))) {
                    ImageLoader imageLoader = new ImageLoader(
                            getApplicationContext());
                    imageLoader.loadImage(ob.getString("icon"),img_funbtnpic);
                } else {
                    img_funbtnpic.setVisibility(View.GONE);
                }
                layout.setTag(ob.getString("link"));
                layout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The title is passed in both the title position and the position the
                            // news rows use for the summary.
                            Utils.DoUrl(getApplicationContext(), v.getTag()
                                    .toString(), ob.getString("title"),
                                    ob.getString("icon"),
                                    ob.getString("title"), v.getTag()
                                            .toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                layout_funbtnscontainer.addView(layout);
            }
        } else {
            layout_funbtns.setVisibility(View.GONE);
        }
    }

    /**
     * The custom bottom menu and the exchange button are shown exclusively: a non-empty
     * customemenu array hides btnExchange, and otherwise the menu bar is hidden and the button
     * shown.
     */
    private void setCustomMenu() throws JSONException {
        if (model.customemenu != null && model.customemenu.length() > 0) {
            layout_customemenu.setVisibility(View.VISIBLE);
            btnExchange.setVisibility(View.GONE);
            layout_custommenu.removeAllViews();
            JSONArray btnJson = model.customemenu;

            for (int i = 0; i < btnJson.length(); i++) {
                final JSONObject ob = btnJson.getJSONObject(i);
                LinearLayout layout = (LinearLayout) ((LayoutInflater) Consume_Biz_DetailActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_biz_custommenu, null);
                // Each item gets weight 1.0, so N items share the bar's width equally; with three
                // items, each takes a third.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                layout.setLayoutParams(lp);
                TextView tv_custommenu_name = (TextView) layout
                        .findViewById(R.id.tv_custommenu_name);
                tv_custommenu_name.setText(ob.getString("title"));
                // An up-arrow drawable on the right marks items that have a "sub" array and open a
                // popup menu instead of a link.
                if (ob.getJSONArray("sub").length() > 0) {
                    tv_custommenu_name.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_arrow_up_black, 0);
                } else {
                    tv_custommenu_name.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, 0, 0);
                }
                layout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Items without sub-entries act as direct links. A non-empty "url" is
                            // opened after Utils.addUrl adds the "mttoken" parameter, while the
                            // original url goes in the last argument. An empty url only shows a
                            // toast.
                            if (ob.getJSONArray("sub").length() == 0) {
                                if (!Utils.isNull(ob.getString("url"))) {
                                    Utils.DoUrl(
                                            getApplicationContext(),
                                            Utils.addUrl(
                                                    getApplicationContext(),
                                                    ob.getString("url"),
                                                    "mttoken"),
                                            ob.getString("title"), "", "",
                                            ob.getString("url"));
                                } else {
                                    Utils.toast(getApplicationContext(),
                                            "服务尚未开通");
                                }

                            } else {
                                // The popup menu is built from the "sub" array and given a width
                                // 10 pixels wider than the tapped item. A 200 px item, for
                                // example, gives a 210 px menu.
                                popupWindow_custommenu = new PopMenus(
                                        getApplicationContext(), ob
                                        .getJSONArray("sub"),
                                        v.getWidth() + 10, 0);
                                popupWindow_custommenu
                                        .showAtLocation(v);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                layout_custommenu.addView(layout);
            }
        } else {
            layout_customemenu.setVisibility(View.GONE);
            btnExchange.setVisibility(View.VISIBLE);
        }
    }

    // 分享及兑换弹窗的点击处理
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The two hiding cases and the OK case end by calling enable or saveConsume. The
            // R.id.right_img case shares the page.
            switch (v.getId()) {
                case R.id.right_img:
                    share();
                    break;
                // Both the exchange row and the exchange button open the amount popup.
                case R.id.layout_exchange:
                    enable(popupWindow_exchange, false);
                    break;
                case R.id.btnExchange:
                    enable(popupWindow_exchange, false);
                    break;
                case R.id.pop_exchange_close:
                    enable(popupWindow_exchange, true);// 隐藏对话框
                    break;
                // Amounts with a leading zero, including "0" itself, clear the field and show a
                // toast. In that branch there is no break, so control falls into default, which
                // only breaks.
                case R.id.pop_exchange_btn_ok:
                    String moneypay = pop_exchange_num.getText().toString();
                    if(isNumericBeginZero(moneypay)){
                        pop_exchange_num.setText("");
                        toast("输入不合法哦");
                       }else {
                            // Anything else, including "", goes to saveConsume, which checks for
                            // empty input itself.
                            saveConsume(moneypay);// 开始兑换
                            break;
                        }
                    default:
                        break;
                    }
            }
    };

    /**
     * 弹出分享
     */
    private void share() {
        // Shares whatever gotitle, gozhaiyao, gourl and goimg hold right now: the intent's values
        // before the detail loads, and the server's afterwards.
        Utils.shareMsg(this, gotitle, gozhaiyao, gourl, goimg);
    }

    @Override
    public void onClick(View v) {
        // Handles only right_title. The confirmation message embeds the label's current text,
        // which is either "审核" or "撤审".
        switch (v.getId()) {  //获取当前控件组件的id
            case R.id.right_title:
                CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(this);
                customBuilder1.setMessage("确认此商圈"+right_title.getText().toString()+"么");
                customBuilder1.setPositiveButton(R.string.confirmtext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The review request runs only after the user confirms. Cancelling just
                        // closes the dialog.
                        new AdminCheckTask().execute();
                        dialog.dismiss();
                    }
                });
                customBuilder1.setNegativeButton(R.string.canceltext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                customBuilder1.create().show();
                break;
        }
    }
    /**
     * Sends the admin review request for model.id and toggles the review label. It is reached only
     * from the confirmation dialog on right_title.
     */
    @SuppressLint("NewApi")
    class AdminCheckTask extends AsyncTask<Integer, Void, JSONObject> {

        @Override
        @SuppressLint("NewApi")
        protected JSONObject doInBackground(Integer... args) {
            // Stays null when the call throws, and onPostExecute then does nothing.
            JSONObject object = null;
            try {
                object = ApiHelper.ExchangeAdminbizcheck(
                        getApplicationContext(), model.id);
            } catch ( IOException | JSONException  e) {

            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // When the status is "1", the label switches between "审核" and "撤审", and the review
                // image is shown with "审核" and hidden with "撤审". That matches the state
                // InitBizDetailTask sets from bizstatus. Either way the server's msg is shown as a
                // toast.
                if (result != null) {
                    if(result.getString("status").equals("1")){
                        if (right_title.getText().toString().equals("审核")) {
                            right_title.setText("撤审");
                            Img_shenghe_biz.setVisibility(View.GONE);
                        } else {
                            right_title.setText("审核");
                            Img_shenghe_biz.setVisibility(View.VISIBLE);
                        }
                        toast(result.getString("msg"));
                    }else{
                        toast(result.getString("msg"));
                    }
                }
            } catch ( JSONException e ) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Loads the business detail for the tag passed to execute() and fills every section of the
     * screen. The constructor starts the progress dialog, so the task must be created on the UI
     * thread, as onCreate does.
     */
    @SuppressLint("NewApi")
    class InitBizDetailTask extends AsyncTask<String, Void, JSONObject> {

        public InitBizDetailTask() {
            startProgressDialog(Consume_Biz_DetailActivity.this);
        }


        @Override
        @SuppressLint("NewApi")

        protected JSONObject doInBackground(String... args) {
            JSONObject object = null;
            try {
                // A failure leaves object null. onPostExecute then stops the dialog and does
                // nothing else.
                object = ApiHelper.BizDetail(getApplicationContext(), args[0]);

            } catch (IOException | JSONException e) {
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // The dialog is stopped before any parsing, so it closes even when the reply is null,
            // fails, or throws while parsing.
            stopProgressDialog();
            try {
                if (result != null) {
                    if (result.getString("status").equals("1")) {
                        // Overwrites the launch values with the server's, so share(), the exchange
                        // post and the title use the loaded data.
                        gotag = result.getString("biztag");
                        gourl = result.getString("linkurl");
                        gotitle = result.getString("title");
                        gozhaiyao = result.getString("zhaiyao");
                        goimg = result.getString("pic");
                        gocanconsume = result.getString("canconsume");
                        // Each getString or getJSONArray throws when its key is missing. One
                        // absent field stops the whole fill, and the sections built after it keep
                        // their earlier state.
                        model = new BizDetailModel();
                        model.id = result.getString("id");
                        model.bizaddress = result.getString("bizaddress");
                        model.biztag = result.getString("biztag");
                        model.biztel = result.getString("biztel");
                        model.canconsume = result.getString("canconsume");
                        model.click = result.getString("click");
                        model.lat = result.getString("lat");
                        model.lng = result.getString("lng");
                        model.linkurl = result.getString("linkurl");
                        model.detailurl = result.getString("detailurl");
                        model.pic = result.getString("pic");
                        model.banner = result.getString("banner");
                        model.title = result.getString("title");
                        model.zhaiyao = result.getString("zhaiyao");
                        model.sublistname = result.getString("sublistname");
                        model.newslist = result.getJSONArray("newslist");
                        model.focuslist = result.getJSONArray("focuslist");
                        model.prolist = result.getJSONArray("prolist");
                        model.sublist = result.getJSONArray("sublist");
                        model.remamenews = result.getString("remamenews");
                        model.remameproduct = result.getString("remameproduct");
                        model.remamecontent = result.getString("remamecontent");
                        model.funbtns = result.getJSONArray("funbtns");
                        model.commentcount = result.getString("commentcount");
                        model.commentlist = result.getJSONArray("commentlist");
                        model.customemenu = result.getJSONArray("customemenu");
                        model.commenttips = result.getString("commenttips");
                        model.pageadmin = result.getString("pageadmin");
                        model.bizstatus = result.getString("bizstatus");
                        model.commentaudiomax = result.getInt("commentaudiomax");
                        model.commentaudiotips = result.getString("commentaudiotips");

                        tv_news_top.setText(model.remamenews);
                        tv_pro_top.setText(model.remameproduct);
                        tv_content_top.setText(model.remamecontent);
                        tv_commenttitle.setText(model.commenttips);
                        // A comment count of "0" shows the no-comments text; any other count is
                        // shown as "<count>评论".
                        if(!model.commentcount.equals("0")){
                            tv_commentsubtitle.setText(model.commentcount+"评论");
                        }else{
                            tv_commentsubtitle.setText("还没有评论哦");
                        }

                        // The banner is rebuilt from scratch on every load. When focuslist is
                        // empty, the single banner image is used instead.
                        viewflowitemList.clear();
                        HomeViewFlowModel bd = null;
                        if(model.focuslist != null && model.focuslist.length() > 0){
                            for (int i = 0; i < model.focuslist.length(); i++) {
                                JSONObject ob = model.focuslist.getJSONObject(i);
                                bd = new HomeViewFlowModel();
                                bd.adpic = ob.getString("adpic");
                                bd.adurl = "";
                                // Starts loading each banner image into AsyncBitmapLoader ahead of
                                // time; the carousel itself gets only the URLs.
                                AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(
                                        getApplicationContext());
                                asyncBitmapLoader.loadBitmap(ob.getString("adpic"),
                                        true);
                                viewflowitemList.add(bd);
                            }
                        }else{
                            bd = new HomeViewFlowModel();
                            bd.adpic = model.banner;
                            bd.adurl = "";
                            viewflowitemList.add(bd);

                        }

                        // 如果是审核的管理员就加个审核按钮
                        if (model.pageadmin.equals("1")) {
                            right_title.setVisibility(View.VISIBLE);
                            // Only when pageadmin is "1". bizstatus must be an integer string:
                            // above 0 shows the review image and the "审核" label; 0 or below hides
                            // it and shows "撤审".
                            if (Integer.parseInt(model.bizstatus) > 0) {
                                Img_shenghe_biz.setVisibility(View.VISIBLE);
                                right_title.setText("审核");
                            } else {
                                Img_shenghe_biz.setVisibility(View.GONE);
                                right_title.setText("撤审");
                            }
                        } else {
                            right_title.setVisibility(View.GONE);
                            Img_shenghe_biz.setVisibility(View.GONE);
                        }
                        if (viewflowitemList.size() > 0) {
                            biz_ad_view.setImageResources(viewflowitemList, null);
                        } else {
                            biz_ad_view.setVisibility(View.GONE);
                        }

                        // Address, phone and summary rows are each shown only when their field is
                        // non-empty.
                        if (!Utils.isNull(model.bizaddress)) {
                            layout_bizaddress.setVisibility(View.VISIBLE);
                            tv_bizaddress.setText(model.bizaddress);
                        } else {
                            layout_bizaddress.setVisibility(View.GONE);
                        }
                        // The map link depends on lat alone, so the address row can be tappable
                        // even when it is hidden.
                        if (!Utils.isNull(model.lat)) {
                            layout_bizaddress.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(Consume_Biz_DetailActivity.this,
                                            Consume_Biz_MapActivity.class);
                                    intent.putExtra("bizname", model.title);
                                    intent.putExtra("bizaddress", model.bizaddress);
                                    intent.putExtra("biztel", model.biztel);
                                    intent.putExtra("lat", model.lat);
                                    intent.putExtra("lng", model.lng);
                                    startActivity(intent);
                                }
                            });
                        }
                        if (!Utils.isNull(model.biztel)) {
                            layout_phone.setVisibility(View.VISIBLE);
                            tv_biztel.setText(model.biztel);
                            // Utils.tel is given the application context and the business phone
                            // number.
                            layout_phone.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Utils.tel(getApplicationContext(), model.biztel);
                                }
                            });
                        } else {
                            layout_phone.setVisibility(View.GONE);
                        }
                        if (!Utils.isNull(model.zhaiyao)) {
                            layout_content.setVisibility(View.VISIBLE);
                            // The summary is rendered as HTML. Tapping it opens detailurl in
                            // WebBroswerActivity with "isback" set to "1".
                            tv_biz_content.setText(Html.fromHtml(model.zhaiyao));
                            layout_content.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(Consume_Biz_DetailActivity.this,
                                            WebBroswerActivity.class);
                                    intent.putExtra("url",
                                            model.detailurl);
                                    intent.putExtra("isback",
                                            "1");
                                    intent.putExtra(
                                            "pagetitle",
                                            model.title);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            layout_content.setVisibility(View.GONE);
                        }
                        // The list sections are built last, in this order; a JSONException in one
                        // skips the ones after it.
                        setNewsData();
                        setProData();
                        setSubBizData();
                        setFunbtnsData();
                        setCustomMenu();
                        // Applies the server title loaded above, replacing the one from the
                        // intent.
                        mTitleTv.setText(gotitle);
                    } else {
                        toast(result.getString("msg"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 兑换对话框
    private PopupWindow popupWindow_exchange;
    /**
     * The custom-menu popup currently open, replaced on each tap of an item that has sub-entries.
     */
    private PopMenus popupWindow_custommenu;
    private EditText pop_exchange_num;// 数额
    private TextView pop_point_count;// 可用积分
    private View darkView, popView;
    /**
     * The last point count from InitCountTask. It starts at 0 and changes only on a status-"1"
     * reply.
     */
    private long userValidPoint = 0;

    /**
     * Fetches the signed-in user's point balance for the consumption popup. It runs once from
     * onCreate and does not depend on the detail load.
     */
    @SuppressLint("NewApi")
    class InitCountTask extends AsyncTask<Integer, Void, JSONObject> {

        @Override
        @SuppressLint("NewApi")
        protected JSONObject doInBackground(Integer... args) {
            JSONObject object = null;
            try {
                object = ApiHelper.GetUserAmountCount(getApplicationContext());
            } catch (IOException| JSONException e) {
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    if (result.getString("status").equals("1")) {
                        // Long.parseLong expects a plain integer string. The value is then shown
                        // in the popup's point label.
                        userValidPoint = Long.parseLong(result
                                .getString("pointcount"));
                        pop_point_count.setText(userValidPoint + "");
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Created in onCreate and attached to pop_exchange_num there; it limits the amount to six
     * characters.
     */
    TextWatcher mTextWatcherTradeMoney;

    /**
     * Shows the tapped position in a toast and closes the current custom-menu popup.
     */
    AdapterView.OnItemClickListener popMenu_custommenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView,
                                View view, int position, long id) {
            toast("下拉菜单点击，ID：" + position);
            popupWindow_custommenu.dismiss();
        }
    };
    /**
     * Posts the entered amount for the loaded business. On success it opens
     * Consume_Biz_Comment_Post_activity with the reply's point and payment fields. The constructor
     * starts the progress dialog, which is stopped on completion.
     */
    class PostBizTask extends AsyncTask<String, Void, JSONObject> {
        public PostBizTask() {
            startProgressDialog(Consume_Biz_DetailActivity.this);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Without a loaded model there is no business id, so the task returns null and only
            // stops the dialog.
            if (model == null) {
                return null;
            }
            // The amount is read from the text field here, not from the value saveConsume checked.
            return ApiHelper.ShangquanDuihuan(getApplicationContext(),pop_exchange_num.getText().toString(),model.id);

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            stopProgressDialog();
            if (result != null) {
                Log.d(LOGTAG, result + "");
                try {
                    // Only status "1" moves on to the next screen; any other reply, or a missing
                    // key, leaves the user on this page with no message.
                    if (result.getString("status").equals("1")) {
                        point = result.getString("point");
                        cashpay = result.getString("cashpay");
                        price = result.getString("price");
                        isZhi = result.getString("isZhi");
                        upoint = result.getString("upoint");
                        canconsume = result.getString("canconsume");
                        // The reply's values go out under the PARAMS_* keys below, along with the
                        // loaded tag, the trimmed title text and "ISWHATPAGE" set to "2".
                        Intent intent = new Intent(Consume_Biz_DetailActivity.this,Consume_Biz_Comment_Post_activity.class);
                        intent.putExtra(PARAMS_BIZPOINT, point);
                        intent.putExtra(PARAMS_BIZZFB, cashpay);
                        intent.putExtra(PARAMS_BIZPOINTUM, price);
                        intent.putExtra(PARAMS_ISZHI,isZhi);
                        intent.putExtra(PARAMS_UPOINT,upoint);
                        intent.putExtra(PARAMS_CANCONSUME, canconsume);
                        intent.putExtra(PARAMS_BIZTAG,gotag);
                        intent.putExtra(PARAMS_NAME,mTitleTv.getText().toString().trim());
                        intent.putExtra("ISWHATPAGE","2");
                        startActivity(intent);
                    }
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }

            }

        }
    }
    /**
     * Fields from the most recent successful PostBizTask reply. They stay null until one arrives.
     */
    String point,cashpay,price,isZhi,upoint,canconsume;
    /**
     * Extra keys for the intent that PostBizTask sends to Consume_Biz_Comment_Post_activity. Each
     * key is the same as its constant's name.
     */
    public static final String PARAMS_BIZPOINT = "PARAMS_BIZPOINT";
    public static final String PARAMS_BIZZFB = "PARAMS_BIZZFB";
    public static final String PARAMS_BIZPOINTUM = "PARAMS_BIZPOINTUM";
    public static final String PARAMS_ISZHI = "PARAMS_ISZHI";
    public static final String PARAMS_UPOINT = "PARAMS_UPOINT";
    public static final String PARAMS_BIZTAG = "PARAMS_BIZTAG";
    public static final String PARAMS_NAME = "PARAMS_NAME";
}
