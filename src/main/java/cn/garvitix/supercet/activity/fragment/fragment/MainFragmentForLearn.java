/*
 * Shows one subject's content items in a pull-to-refresh list, with a headline row and a small
 * image pager above the items. Opening the view runs onCreateView, then initView, then preData on
 * the first pass. preData and the pull listeners start background threads through loadData and
 * loadImage, and these post result codes to handler. The handler merges each page into contents,
 * caches the list and the headline under keys built from subjectId, and refreshes the adapter with
 * reading percentages taken from the user's recent books. The shared isLoad flag lets onRefresh
 * and onLoadMore start a request only while no earlier pull request is waiting for its reply.
 * Tapping an item checks its privilege, then opens a catalog, a reader, a document or a page, or
 * starts a download.
 */
package cn.garvitix.supercet.activity.fragment.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.supercet.BaseFragment;
import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.activity.CatalogActivity;
import cn.garvitix.supercet.activity.HtmlActivity;
import cn.garvitix.supercet.activity.VerticalHtmlActivity;
import cn.garvitix.supercet.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.HeadLine;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.bean.Result;
import cn.garvitix.supercet.utils.CacheUtils;
import cn.garvitix.supercet.utils.DateUtils;
import cn.garvitix.supercet.utils.DebugTool;
import cn.garvitix.supercet.utils.FileUtil;
import cn.garvitix.supercet.utils.MyBookInfoUtil;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.supercet.view.ViewUtils;
import cn.garvitix.supercet.view.util.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.FBReader;

/**
 * Pull-down on the list calls onRefresh and pull-up calls onLoadMore. The instance keeps mView,
 * contents and header across view rebuilds, so a rebuilt view can show the old items without
 * reloading them.
 */
public class MainFragmentForLearn extends BaseFragment implements XListView.IXListViewListener{
    private View mView;
    public static final String TYPE="requestType";
    public static final String LIST="list";
    public static final String HEADER="header";
    /**
     * Code posted by loadData when its request throws, so the handler falls back to the cached
     * list and headline.
     */
    public static final int NONET=500;


    private XListView xListView;
    private CatalogAdapter mAdapter;
    /**
     * Shared-preferences key for the last refresh time; onRefresh writes it and top() shows it in
     * the list header.
     */
    public static final String LAISTTIME_KEY = "MainFragmentOne1";
    private String subjectId;
    /**
     * Items in list order. List positions 0 and 1 are header rows, so list position 2 is
     * contents.get(0).
     */
    private ArrayList<Content> contents=new ArrayList<Content>();
    /**
     * Latest headline, or null until one is fetched or read from the cache; the FAIL and NONET
     * paths only redraw it when it is set.
     */
    private HeadLine header=null;
    private LinearLayout llHead;
    private RelativeLayout rlHead;

    /**
     * Page length sent with every list request.
     */
    private int pageSize=15;
    private ViewPager viewPager;   //页卡内容
    private ImageView[] imageViews; // 图片组
    /**
     * Drawables shown by the pager; their count is the page count in MyViewPagerAdapter.
     */
    private int[] imgs={
            R.drawable.heads,
            R.drawable.app_logo
    };

    private LayoutInflater inflater;
    private ImageView ivHead;
    private TextView tvHead;
    /**
     * Keys are LIST_ or HEADER_ plus subjectId, so each subject keeps its own offline copy.
     */
    private CacheUtils<Content> cache=new CacheUtils<Content>();
    private CacheUtils<HeadLine> cacheHead=new CacheUtils<HeadLine>();

    private MyBookInfoUtil bookInfoUtil;
    private ProgressBar progressBar;
    private TextView textView;
    public static final int SUCCESS=200;
    public static final int FAIL=201;
    public static final int REFRESH=333;
    public static final int IMAGELOAD=55;
    /**
     * Set when a pull request starts and cleared by top() when its SUCCESS, FAIL or NONET reply
     * arrives.
     */
    boolean isLoad=false;
    /**
     * Worker threads only post messages here; all changes to contents, the adapter and the views
     * happen in handleMessage.
     */
    public Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Every reply except IMAGELOAD and REFRESH ends a list request, so top() resets the pull
            // state and clears isLoad. The headline fetch runs beside the list fetch and REFRESH
            // comes from the reader, so neither may release the isLoad guard early.
            if(msg.what!=IMAGELOAD&&msg.what!=REFRESH){
                top();
            }

            switch (msg.what) {
                case SUCCESS:
                    load(msg);
                    break;
                //出错了
                case FAIL:
                    // A failed request keeps the current items, re-reads their percentages and
                    // redraws the known headline before showing the server's message.
                    setPersent(contents);
                    if (header!=null)
                        setImage(header);
                    CustomToast.showToast(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case NONET:
                    //先从本地得到数据
                    setPersent(contents);
                    initCache();
                    break;
                case REFRESH:
                    // Updates the reading percent of one item. obj carries the book id as a Long
                    // and arg1 carries the item's index in contents; for example, arg1=3 updates
                    // contents.get(3) with the stored percent for that user.
                    Person user= InfoApp.USER;
                    if(user!=null){
                        Long id= (Long) msg.obj;
                        int index=msg.arg1;
                        Content content =contents.get(index);
                        String percent= bookInfoUtil.getBookPercentById(id,user.getUsername());
                        if(percent!=null){
                            content.setPercent(percent);
                        }
                        mAdapter.setData(contents);
                    }
                    break;
                case IMAGELOAD:
                    // Replaces the headline only when one arrived, caches it under
                    // HEADER_subjectId and redraws the header row.
                    HeadLine newHeadLine=(HeadLine)msg.obj;
                    if(newHeadLine!=null){
                        header=newHeadLine;
                        cacheHead.addCache(HEADER+"_"+subjectId,header);
                        setImage(header);
                    }
                    break;
            }
        }

        // Fills only what is still empty: the list from the cache when contents has no items, and
        // the headline when none is known. It then shows the network-error toast. getResources()
        // throws when the fragment is no longer attached, which is why the toast sits in a try
        // block.
        public void initCache(){
            if (contents==null||contents.size()==0) {
                contents=(ArrayList<Content>)cache.getCacheCollection(LIST+"_"+subjectId);
                mAdapter.setData(contents);
            }
            if(header==null){
                HeadLine head=cacheHead.getCacheOne(HEADER+"_"+subjectId);
                if(head!=null){
                    header=head;
                    setImage(header);
                }
            }
            try {
                Resources r = getResources();
                if(r!=null){
                    CustomToast.showToast(getActivity(), r.getString(R.string.hint_net_error), Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
            }
        };


        // Closes the refresh and load-more indicators and re-enables both pull directions, which
        // preData turns off until this first reply arrives. It then clears isLoad, shows the saved
        // refresh time and hides the loading view.
        public void top() {
            xListView.stopRefresh();
            xListView.stopLoadMore();
            xListView.setPullLoadEnable(true);
            xListView.setPullRefreshEnable(true);
            isLoad = false;
            String time = FileUtil.getSharedPreferencesMsg(getActivity(),
                    LAISTTIME_KEY);
            if (time != null)
                xListView.setRefreshTime(time);
            xListView.findViewById(R.id.xlistview_footer_content).setVisibility(
                    View.VISIBLE);
            hadeLoading();
        }

        // Merges one page into contents. "UP" puts the new items before the existing ones and any
        // other operation appends them. With contents [A,B] and data [X,Y], UP gives [X,Y,A,B] and
        // DOWN gives [A,B,X,Y]. The whole merged list is then cached and handed to the adapter.
        private void load(Message msg) {
            Bundle bundle = msg.getData();
            String operation=(String)bundle.get(TYPE);
            ArrayList<Content> data = (ArrayList<Content>) bundle.getSerializable("data");
            // Percentages are set on the new page before the merge, so the items already in the
            // list keep the values they had.
            setPersent(data);
            if(contents==null){
                contents=new ArrayList<Content>();
            }
            if ("UP".equals(operation)) {
                data.addAll(contents);
                contents = data;
            } else {
                contents.addAll(data);
            }
            cache.addCache(LIST+"_"+subjectId,contents);
            mAdapter.setData(contents);
        }
    };


    /**
     * Builds a map from book id to percent out of the user's recent books, then sets each item's
     * percent from it. An item with no matching book gets null. Nothing happens when no user is
     * logged in.
     */
    private void setPersent(ArrayList<Content> data) {
        String username=null;
        Person user= InfoApp.USER;
        if(user!=null)
            username=user.getUsername();
        if (user!=null) {
            List<BookInfoBean> bookInfoBeans=bookInfoUtil.loadRecentBook(username);
            Map<Long,String> maps=new HashMap<Long,String>();
            for (BookInfoBean bookInfoBean : bookInfoBeans) {
                Long id= bookInfoBean.getId();
                String percent=bookInfoBean.getPercent();
                maps.put(id, percent);
            }

            if(data!=null){
                for (Content content : data) {
                    Integer id=content.getId();
                    // The item id is an Integer and the map keys are Longs, so the id is converted
                    // first. An Integer key would never equal a Long key, and every lookup would
                    // miss.
                    String percent=maps.get(Long.valueOf(id));
                    content.setPercent(percent);
                }
            }
            // The adapter always gets contents, not data, so the visible list stays the merged
            // one.
            mAdapter.setData(contents);
        }


    };

    @Override
    public void onRefresh() {
        if (!isLoad) {
            // 修改时间
            String date = DateUtils.formatDate(new Date(), "MM-dd HH:mm:ss");
            FileUtil.addSharedPreferencesMsg(getActivity(),
                    LAISTTIME_KEY, date);
            Long sort=null;//没有
            if(contents!=null&&contents.size()>0){
                Content learnSmallBean=contents.get(0);
                sort=learnSmallBean.getSort();
            }
            loadData("UP",sort );
            loadImage();
            isLoad = true;
        } else {
            xListView.stopRefresh();
        }

    }

    /**
     * Fetches the headline on a new thread and posts the first entry as IMAGELOAD. An empty result
     * posts nothing, and an exception is only printed, so this path never calls top().
     */
    private void loadImage() {
        new Thread() {
            @Override
            public void run() {
                try {

                    Result<HeadLine> resultHead = HeadLine.getSimple("headlines/inner/getHeadline",subjectId);
                    ArrayList<HeadLine> dataHead=(ArrayList<HeadLine>)resultHead.getInfos();
                    if(dataHead!=null&&dataHead.size()>0){
                        HeadLine header=dataHead.get(0);
                        Message msg=new Message();
                        msg.obj=header;
                        msg.what=IMAGELOAD;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onLoadMore() {
        if (!isLoad) {
            Long sort=null;//没有
            if(contents!=null&&contents.size()>0){
                Content learnSmallBean=contents.get(contents.size()-1);
                sort=learnSmallBean.getSort();
            }
            loadData("DOWN",sort);
            isLoad = true;
        } else {
            xListView.stopLoadMore();
        }

    }




    /**
     * Runs one list request on a new thread and posts a single reply: SUCCESS with the page and
     * operation in the message's data bundle, FAIL with the server's description, or NONET for any
     * exception.
     */
    private void loadData(final String operation,final Long sort){
        new Thread() {
            public void run() {
                try {
                    // String.valueOf on a null sort sends the text "null", which is what the first
                    // load and an empty list produce.
                    Result<Content> resultList = Content.getSimple(operation,"self/inner/getSubjectContentsSort",String.valueOf(sort)
                            ,subjectId,""+pageSize);
                    if(resultList.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                        ArrayList<Content> dataList = (ArrayList<Content>) resultList.getInfos();
                        Message message = new Message();
                        // Message.getData() creates the message's own bundle, so the values put
                        // into it travel with the message.
                        Bundle bundle = message.getData();
                        bundle.putSerializable("data", dataList);
                        bundle.putString(TYPE, operation);
                        message.what = SUCCESS;
                        handler.sendMessage(message);
                    }else{
                        Message msg = new Message();
                        msg.what = FAIL;
                        msg.obj = resultList.getDesc();
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(NONET);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * First-time setup. It attaches the pager and list adapters and adds the headline row to the
     * list only once. It turns off pulling until the first reply, then requests the first page
     * with no cursor and the headline.
     */
    private void preData() {
        imageViews = new ImageView[imgs.length];

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);

        mAdapter =new CatalogAdapter(getActivity());
        mAdapter.setData(contents);
        if(!isExitHead){
            xListView.addHeaderView(rlHead);
            isExitHead=true;
        }

        progressBar = (ProgressBar)mView.findViewById(R.id.myProgressBar_sun_big_category_layout11);
        textView = (TextView)mView.findViewById(R.id.tv_pb_sun_big_category_layout11);


        xListView.setAdapter(mAdapter);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(myItemClickListener);

        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);

        loadData("UP",null);
        loadImage();
    }
    /**
     * Looks up the views inside mView each time the view is built. The headline row and its
     * children come from the single rlHead instance.
     */
    private void initView() {

        inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        xListView=(XListView) mView.findViewById(R.id.xListView_sun_big_category_layout11);
        xListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        llHead = (LinearLayout) inflater.inflate(R.layout.sun_big_category_layout_learn_head, null);
        // The header row is made once: a rebuilt view keeps the list, which holds the first one.
        if(rlHead==null)
            rlHead=(RelativeLayout)inflater.inflate(R.layout.sun_big_category_layout_learn_head_item, null);
        ivHead=(ImageView)rlHead.findViewById(R.id.iv_head);
        tvHead=(TextView)rlHead.findViewById(R.id.tv_head);

        bookInfoUtil=new MyBookInfoUtil(getActivity());


        viewPager=(ViewPager)llHead.findViewById(R.id.mViewPager2);

        progressBar = (ProgressBar)mView.findViewById(R.id.myProgressBar_sun_big_category_layout11);
        textView = (TextView)mView.findViewById(R.id.tv_pb_sun_big_category_layout11);

        // On the first build the data is loaded. On a rebuild the kept items are shown again with
        // fresh percentages, and the list footer is made visible because no reply will call top().
        if (contents==null||contents.size() == 0) {
            preData();
        } else {
            setPersent(contents);
            xListView.findViewById(R.id.xlistview_footer_content).setVisibility(
                    View.VISIBLE);
        }
    }

    private AdapterView.OnItemClickListener myItemClickListener=new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Position 0 is ignored and position 1 is the headline row. Every other position is
            // shifted by two to index contents.
            if (position > 0) {
                if (position == 1) {
                   String url="http://app.learning.example/download/app/headline.html";
                    if (url != null) {
                        Intent intent = new Intent(getActivity(),
                                VerticalHtmlActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                } else {
                    Content smallBean = contents.get(position - 2);
                    ViewType(view,smallBean, position - 2);
                }
            }

        }



        /**
         * @param itemContent
         *            要打开的书本文档
         */
        public void ViewType(View view,Content itemContent, int position) {
            // Without privilege, only a toast is shown. Otherwise openBooks handles catalog-style
            // book items, and everything else goes to handlerFile.
            boolean hasPrivalege= itemContent.getHasPrivilege();
            if(!hasPrivalege){
                CustomToast.showToast(getActivity(), getResources().getString(R.string.no_permissions), 0);
            }
            else {
                if (!openBooks(itemContent)) {
                    //open other file type
                    handlerFile(view, itemContent, position);
                }
            }
        }

        // Chooses the action from the download state. A new file is downloaded, or its URL is
        // shown for OTHER types. A completed file is updated or opened. A paused file resumes, and
        // a downloading file calls downLoadFile again. The row's tag is the adapter's ViewHolder,
        // so download progress can show in that row.
        private void handlerFile(View view, Content itemContent, int position){
            Content.MyFileType type= Content.MyFileType.prase(itemContent.getType());
            DownLoadFile file=DownLoadFile.Instance(itemContent);
            CatalogAdapter.ViewHolder viewHolder=(CatalogAdapter.ViewHolder)view.getTag();
            //先判断文件的类型state
            switch (file.getState()){
                //1. newfile: downFile;
                case newfile:{
                    if (Content.MyFileType.OTHER == type) {
                        CustomToast.showToast(getActivity(), itemContent.getUrl(), Toast.LENGTH_LONG);
                        break;
                    }
                    file.downLoadFile(getActivity(),viewHolder);
                    break;
                }
                //2. complete： openFile;
                case complete:{
                    if (file.exist()) {
                        // When isNewest returns true for the item's version, the file is updated
                        // instead of opened.
                        if (file.isNewest(itemContent.getVersion()))
                        {
                            CustomToast.showToast(getActivity(),"下载更新文件~！" , Toast.LENGTH_LONG);
                            file.updateFile(getActivity(), itemContent, viewHolder);
                            break;
                        }
                        switch (type) {
                            //跳转到阅读器界面
                            case BOOK:
                                openBook(itemContent, position);
                                break;
                            case WORD:
                                openWord(file, itemContent.getName());
                                break;
                            case HTML: {
                                openHtml(itemContent);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    //如果文件不存在了，other文件只提示地址，其它文件重新下载
                    if (Content.MyFileType.OTHER == type) {
                        CustomToast.showToast(getActivity(), itemContent.getUrl(), Toast.LENGTH_LONG);
                        break;
                    }
                    file.downLoadFile(getActivity(),viewHolder);
                    break;
                }
                //3. pause: continueLoad;
                case pause:{
                    file.continueDownLaod(getActivity(),viewHolder);
                    break;
                }
                case downloading:{
                    file.downLoadFile(getActivity(), viewHolder);
                    break;
                }
            }

        }

        // Returns true only for a BOOK-type item whose getIsBook() is false; that item opens the
        // catalog with the subject, name, id and current headline. A BOOK item with getIsBook()
        // true returns false and reaches openBook through handlerFile.
        private boolean openBooks(Content itemContent) {
            boolean openBooks=false;
            String type= Content.MyFileType.BOOK.id;
            if (type.equals(itemContent.getType())){
                Integer id= itemContent.getId();
                String name= itemContent.getName();
                if (!itemContent.getIsBook())
                {
                    openBooks = true;
                    CatalogActivity.startSlef(getActivity(), subjectId, name, id,header);
                }
            }
            return openBooks;
        }
    };

    /**
     * The handler and the list index are passed to the reader. A REFRESH message to the handler
     * needs a book id in obj and this index in arg1.
     */
    public void openBook(Content itemContent,int position) {
        Person user=InfoApp.USER;
        FBReader.startSlef(getActivity(),itemContent,user,handler,position);
    }
    private void openWord(DownLoadFile file, String name) {
        ViewUtils.openWord(getActivity(), file, name);
    }
    protected void openHtml(Content itemContent) {
        Person user=InfoApp.USER;
        HtmlActivity.startSlef(getActivity(),itemContent,user);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Hides the progress bar and its text. top() calls it after every list reply.
     */
    public void hadeLoading() {
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
    }



    /*
     * 添加头部广告
     */
    boolean isExitHead=false;

    /**
     * Makes one ImageView per drawable and stores it by position, so destroyItem removes the same
     * view. Because instantiateItem returns the view itself, isViewFromObject compares the view
     * and the object directly.
     */
    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setImageResource(imgs[position]);
            imageView.setLayoutParams(params);
            imageViews[position]=imageView;
            ((ViewPager)container).addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews[position]);
        }
    }

    /**
     * Loads the cover into the header image through the shared image loader, sets the remark text
     * and makes the headline row visible.
     */
    private void setImage(HeadLine bean) {
        FBReaderApplication.imageLoader.displayImage(bean.getCover(), ivHead);
        tvHead.setText(bean.getRemark());
        rlHead.setVisibility(View.VISIBLE);
    }

    public static final String action = "android.intent.action.VIEW";

    /**
     * ===================生命周期分割线======================
     * ===================生命周期分割线======================
     */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, or getArguments() returns null and this
        // line throws. subjectId is used in every request and cache key.
        subjectId=getArguments().getString("subjectId");
        DebugTool.syso(this.getClass(), "subjectId:"+subjectId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is rebuilt.
        if (mView==null){
            //将布局文件转换成view对象
            mView =  inflater.inflate(R.layout.sun_big_category_layout_fragment_learn, container, false);
        }
        ViewGroup parent=(ViewGroup)mView.getParent();
        // A view that still has a parent cannot be added to a new container, so it is detached
        // from the old one first.
        if(parent!=null){
            parent.removeView(mView);
        }

        //手动加载，完成布局加载等，到这里，才有parameter，完成初始化的工作。
        initView();
        return mView;
    }


    /**
     * Only the framework cleanup runs here; mView and the loaded data stay on the fragment for the
     * next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
