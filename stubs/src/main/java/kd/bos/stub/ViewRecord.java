/*
 * Part of the platform stand-in (not the platform itself): what a view showed. The example prints it;
 * tests read it.
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;

public class ViewRecord {

    /** A confirm box: its text, options and callback. */
    public static class Confirm {
        public final String message;
        public final MessageBoxOptions options;
        public final ConfirmCallBackListener listener;

        Confirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
            this.message = message;
            this.options = options;
            this.listener = listener;
        }

        public String getCallBackId() {
            return listener == null ? null : listener.getCallBackId();
        }

        @Override
        public String toString() {
            return message + " [" + options + (listener == null ? "" : ", " + listener.getCallBackId()) + "]";
        }
    }

    /** Messages and notifications, each as "kind: text" (message, tip, error, success). */
    public final List<String> messages = new ArrayList<>();
    public final List<Confirm> confirms = new ArrayList<>();
    /** The forms this view opened, with their show parameters. */
    public final List<FormShowParameter> shown = new ArrayList<>();
    public final Map<String, Boolean> visible = new LinkedHashMap<>();
    public final Map<String, Boolean> enable = new LinkedHashMap<>();
    public final Map<String, Boolean> mustInput = new LinkedHashMap<>();
    /** Control data by control key, then property (text, data, selectRows, ...). */
    public final Map<String, Map<String, Object>> controls = new LinkedHashMap<>();
    /** Operations run, each as "key: success" or "key: cancelled" or "key: failed". */
    public final List<String> operations = new ArrayList<>();
    /** Close callbacks received from child forms: action id and returned data. */
    public final List<Object[]> closedCallBacks = new ArrayList<>();
    /** Views and control metadata updated, by key. */
    public final List<String> updates = new ArrayList<>();
    public String refused;
    public boolean closed;
    public Object returnData;

    public void message(String kind, String text) {
        messages.add(kind + ": " + text);
    }

    public void confirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, options, listener));
        message("confirm", message);
    }

    public void control(String key, String property, Object value) {
        controls.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(property, value);
    }

    public Object control(String key, String property) {
        Map<String, Object> map = controls.get(key);
        return map == null ? null : map.get(property);
    }

    public String lastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public Confirm lastConfirm() {
        return confirms.isEmpty() ? null : confirms.get(confirms.size() - 1);
    }

    public FormShowParameter lastShown() {
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (refused != null) {
            sb.append("open refused: ").append(refused).append('\n');
        }
        messages.forEach(m -> sb.append(m).append('\n'));
        controls.forEach((k, v) -> sb.append("control ").append(k).append(": ").append(v).append('\n'));
        if (!visible.isEmpty()) {
            sb.append("visible: ").append(visible).append('\n');
        }
        if (!enable.isEmpty()) {
            sb.append("enable: ").append(enable).append('\n');
        }
        if (!mustInput.isEmpty()) {
            sb.append("must input: ").append(mustInput).append('\n');
        }
        operations.forEach(o -> sb.append("operation ").append(o).append('\n'));
        shown.forEach(p -> sb.append("opened ").append(p.getFormId()).append(' ')
                .append(p.getOpenStyle().getShowType()).append(' ').append(p.getCustomParams()).append('\n'));
        closedCallBacks.forEach(c -> sb.append("close callback ").append(c[0]).append(": ").append(c[1]).append('\n'));
        updates.forEach(u -> sb.append("updated ").append(u).append('\n'));
        if (returnData != null) {
            sb.append("returned: ").append(returnData).append('\n');
        }
        if (closed) {
            sb.append("closed\n");
        }
        return sb.toString();
    }
}
