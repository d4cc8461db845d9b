/*
 * Builder whose parts all come from a BMFactory; the assembly is inherited from CommonBuilder.
 */
package eps.action.builder;

import eps.action.factory.BMFactory;

public class BMListBuilder extends CommonBuilder {
    public BMListBuilder() {
        super(new BMFactory());
    }
}
