/*
 * Builder whose parts come from a ListFactory, using CommonBuilder's assembly.
 */
package eps.action.builder;

import eps.action.factory.ListFactory;

public class ListBuilder extends CommonBuilder {
    public ListBuilder() {
        super(new ListFactory());
    }
}
