/*
 * Serializable weather record of string fields: a date plus the short-named values xq, ct, wd, tq,
 * w_d, w_p, img_id, wai and waid.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

public class WeatherInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String date;
	public String xq;
	public String ct;
	public String wd;
	public String tq;
	public String w_d;
	public String w_p;
	public String img_id;
	public String wai;
	public String waid;
}
