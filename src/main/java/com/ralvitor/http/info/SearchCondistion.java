/*
 * Serializable set of search choices: keywords, distance, two category ids, a sort id and hotId,
 * all strings.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

public class SearchCondistion implements Serializable {
	private static final long serialVersionUID = 1L;

	public String keywords;
	public String distance;
	public String cateId1;
	public String cateId2;
	public String sortid;
	public String hotId;
}
