/*
 * Shows one entry's details from a map given through setVoiceMap, plus a paged list of comments,
 * and lets the user like it, favourite it and post a comment. Each server call runs on a
 * ViewThread that is given a Handler built on this fragment, and every reply comes back to
 * handleMessage, where msg.what picks the branch that updates the views. The Page object is
 * shared: comment fetches read and advance its page number and total, and posting stores the typed
 * text in it. The map must be set before onCreateView, because its "id" is read there, outside any
 * try, to start the first fetches.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.view.BorderScrollView;

import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.thread.ViewThread;
import com.galmedex.mkl.tingshu.util.DipPixUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * As the Handler.Callback, handleMessage gets the replies; myHandler is built in onCreateView, so
 * its replies run on the main thread, where views may be changed.
 */
public class VoiceViewFragment extends Fragment implements android.os.Handler.Callback {

    private View view;
    private ImageView voiceviewpic;
    private TextView zannum;

    /**
     * Entry data read by key ("id", "des", "picurl" and others); it stays null until setVoiceMap
     * is called.
     */
    private HashMap voiceMap;
    private TextView voiceviewzz;
    private TextView voiceviewby;
    private TextView voiceviewjs;
    private TextView voiceviewzt;
    private TextView voiceviewgxrq;
    private TextView voiceviewviewtime;
    private Handler myHandler;
    private TextView voicedes;
    private LinearLayout plll;
    /**
     * Built once by initCommentDialog and reused; the comment button only shows it.
     */
    private AlertDialog commentDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_view, container, false);
        // initview must run before initdata, which writes into the views initview looks up; both
        // run before plll and page are assigned, so neither may use them.
        initview();
        initdata();
        plll = (LinearLayout) view.findViewById(R.id.plll);
        commentll = (LinearLayout) view.findViewById(R.id.commentll);
        // Paging starts at 1; the total is only set from a comment reply, and the first request
        // below is sent without checking it.
        page = new Page();
        page.setPageNum(1);
        rlmore = (RelativeLayout) view.findViewById(R.id.rlmore);
        rlmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loaddata blocks a second request while one is in flight. Its reply (what 10)
                // clears it.
                if (!loaddata) {
                    loadmore();
                }

            }
        });
        loadmoretxt = (TextView) view.findViewById(R.id.loadmoretxt);
        //加载时候不显示更多
        rlmore.setVisibility(View.GONE);

        // Reaching the bottom of the scroll view does the same as tapping the more row, under the
        // same loaddata guard.
        borderScrollView = (BorderScrollView) view.findViewById(R.id.scroll_view);
        borderScrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {
            @Override
            public void onTop() {

            }

            @Override
            public void onBottom() {
                if (!loaddata) {
                    loadmore();
                }
            }
        });
        initCommentDialog();
        // Created after initview has set its click listeners; they read myHandler only when
        // clicked, so creating it here is early enough.
        myHandler = new Handler(this);
        // The detail fetch and the first comment fetch run at the same time, and each reply
        // updates only its own views, so they may arrive in either order.
        ViewThread viewThread = new ViewThread(myHandler, "getvoiceview", WebTools.show(voiceMap.get("id")));
        viewThread.start();

        ViewThread commentThread = new ViewThread(myHandler, "getvoicecomment", WebTools.show(voiceMap.get("id")), page);
        commentThread.start();
        return view;
    }

    private void initCommentDialog() {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_comment, null);
        commentDialog = new AlertDialog.Builder(getActivity()).create();
        // The four-zero form of setView places the inflated layout with no spacing around it.
        commentDialog.setView(layout, 0, 0, 0, 0);
        final EditText commentInput = (EditText) layout.findViewById(R.id.comment_input);
        Button btn_push_comment = (Button) layout.findViewById(R.id.btn_push_comment);
        btn_push_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String t = commentInput.getText().toString();
                    // Empty text sends nothing, but the dialog is still dismissed below; any
                    // exception is swallowed and leaves the dialog open.
                    if (!t.equals("")) {
                        // The text is carried in the shared Page, the same object the comment
                        // fetches send, so it stays set on later page requests.
                        page.setTitle(t);
                        ViewThread commentThread = new ViewThread(myHandler,  "comment", WebTools.show(voiceMap.get("id")),page);
                        commentThread.start();
                    }
                    commentDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    private void loadmore() {
        // Nothing loads while plll is not visible; this class never changes plll's visibility, so
        // that depends on the layout.
        if (plll.getVisibility() == View.VISIBLE) {
            // Set before the page check: past the last page the flag stays true, so later scrolls
            // and taps do nothing until a comment reply clears it.
            loaddata = true;
            // With totalpage 3, successive replies raise pageNum to 2, 3 and 4; requests go out
            // for pages 2 and 3, and at 4 the text says the end has been reached.
            if (page.getPageNum() <= page.getTotalpage()) {
                ViewThread commentThread = new ViewThread(myHandler, "getvoicecomment", WebTools.show(voiceMap.get("id")), page);
                commentThread.start();
            } else {
                loadmoretxt.setText("已经到底了！");
            }
        }
    }


    private void initview() {
        voiceviewpic = (ImageView) view.findViewById(R.id.voiceviewpic);
        zanrl = (RelativeLayout) view.findViewById(R.id.zanrl);
        zanrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like and favourite send only the id; on success the like reply raises the shown
                // count by one, and the favourite reply sets a shared flag.
                ViewThread viewThread = new ViewThread(myHandler, "zan", WebTools.show(voiceMap.get("id")));
                viewThread.start();
            }
        });
        favrl = (RelativeLayout) view.findViewById(R.id.favrl);
        favrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewThread viewThread = new ViewThread(myHandler, "fav", WebTools.show(voiceMap.get("id")));
                viewThread.start();
            }
        });

        Button commentsub = (Button) view.findViewById(R.id.commentsub);
        commentsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.show();
            }
        });
        voiceviewzz = (TextView) view.findViewById(R.id.voiceviewzz);
        voiceviewby = (TextView) view.findViewById(R.id.voiceviewby);
        voiceviewzt = (TextView) view.findViewById(R.id.voiceviewzt);
        voiceviewjs = (TextView) view.findViewById(R.id.voiceviewjs);
        voiceviewgxrq = (TextView) view.findViewById(R.id.voiceviewgxrq);
        voiceviewviewtime = (TextView) view.findViewById(R.id.voiceviewviewtime);
        voicedes = (TextView) view.findViewById(R.id.voicedes);
        zannum = (TextView) view.findViewById(R.id.zannum);
    }

    /**
     * Fills the header views from voiceMap; any exception, such as one from a null map, is
     * swallowed and leaves the views as they were.
     */
    private void initdata() {
        try {
            voiceviewzz.setText(WebTools.showEx(voiceMap.get("zz")));
            voiceviewby.setText(WebTools.showEx(voiceMap.get("by")));
            voiceviewzt.setText(WebTools.showEx(voiceMap.get("zt")));
            voiceviewjs.setText("集数:" + WebTools.showEx(voiceMap.get("js")) + "集");
            voiceviewgxrq.setText("更新:" + WebTools.showEx(voiceMap.get("updatetime")));
            voiceviewviewtime.setText("播放:" + WebTools.showEx(voiceMap.get("viewtime")) + "次");
            ImageLoader.getInstance().displayImage(WebTools.showEx(voiceMap.get("picurl")), voiceviewpic);
            // An empty description falls back to a fixed placeholder text.
            if (!WebTools.show(voiceMap.get("des")).equals("")) {
                voicedes.setText(WebTools.show(voiceMap.get("des")));
            } else {
                voicedes.setText("小说暂无详情介绍");
            }
        } catch (Exception e) {
        }
    }

    //重新加载
    public void reload() {
        // Redraws the header from the current voiceMap, fetches its details again and restarts the
        // comment list from page 1.
        this.initdata();
        // initdata has shown the map's description; only without one is the fallback text set
        // until the detail reply brings a non-empty "des".
        if (WebTools.show(voiceMap.get("des")).equals("")) {
            this.voicedes.setText("小说暂无详细介绍");
        }
        // The detail fetch goes to a new Handler on this same callback rather than to myHandler;
        // its reply still reaches handleMessage.
        ViewThread viewThread = new ViewThread(new Handler(this), "getvoiceview", WebTools.show(voiceMap.get("id")));
        viewThread.start();
        // pageNum goes back to 1, but totalpage keeps its old value until the first comment reply
        // replaces it.
        page.setPageNum(1);
        // Old rows are removed first, because rows from replies are only ever added.
        commentll.removeAllViews();
        ViewThread commentThread = new ViewThread(myHandler, "getvoicecomment", WebTools.show(voiceMap.get("id")), page);
        commentThread.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Detail reply: status "0" shows an error toast; on "200" the description and like count
        // are replaced only by non-empty values, otherwise initdata's text stays.
        if (msg.what == 0) {
            Bundle bundle = msg.getData();
            String json = WebTools.show(bundle.getString("json"));
            if (!json.equals("")) {
                String status = WebTools.show(JsonUtil.getJsonValue(json, "status"));
                if (status.equals("0")) {
                    Toast.makeText(MyApplication.context, "获取服务器数据出现错误！", Toast.LENGTH_LONG).show();
                }
                if (status.equals("200")) {
                    if (!WebTools.show(JsonUtil.getJsonValue(json, "des")).equals("")) {
                        voicedes.setText(WebTools.show(JsonUtil.getJsonValue(json, "des")));
                    }
                    if (!WebTools.show(JsonUtil.getJsonValue(json, "zannum")).equals("")) {
                        zannum.setText(WebTools.show(JsonUtil.getJsonValue(json, "zannum")));
                    }
                }
            }
        }

        if (msg.what == 1) {
            Bundle bundle = msg.getData();
            String json = WebTools.show(bundle.getString("json"));
            if (!json.equals("")) {
                String status = WebTools.show(JsonUtil.getJsonValue(json, "status"));
                if (status.equals("200")) {
                    // The count is raised from the shown text instead of being fetched again, so
                    // "12" becomes "13".
                    zannum.setText(String.valueOf(WebTools.paserInt(zannum.getText().toString()) + 1));
                }
                if (status.equals("300")) {
                    Toast.makeText(MyApplication.context, "您已经赞过了！", Toast.LENGTH_LONG).show();
                }
            }
        }

        if (msg.what == 3) {
            Bundle bundle = msg.getData();
            String json = WebTools.show(bundle.getString("json"));
            if (!json.equals("")) {
                String status = WebTools.show(JsonUtil.getJsonValue(json, "status"));
                if (status.equals("200")) {
                    // On success, MyApplication.fav is set to true; this class never clears it.
                    MyApplication.fav = true;
                    Toast.makeText(MyApplication.context, "收藏小说成功！", Toast.LENGTH_LONG).show();
                }
                if (status.equals("300")) {
                    Toast.makeText(MyApplication.context, "您已经收藏了该小说！", Toast.LENGTH_LONG).show();
                }
            }
        }

        if (msg.what == 10) {
            // Cleared before the empty check, so even an empty reply frees the guard for the next
            // load.
            loaddata = false;
            Bundle bundle = msg.getData();
            String json = WebTools.show(bundle.getString("json"));
            if (!json.equals("")) {
                // Each reply sets the total, and the page number moves on by one, so the next
                // loadmore asks for the following page.
                page.setTotalpage(WebTools.paserInt(JsonUtil.getJsonValue(json, "totalpage")));
                page.setPageNum(page.getPageNum() + 1);
                loadcommentlist(json);
            }
        }
        if (msg.what == 11) {
            Bundle bundle = msg.getData();
            String json = WebTools.show(bundle.getString("json"));
            if (!json.equals("")) {
                String status = WebTools.show(JsonUtil.getJsonValue(json, "status"));
                // A posted comment's reply is shown through loadcommentlist and leaves the page
                // numbers unchanged.
                if (status.equals("200")) {
                    loadcommentlist(json);
                }
            }
        }

        // Returning false tells Handler to also run its own handleMessage after this callback.
        return false;
    }

    /**
     * Builds one row per comment from the reply's "commentlist", each with user, text and date;
     * all exceptions are swallowed, so rows already added stay and the rest are skipped.
     */
    private void loadcommentlist(String json) {
        try {
            List<HashMap> list = JsonUtil.getJsonListByKey(json, "commentlist");
            String actionreturn=WebTools.show(JsonUtil.getJsonValue(json, "actionreturn"));
            // dp sizes are turned into pixels once per call and reused for every row's margins,
            // padding and divider height.
            int width = DipPixUtil.dip2px(getActivity().getApplicationContext(), 1);
            int borderwidth = DipPixUtil.dip2px(getActivity().getApplicationContext(), 3);
            int bordertop = DipPixUtil.dip2px(getActivity().getApplicationContext(), 4);
            int bordersingle = DipPixUtil.dip2px(getActivity().getApplicationContext(), 8);
            int bordermore = DipPixUtil.dip2px(getActivity().getApplicationContext(), 10);
            int rlhight = DipPixUtil.dip2px(getActivity().getApplicationContext(), 39);
            // With an empty or missing list the "more" row stays as it was.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    RelativeLayout rlayout = new RelativeLayout(getActivity().getApplicationContext());
                    RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Padding only on the right and bottom; the top and left spacing comes from
                    // the child margins.
                    rlayout.setPadding(0, 0, bordermore, bordermore);
                    rlayout.setBackgroundColor(Color.WHITE);
                    rlayout.setLayoutParams(rlayoutParams);
                    //用户
                    RelativeLayout.LayoutParams rlayoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlayoutParams1.setMargins(bordersingle, bordermore, 0, 0);
                    TextView textUser = new TextView(getActivity().getApplicationContext());
                    // Fixed ids let the text sit below the user name and the date below the text;
                    // each row is its own RelativeLayout, so repeating the same ids across rows
                    // does not confuse the rules.
                    textUser.setId(R.id.list_user);
                    textUser.setText(WebTools.show(list.get(i).get("userid")));
                    textUser.setSingleLine(true);
                    textUser.setTextColor(Color.parseColor("#ff666666"));
                    textUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    textUser.setLayoutParams(rlayoutParams1);
                    rlayout.addView(textUser);

                    //内容
                    RelativeLayout.LayoutParams rlayoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlayoutParams2.setMargins(bordersingle, borderwidth, 0, 0);
                    rlayoutParams2.addRule(RelativeLayout.BELOW, textUser.getId());
                    TextView textConent = new TextView(getActivity().getApplicationContext());
                    textConent.setId(R.id.list_conent);
                    textConent.setText(WebTools.show(list.get(i).get("title")));
                    textConent.setTextColor(Color.parseColor("#ff888888"));
                    textConent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    textConent.setLayoutParams(rlayoutParams2);
                    rlayout.addView(textConent);

                    //日期
                    RelativeLayout.LayoutParams rlayoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlayoutParams3.setMargins(0, bordertop, 0, 0);
                    rlayoutParams3.addRule(RelativeLayout.BELOW, textConent.getId());
                    rlayoutParams3.addRule(RelativeLayout.ALIGN_LEFT, textConent.getId());
                    TextView textDate = new TextView(getActivity().getApplicationContext());
                    textDate.setText(WebTools.show(list.get(i).get("postdate")));
                    textDate.setSingleLine(true);
                    textDate.setTextColor(Color.parseColor("#ffb9b9b9"));
                    textDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    textDate.setLayoutParams(rlayoutParams3);
                    rlayout.addView(textDate);
                    // actionreturn "1" inserts rows at the top, as for a posted comment; otherwise
                    // they are appended. Inserting each at index 0 reverses a batch, so list [a,
                    // b] shows b above a.
                    if(actionreturn.equals("1"))
                         commentll.addView(rlayout,0);
                    else
                         commentll.addView(rlayout);
                    //绘制横线
                    RelativeLayout.LayoutParams rlayoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
                    ImageView line = new ImageView(getActivity().getApplicationContext());
                    line.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    line.setLayoutParams(rlayoutParams4);
                    // The 1dp divider has no position rule, so RelativeLayout places it at the
                    // row's top left across the full width; it is added after the row is already
                    // in commentll.
                    rlayout.addView(line);
                }
                // Only a non-empty batch clears the flag here and shows the more row; an empty one
                // changes neither.
                loaddata = false;
                rlmore.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }
    private RelativeLayout zanrl;
    private RelativeLayout favrl;
    private TextView loadmoretxt;
    private LinearLayout commentll;
    private Page page;
    private BorderScrollView borderScrollView;
    private RelativeLayout rlmore;
    /**
     * True while a comment page request is pending, and it stays true once the last page is
     * passed; it guards both the more row and the scroll bottom.
     */
    private boolean loaddata=false;

    public HashMap getVoiceMap() {
        return voiceMap;
    }

    /**
     * Must be called before onCreateView. After that, the header shows a new map only after
     * reload, while the like, favourite and comment handlers read its id at click time.
     */
    public void setVoiceMap(HashMap voiceMap) {
        this.voiceMap = voiceMap;
    }
}
