/*
 * A one-method contract; each implementer decides what release frees.
 */
package lib.app.core.common.presenter;

public interface BasePresenter {
    void release();
}
