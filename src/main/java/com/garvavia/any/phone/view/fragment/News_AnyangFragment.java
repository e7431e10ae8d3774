/*
 * Shows one news column as a pull-to-refresh list of ContentBean items that are parsed from
 * downloaded XML files. onCreateView first loads a cached copy of the column's first address and
 * then wires up the XListView. onResume and pull-down start a refresh task for that address, and
 * each pull-up fetches the next address through pageIndex. The background task replaces or extends
 * contentBeansList and reports through handler: arg1 1 pushes the list into the adapter, and arg1
 * 2 only shows a toast. contentBeansList and pageIndex are written both on the UI thread and in
 * the task.
 */
package com.garvavia.any.phone.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.ContentParser;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.view.adapter.AffairAdapter;
import com.garvavia.any.phone.view.ui.ShowDetialActivity;
import com.garvavia.any.phone.view.util.ShowToast;
import com.garvavia.any.phone.view.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class News_AnyangFragment extends Fragment {
    private Context context;
    private XListView contentListView;
    private View view;
    private AffairAdapter adapter;//公共的适配器
    private List<String> address;//栏目路径地址
    private String path;//请求路径地址
    private String path2;//请求路径地址2
    private List<ListTitleBean> titleBeansList;//栏目列表
    private List<ContentBean> contentBeansList;//内容列表
    private int pageIndex = 0;
    private ContentParser contentParser;
    public News_AnyangFragment() {
    }
    /**
     * Only this constructor sets contentBeansList and contentParser. With the no-arg constructor
     * they stay null, and so does titleBeansList, so initLocalData does nothing, path stays null
     * and getData never starts a task.
     */
    public News_AnyangFragment(List<ListTitleBean> list) {
        contentBeansList = new ArrayList<ContentBean>();
        contentParser = new ContentParser();
        titleBeansList = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        view = inflater.inflate(R.layout.news_item, null);
        // initLocalData must run before findView, because findView hands the current
        // contentBeansList object to the adapter, and the cached items have to be in it by then.
        initLocalData();
        findView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume downloads the first address again, so coming back to the page refreshes it,
        // and the task resets pageIndex to 0.
        getData(path, 1);
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    /**
     * 初始化本地数据
     */
    private void initLocalData() {
        // address starts as an empty list, so getMoreData sees size 0 when there is no column. It
        // then becomes whatever the first ListTitleBean returns, which may be null.
        address = new ArrayList<String>();
        if (titleBeansList != null && titleBeansList.size() > 0) {
            address = titleBeansList.get(0).getAddress();
            if (address != null && address.size() > 0) {
                path = "http://m.citynews.example" + address.get(0).trim();
                //获取要解析的文件路径
                String pathdir = Urls.getDir + String.valueOf(path.hashCode()) + ".xml";
                File file = new File(pathdir);
                if (file.exists()) {//判断该文件是否存在
                    try {
                        contentBeansList = contentParser.parserXml(pathdir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void findView() {
        contentListView = (XListView) view.findViewById(R.id.content_listview);
        adapter = new AffairAdapter(context, contentBeansList);
        contentListView.setAdapter(adapter);

        contentListView.setPullLoadEnable(true);//加载更多
        contentListView.setPullRefreshEnable(true);//下拉刷新
        contentListView.setFooterDividersEnabled(false);
        contentListView.setOnItemClickListener(itemClickListener);
        // These two listeners are the only way taps and pull gestures reach the detail screen and
        // the download tasks.
        contentListView.setXListViewListener(listViewListener);
    }

    /**
     * 获取数据
     * 分装的AsyncTask
     *
     * @param path
     */
    private void getData(String path, int code) {
        // A null or empty path, as when there is no column, starts nothing: there is no toast and
        // the list does not change.
        if (path != null && !"".equals(path)) {
            // Both arguments travel as Object varargs: params[0] is the URL and params[1] is the
            // code, boxed as Integer. Code 1 replaces the list and code 2 appends to it.
            new GetDataAsyncTasksk().execute(path, code);
        }
    }
    /**
     * 获取更多
     */
    private void getMoreData() {
        // Index 0 is the refresh page, so the first load-more fetches index 1. With 3 addresses,
        // load-more fetches indexes 1 and 2, and the third call reports that nothing is left. A
        // refresh sets pageIndex back to 0.
        pageIndex++;
        if (address == null || pageIndex >= address.size()) {
            Message msg = new Message();
            msg.arg1 = 2;
            msg.obj = "没有更多的信息可以加载了";
            handler.sendMessage(msg);
        } else {
            if (address != null && address.size() > 0) {
                // path2 only records the last URL requested by load-more. The task gets the URL as
                // its own argument.
                path2 = "http://m.citynews.example" + address.get(pageIndex);
                getData(path2, 2);
            }
        }
    }
    /**
     * xlistview刷新设置
     */
    protected void onLoad() {
        // 显示最后的刷新时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        // onLoad is called right after a task starts, not when it ends, so the header and footer
        // stop at once and the stamped time is the time of the request.
        contentListView.stopRefresh();
        contentListView.stopLoadMore();
        contentListView.setRefreshTime(str);
    }

    // Handler更新UI线程
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // After a load-more, contentBeansList is a new copy, so setList has to pass
                    // the adapter the current object before the redraw.
                    adapter.setList(contentBeansList);
                    adapter.notifyDataSetChanged();
                    ShowToast.Showtoasts(context, msg.obj.toString());
                    break;
                case 2:
                    ShowToast.Showtoasts(context, msg.obj.toString());
                    break;
            }
            // Any arg1 other than 1 or 2 is ignored.
            super.handleMessage(msg);
        }

        ;
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ShowDetialActivity.class);
            Bundle b = new Bundle();
            // position is shifted down by one before indexing: position 3 opens item 2, and
            // position 0 would ask for index -1.
            b.putSerializable("SHOWBEAN", contentBeansList.get(position - 1));
            intent.putExtras(b);
            startActivity(intent);
        }
    };
    /**
     * xlistview监听
     */
    private XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // A refresh fetches the first address again, and its task sets pageIndex to 0, so the
            // next load-more starts again at address 1.
            getData(path, 1);
            onLoad();
        }

        @Override
        public void onLoadMore() {
            getMoreData();
            onLoad();
        }
    };

    public class GetDataAsyncTasksk extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) {
        // This local path hides the field, so the task works only with the URL it was handed.
        String path = (String) params[0];
        int code = (int) params[1];
            if (code == 1) {
                // pageIndex is reset before the download, so even a failed refresh makes the next
                // load-more fetch address 1 again.
                pageIndex = 0;
                int result = DownloadXmlTOLocal.downloadXml(path);
                // downloadXml returns 1 when the file was saved. The refresh branch treats every
                // other value as failure and keeps the current list.
                if (result == 1) {
                    String pathdirs = Urls.getDir + String.valueOf(path.hashCode()) + ".xml";
                    try {
                        // The new list goes only into the field here. The adapter keeps showing
                        // the old list until the UI thread handles message 1 and calls setList.
                        contentBeansList = contentParser.parserXml(pathdirs);
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.obj = "更新完成";
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.arg1 = 2;
                        msg.obj = "更新失败";
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    msg.obj = "更新失败";
                    handler.sendMessage(msg);
                }
            } else {
                int result = DownloadXmlTOLocal.downloadXml(path);
                if (result != 1) {
                    // not downloaded: the next pull asks for this page again
                    pageIndex--;
                }
                if (result == 1) {
                    // The Anyang folder under Urls.getESD is created only when Urls.getESD equals
                    // Environment.MEDIA_MOUNTED.
                    if (Environment.MEDIA_MOUNTED.equals(Urls.getESD)) {
                        File file = new File(Urls.getESD, "Anyang");
                        if (!file.exists()) {// 判断是否存在SD卡目录，不存在则创建
                            file.mkdirs();
                        }
                    }
                    try {
                        // The file of path, the URL this task downloaded; path2 may already name a
                        // later page that a second pull asked for.
                        String localpath = Urls.getDir + String.valueOf(path.hashCode()) + ".xml";
                        List<ContentBean> morelist = contentParser.parserXml(localpath);
                        // Load-more appends to a copy. Clearing morelist afterwards keeps the
                        // appended items, because addAll copied the references.
                        contentBeansList = new ArrayList<ContentBean>(contentBeansList); // 在副本上追加, 适配器的列表只在主线程更换
                        contentBeansList.addAll(morelist);
                        morelist.clear();
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.obj = "加载更多完成";
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.arg1 = 2;
                        msg.obj = "加载失败!";
                        handler.sendMessage(msg);
                    }
                } else if (result == 2) {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    msg.obj = "网络连接失败,请检查您网络是否可用!";
                    handler.sendMessage(msg);
                } else if (result == 4) {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    msg.obj = "很抱歉,没加载到最新信息!";
                    handler.sendMessage(msg);
                }
            }
            // The return value is not used: every outcome reaches the UI through handler, and this
            // task defines no onPostExecute.
            return null;
        }
    }

}
