/*
 * Supplies launch article rows. Item types come from the mediator. In portrait, createXmlGenerator
 * always picks the vertical generator. In landscape it picks the double generator for TYPE_DOUBLE
 * and the single generator otherwise. The row count comes from the landscape or portrait article
 * array of the ArticlePageAdapter singleton.
 */
package eps.action.tablibrary.dataprovider;

import android.view.View;
import android.view.ViewGroup;

import eps.action.tablibrary.dataprovider.adapterinvoker.BaseDataAdapter;
import eps.action.tablibrary.dataprovider.adapterinvoker.BaseDataAdapterInvoker;
import eps.action.tablibrary.dataprovider.xmlgenerator.LaunchXmlGenerator_double_h;
import eps.action.tablibrary.dataprovider.xmlgenerator.LaunchXmlGenerator_single_h;
import eps.action.tablibrary.dataprovider.xmlgenerator.LaunchXmlGenerator_v;
import eps.action.tablibrary.dataprovider.xmlgenerator.XmlGeneratorTemplate;
import eps.action.tablibrary.mediator.LaunchMediator;

import modle.ArticlePageAdapter;

public class LaunchDataProvider extends
		DataProviderTemplate<LaunchMediator, XmlGeneratorTemplate<LaunchMediator>> {

	public final static int TYPE_SINGLE = 0x01;
	public final static int TYPE_DOUBLE = 0x02;

	@Override
	public XmlGeneratorTemplate<LaunchMediator> createXmlGenerator() {
		// createView has just set position, so getItemType here uses the row being built.
		boolean landscapeIsTrue = mediator.getConfiguration().isLandscapeIsTrue();
		int itemType = getItemType(position);
		if (!landscapeIsTrue)
			return new LaunchXmlGenerator_v();
		if (itemType == TYPE_DOUBLE) {

			return new LaunchXmlGenerator_double_h();
		}
		return new LaunchXmlGenerator_single_h();
	}

	@Override
	public void processInitOnCreateView() {
	}

	@Override
	public BaseDataAdapter createDataAdapter() {
		return generateDataAdapter(new BaseDataAdapterInvoker() {

			@Override
			public int getViewTypeCount() {
				// Two view types are reported, and the values come from getItemType, which the
				// mediator decides.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return LaunchDataProvider.this.getItemType(position);
			}

			@Override
			public int getCount() {
				int count = 0;
				// Any exception, for example from a missing array, leaves the count at 0, so the
				// list shows no rows.
				try {
					ArticlePageAdapter articlePageAdapter = ArticlePageAdapter
							.getInstance();
					if (LaunchDataProvider.this.mediator.getConfiguration()
							.isLandscapeIsTrue()) {
						count = articlePageAdapter.getHArticleArr().size();
					} else {
						count = articlePageAdapter.getVArticleArr().size();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return count;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The framework's select index is passed as a string, and the generator compares
				// it against each row.
				View view = createView(convertView, position,
							String.valueOf(LaunchDataProvider.this.mediator.getFramework()
								.getSelectIndex()));
				return view;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void setSelect(boolean isSelect, View convertView) {
		Object obj = convertView.getTag();
		// The check skips views with no tag or with a tag that is not a generator, so only views
		// built by createView change their selection.
		if (obj != null && obj instanceof XmlGeneratorTemplate)
			((XmlGeneratorTemplate<LaunchMediator>) obj).setSelected(isSelect);
	}

	/**
	 * The mediator decides the type for each position. Both the adapter's getItemViewType and
	 * generator selection use this method.
	 */
	@Override
	public int getItemType(int position) {
		return mediator.getItemViewType(position);
	}
}
