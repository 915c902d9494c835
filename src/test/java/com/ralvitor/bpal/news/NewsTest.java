package com.ralvitor.bpal.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.server.Fail;
import com.ralvitor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** News channels, custom items, RSS feeds and the article browser. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private StubServer server;
	private NewsMainAct news;
	private ListView list;

	@Before
	public void setUp() {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The home screen's news entry, with the portal id the master data gives (null when it never came). */
	private void open(String poiId) {
		// poi_id is static, so it is set before the home screen is built and holds for later opens
		// in the same test.
		LaunchActivity.poi_id = poiId;
		news = (NewsMainAct) next(Robolectric.buildActivity(LaunchActivity.class,
				new Intent().putExtra("isFirst", false)).setup().get(), R.id.news_id);
		list = (ListView) news.findViewById(R.id.list);
	}

	/** Clicks the view and builds the screen it starts. */
	private static Activity next(Activity from, int id) {
		from.findViewById(id).performClick();
		return start(from);
	}

	/**
	 * Builds whichever screen the last click started, by the class named in its intent. An unknown
	 * class fails the test.
	 */
	private static Activity start(Activity from) {
		Intent it = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private ViewGroup tabs() {
		// The tabs are the children of the scroll view's single container.
		return (ViewGroup) ((ViewGroup) news.findViewById(R.id.news_scrollView)).getChildAt(0);
	}

	private String row(int i, int field) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(field)).getText().toString();
	}

	private int rows() {
		// The 更多 footer row is left out, so the count is items only. With no adapter yet the count
		// is 0, so waitFor can poll before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void channelTabsAndPagedItems() {
		open("5413");
		Backend.waitFor(() -> rows() == 10);
		assertEquals(4, tabs().getChildCount());
		assertEquals("用车常识", ((TextView) tabs().getChildAt(0)).getText().toString());
		assertEquals("政策法规", ((TextView) tabs().getChildAt(3)).getText().toString());
		assertEquals("夏季用车注意事项", row(0, R.id.title));
		assertEquals(1, list.getFooterViewsCount());
		// Four short tabs leave nothing to scroll, so neither arrow shows.
		assertEquals(View.INVISIBLE, news.findViewById(R.id.arrLeft).getVisibility());
		assertEquals(View.INVISIBLE, news.findViewById(R.id.arrRight).getVisibility());

		// The footer loads the next full page and stays a single row.
		shadowOf(list).performItemClick(10);
		Backend.waitFor(() -> rows() == 20);
		assertEquals(1, list.getFooterViewsCount());
		shadowOf(list).performItemClick(20);
		// The third page has two items, fewer than a page: 10 + 10 + 2 = 22 rows, and the footer
		// is removed.
		Backend.waitFor(() -> rows() == 22);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("停车场停车技巧", row(21, R.id.title));
	}

	@Test
	public void customItemOpensItsText() {
		open("5413");
		Backend.waitFor(() -> rows() == 10);
		// Row 1 of the first channel is a custom item, which opens its own text rather than a
		// link.
		shadowOf(list).performItemClick(1);
		Activity custom = start(news);
		assertEquals("雨天路滑，应降低车速、加大跟车距离。\n通过积水路段时低速匀速通过，不要在水中停车或换挡。\n涉水后轻踩几次刹车，帮助刹车片恢复。",
				((TextView) custom.findViewById(R.id.custom_content)).getText().toString());
	}

	@Test
	public void rssChannelListsEveryItemAndOpensTheArticle() {
		open("5413");
		Backend.waitFor(() -> rows() == 10);
		tabs().getChildAt(2).performClick();
		// The paged custom channel's 更多 row goes at once, before the feed comes.
		assertEquals(0, list.getFooterViewsCount());
		// Both items of the feed, with the date reformatted.
		Backend.waitFor(() -> rows() == 2 && row(0, R.id.title).equals("车险综合改革满五年：车均保费持续下降"));
		assertEquals("新能源汽车专属保险条款使用情况通报", row(1, R.id.title));
		assertEquals("2025年 3月 05日 09:30:00", row(0, R.id.time));
		// Every row opens its article, the link passed encoded.
		String[] pages = { "0305", "0226" };
		for (int i = 0; i < pages.length; i++) {
			shadowOf(list).performItemClick(i);
			Activity rss = start(news);
			// The link goes to the extract service URL-encoded as strUrl, so ':' and '/' appear as
			// %3A and %2F.
			assertEquals("http://tools.extract-service.example/htmlExtract/getHtml?strUrl=http%3A%2F%2Fwww.portal.example%2Fnews%2F2025%2F" + pages[i] + ".html",
					shadowOf((WebView) rss.findViewById(R.id.news_webViewId)).getLastLoadedUrl());
		}

		// An item without a link.
		tabs().getChildAt(3).performClick();
		// Row 2 of this feed has no link, so it only shows a toast.
		Backend.waitFor(() -> rows() == 3);
		shadowOf(list).performItemClick(2);
		start(news);
		assertEquals("没找到链接", ShadowToast.getTextOfLatestToast());
		// A feed that fails lists nothing, not the tab's before.
		server.on("channel_infos", c -> {
			throw new Fail("频道内容暂不可用");
		});
		tabs().getChildAt(2).performClick();
		Backend.waitFor(() -> "频道内容暂不可用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows());
	}

	@Test
	public void failedRequestsShowTheirErrorAndStopTheProgress() {
		open("5413");
		Backend.waitFor(() -> rows() == 10);
		server.on("channel_infos", c -> {
			throw new Fail("频道内容暂不可用");
		});
		tabs().getChildAt(1).performClick();
		Backend.waitFor(() -> "频道内容暂不可用".equals(ShadowToast.getTextOfLatestToast()));
		// The progress indicator is hidden on failure too, not only on success.
		assertEquals(View.GONE, news.findViewById(R.id.news_prog).getVisibility());
		assertEquals(0, rows()); // not the items of the tab before
		server.on("channels", c -> {
			throw new Fail("频道暂不可用");
		});
		// Reopening with the channel list failing must also hide the progress.
		open("5413");
		Backend.waitFor(() -> "频道暂不可用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, news.findViewById(R.id.news_prog).getVisibility());
	}

	@Test
	public void noChannelsClosesTheScreen() {
		// With no portal id there are no channels. The screen closes with a toast instead of
		// showing an empty list.
		open(null);
		Backend.waitFor(() -> news.isFinishing());
		assertEquals("抱歉，暂无新闻数据", ShadowToast.getTextOfLatestToast());
		assertTrue(rows() == 0);
	}
}
