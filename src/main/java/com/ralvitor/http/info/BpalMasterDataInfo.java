/*
 * Groups a poi_id and a URL string with lists of parties, insure categories and order statuses,
 * each list created empty so callers can add without a null check.
 */
package com.ralvitor.http.info;

import java.util.ArrayList;
import java.util.List;

public class BpalMasterDataInfo {
	public String poi_id;
	public String urlString;
	public List<BpPartiesInfo> bpPartiesList = new ArrayList<BpPartiesInfo>();
	public List<BpInsureCatesInfo> bpInsureCateList = new ArrayList<BpInsureCatesInfo>();
	public List<OrderStatusInfo> orderStatusList = new ArrayList<OrderStatusInfo>();
}
