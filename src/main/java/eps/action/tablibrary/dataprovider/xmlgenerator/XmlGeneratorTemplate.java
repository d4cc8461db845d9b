/*
 * Base for row generators, holding the per-row state that configure sets: mediator, row view,
 * selected ID string, list position and context. Subclasses read these fields, and they use the
 * init flag so views are looked up only once. A generator matches a row type only after
 * setItemType gives it a type other than the default.
 */
package eps.action.tablibrary.dataprovider.xmlgenerator;

import android.content.Context;
import android.view.View;

import eps.action.tablibrary.mediator.IMediator;

public abstract class XmlGeneratorTemplate<T extends IMediator> implements IXmlGenerator<T> {

    protected T mediator;
    protected View convertView;

    protected String selectID;

    protected boolean initIsTrue = false;

    protected Context context;

    /**
     * The -1 default means itemTypeIsMatch is false for every non-negative row type until
     * setItemType is called.
     */
    protected int itemType = -1;

    protected int position;

    @Override
    public void configure(T ce, View v, int position, String selectID, Context context) {
        this.mediator = ce;
        this.convertView = v;
        this.selectID = selectID;
        this.position = position;
        this.context = context;
    }

    public boolean itemTypeIsMatch(int itemType) {
        return itemType == this.itemType;
    }

    public XmlGeneratorTemplate() {
        super();
    }

    public boolean isInitIsTrue() {
        return initIsTrue;
    }

    public void setInitIsTrue(boolean initIsTrue) {
        this.initIsTrue = initIsTrue;
    }

    public View getConvertView() {
        return convertView;
    }

    public void setConvertView(View convertView) {
        this.convertView = convertView;
    }

    public void setSelected(boolean isSelected) {
        
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

}
