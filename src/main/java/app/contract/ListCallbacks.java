/*
 * Declares the callbacks a list screen reports: page and item selection, show, hide, dismiss,
 * retry, cancel and finish.
 */
package app.contract;

public interface ListCallbacks {
    void onPageSelected(int listedIndex);
    void onItemSelected(ListItem listItem);
    void onShow();
    void onHide();
    void onDismiss();
    void onRetry();
    void onCancel();
    void onFinish();
}
