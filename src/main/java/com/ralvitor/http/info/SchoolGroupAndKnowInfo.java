/*
 * Pairs a list of SchoolGroupInfo with a list of SchoolKnowInfo, both created empty.
 */
package com.ralvitor.http.info;

import java.util.ArrayList;
import java.util.List;

public class SchoolGroupAndKnowInfo {
	public List<SchoolGroupInfo> groupInfos = new ArrayList<SchoolGroupInfo>();
	public List<SchoolKnowInfo> knowInfos = new ArrayList<SchoolKnowInfo>();
}
