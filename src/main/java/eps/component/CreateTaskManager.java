/*
 * Holds one lazily created shared instance with a stack of Receiver objects, each carrying a
 * TransactionProcessor and an action hook that does nothing here.
 */
package eps.component;

import eps.component.flipper.TransactionProcessor;

import java.util.Stack;

public final class CreateTaskManager {

    private static CreateTaskManager it;

    private Stack<Receiver> stack;

    public static CreateTaskManager getInstance() {
        if (it == null) it = new CreateTaskManager();
        return it;
    }

    private CreateTaskManager() {
        this.stack = new Stack<>();
    }

    public static class Receiver {
        TransactionProcessor manager;

        public void action() {
        }
    }

}
