// Stand-in for the host platform's form view: model, page cache, controls, show parameter, parent, and what it shows.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    /** The control with this key, or null when the form has none. */
    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    String getPageId();

    /** The entity the form edits. */
    String getEntityId();

    /** The view that showed this one, or null. */
    IFormView getParentView();

    /** Another open view by its page id, or null. */
    IFormView getViewNoPlugin(String pageId);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    void updateView(String key);

    void updateView(String key, int row);

    void invokeOperation(String operateKey, OperateOption option);
}
