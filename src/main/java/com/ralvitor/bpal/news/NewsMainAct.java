/*
 * Shows news for one place: the channels load as tabs, and the selected channel's entries fill a
 * list. onCreate sends a NEWS request with the poi_id extra, and every background result is posted
 * to handler, which switches on message codes 1 (channel list), 2 (channel items), 3 (parsed RSS
 * feed) and -1 (error text). A tab click sets type and requests that channel's items. RSS channels
 * then fetch and parse the feed on a pool thread, while custom channels page through items behind
 * a footer row. The adapter reads type, dataListRss and dataListChannel, which are changed inside
 * handler or UI callbacks.
 */
package com.ralvitor.bpal.news;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ChannelInfo;
import com.ralvitor.http.info.ChannelItemInfo;
import com.ralvitor.http.info.RssItemInfo;
import com.ralvitor.util.ViewUtil;
import com.ralvitor.util.threads.ThreadPool;
import com.ralvitor.widget.MyHScrollView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * @Description: 新闻
 */
public class NewsMainAct extends BaseActivity implements IHttpCallback, AdapterView.OnItemClickListener {
    /**
     * Values of type. RSS channels list feed entries from dataListRss, and CUSTOM channels list
     * server items from dataListChannel; any other channel_type leaves type unchanged.
     */
    private static final int RSS = 1;
    private static final int CUSTOM = 2;
    private ListView listView;
    private ListAdapter mAdapter;
    private MyHScrollView channelScroll;
    // 按扭选中后的背景
    private CompoundButton saved;
    private ProgressBar progressBar;

    /**
     * Place id from the launching intent, sent as the only parameter of the NEWS request.
     */
    private String poi_id;
    private BaseListInfo<ChannelInfo> channelList;
    private ArrayList<RssItemInfo> dataListRss = new ArrayList<RssItemInfo>();
    private BaseListInfo<ChannelItemInfo> dataListChannel = new BaseListInfo<ChannelItemInfo>();
    /**
     * Starts at 0, so until a tab is chosen the adapter takes its non-RSS branch and counts
     * dataListChannel.
     */
    private int type;
    /**
     * Footer row shown while a custom channel reports hasMore; null means none is attached, which
     * keeps it from being added twice.
     */
    private View foot;
    /**
     * True until the first channel list arrives, so only that first initScrollView auto-selects a
     * tab or closes the screen when there are no channels.
     */
    private boolean begin = true;
    /**
     * Id of the custom channel being paged, reused when the footer asks for the next page.
     */
    private String currentChannelId = "";
    /**
     * Set for a footer page load so that code 2 appends items instead of replacing the list;
     * getChannelData(String) resets it.
     */
    private boolean isFootClick = false;

    // 单击选项
    private CompoundButton.OnCheckedChangeListener mCheckLis = new CompoundButton.OnCheckedChangeListener() {
	// Makes the tabs act as one choice group: when a button becomes checked, the previously
	// checked one is unchecked and the new one is remembered in saved.
	public void onCheckedChanged(CompoundButton buttonView,
		boolean isChecked) {
	    if (isChecked) {
		if (saved != buttonView && saved != null) {
		    saved.setChecked(false);
		}

		saved = buttonView;
	    }

	}
    };

    /**
     * Created on the main thread, so messages sent from network callbacks and pool threads are
     * handled there, where views and adapter data can be touched.
     */
    private Handler handler = new Handler() {
	public void handleMessage(Message msg) {
	    if (msg.what == 1) {
		// 获取所有分类信息
		channelList = (BaseListInfo<ChannelInfo>) msg.obj;
		initScrollView();
	    } else if (msg.what == 2) {
		BaseListInfo<ChannelItemInfo> channelItems = (BaseListInfo<ChannelItemInfo>) msg.obj;
		// 判断频道内容是否为RSS
		if (type == RSS) {
		    // For an RSS channel the first item of the server reply carries the feed address in
		    // desc, which getRSSItemData downloads and parses.
		    getRSSItemData(channelItems.get(0));
		} else if (type == CUSTOM) {
		    // 获取频道列表
		    if(!isFootClick){
			// A tab selection or first page replaces the list; a footer page appends to it.
			dataListChannel.clear();
		    }
		    if(channelItems.hasMore){
			 // 添加页脚
			if(foot==null){
			    // The footer is attached once and stays in place while more pages remain.
			    foot = ViewUtil.getFooterView(getApplicationContext());
			    listView.addFooterView(foot);
			}
			dataListChannel.addAll(channelItems);
		    }else{
			// 删除页脚
			if (foot != null) {
			    // Last page reached: the footer is removed so the end of the list no longer
			    // requests more.
			    listView.removeFooterView(foot);
			    foot = null;
			}
			dataListChannel.addAll(channelItems);
		    }
		    listView.setAdapter(mAdapter);
		    // With no items the list is hidden and the empty-text view is shown instead.
		    if (dataListChannel.size() == 0) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
		    } else {
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.empty_text).setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		    }
		}
	    } else if (msg.what == 3) {
		ChannelItemInfo info = (ChannelItemInfo) msg.obj;
		// Feeds are not paged, so each parse result replaces the whole RSS list.
		dataListRss.clear();
		dataListRss.addAll(info.items);
		mAdapter.notifyDataSetChanged();
	    } else if (msg.what == -1) {
		showToast(msg.obj.toString());
	    }

	    // Every message, errors included, ends the loading state started by onCreate or
	    // getChannelData.
	    progressBar.setVisibility(View.GONE);
	};
    };

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.news_main);
	progressBar = (ProgressBar) findViewById(R.id.news_prog);
	poi_id = getIntent().getStringExtra("poi_id"); // 获取父传的poi_id
	listView = (ListView) findViewById(R.id.list);
	mAdapter = new ListAdapter();
	listView.setAdapter(mAdapter);
	progressBar.setVisibility(View.VISIBLE);
	// The channel tabs are built when this request's reply reaches handler as code 1.
	getData();
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position,
		    long id) {
		if (type == RSS) {
		    Intent intent = new Intent(baseContext, RSSAct.class);
		    intent.putExtra("url", dataListRss.get(position).link);
		    startActivity(intent);
		} else if (type == CUSTOM) {
		    // 显示自定义内容
		    if(position>=dataListChannel.size()){
			// The footer row sits at index dataListChannel.size(), so a tap there loads the next
			// page from that offset: with 20 items loaded, the footer is position 20 and the
			// request starts at "20".
			isFootClick = true;
			getChannelData(currentChannelId,dataListChannel.size()+"");
		    }else{
			Intent intent = new Intent(baseContext, CustomAct.class);
			// The item's desc becomes the body shown by CustomAct.
			intent.putExtra("content", dataListChannel.get(position).desc);
			startActivity(intent);
		    }
		}
	    }
	});
	findViewById(R.id.home_id).setOnClickListener(
		new View.OnClickListener() {
		    public void onClick(View v) {
			finish();
		    }
		});
    }

    private void initScrollView() {
	channelScroll = (MyHScrollView) findViewById(R.id.news_scrollView);
	channelScroll.setArrow(findViewById(R.id.arrLeft), findViewById(R.id.arrRight));
	ViewGroup vg = (ViewGroup) channelScroll.getChildAt(0);
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
	params.rightMargin = 5;
	// Each tab is tagged with its index in channelList, and itemClick passes that index back as
	// the position for onItemClick.
	for (int i = 0; i < channelList.size(); i++) {
	    ChannelInfo info = channelList.get(i);
	    RadioButton tv = new RadioButton(this);
	    // A transparent drawable hides the radio circle, so only the text and background show.
	    tv.setButtonDrawable(new ColorDrawable(0));
	    tv.setPadding(1, 1, 1, 1);
	    tv.setGravity(Gravity.CENTER);
	    tv.setTextSize(15);
	    tv.setTag(i);
	    tv.setLines(1);
	    tv.setBackgroundResource(R.drawable.news_item_bg);
	    tv.setText(info.name);
	    tv.setOnClickListener(itemClick);
	    vg.addView(tv, params);
	    tv.setOnCheckedChangeListener(mCheckLis);
	}

	// Selects the first tab by simulating a click, which takes the same path as a user tap and
	// loads its content. With no channels, a toast is shown and the screen closes.
	if (begin) {
	    if (channelList.size() != 0) {
		vg.getChildAt(0).performClick();
		begin = false;
	    } else {
		Toast.makeText(this, "抱歉，暂无新闻数据", Toast.LENGTH_LONG).show();
		finish();
	    }
	}

    }

    /**
     * Callback of the NEWS request from getData. The reply is forwarded to handler as code 1
     * rather than touching views here.
     */
    public void onGetData(Object[] data) {
	// 已经获得频道信息，data[0]为列表结构，为ChannelInfo集合
	handler.sendMessage(handler.obtainMessage(1, data[0]));
    }

    /**
     * Errors from the NEWS request reach the user as a toast through code -1.
     */
    public void onError(String reason) {
	handler.sendMessage(handler.obtainMessage(-1, reason));
    }

    private void getData() {
	IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.NEWS);
	task.setParams(getKeywords());
	HttpTaskFactory.getFactory().sendRequest(this, task);
    }

    private String[] getKeywords() {
	return new String[] { poi_id };
    }

    /**
     * Called by itemClick with the tab index, with parent and view null and unused. It switches
     * the list to the channel's type and requests that channel from offset 0.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	ChannelInfo info = channelList.get(position);
	if (info.channel_type.equals("RSS")) {
	    type = RSS;
	    // The tab's list starts empty, so the one before is not shown under it when this fails.
	    dataListRss.clear();
	    // 删除自定义频道的页脚
	    if (foot != null) {
		listView.removeFooterView(foot);
		foot = null;
	    }
	} else if (info.channel_type.equals("custom")) {
	    type = CUSTOM;
	    // Remembered so footer taps can keep paging this channel.
	    currentChannelId = info.id;
	    dataListChannel.clear();
	}
	// 列表随即按所选频道的类型显示
	mAdapter.notifyDataSetChanged();
	getChannelData(info.id);
    }

    /**
     * 获取频道内容
     * 
     * @param id
     *            频道id
     * 
     */
    private void getChannelData(String id) {
	// A tab selection always begins at the first page, so footer-append mode is cleared.
	isFootClick = false;
	getChannelData(id, "0");
    }
    
    /**
     * Shows progress and asks for channel items from startNum, with the parameters in the order
     * start, id. The reply is posted as code 2 and a failure as -1, both handled on the main
     * thread.
     */
    private void getChannelData(String id,String startNum) {
	progressBar.setVisibility(View.VISIBLE);
	IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.CHANNEL_DATA);
	task.setParams(new String[] { startNum,id });
	HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {

	    public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1, reason));
	    }

	    public void onGetData(Object[] data) {
		handler.sendMessage(handler.obtainMessage(2, data[0]));
	    }
	}, task);
    }

    /**
     * Serves whichever list type selects, so notifyDataSetChanged follows each change of type or
     * of either list.
     */
    class ListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public ListAdapter() {
	    inflater = LayoutInflater.from(baseContext);
	}

	public int getCount() {
	    return type == RSS ? dataListRss.size() : dataListChannel.size();
	}

	public Object getItem(int position) {
	    return type == RSS ? dataListRss.get(position) : dataListChannel
		    .get(position);
	}

	public long getItemId(int position) {
	    return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    // Rows are recycled; a new row is inflated only when none is offered for reuse.
	    if (convertView == null) {
		convertView = inflater.inflate(R.layout.rss_list_item, parent,
			false);
	    }
	    if (type == RSS) {
		RssItemInfo iteminfo = (RssItemInfo) getItem(position);
		((TextView) convertView.findViewById(R.id.title))
			.setText(iteminfo.title);
		((TextView) convertView.findViewById(R.id.time))
			.setText(iteminfo.pubDate);

	    } else if (type == CUSTOM) {
		// Custom items show their name and an empty time label, which also clears time text left
		// on a recycled row.
		ChannelItemInfo itemInfo = (ChannelItemInfo) getItem(position);
		((TextView) convertView.findViewById(R.id.title))
			.setText(itemInfo.name);
		((TextView) convertView.findViewById(R.id.time)).setText("");
	    }
	    // 设置list背景
	    if (position == 0 && dataListChannel.size() != 1) {
		// The background depends on position against dataListChannel's size. With 3 entries,
		// position 0 gets the top shape, 2 the bottom and 1 the middle; a single entry gets the
		// single shape.
		convertView.setBackgroundResource(R.drawable.content_top_bg);
	    } else if (position == dataListChannel.size() - 1
		    && dataListChannel.size() != 1) {
		convertView.setBackgroundResource(R.drawable.content_bottom_bg);
	    } else if (dataListChannel.size() == 1) {
		convertView.setBackgroundResource(R.drawable.content_single_bg);
	    } else {
		convertView.setBackgroundResource(R.drawable.content_middle_bg);
	    }
	    return convertView;
	}
    }

    /**
     * Tab click handler; the tag set in initScrollView is the channel index.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {

	public void onClick(View view) {
	    onItemClick(null, null, (Integer) view.getTag(), 0);

	}
    };

    /**
     * 获取RSS内容
     * 
     * @param feedItem
     *            频道项，其desc为rss的url
     */
    private void getRSSItemData(ChannelItemInfo feedItem) {
	// The feed address comes from the item's desc field.
	final String feedUrl = feedItem.desc;

	// Network access and parsing run on a pool thread, and results reach the UI only through
	// handler codes 3 and -1.
	ThreadPool.getInstance().addTask(new Runnable() {
	    public void run() {
		try {
		    RssHandler xmlHandler = new RssHandler();
		    URL url = new URL(feedUrl);
		    HttpURLConnection conn = (HttpURLConnection) url
			    .openConnection();
		    conn.setRequestProperty("Accept", "*/*");
		    conn.setRequestProperty("Connection", "Keep-Alive");
		    conn.setRequestProperty("Cache-Control", "no-cache");
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    xr.setContentHandler(xmlHandler);
		    // The body is buffered whole because it is decoded twice: once to read the declared
		    // encoding and once to parse.
		    InputStream is = conn.getInputStream();
		    byte[] buff = new byte[512];
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // Reads in 512-byte chunks until read returns no more data.
		    while (true) {
			int count = is.read(buff);
			if (count > 0) {
			    baos.write(buff, 0, count);
			} else {
			    break;
			}
		    }
		    is.close();
		    // 从xml声明中取出编码
		    String declare = new String(baos.toByteArray());
		    // Decodes with the platform charset only to read the XML declaration, which is cut at
		    // the first '>'.
		    declare = declare.substring(0, declare.indexOf('>') + 1);
		    System.out.println(declare);
		    // Without an encoding attribute, the body is read as UTF-8.
		    if (declare.indexOf("encoding") == -1) {
			declare = "utf-8";
		    } else {
			// Takes the value between the double quotes after "encoding": for encoding="UTF-8", b
			// lands just after the opening quote and e on the closing one. If no double quote
			// follows, indexOf gives -1, b becomes 0, and UTF-8 is used.
			int b = declare.indexOf("encoding"), e = 0;
			b += "encoding".length();
			b = declare.indexOf("\"", b);
			b += 1;
			e = declare.indexOf("\"", b);
			if (b == 0) {
			    declare = "utf-8";
			} else {
			    declare = declare.substring(b, e).trim();
			}
		    }
		    // Re-decodes the raw bytes with the declared charset and parses them with RssHandler.
		    // An unknown charset name ends in UnsupportedEncodingException and an error message.
		    xr.parse(new InputSource(new StringReader(new String(baos
			    .toByteArray(), declare))));
		    // The items collected by the handler are sent as code 3 to replace dataListRss.
		    ChannelItemInfo channelItem = xmlHandler.info;
		    if (channelItem != null) {
			handler.sendMessage(handler.obtainMessage(3,
				channelItem));
		    } else {
			handler.sendMessage(handler.obtainMessage(-1,
				"获取RSS出现错误"));
		    }
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		    handler.sendMessage(handler.obtainMessage(-1, "获取RSS出现错误"));
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		    handler.sendMessage(handler.obtainMessage(-1, "获取RSS出现错误"));
		} catch (IOException e) {
		    e.printStackTrace();
		    handler.sendMessage(handler.obtainMessage(-1, "获取RSS出现错误"));
		} catch (FactoryConfigurationError e) {
		    e.printStackTrace();
		} catch (ParserConfigurationException e) {
		    e.printStackTrace();
		} catch (SAXException e) {
		    e.printStackTrace();
		    handler.sendMessage(handler.obtainMessage(-1, "获取RSS出现错误"));
		}

	    }
	});
    }

}
