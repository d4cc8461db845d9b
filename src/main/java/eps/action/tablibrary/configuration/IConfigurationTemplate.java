/*
 * Base configuration that stores the context, visibility, orientation flag, page listener and an
 * image-loading flag. Subclasses fill these fields either through initProperty or by assigning
 * them directly. Subclasses also override getLayoutParams, because the base version returns null.
 */
package eps.action.tablibrary.configuration;

import android.content.Context;
import android.view.ViewGroup;

import eps.component.DisplayManager;

public class IConfigurationTemplate implements IConfiguration {
	
	protected Context context;
	protected int visibility;
	protected boolean landscapeIsTrue;
	protected DisplayManager.OnPageListener onPageListener = null;
	// 是否加载图片
	protected boolean loadImageIsTrue = true;
	
	@Override
	public Context getContext() {
		return context;
	}
	
	/**
	 * This overload passes a null listener, so calling it clears any listener set before.
	 */
	public void initProperty(Context context,
			boolean landscapeIsTrue, int visibility){
		initProperty(context, landscapeIsTrue, visibility, null);
	}

	public void initProperty(Context context, 
			boolean landscapeIsTrue, int visibility,
			DisplayManager.OnPageListener onPageListener) {
		// context: 上下文
		this.context = context;
		// visibility: 显示状态
		this.visibility = visibility;
		// landscapeIsTrue: 横向显示
		this.landscapeIsTrue = landscapeIsTrue;
		// onPageListener: 页面监听器
		this.onPageListener = onPageListener;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public boolean isLandscapeIsTrue() {
		return landscapeIsTrue;
	}

	public void setLandscapeIsTrue(boolean landscapeIsTrue) {
		this.landscapeIsTrue = landscapeIsTrue;
	}

	public DisplayManager.OnPageListener getOnPageListener() {
		return onPageListener;
	}

	public void setOnPageListener(DisplayManager.OnPageListener onPageListener) {
		this.onPageListener = onPageListener;
	}
	
	/**
	 * Returns null in the base class. Callers get params only from subclasses that override this
	 * method.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return null;
	}
	
	public boolean isLoadImageIsTrue() {
		return loadImageIsTrue;
	}

	public void setLoadImageIsTrue(boolean loadImageIsTrue) {
		this.loadImageIsTrue = loadImageIsTrue;
	}
}
