/*
 * Shows the listening history kept in the local database as a list, lets the user delete one entry
 * or clear all entries through confirmation dialogs, and resumes playback for a chosen entry.
 * Database reads and deletes run on short-lived background threads that report back by sending a
 * message code to a Handler. The Handler calls handleMessage, which updates the adapter and views.
 * Codes 0, 1 and 2 cover loading, removing one entry and clearing all entries. Codes 80 to 83
 * carry a chapter list for the entry held in selHistory. That list is copied into shared state in
 * MyApplication, announced by broadcasts, and for 82 and 83 an activity is then opened. The
 * adapter receives this fragment, the handler and the database helper, so it can post those
 * messages and set the selected entry; selHistory must be set before codes 1 and 80 to 83 arrive.
 */
package com.galmedex.mkl.tingshu.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.LocalActivity;
import com.galmedex.mkl.tingshu.R;
import com.galmedex.mkl.tingshu.ViewActivity;
import com.galmedex.mkl.tingshu.adapter.HisListAdapter;
import com.galmedex.mkl.tingshu.base.MyApplication;
import com.galmedex.mkl.tingshu.util.DbUtil;
import com.galmedex.mkl.tingshu.util.JsonUtil;
import com.galmedex.mkl.tingshu.util.WebTools;
import com.galmedex.mkl.tingshu.vo.Page;
import com.galmedex.mkl.tingshu.vo.UserHistory;
import com.galmedex.mkl.tingshu.vo.Voice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class HisListFragment extends Fragment implements Handler.Callback{
    private ListView hislistview;
    private List<UserHistory> hislist;
    private HisListAdapter hisListAdapter;
    private View view;
    private TextView loadtxt;
    private ProgressBar loadpb;
    private RelativeLayout loadRl;
    private LinearLayout layout;
    private Page page;
    /**
     * Set true by the first scroll-state change and reset to false by reload; read through
     * isIsscroll.
     */
    private boolean isscroll = false;
    private DbUtil dbutil;
    private Handler myHandler;
    private AlertDialog clearDialog,confirmDialog;
    /**
     * Holds paging data for the current chapter list (prepage, nextpage, pagenum, totalpage,
     * pagesize, position), which is published to MyApplication through setCvt.
     */
    private HashMap voiceMap = new HashMap();
    /**
     * The history entry that the delete dialog and message codes 1 and 80 to 83 act on; it is set
     * only through setSelHistory.
     */
    private UserHistory selHistory;
    /**
     * Visible row range as a half-open interval [start_index, end_index), written by onScroll and
     * consumed by the idle-scroll image pass.
     */
    private int start_index,end_index;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_his, container, false);
        loadRl = (RelativeLayout)view.findViewById(R.id.loadRl);
        loadpb = (ProgressBar)view.findViewById(R.id.loadpb);
        loadtxt = (TextView)view.findViewById(R.id.loadtxt);
        layout = (LinearLayout)view.findViewById(R.id.title_back);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back bar hides the l6 layout of the shared frame and records l1 as the
                // current layout.
                MyApplication.getInstance().frameUtil.getL6().setVisibility(View.GONE);
                MyApplication.getInstance().setCurrentLayout("l1");
            }
        });
        //初始化确认对话框
        initConfirmDialog();
        //初始化清空对话框
        initClearDialog();
        // The dialogs are built above before this listener can show clearDialog, so clearDialog is
        // never null when the button is tapped.
        Button clearallbtnll = (Button)view.findViewById(R.id.clearallbtnll);
        clearallbtnll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.show();
            }
        });
        hislistview = (ListView)view.findViewById(R.id.hislistview);
        hislistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Set on any scroll-state change, not only when the list comes to rest.
                isscroll = true;
                try
                {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            // On idle, images are loaded for each visible row. start_index is
                            // advanced in place, so a second idle event with no onScroll call in
                            // between finds start_index equal to end_index and does nothing.
                            while(start_index < end_index)
                            {
                                if(hisListAdapter.getListItems().get(start_index) != null){
                                    // Row image views are looked up by a tag equal to the
                                    // processed picture URL. If no view matches, img is null and
                                    // the catch below ends the pass for the remaining rows.
                                    ImageView img = (ImageView)hislistview.findViewWithTag(WebTools.showEx(hisListAdapter.getListItems().get(start_index).getPicurl()));
                                    // Only images still showing the placeholder drawable are
                                    // requested, which it detects by comparing constant states, so
                                    // images that have already loaded are not fetched again.
                                    if(img.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.friends_sends_pictures_no).getConstantState())){
                                        // Loads through Universal Image Loader using the adapter's
                                        // display options and first-display listener.
                                        ImageLoader.getInstance().displayImage(WebTools.showEx(hisListAdapter.getListItems().get(start_index).getPicurl()), img, hisListAdapter.getOptions(),hisListAdapter.getAnimateFirstListener());
                                    }
                                }
                                ++start_index;
                            }
                            break;
                    }
                }
                catch(Exception e){

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //记录当前可见范围
                start_index = firstVisibleItem;
                // Example: firstVisibleItem 3 with visibleItemCount 5 gives end_index 8, so rows 3
                // to 7 are covered.
                end_index = firstVisibleItem + visibleItemCount;
            }
        });
        // The same helper instance is passed to the adapter and used by the loading and delete
        // threads.
        dbutil = new DbUtil(getActivity());
        // Created in onCreateView on the main thread, so the handler uses the main looper, and
        // handleMessage can touch views while the worker threads only send messages.
        myHandler = new Handler(this);
        //初始化adapter
        hisListAdapter = new HisListAdapter(getActivity(),this,myHandler,dbutil);
        page = new Page();
        page.setPageNum(1);
        //初始化加载数据
        loadFragmentData();
        return view;
    }

    //加载本地数据及adapter
    public void loadFragmentData(){
        // The database read runs off the UI thread, and the result is handed over through the
        // hislist field plus message code 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hislist = dbutil.getUserHistoryList();
                    Message msg = new Message();
                    msg.what = 0;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    // On failure no message is sent, so the loading view stays as it is.
                    e.printStackTrace();
                }
            }
        }).start();
    }
    //数据change
    public void reload(){
        // Resets the scroll flag and clears the global MyApplication.his flag, then reloads
        // exactly as loadFragmentData does.
        isscroll = false;
        MyApplication.his = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hislist = dbutil.getUserHistoryList();
                    Message msg = new Message();
                    msg.what = 0;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            //列表数据加载
            if(hislist.size()>0){
                hisListAdapter.setListItems(hislist);
                hislistview.setAdapter(hisListAdapter);
                loadRl.setVisibility(View.GONE);
            }else{
                // A reload may find the history emptied: the shown rows go and the text shows.
                hisListAdapter.setListItems(hislist);
                hisListAdapter.notifyDataSetChanged();
                loadRl.setVisibility(View.VISIBLE);
                loadtxt.setText("无收听记录！");
                loadpb.setVisibility(View.GONE);
            }
        }
        // Removes the selected entry from the adapter's list in memory after the database delete
        // has finished on the worker thread.
        if (msg.what == 1) {
            //移除已删除的记录
            hisListAdapter.getListItems().remove(selHistory);
            hisListAdapter.notifyDataSetChanged();
        }
        if (msg.what == 2) {
            //清空列表
            hisListAdapter.getListItems().clear();
            hisListAdapter.notifyDataSetChanged();
        }
        //单个章节跳转下载章节信息
        if (msg.what == 80) {
            // The JSON string passes through WebTools.show first. An empty result skips the whole
            // step, and a null voicelist ends handling with false.
            String json = WebTools.show(msg.getData().getString("json"));
            if (!json.equals("")) {
                List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
                if (list == null) {
                    return false;
                }
                for (int i = 0; i < list.size(); i++) {
                    // Marks each chapter with its download state, looked up by its id in the local
                    // database.
                    list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
                }
                //转换为int
                int p = WebTools.paserInt(JsonUtil.getJsonValue(json, "pagenum"));
                int position = WebTools.paserInt(JsonUtil.getJsonValue(json, "position"));
                voiceMap.put("prepage", p - 1);
                voiceMap.put("nextpage", p + 1);
                voiceMap.put("pagenum", p);
                voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
                voiceMap.put("pagesize", JsonUtil.getJsonValue(json, "pageSize"));
                voiceMap.put("position", position);
                // The shared chapter list is emptied and refilled in place rather than replaced,
                // so anything holding that list object sees the new chapters.
                MyApplication.getInstance().setCvt(voiceMap);
                MyApplication.getInstance().getCvlist().clear();
                for(int k=0;k<list.size();k++){
                    MyApplication.getInstance().getCvlist().add(list.get(k));
                }
                //list切换
                Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
                intentchange.putExtra("change", 1);
                MyApplication.context.sendBroadcast(intentchange);
                Intent intent1 = new Intent("com.tingshu.action.JUMP_TIME");
                intent1.putExtra("position", position);
                intent1.putExtra("lastposition", selHistory.getLastposition());
                MyApplication.context.sendBroadcast(intent1);
            }
        }
        // Same as code 80, but it broadcasts through the activity and then opens ViewActivity for
        // online playback with the published map.
        if (msg.what == 82) {
            String json = WebTools.show(msg.getData().getString("json"));
            if (!json.equals("")) {
                List<HashMap> list = JsonUtil.getJsonListByKey(json, "voicelist");
                if (list == null) {
                    return false;
                }
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).put("isdown", dbutil.isDown(WebTools.show(list.get(i).get("id"))));
                }
                //转换为int
                int p = WebTools.paserInt(JsonUtil.getJsonValue(json, "pagenum"));
                int position = WebTools.paserInt(JsonUtil.getJsonValue(json, "position"));
                voiceMap.put("prepage", p - 1);
                voiceMap.put("nextpage", p + 1);
                voiceMap.put("pagenum", p);
                voiceMap.put("totalpage", JsonUtil.getJsonValue(json, "totalpage"));
                voiceMap.put("pagesize", JsonUtil.getJsonValue(json, "pageSize"));
                voiceMap.put("position", position);
                MyApplication.getInstance().setCvt(voiceMap);
                MyApplication.getInstance().getCvlist().clear();
                for(int k=0;k<list.size();k++){
                    MyApplication.getInstance().getCvlist().add(list.get(k));
                }
                //list切换
                Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
                intentchange.putExtra("change", 1);
                getActivity().sendBroadcast(intentchange);
                Intent intent1 = new Intent("com.tingshu.action.JUMP_TIME");
                intent1.putExtra("position", position);
                intent1.putExtra("lastposition", selHistory.getLastposition());
                getActivity().sendBroadcast(intent1);
                //跳转至在线播放
                Intent vintent = new Intent(getActivity(), ViewActivity.class);
                vintent.putExtra("map", MyApplication.getInstance().getCvt());
                startActivity(vintent);
            }
        }
        //单个章节跳转
        if (msg.what == 81) {
            // The payload is a list of Voice objects in msg.obj rather than JSON. voiceMap is
            // published unchanged, without new paging values.
            List<Voice> list = (List<Voice>) msg.obj;
            if (list != null) {
                if (list.size() > 0) {
                    MyApplication.getInstance().setCvt(voiceMap);
                    MyApplication.getInstance().getCvlist().clear();
                    // position stays 0 when no chapter id matches the entry's title id. With
                    // duplicate ids, the last match wins. Example: if the entry's title id equals
                    // the id of the third Voice, position becomes 2.
                    int position = 0;
                    for (int i = 0; i < list.size(); i++) {
                        HashMap map = new HashMap();
                        map.put("id", list.get(i).getId());
                        map.put("downurl", list.get(i).getDownurl());
                        map.put("title", list.get(i).getTitle());
                        MyApplication.getInstance().getCvlist().add(map);
                        if (selHistory.getTitleid().equals(list.get(i).getId())) {
                            position = i;
                        }
                    }
                    //list切换
                    Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
                    intentchange.putExtra("change", 1);
                    MyApplication.context.sendBroadcast(intentchange);
                    Intent intent1 = new Intent("com.tingshu.action.JUMP_TIME");
                    intent1.putExtra("position", position);
                    intent1.putExtra("lastposition", selHistory.getLastposition());
                    MyApplication.context.sendBroadcast(intent1);

                }
            }
        }
        //本地章节跳转至本地界面
        if (msg.what == 83) {
            List<Voice> list = (List<Voice>) msg.obj;
            if (list != null) {
                if (list.size() > 0) {
                    MyApplication.getInstance().setCvt(voiceMap);
                    MyApplication.getInstance().getCvlist().clear();
                    int position = 0;
                    for (int i = 0; i < list.size(); i++) {
                        HashMap map = new HashMap();
                        map.put("id", list.get(i).getId());
                        map.put("downurl", list.get(i).getDownurl());
                        map.put("title", list.get(i).getTitle());
                        MyApplication.getInstance().getCvlist().add(map);
                        if (selHistory.getTitleid().equals(list.get(i).getId())) {
                            position = i;
                        }
                    }
                    //list切换
                    Intent intentchange = new Intent("com.tingshu.action.LISTCHANGED");
                    intentchange.putExtra("change", 1);
                    getActivity().sendBroadcast(intentchange);
                    Intent intent1 = new Intent("com.tingshu.action.JUMP_TIME");
                    intent1.putExtra("position", position);
                    intent1.putExtra("lastposition", selHistory.getLastposition());
                    getActivity().sendBroadcast(intent1);
                    //跳转至本地播放
                    Intent vintent = new Intent(getActivity(), LocalActivity.class);
                    vintent.putExtra("map", MyApplication.getInstance().getCvt());
                    startActivity(vintent);
                }
            }
        }
        // Every code returns false, so the Handler's own handleMessage also runs after this
        // callback.
        return false;
    }

    //初始化dialog
    private void initConfirmDialog(){
        // The layout is inflated with no parent because the dialog's setView supplies its
        // container.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmsmall,null);
        confirmDialog = new AlertDialog.Builder(getActivity())
                .create();
        // Zero spacing makes the custom layout fill the dialog with no default padding.
        confirmDialog.setView(layout, 0, 0, 0, 0);
        TextView title = (TextView)layout.findViewById(R.id.confirmtitle);
        title.setText("删除");
        TextView content = (TextView)layout.findViewById(R.id.confirmcontent);
        content.setText("删除本小说收听记录信息？");
        LinearLayout btnText= (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
        // The dialog closes at once, while the delete runs on a worker thread. The row disappears
        // only when message code 1 arrives.
        btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //删除选中记录
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The delete is keyed by the selected entry's title id, so
                                // selHistory must be set before the dialog is shown.
                                dbutil.delUserHistory(selHistory.getTitleid());
                                Message msg = new Message();
                                msg.what = 1;
                                myHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    confirmDialog.dismiss();
                }catch(Exception e){

                }
            }
        });
        LinearLayout negtive_btn= (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
        negtive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //类似cancel
                try {
                    // Acts like cancel: it dismisses the dialog and changes no data.
                    confirmDialog.dismiss();
                }catch(Exception e){

                }
            }
        });
    }
    //初始化dialog
    private void initClearDialog(){
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmsmall,null);
        clearDialog = new AlertDialog.Builder(getActivity())
                .create();
        clearDialog.setView(layout, 0, 0, 0, 0);
        TextView title = (TextView)layout.findViewById(R.id.confirmtitle);
        title.setText("清空记录");
        TextView content = (TextView)layout.findViewById(R.id.confirmcontent);
        content.setText("清空所有收听记录？");
        LinearLayout btnText= (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
        btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //清空全部记录
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Deletes all history rows, and only then is the list cleared
                                // through the handler.
                                dbutil.delUserHistoryAll();
                                Message msg = new Message();
                                msg.what = 2;
                                myHandler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    clearDialog.dismiss();
                }catch(Exception e){

                }
            }
        });
        LinearLayout negtive_btn= (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
        negtive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //类似cancel
                try {
                    clearDialog.dismiss();
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * Exposes the single-delete dialog so code outside this fragment, such as the adapter, can
     * show it after selecting an entry.
     */
    public AlertDialog getConfirmDialog() {
        return confirmDialog;
    }

    public boolean isIsscroll() {
        return isscroll;
    }

    public HashMap getVoiceMap() {
        return voiceMap;
    }

    /**
     * Replaces the map object itself, so later setCvt calls publish the new map and no longer the
     * one sent before.
     */
    public void setVoiceMap(HashMap voiceMap) {
        this.voiceMap = voiceMap;
    }

    public UserHistory getSelHistory() {
        return selHistory;
    }

    /**
     * Must be called before the delete dialog or codes 1 and 80 to 83 run, because those paths
     * dereference this entry.
     */
    public void setSelHistory(UserHistory selHistory) {
        this.selHistory = selHistory;
    }
}
