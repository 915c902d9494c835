/*
 * Two lists parsed from one reply, both non-null and empty until filled.
 */
package com.ralvitor.http.info;

import java.util.ArrayList;
import java.util.List;

public class Bp315MainInfo {
	public List<BpTopInfo> bpTopInfos = new ArrayList<BpTopInfo>();
	public List<Bp315Info> bp315Infos = new ArrayList<Bp315Info>();
}
