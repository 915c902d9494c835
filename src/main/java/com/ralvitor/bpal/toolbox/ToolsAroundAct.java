/*
 * Lists points of interest near a search condition passed in by the caller, loading them one page
 * at a time. search builds request parameters from the condition plus the paging state, which is
 * the number of items already held and the provider_page token from the last reply. onGetData and
 * onError pass results to mHandler, which appends each page to list and shows a footer row while
 * more pages remain. Tapping the footer requests the next page, and tapping an item opens a detail
 * screen with its name, address and coordinates. The progress view marks a request in flight.
 */
package com.ralvitor.bpal.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.SearchCondistion;
import com.ralvitor.http.info.SearchPoiParams;
import com.ralvitor.http.info.TrafficExtra;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.util.IntentExtra;
import com.ralvitor.util.ViewUtil;

public class ToolsAroundAct extends BaseActivity implements IDataCallback, AdapterView.OnItemClickListener {
    private SearchCondistion sc;
    private ListView lv;
    private MyAdapter myAdapter;
    private View foot;
    /**
     * Null until the first reply arrives; after that, its size is the start offset for the next
     * page.
     */
    private BaseListInfo<PoiInfo> list = null;
    /**
     * A paging token taken from each reply's extra data and sent back unchanged with the next
     * request; it is empty for the first request.
     */
    private String provider_page = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sc = (SearchCondistion) getIntent().getSerializableExtra("SEARCHCONDISTION");
        initView();
        search(sc);
        findViewById(R.id.progress_id).setVisibility(View.VISIBLE);
    }

    private void search(SearchCondistion sc) {
        SearchPoiParams params = new SearchPoiParams();

        // Keywords and hotId are sent only when non-empty; otherwise those params keep their
        // defaults.
        if (!TextUtils.isEmpty(sc.keywords)) {
            params.key_words = sc.keywords;
        }
        // Offset of the next page: 0 at first, then the count already loaded, for example 20 after
        // one page of 20.
        params.start = list == null ? 0 : list.size();
        params.distance = sc.distance;
        if (!TextUtils.isEmpty(sc.hotId)) {
            params.biz_circle_id = sc.hotId;
        }

        params.my_poi_1st_cate_id = sc.cateId1;
        params.my_poi_2st_cate_id = sc.cateId2;
        params.order_by = sc.sortid;
        params.provider_page = provider_page;
        IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.REQUEST_SEARCH_POI);
        task.setParams(params);
        HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp(this), task);

    }

    private void initView() {
        setContentView(R.layout.tools_around_list);
        ((TextView) findViewById(R.id.title_filter)).setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv = (ListView) findViewById(R.id.around_list);
        // The adapter is attached before any data exists; getCount returns 0 while list is null.
        myAdapter = new MyAdapter();
        lv.setAdapter(myAdapter);
        lv.setOnItemClickListener(this);
    }

    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // On the first reply, create the list and drop any footer left over from
                    // before.
                    if (list == null) {
                        list = new BaseListInfo<PoiInfo>();
                        if (foot != null) {
                            lv.removeFooterView(foot);
                            foot = null;
                        }
                    }

                    @SuppressWarnings("unchecked")
                    BaseListInfo<PoiInfo> page = (BaseListInfo<PoiInfo>) msg.obj;
                    if (page != null) {
                        list.addAll(page);
                    }

                    // The footer is removed here and re-added below only when the page says more
                    // items exist, so at most one footer is ever attached.
                    if (foot != null) {
                        lv.removeFooterView(foot);
                        foot = null;
                    }

                    // page is dereferenced here even though the null check above allows null.
                    if (page.hasMore) {
                        if (foot == null) {
                            foot = ViewUtil.getFooterView(getApplicationContext());
                            lv.addFooterView(foot);
                        } else {
                            lv.addFooterView(foot);
                        }
                    } else if (foot != null) {
                        lv.removeFooterView(foot);
                        foot = null;
                    }

                    // Setting the adapter again after addFooterView lets the ListView wrap it
                    // together with the footer, which older platform versions required.
                    lv.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(ToolsAroundAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
            // This runs for every message, so the progress view hides after both success and
            // error.
            findViewById(R.id.progress_id).setVisibility(View.GONE);
        };
    };

    @Override
    public void onGetData(Object data) {
        // The token is stored before the message is posted, so the next search call sends it.
        provider_page = "" + ((BaseListInfo<PoiInfo>) data).getExtraData("provider_page");
        mHandler.sendMessage(mHandler.obtainMessage(1, data));
    }

    @Override
    public void onError(String reason) {
        mHandler.sendMessage(mHandler.obtainMessage(2, reason));
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        MyAdapter() {
            this.inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tools_around_item, parent, false);
            }

            // Rows alternate backgrounds by position: even rows get list_item_bg2 and odd rows get
            // list_item_bg1.
            if (position % 2 == 0) {
                convertView.findViewById(R.id.item_title).setBackgroundResource(R.drawable.list_item_bg2);
            } else {
                convertView.findViewById(R.id.item_title).setBackgroundResource(R.drawable.list_item_bg1);
            }

            ((TextView) convertView.findViewById(R.id.around_name_id)).setText(list.get(position).name);
            ((TextView) convertView.findViewById(R.id.around_address_id)).setText(list.get(position).addr);
            ((TextView) convertView.findViewById(R.id.around_distance_id)).setText(getDistance(list.get(position).distance));
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits just after the last item, so a position at or past list.size() means the
        // footer was tapped.
        if (position >= list.size()) {
            // 更多
            // A tap while that page is still loading would ask for the same page again.
            if (findViewById(R.id.progress_id).getVisibility() == View.VISIBLE) return;
            findViewById(R.id.progress_id).setVisibility(View.VISIBLE);
            search(sc);
        } else {
            Intent it = new Intent(this, ToolsAroundDetial.class);
            PoiInfo poi = list.get(position);
            TrafficExtra extra = new TrafficExtra();
            extra.name = poi.name;
            extra.addr = poi.addr;
            // Coordinates are passed on as integer millionths of a degree.
            extra.targetLat = strToE6(poi.poi_lat);
            extra.targetLon = strToE6(poi.poi_lon);
            it.putExtra(IntentExtra.EXTRA_TRAFFIC, extra);
            startActivity(it);
        }
    }

    /**
     * Converts a decimal-degree string to millionths of a degree; for example, "12.5" gives
     * 12500000. An empty or unparsable string gives 0, and the cast drops any remaining fraction.
     */
    private int strToE6(String degrees) {
        int e6 = 0;
        if (!TextUtils.isEmpty(degrees)) {
            try {
                e6 = (int) (Double.parseDouble(degrees) * 1e6);
            } catch (Exception e) {
            }
        }
        return e6;
    }

    /**
     * Formats a meter count. Under 1000 it shows meters, so 850 gives "850米". Above 1,000,000 it
     * shows whole thousands of kilometers, so 2500000 gives "2千多公里". Otherwise it shows
     * kilometers. An unparsable value leaves meters at -1, which lands in the kilometer branch.
     */
    private String getDistance(String distance) {
        String str;
        float meters = -1;
        try {
            meters = Integer.parseInt(distance);
        } catch (Exception e) {
        }

        if (meters >= 0 && meters < 1000) {
            str = ((int) (meters)) + "米";
        } else if (meters > 1000 * 1000) {
            str = ((int) (meters / 1000 / 1000)) + "千多公里";
        } else {
            // The kilometer text keeps at most four characters, so 2345 gives "2.345", cut to
            // "2.34公里". When the decimal point is at index 3 or later, as for 123456 giving
            // "123.456", whole kilometers are used instead: "123公里".
            str = (meters / 1000) + "";
            if (str.indexOf(".") >= 3) {
                str = ((int) (meters / 1000)) + "公里";
            } else {
                str = str.substring(0, Math.min(4, str.length())) + "公里";
            }
        }

        return str;
    }
}
