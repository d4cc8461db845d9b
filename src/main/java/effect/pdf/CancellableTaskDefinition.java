/*
 * Declares the background work, cleanup and cancel steps of a cancellable task.
 */
package effect.pdf;

/**
 * Allows for cancellable tasks.
 */
public interface CancellableTaskDefinition<Params, Result> {

    public Result doInBackground(Params... params);

    public void doCleanup();

    public void doCancel();
}
