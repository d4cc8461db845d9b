/*
 * Serves bookmark rows from a list of JSON objects. The adapter's getCount reads the list size.
 * getView goes through the template's createView, and processInitOnCreateView hands the JSON
 * object for the current row to the BMXmlGenerator before that generator processes data.
 */
package eps.action.tablibrary.dataprovider;

import android.view.View;
import android.view.ViewGroup;

import eps.action.tablibrary.dataprovider.adapterinvoker.BaseDataAdapter;
import eps.action.tablibrary.dataprovider.adapterinvoker.BaseDataAdapterInvoker;
import eps.action.tablibrary.dataprovider.xmlgenerator.BMXmlGenerator;
import eps.action.tablibrary.framework.customview.SysBookMarkListItem;
import eps.action.tablibrary.mediator.BMMediator;

import java.util.ArrayList;

import org.json.JSONObject;

public class BMDataProvider extends
		DataProviderTemplate<BMMediator, BMXmlGenerator> {

	// bookMarkArr: 书签数组
	private ArrayList<JSONObject> bookMarkArr = new ArrayList<JSONObject>();

	@Override
	public BMXmlGenerator createXmlGenerator() {
		return new BMXmlGenerator();
	}

	@Override
	public void processInitOnCreateView() {
		// createView sets position just before calling this method, so the lookup returns the
		// bookmark for the row being built. An index past the list's end throws.
		JSONObject js = bookMarkArr.get(position);
		xmlGenerator.setJs(js);
	}

	@Override
	public BaseDataAdapter createDataAdapter() {
		return generateDataAdapter(new BaseDataAdapterInvoker() {

			@Override
			public int getCount() {
				return bookMarkArr.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast requires the view built by BMXmlGenerator to be a SysBookMarkListItem,
				// otherwise a ClassCastException is thrown.
				SysBookMarkListItem item = (SysBookMarkListItem) createView(convertView, position, mediator.getSelectID());
				// The listener is set on every call, including recycled rows, so each row reports
				// slides to the mediator's current framework.
				item.setOnSlideListener(mediator.getFramework());
				return item;
			}

		});
	}

	public ArrayList<JSONObject> getBookMarkArr() {
		return bookMarkArr;
	}

	/**
	 * getCount reads this field on each call, so the adapter counts whichever list was set last.
	 */
	public void setBookMarkArr(ArrayList<JSONObject> bookMarkArr) {
		this.bookMarkArr = bookMarkArr;
	}

}
