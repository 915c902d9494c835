/*
 * Searches questions by keywords, a search flag and a group id, taking the first ten results. The
 * reply is parsed into an ExpertGroupAndQueInfo holding both matching groups and matching
 * questions. The SAX handler keeps one current group and one current question. Start tags create
 * them, and end tags fill their fields and add each to its list on its closing tag. isGroupId
 * routes id tags to whichever was opened last.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.ExpertGroupAndQueInfo;
import com.ralvitor.http.info.ExpertGroupInfo;
import com.ralvitor.http.info.ExpertQuestionInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchBpQuestionsTask implements IHttpTask<String[]> {
	private String[] params;

	@Override
	public String getSubUrl() {
		// params must hold at least three entries, in the order keywords, search flag, group id;
		// they are inserted as given.
		return String
				.format("<i n='bp_questions' v='3.0' start='0' num='10'><key_words>%s</key_words><search_flg>%s</search_flg><group_id>%s</group_id></i>",
						params[0], params[1], params[2]);
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	@Override
	public String getLabel() {
		return "bp_questions_v_3_0";
	}

	@Override
	public void setParams(String[] params) {
		this.params = params;
	}

	private class MyParser extends AbsHandler {
		ExpertGroupAndQueInfo egaInfo;
		ExpertGroupInfo groupInfo;
		ExpertQuestionInfo questionInfo;
		private StringBuilder sb = new StringBuilder();
		private boolean isGroupId;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("id".equals(localName) && isGroupId) {
				groupInfo.id = sb.toString().trim();
			} else if ("name".equals(localName)) {
				groupInfo.name = sb.toString().trim();
			} else if ("tags".equals(localName)) {
				groupInfo.tags = sb.toString().trim();
			} else if ("group".equals(localName)) {
				// The group is added only on its closing tag, after its id, name and tags have
				// been set on the object created at the matching start tag.
				egaInfo.groupInfos.add(groupInfo);
			} else if ("id".equals(localName) && !isGroupId) {
				questionInfo.id = sb.toString().trim();
			} else if ("title".equals(localName)) {
				questionInfo.title = sb.toString().trim();
			} else if ("question".equals(localName)) {
				egaInfo.questionInfos.add(questionInfo);
			}
			sb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("groups".equals(localName)) {
				egaInfo = new ExpertGroupAndQueInfo();
			} else if ("group".equals(localName)) {
				isGroupId = true;
				groupInfo = new ExpertGroupInfo();
			} else if ("question".equals(localName)) {
				// Clearing the flag here sends every later id to the question until another group
				// opens.
				isGroupId = false;
				questionInfo = new ExpertQuestionInfo();
			}
		}

		@Override
		public Object getParseredData() {
			return egaInfo;
		}
	}
}
