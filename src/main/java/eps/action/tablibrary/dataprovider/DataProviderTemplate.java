/*
 * Template for list row providers. bind takes the mediator and its context. createView then reuses
 * or builds the row view, with an XmlGeneratorTemplate stored as the view's tag. It runs a fixed
 * pipeline: configure, generateViewReferenceFromLayout, the subclass hook processInitOnCreateView,
 * processData, then loadingTransaction. convertView, position and selectID are instance fields
 * shared by these steps, so they describe the most recent createView call.
 */
package eps.action.tablibrary.dataprovider;

import android.content.Context;
import android.view.View;

import eps.action.tablibrary.dataprovider.adapterinvoker.BaseDataAdapter;
import eps.action.tablibrary.dataprovider.adapterinvoker.DataAdapterCreater;
import eps.action.tablibrary.dataprovider.adapterinvoker.IDataAdapterInvoker;
import eps.action.tablibrary.dataprovider.xmlgenerator.XmlGeneratorTemplate;
import eps.action.tablibrary.mediator.IMediator;

public abstract class DataProviderTemplate<G extends IMediator, T extends XmlGeneratorTemplate<G>>
		implements IDataProvider {

	/**
	 * getItemType returns this value for every position unless a subclass overrides it.
	 */
	protected int FLAG_DEFAULG_ITEMTYPE = 10000;
	protected Context context;
	protected G mediator;
	protected T xmlGenerator;
	protected View convertView;
	protected int position;
	protected String selectID;
	
	/**
	 * The cast is unchecked, so a mediator of the wrong type fails only later, when G's members
	 * are used. bind must run before createView, because createView inflates with this context.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void bind(IMediator mediator) {
		this.mediator = (G) mediator;
		this.context = mediator.getConfiguration().getContext();
	}

	public abstract T createXmlGenerator();

	protected BaseDataAdapter generateDataAdapter(IDataAdapterInvoker invoker) {
		return new DataAdapterCreater().createIDataAdapter(invoker);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View createView(View convertView, int position, String selectID) {
		// 为xmlGeneratorTemplate对象赋值
		this.convertView = convertView;
		this.position = position;
		this.selectID = selectID;
		int itemType = getItemType(position);
		// There are three cases. With no view, a new generator and layout are built. With a view
		// that has no tag, the view is kept and a fresh generator is attached. With a tagged view,
		// its generator is reused if its item type matches, and otherwise both are rebuilt.
		if (this.convertView == null) {
			xmlGenerator = createXmlGenerator();
			xmlGenerator.setItemType(itemType);
			this.convertView = xmlGenerator.generateLayoutFromXml(context);
			this.convertView.setTag(xmlGenerator);
		} else if (this.convertView.getTag() == null) {
			// 复用已有视图，只绑定新的生成器
			xmlGenerator = createXmlGenerator();
			xmlGenerator.setItemType(itemType);
			this.convertView.setTag(xmlGenerator);
		} else {
			this.xmlGenerator = (T) this.convertView.getTag();
			if (!this.xmlGenerator.itemTypeIsMatch(itemType)) {
				xmlGenerator = createXmlGenerator();
				xmlGenerator.setItemType(itemType);
				// On an item-type mismatch the recycled view is dropped and a new layout replaces
				// it.
				this.convertView = xmlGenerator.generateLayoutFromXml(context);
				this.convertView.setTag(xmlGenerator);
			}
		}
		// 处理过程
		this.xmlGenerator.configure(mediator, this.convertView, this.position,
				this.selectID, context);
		// 处理从配置文件生成的视图
		this.xmlGenerator.generateViewReferenceFromLayout();
		// 初始化操作
		processInitOnCreateView();
		// 处理数据
		this.xmlGenerator.processData();
		// 加载事务
		this.xmlGenerator.loadingTransaction();
		return this.convertView;
	}

	public abstract void processInitOnCreateView();

	public int getItemType(int position) {
		return FLAG_DEFAULG_ITEMTYPE;
	}

	/**
	 * The base returns null. Subclasses that feed a list override this method to build their
	 * adapter.
	 */
	public BaseDataAdapter createDataAdapter() {
		return null;
	}
}
