package unnamed;

import java.util.Map;

/**
 * The reply to one `zongying/terminal_wifi/v1` call: its arguments, and an answer
 * given once, on the UI thread, whichever thread answers. An error's code is also its message.
 */
public final class ResultCallback {
    public final BleProvisioner provisioner;
    public final Object arguments;
    public final MethodResult result;
    public boolean answered;

    public ResultCallback(BleProvisioner provisioner, MethodInvocation call, MethodResult result) {
        this.provisioner = provisioner;
        this.arguments = call.arguments;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }

    public void success(Object value) {
        answer(new UiRunnable(1, result, value));
    }

    /** The terminal's decoded reply to a connect or a command. */
    public void deliver(Object value) {
        success(value);
    }

    public void error(String code) {
        answer(new UiRunnable(2, result, code));
    }

    private synchronized void answer(UiRunnable reply) {
        if (!answered) {
            answered = true;
            provisioner.activity.runOnUiThread(reply);
        }
    }
}
