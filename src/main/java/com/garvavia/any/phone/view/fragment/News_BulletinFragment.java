/*
 * Shows one news column as a pull-to-refresh list of ContentBean items that are read from XML
 * pages saved to local files. Creating the view loads a cached copy of the column's first address,
 * and onResume or a pull-down downloads that address again and replaces the list. Each pull-up
 * moves pageIndex one address further and appends that page. The work runs in GetDataAsyncTasksk,
 * which hands results to the UI thread through handler messages: arg1 1 refreshes the adapter and
 * arg1 2 shows a toast only.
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

public class News_BulletinFragment extends Fragment {
    private Context context;
    private XListView contentListView;
    private View view;
    private AffairAdapter adapter;//公共的适配器
    private List<String> address;//栏目路径地址
    private String path;//请求路径地址
    private String path2;//请求路径地址2
    /**
     * Because these fields are set where they are declared, both constructors start with empty
     * lists and a parser. With the no-arg constructor, initLocalData leaves path null and address
     * empty, so refresh starts nothing and load-more reports that there is no more.
     */
    private List<ListTitleBean> titleBeansList = new ArrayList<ListTitleBean>();//栏目列表
    private List<ContentBean> contentBeansList = new ArrayList<ContentBean>();//内容列表
    private int pageIndex = 0;
    private ContentParser contentParser = new ContentParser();

    /**
     * For the framework, which builds a fragment again with no arguments; the page then has
     * no column and loads nothing.
     */
    public News_BulletinFragment() {
    }

    public News_BulletinFragment(List<ListTitleBean> list) {
        titleBeansList = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        view = inflater.inflate(R.layout.news_item, null);
        // Order matters: initLocalData may swap contentBeansList for the cached items, and
        // findView then gives that list object to the adapter.
        initLocalData();
        findView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a refresh of the first address, which also puts pageIndex back to 0.
        getData(path, 1);
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    private void initLocalData() {
        address = new ArrayList<String>();
        if (titleBeansList != null && titleBeansList.size() > 0) {
            // getAddress may return null. getMoreData checks for that before it uses address.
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
                        // If parsing fails, the list stays empty until a refresh succeeds.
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
        // Row taps open the detail screen, and pull gestures reach getData and getMoreData through
        // listViewListener.
        contentListView.setXListViewListener(listViewListener);
    }

    /**
     * 获取数据
     * 分装的AsyncTask
     *
     * @param path
     */
    private void getData(String path, int code) {
        // If path was never set because there is no column or address, nothing is started and
        // nothing is shown.
        if (path != null && !"".equals(path)) {
            // The URL is passed as params[0] and the code as params[1], boxed as Integer. 1 means
            // refresh (replace) and 2 means load-more (append).
            new GetDataAsyncTasksk().execute(path, code);
        }
    }


    /**
     * 获取更多
     */
    private void getMoreData() {
        // Load-more starts at index 1, because index 0 is the refresh page. For 2 addresses, the
        // first call fetches index 1 and the second reports no more. A refresh sets pageIndex back
        // to 0.
        pageIndex++;
        if (address == null || pageIndex >= address.size()) {//已超出最后一个栏目地址
            Message msg = new Message();
            msg.arg1 = 2;
            msg.obj = "没有更多的信息可以加载了";
            handler.sendMessage(msg);
        } else {
            if (address != null && address.size() > 0) {
                // path2 keeps only the latest load-more URL. The task gets its URL as an argument,
                // so a second pull does not change what a running task reads.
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
        // onLoad is called right after getData or getMoreData returns, so the refresh header and
        // footer stop while the download may still be running.
        contentListView.stopRefresh();
        contentListView.stopLoadMore();
        contentListView.setRefreshTime(str);
    }

    /**
     * Handler更新UI线程
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 1 hands the adapter whatever list the field holds now and redraws it.
            // Message 2 only shows msg.obj as a toast. Other values are ignored.
            switch (msg.arg1) {
                case 1:
                    adapter.setList(contentBeansList);
                    adapter.notifyDataSetChanged();
                    ShowToast.Showtoasts(context, msg.obj.toString());
                    break;
                case 2:
                    ShowToast.Showtoasts(context, msg.obj.toString());
                    break;
            }
            // The anonymous Handler uses the looper of the thread that builds the fragment, which
            // must be the UI thread because this code updates the adapter.
            super.handleMessage(msg);
        }

        ;
    };
    /**
     * ListView监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ShowDetialActivity.class);
            Bundle b = new Bundle();
            // The row position is one higher than the list index: position 1 opens item 0.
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
            // The first address is downloaded again, and the task resets pageIndex so load-more
            // begins again at address 1.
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
            // The local path hides the field of the same name, and the code decides the branch: 1
            // replaces, anything else appends.
            String path = (String) params[0];
            int code = (int) params[1];
            if (code == 1) {
                // The reset comes before the download, so even a failed refresh sends load-more
                // back to address 1.
                pageIndex = 0;
                int result = DownloadXmlTOLocal.downloadXml(path);
                // Only result 1 counts as a saved file. Every other result shows "更新失败" and keeps
                // the current list.
                if (result == 1) {
                    String pathdirs = Urls.getDir + String.valueOf(path.hashCode()) + ".xml";
                    try {
                        // The parsed list replaces the field on this thread. The adapter is
                        // switched over only when the UI thread handles message 1.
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
                    // The Anyang directory is created only when Urls.getESD equals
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
                        contentBeansList = new ArrayList<ContentBean>(contentBeansList); // 在副本上追加, 适配器的列表只在主线程更换
                        contentBeansList.addAll(morelist);
                        // Clearing morelist does not empty contentBeansList, because addAll copied
                        // its elements in.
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
            // Nothing reads this return value. Results reach the UI only through handler messages.
            return null;
        }
    }
}
