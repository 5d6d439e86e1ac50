package unnamed;

/** Answers the method calls that arrive on a channel. */
public interface MethodHandler {
    void onMethodCall(MethodInvocation call, MethodResult result);
}
