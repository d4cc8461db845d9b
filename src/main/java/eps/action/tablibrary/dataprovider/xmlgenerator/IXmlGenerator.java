package eps.action.tablibrary.dataprovider.xmlgenerator;

import android.content.Context;
import android.view.View;

/**
 * <p>Title: 所有要构建基于xmlgenerator的生产xml的类，都要继承这个接口 </p>
 * @param <T>
 */
public interface IXmlGenerator<T> {

	/**
	 * 首先调用此方法，生成view
	 * @param context
	 * @return 返回生成的view
	 */
	public abstract View generateLayoutFromXml(final Context context);

	/**
	 * 在调用完上一个方法后，调用此方法，完成对view对象中各个组件的引用。
	 */
	public abstract void generateViewReferenceFromLayout();

	/**
	 * 在调用完之前的方法后，调用此方法，对需要处理的数据进行处理。
	 */
	public abstract void processData();

	/**
	 * 在调用完之前的方法后，最后调用此方法，对之前的处理的结果进行绘制。
	 */
	public abstract void loadingTransaction();
	
	/**
	 * @param mediator 需要的中介者参数，也就是调用此方法所在类的对象。
	 * @param convertView 需要的view参数
	 * @param position 需要的position参数
	 * @param selectID 需要的selectID参数
	 * @param context 需要的context参数
	 */
	public void configure(T mediator, View convertView, int position, String selectID, Context context);

	
}
