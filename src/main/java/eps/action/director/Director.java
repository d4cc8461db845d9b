/*
 * Singleton entry point that creates each reader overlay. Each method fills a matching
 * configuration, hands it to a builder backed by the right factory, runs build and returns the
 * framework cast to its concrete type. The slide list is attached to the given container and the
 * bookmark list to the DisplayManager. The launch menu, navigation bar and flash notice are
 * returned without being attached anywhere. Every call builds a new component; only the Director
 * itself is shared.
 */
package eps.action.director;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import eps.action.builder.BMListBuilder;
import eps.action.builder.CommonBuilder;
import eps.action.builder.IBuilder;
import eps.action.builder.LaunchBuilder;
import eps.action.builder.ListBuilder;
import eps.action.factory.FlashNoticeFactory;
import eps.action.factory.IFactory;
import eps.action.factory.NavigationFactory;
import eps.action.tablibrary.configuration.BMConfiguration;
import eps.action.tablibrary.configuration.FlashNoticeConfiguration;
import eps.action.tablibrary.configuration.IConfigurationTemplate;
import eps.action.tablibrary.configuration.LaunchConfiguration;
import eps.action.tablibrary.configuration.ListConfiguration;
import eps.action.tablibrary.framework.BMFramework;
import eps.action.tablibrary.framework.FlashNoticeFramework;
import eps.action.tablibrary.framework.IFramework;
import eps.action.tablibrary.framework.LaunchFramework;
import eps.action.tablibrary.framework.ListFramework;
import eps.action.tablibrary.framework.NavigationFramework;
import eps.component.DisplayManager;

public final class Director {
	
	private static Director it;

	/**
	 * Created lazily under the class lock, so concurrent first calls still get one instance.
	 */
	public static synchronized Director getInstance() {
		if (it == null) {
			it = new Director();
		}

		return it;
	}

	public ListFramework createCSlideList(Context context , ViewGroup container, boolean h_v, int pageIndex, int chapterIndex, DisplayManager.OnPageListener listener) {
		ListConfiguration configuration = new ListConfiguration();
		configuration.initProperty(context, h_v, pageIndex, chapterIndex, listener);

		ListBuilder builder = new ListBuilder();
		builder.setConfiguration(configuration);
		builder.build();
		
		IFramework view = builder.getFrameWork();
		// The code relies on the framework being a View here. It is added to the container before
		// returning, so the caller receives a list that is already in the view hierarchy.
		container.addView((View) view);

		return (ListFramework) view;
	}

	public BMFramework createCBookMarkList(Context context, DisplayManager manager, boolean h_v, int pageIndex, 
			int chapterIndex, DisplayManager.OnPageListener listener) {
		BMConfiguration configuration = new BMConfiguration();
		configuration.initProperty(context, manager, h_v, pageIndex, chapterIndex, listener);
		
		IBuilder builder = new BMListBuilder ( );
		builder.setConfiguration(configuration);
		builder.build();
		
		IFramework frameWork = builder.getFrameWork();
		// The width wraps its content, the height matches the parent, and the view is aligned to
		// the parent's right edge before it is added to the manager.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW , chapterIndex);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		View view = (View) frameWork;
		view.setLayoutParams(params);
		
		manager.addView(view);
		
		return (BMFramework) frameWork;
	}

	public LaunchFramework createLaunchMenu(Context context, boolean h_v, int chapterIndex, DisplayManager.OnPageListener listener) {
		LaunchConfiguration configuration = new LaunchConfiguration();
		configuration.ititProperty(context, h_v, chapterIndex, listener);
		
		LaunchBuilder builder = new LaunchBuilder();
		builder.setConfiguration(configuration);
		builder.build();
		
		// LaunchBuilder already narrows the type, so no cast is needed, and the menu is not added
		// to any view.
		return builder.getFrameWork();
	}

	public NavigationFramework createNavigationBar(Context context, boolean h_v, int chapterIndex, DisplayManager.OnPageListener listener) {
		IConfigurationTemplate configuration = new IConfigurationTemplate();
		configuration.initProperty(context, h_v, chapterIndex, listener);
		
		IFactory factory = new NavigationFactory ( );
		// A plain CommonBuilder over the factory does the assembly, and the result is cast to its
		// concrete framework type.
		IBuilder builder = new CommonBuilder(factory);
		
		builder.setConfiguration(configuration);
		builder.build();
		
		NavigationFramework view = (NavigationFramework) builder.getFrameWork();

		return view;
	}
	
	public FlashNoticeFramework createFlashNotice(Context context, String notice, boolean h_v, int chapterIndex, int pageIndex, DisplayManager manager) {
		// These params are only handed to the configuration; this method neither sets them on a
		// view nor adds the notice anywhere.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(pageIndex);
		
		FlashNoticeConfiguration configuration = new FlashNoticeConfiguration();
		configuration.initProperty(context, notice, h_v, chapterIndex, manager, params);
		
		IFactory factory = new FlashNoticeFactory ( );
		IBuilder builder = new CommonBuilder(factory);
		
		builder.setConfiguration(configuration);
		builder.build();
		
		FlashNoticeFramework view = (FlashNoticeFramework) builder.getFrameWork();
		
		return view;
	}
	
}
