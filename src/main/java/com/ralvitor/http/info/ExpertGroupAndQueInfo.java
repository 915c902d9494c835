/*
 * Pairs a list of ExpertGroupInfo with a list of ExpertQuestionInfo, both created empty.
 */
package com.ralvitor.http.info;

import java.util.ArrayList;
import java.util.List;

public class ExpertGroupAndQueInfo {
	public List<ExpertGroupInfo> groupInfos = new ArrayList<ExpertGroupInfo>();
	public List<ExpertQuestionInfo> questionInfos = new ArrayList<ExpertQuestionInfo>();
}
