// Stand-in for the host platform's form view: model, page cache and controls, recording what it is asked to show.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

/**
 * The view holds a data model, a page cache and its controls by key, and records what it is asked
 * to show (forms, messages, confirms, visibility, view refreshes, operations) so a caller can read
 * it back. Open views are found by page id.
 */
public abstract class AbstractFormView implements IFormView {
    public static final String TIP = "tip";
    public static final String ERROR = "error";

    private static final Map<String, IFormView> OPEN_VIEWS = new ConcurrentHashMap<>();

    private final FormShowParameter showParameter;
    private final AbstractFormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visibility = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<String> updatedViews = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<OperateOption> invokedOptions = new ArrayList<>();
    private final Map<String, Consumer<OperateOption>> operationHandlers = new HashMap<>();
    private final Map<String, Object> clientEntryValues = new HashMap<>();

    /** Opens the view: it gets a page id if the parameter has none and can be found by it. */
    protected AbstractFormView(FormShowParameter showParameter, AbstractFormDataModel model) {
        this.showParameter = showParameter;
        this.model = model;
        if (showParameter.getPageId() == null) {
            showParameter.setPageId(UUID.randomUUID().toString());
        }
        OPEN_VIEWS.put(showParameter.getPageId(), this);
    }

    /** Closes the view: it can no longer be found by its page id. */
    public void close() {
        OPEN_VIEWS.remove(getPageId());
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    /** Puts a control on the form under its key. */
    public <T extends Control> T addControl(T control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        return control;
    }

    /** A registered control; an entry of the model gets its grid on first use. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && model.isEntryKey(key)) {
            control = addControl(createEntryControl(key));
        }
        return (T) control;
    }

    /** The grid made for an entry of the model. */
    protected EntryGrid createEntryControl(String entryKey) {
        return new EntryGrid(entryKey);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model.getDataEntity().getDynamicObjectType().getName();
    }

    @Override
    public IFormView getParentView() {
        return getViewNoPlugin(showParameter.getParentPageId());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return pageId == null ? null : OPEN_VIEWS.get(pageId);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
    }

    /** The visibility last set for a key, or null if never set. */
    public Boolean getVisible(String key) {
        return visibility.get(key);
    }

    /** Records the form; it gets a page id and this view's page id as its parent. */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString());
        }
        parameter.setParentPageId(getPageId());
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return Collections.unmodifiableList(shownForms);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(new Message(TIP, message));
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(new Message(ERROR, message));
    }

    /** Every message shown, in order. */
    public List<Message> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    /** The texts of the messages of one type (TIP, ERROR), in order. */
    public List<String> getMessages(String type) {
        List<String> texts = new ArrayList<>();
        for (Message message : messages) {
            if (message.getType().equals(type)) {
                texts.add(message.getText());
            }
        }
        return texts;
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        confirms.add(new Confirm(title, message, options, confirmType, listener, buttonNames, customValue));
    }

    public List<Confirm> getConfirms() {
        return Collections.unmodifiableList(confirms);
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    /** Recorded as "key[row]". */
    @Override
    public void updateView(String key, int row) {
        updatedViews.add(key + "[" + row + "]");
    }

    public List<String> getUpdatedViews() {
        return Collections.unmodifiableList(updatedViews);
    }

    /** Records the operation and runs the handler set for its key, if any. */
    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        invokedOperations.add(operateKey);
        invokedOptions.add(option);
        Consumer<OperateOption> handler = operationHandlers.get(operateKey);
        if (handler != null) {
            handler.accept(option);
        }
    }

    /** What an operation does on this view (the host's operation plug-ins). */
    public void setOperationHandler(String operateKey, Consumer<OperateOption> handler) {
        operationHandlers.put(operateKey, handler);
    }

    public List<String> getInvokedOperations() {
        return Collections.unmodifiableList(invokedOperations);
    }

    public List<OperateOption> getInvokedOptions() {
        return Collections.unmodifiableList(invokedOptions);
    }

    /** The proxy to the client; entry cell values it is given are recorded on this view. */
    public IClientViewProxy getClientProxy() {
        return (entryGrid, fieldKey, row, value) -> clientEntryValues.put(cellKey(entryGrid.getKey(), fieldKey, row), value);
    }

    /** The value last pushed to the client for an entry cell, or null. */
    public Object getClientEntryFieldValue(String entryKey, String fieldKey, int row) {
        return clientEntryValues.get(cellKey(entryKey, fieldKey, row));
    }

    private static String cellKey(String entryKey, String fieldKey, int row) {
        return entryKey + "|" + fieldKey + "|" + row;
    }

    /** A message the view showed. */
    public static final class Message {
        private final String type;
        private final String text;

        Message(String type, String text) {
            this.type = type;
            this.text = text;
        }

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }

    /** A confirm box the view showed. */
    public static final class Confirm {
        private final String title;
        private final String message;
        private final MessageBoxOptions options;
        private final ConfirmTypes confirmType;
        private final ConfirmCallBackListener listener;
        private final Map<Integer, String> buttonNames;
        private final String customValue;

        Confirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmType,
                ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
            this.title = title;
            this.message = message;
            this.options = options;
            this.confirmType = confirmType;
            this.listener = listener;
            this.buttonNames = buttonNames;
            this.customValue = customValue;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public MessageBoxOptions getOptions() {
            return options;
        }

        public ConfirmTypes getConfirmType() {
            return confirmType;
        }

        public ConfirmCallBackListener getListener() {
            return listener;
        }

        public Map<Integer, String> getButtonNames() {
            return buttonNames;
        }

        public String getCustomValue() {
            return customValue;
        }
    }
}
