/*
 * Requests master data with no parameters; setParams ignores its argument. The reply carries a
 * data_json element whose text is JSON. At that element's end tag the JSON fills poi_id, url and
 * three lists of id and name pairs in a BpalMasterDataInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BpInsureCatesInfo;
import com.ralvitor.http.info.BpPartiesInfo;
import com.ralvitor.http.info.BpalMasterDataInfo;
import com.ralvitor.http.info.OrderStatusInfo;
import com.ralvitor.http.parsers.AbsHandler;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class BpalMasterDataTask implements IHttpTask {
	private String tag = "BpalMasterDataTask";

	@Override
	public String getSubUrl() {
		return "<i n='bpal_master_data' v='3.0'></i>";
	}

	@Override
	public AbsHandler getParser() {
		return new MyParser();
	}

	@Override
	public String getLabel() {
		return "bpal_master_data_v_3_0";
	}

	@Override
	public void setParams(Object params) {
	}

	private class MyParser extends AbsHandler<BpalMasterDataInfo> {

		BpalMasterDataInfo info = new BpalMasterDataInfo();
		/**
		 * The buffer is cleared at every end tag, so data_json holds only its own text.
		 */
		StringBuilder sb = new StringBuilder();

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("data_json".equals(localName)) {
				try {
					// A JSON error fails the parse, so the caller hears of an error and not of
					// partly filled data.
					jsonHandler();
				} catch (JSONException e) {
					throw new SAXException(e);
				}
			}
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		private void jsonHandler() throws JSONException {
			// Expects an object with a url string and a master_data object. In master_data,
			// bp_parties, bp_insure_cates and order_status are arrays of objects whose keys are
			// ids and whose values are names. For example, [{"1":"A","2":"B"}] yields two items:
			// id 1 with name A, and id 2 with name B.
			JSONObject obj = new JSONObject(sb.toString().trim());
			// master_data and all three arrays must be present. The opt calls return null for
			// missing keys, and the calls made on their results then fail.
			JSONObject master_data_json = obj.optJSONObject("master_data");
			info.poi_id = master_data_json.optString("poi_id");
			info.urlString = obj.optString("url");
			JSONArray bp_parties_array = master_data_json
					.optJSONArray("bp_parties");
			for (int i = 0; i < bp_parties_array.length(); i++) {
				// Each array element must be a JSON object, because it is cast directly before its
				// keys are walked.
				JSONObject entry = (JSONObject) bp_parties_array.get(i);
				Iterator<String> it = entry.keys();
				while (it.hasNext()) {
					// A single array entry may hold several keys, and each key becomes its own
					// list item.
					BpPartiesInfo item = new BpPartiesInfo();
					String id = it.next();
					item.id = id;
					item.name = entry.getString(id);
					info.bpPartiesList.add(item);
				}
			}
			JSONArray bp_insure_cates = master_data_json
					.optJSONArray("bp_insure_cates");
			for (int i = 0; i < bp_insure_cates.length(); i++) {
				JSONObject entry = (JSONObject) bp_insure_cates.get(i);
				Iterator<String> it = entry.keys();
				while (it.hasNext()) {
					BpInsureCatesInfo item = new BpInsureCatesInfo();
					String id = it.next();
					item.id = id;
					item.name = entry.getString(id);
					info.bpInsureCateList.add(item);
				}
			}
			JSONArray order_status = master_data_json
					.optJSONArray("order_status");
			for (int i = 0; i < order_status.length(); i++) {
				JSONObject entry = (JSONObject) order_status.get(i);
				Iterator<String> it = entry.keys();
				while (it.hasNext()) {
					OrderStatusInfo item = new OrderStatusInfo();
					String id = it.next();
					item.id = id;
					item.name = entry.getString(id);
					info.orderStatusList.add(item);
				}
			}
		}

		@Override
		public BpalMasterDataInfo getParseredData() {
			return info;
		}
	}

}
