/*
 * Sends real tasks from HttpTaskFactory to a StubServer that is started before each test, and
 * checks either the parsed reply or the error text. send turns the asynchronous callback into a
 * plain return value: the task's own parameters go out, and whichever callback fires puts its
 * result into a one-slot queue that the test thread reads. Result lists are checked for their
 * size, their items and the hasMore flag.
 */
package com.ralvitor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvitor.bpal.Backend;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.logic.CityListInfo;
import com.ralvitor.server.StubServer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transport: requests built by the tasks, sent through HttpTaskFactory, parsed from the replies. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskFactoryTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sends one task and returns data[0], or the error text prefixed with "error: ". */
	private Object send(int taskId, Object params) throws InterruptedException {
		// The queue hands the result from the callback to the test thread. poll below waits at
		// most 15 seconds, and a null from it means neither callback ran.
		final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);
		IHttpTask task = HttpTaskFactory.getFactory().createTask(taskId);
		task.setParams(params);
		HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] data) {
				result.add(data[0]);
			}

			@Override
			public void onError(String reason) {
				result.add("error: " + reason);
			}
		}, task);
		Object r = result.poll(15, TimeUnit.SECONDS);
		if (r == null) throw new AssertionError("no answer");
		return r;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cityListOfAProvinceAndPaging() throws Exception {
		// Province "2" is expected to hold a single city, 上海市.
		BaseListInfo<CityListInfo> shanghai = (BaseListInfo<CityListInfo>) send(HttpTaskFactory.REQUEST_GET_CITY_LIST, "2");
		assertEquals(1, shanghai.size());
		assertEquals("上海市", shanghai.get(0).name);
		assertFalse("fewer than ten items: no more pages", shanghai.hasMore);
		// Null params send no province, so cities from every province are expected.
		BaseListInfo<CityListInfo> all = (BaseListInfo<CityListInfo>) send(HttpTaskFactory.REQUEST_GET_CITY_LIST, null);
		assertTrue(all.size() >= 10);
		assertTrue("ten items or more: more may follow", all.hasMore);
	}

	@Test
	public void headErrorReachesOnError() throws Exception {
		// An unknown province id is expected to come back through onError with the server's text,
		// plus the "error: " prefix that send adds.
		assertEquals("error: 没有该省份的城市", send(HttpTaskFactory.REQUEST_GET_CITY_LIST, "99"));
	}
}
