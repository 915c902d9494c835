/*
 * Loads one question by id and maps the question and its answer into a single QuestionInfo. A
 * question or answer start tag sets isQuestion, which decides whether info and created_at go to
 * the question fields or to the answer fields. id, user_name, title and tags are stored from
 * either part.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.QuestionInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QuestionDetialTask implements IHttpTask<String> {

    private String id;

    @Override
    public String getSubUrl() {
        return String.format("<i n='bp_question_detail' v='3.0'><id>%s</id></i>",
                TextUtils.htmlEncode(String.valueOf(id)));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "bp_question_detail_v_3_0";
    }

    @Override
    public void setParams(String params) {
        this.id = params;
    }


    private class MyParser extends AbsHandler {

        private QuestionInfo questionInfo = new QuestionInfo();
        private StringBuilder sb = new StringBuilder();
        /**
         * Starts false, so an info or created_at seen before any question or answer element is
         * stored as answer data.
         */
        private boolean isQuestion = false;

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // These four elements are matched without the flag, so when both parts carry one, the
            // later element wins; for example an answer's user_name after the question's replaces
            // it.
            if ("id".equals(localName)) {
                questionInfo.id = sb.toString().trim();
            } else if ("user_name".equals(localName)) {
                questionInfo.user_name = sb.toString().trim();
            } else if ("title".equals(localName)) {
                questionInfo.title = sb.toString().trim();
            } else if ("info".equals(localName) && isQuestion) {
                questionInfo.info = sb.toString().trim();
            } else if ("tags".equals(localName)) {
                questionInfo.tags = sb.toString().trim();
            } else if ("created_at".equals(localName) && isQuestion) {
                questionInfo.create_at = sb.toString().trim();
            } else if ("info".equals(localName) && !isQuestion) {
                questionInfo.answer_info = sb.toString().trim();
            } else if ("created_at".equals(localName) && !isQuestion) {
                questionInfo.answer_create_at = sb.toString().trim();
            }
            sb.setLength(0);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The flag changes only at start tags, so after an answer closes it stays false until
            // the next question starts.
            if ("question".equals(localName)) {
                isQuestion = true;
            } else if ("answer".equals(localName)) {
                isQuestion = false;
            }
        }

        @Override
        public Object getParseredData() {
            return questionInfo;
        }

    }
}
