/*
 * Supplies portrait article list rows. Articles with a title are shown through ListXmlGenerator.
 * Articles whose title is null or empty get a blank placeholder view. load, run once in the
 * constructor, maps each untitled article to the titled article before it, so that when the
 * framework's selection is an untitled article, processInitOnCreateView highlights the titled row
 * that precedes it.
 */
package eps.action.tablibrary.dataprovider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eps.action.tablibrary.dataprovider.adapterinvoker.BaseDataAdapter;
import eps.action.tablibrary.dataprovider.adapterinvoker.BaseDataAdapterInvoker;
import eps.action.tablibrary.dataprovider.xmlgenerator.ListXmlGenerator;
import eps.action.tablibrary.mediator.ListMediator;

import java.util.ArrayList;
import java.util.Hashtable;

import modle.ArticleModle;
import modle.ArticlePageAdapter;

public class ListDataProvider extends
		DataProviderTemplate<ListMediator, ListXmlGenerator> {

	/**
	 * There are two view types, HIDDENSTATE 0 and VISIBLESTATE 1, so getItemViewType stays between
	 * 0 and viewTypeCount - 1.
	 */
	private final int viewTypeCount = 2;
	private final int HIDDENSTATE = 0;
	private final int VISIBLESTATE = 1;
	private MyView item;
	private Hashtable<Integer, Integer> table = new Hashtable<Integer, Integer>();

	public ListDataProvider() {
		// The table is built once, from the article array as it is when the provider is created.
		load();
	}

	/**
	 * Example: the titles "A", "", "", "B", "" give the table {1:0, 2:0, 4:3}. Untitled articles
	 * before any titled one map to -1.
	 */
	public void load() {
		ArrayList<ArticleModle> vArticleArr = ArticlePageAdapter
				.getInstance().getVArticleArr();
		int prev = -1;
		for (int i = 0; i < vArticleArr.size(); i++) {
			String STTitle = vArticleArr.get(i).getArticleTitle();
			if (STTitle == null || STTitle.equals("")) {
				table.put(i, prev);
			} else {
				prev = i;
			}
		}
	}

	@Override
	public ListXmlGenerator createXmlGenerator() {
		return new ListXmlGenerator();
	}

	@Override
	public void processInitOnCreateView() {
		if (item == null) {
			item = new MyView(mediator
					.getConfiguration().getContext());
		}
		// The generator may come from a recycled view, so the highlight is reset first.
		xmlGenerator.setHighLight(false);
		int select = mediator.getFramework().getSelect();
		// Only an untitled selection has a table entry. A selection of 2 maps to 0, so row 0 is
		// highlighted. A titled selection leaves the highlight false here.
		Integer local = table.get(select);
		if (local != null && position == local) {
			xmlGenerator.setHighLight(true);
		}
	}

	@Override
	public BaseDataAdapter createDataAdapter() {
		return generateDataAdapter(new BaseDataAdapterInvoker() {

			@Override
			public int getViewTypeCount() {
				return viewTypeCount;
			}

			@Override
			public int getItemViewType(int position) {

				// The index into the portrait article array must be in range, or get throws.
				ArticleModle STModle = ArticlePageAdapter.getInstance()
						.getVArticleArr().get(position);
				String STTitle = STModle.getArticleTitle();
				if (STTitle == null || STTitle.equals("")) {
					return HIDDENSTATE;
				} else {
					return VISIBLESTATE;
				}
			}

			@Override
			public int getCount() {
				ArticlePageAdapter articlePageAdapter = ArticlePageAdapter
						.getInstance();
				int count = 0;
				try {
					// If getVListCount throws, the count stays 0.
					count = articlePageAdapter.getVListCount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return count;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				int itemViewType = getItemViewType(position);
				switch (itemViewType) {
				case VISIBLESTATE:
					view = createView(convertView, position,
							String.valueOf(ListDataProvider.this.mediator.getFramework()
								.getSelect()));
					break;
				case HIDDENSTATE:
					// A recycled view is reused as it is. Otherwise a blank MyView serves as the
					// placeholder for an untitled row.
					view = convertView;
					if (view == null) {
						view = new MyView(mediator
								.getConfiguration().getContext());
					}
					break;
				}
				return view;
			}
		});
	}

	/**
	 * 自定义新的VIEW
	 */
	private class MyView extends View {

		/**
		 * A plain View with no content, used as the placeholder for untitled rows.
		 */
		public MyView(Context context) {
			super(context);
		}
	}
}
