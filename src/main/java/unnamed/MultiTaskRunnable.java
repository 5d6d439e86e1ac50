/*
 * Runs one of many small deferred actions, chosen by kind, on two untyped slots, payload and
 * owner, whose types each kind fixes. The actions cover forwarding future outcomes (0, 2, 9),
 * delivering a typeface (1), a one-shot provider hand-off (3), adding to a lazy set (4), finishing
 * a job (5), a bounded worker loop (6), consumer calls (7, 8), connection and sign-in results (10,
 * 12), and task continuations and listener dispatch (13 to 16 and default). Every branch casts
 * without checking, so a caller must pair kind with matching objects or run fails with
 * ClassCastException. payload is not final because kind 6 replaces it with each next task it runs.
 */
package unnamed;

import android.app.job.JobParameters;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.mlkit.common.sdkinternal.zzg;

import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 to 16 have their own cases, and any other value runs the
     * default success-continuation branch.
     */
    public final int kind;
    public Object payload;
    public final Object owner;

    /**
     * Argument order is kind, payload, owner; the other constructor takes owner first.
     */
    public MultiTaskRunnable(int kind, Object payload, Object owner) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    /**
     * Reads the listener and calls it while holding the adapter's handler as a lock; a null
     * listener is skipped, and the task's exception must be non-null or checkNotNull rejects it.
     */
    private final void notifyFailure() {
        synchronized (((TaskListenerAdapter) this.owner).handler) {
            FailureListener failureListener = (FailureListener) ((TaskListenerAdapter) this.owner).listener;
            if (failureListener != null) {
                Exception exception = ((PendingTask) this.payload).getException();
                Checks.checkNotNull(exception);
                failureListener.onFailure(exception);
            }
        }
    }

    /**
     * Same locked read as notifyFailure, passing the task's result to the result listener.
     */
    private final void notifySuccess() {
        synchronized (((TaskListenerAdapter) this.owner).handler) {
            ResultListener resultListener = (ResultListener) ((TaskListenerAdapter) this.owner).listener;
            if (resultListener != null) {
                resultListener.onResult(((PendingTask) this.payload).getResult());
            }
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // Waits for the payload future and copies its outcome into resultFuture: the value
                // via set, the cause of an ExecutionException (or the exception itself when the
                // cause is null) via setException, and any RuntimeException or Error from the wait
                // via setException.
                ResultFuture resultFuture = (ResultFuture) this.owner;
                Object value;
                try {
                    value = FutureUtil.getUninterruptibly((Future) this.payload);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        resultFuture.setException(cause);
                        return;
                    } else {
                        resultFuture.setException(e);
                        return;
                    }
                } catch (RuntimeException | Error e) {
                    resultFuture.setException(e);
                    return;
                }
                resultFuture.set(value);
                return;
            case 1:
                TypefaceCallback typefaceCallback = (TypefaceCallback) this.payload;
                Typeface finalTypeface = (Typeface) this.owner;
                typefaceCallback.applier.applyTypeface(finalTypeface);
                return;
            case 2:
                TransformFuture transformFuture = (TransformFuture) this.owner;
                // getDone reads an input that has already completed; a cancelled input cancels
                // transformFuture without interrupting it, and a failed one passes its cause to
                // the completer when one exists.
                try {
                    Object result = FutureUtil.getDone((ObservableFuture) this.payload);
                    Completer completer = transformFuture.completer;
                    if (completer != null) {
                        completer.set(result);
                    }
                } catch (CancellationException unused) {
                    transformFuture.cancel(false);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    Completer completer = transformFuture.completer;
                    if (completer != null) {
                        completer.setException(cause);
                    }
                } finally {
                    // The input reference is cleared on every outcome, including success, because
                    // it sits in finally.
                    transformFuture.input = null;
                }
                return;
            case 3:
                DeferredProvider deferredProvider = (DeferredProvider) this.payload;
                ValueProvider valueProvider = (ValueProvider) this.owner;
                // Only the first provide finds the EMPTY sentinel: under the object's lock it
                // takes the waiting handler and installs the real provider, then calls the handler
                // outside the lock. Any later call finds a non-EMPTY delegate and reaches
                // illegalState.
                if (deferredProvider.delegate == ProviderDefaults.EMPTY) {
                    ProviderHandler providerHandler;
                    synchronized (deferredProvider) {
                        providerHandler = deferredProvider.handler;
                        deferredProvider.handler = null;
                        deferredProvider.delegate = valueProvider;
                    }
                    // The waiting handler receives the provider.
                    providerHandler.handle(valueProvider);
                    return;
                }
                Failures.illegalState("provide() can be called only once.");
                return;
            case 4:
                LazyValueSet lazyValueSet = (LazyValueSet) this.payload;
                ValueProvider provider = (ValueProvider) this.owner;
                synchronized (lazyValueSet) {
                    // While values is null, the provider itself is kept in providers; once values
                    // exists, the provider is called at once and its value added. Both happen
                    // under the set's lock.
                    if (lazyValueSet.values == null) {
                        lazyValueSet.providers.add(provider);
                    } else {
                        lazyValueSet.values.add(provider.get());
                    }
                }
                return;
            case 5:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.payload;
                JobParameters jobParameters = (JobParameters) this.owner;
                // The false argument tells JobScheduler that the job does not need rescheduling.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 6:
                // Counts the tasks this worker has run in a row. It is never reset, so from the
                // sixteenth task on, every iteration asks the dispatcher whether to yield.
                int count = 0;
                try {
                    while (true) {
                        try {
                            ((Runnable) this.payload).run();
                        } catch (Throwable th) {
                            // A failing task goes to the error handler so the loop keeps draining
                            // the queue.
                            ErrorHandlers.handle(EmptyScope.INSTANCE, th);
                        }
                        // A null next task means the queue is empty and the worker returns.
                        Runnable runnable = ((LimitedWorkerPool) this.owner).nextTask();
                        if (runnable == null) {
                            return;
                        }
                        // The current task is kept in payload so that, if this runnable is
                        // re-dispatched, it runs that task first.
                        this.payload = runnable;
                        // after 16 tasks in a row, yield the worker back to the dispatcher
                        if (++count >= 16) {
                            LimitedWorkerPool pool = (LimitedWorkerPool) this.owner;
                            TaskDispatcher dispatcher = pool.dispatcher;
                            boolean dispatchNeeded;
                            try {
                                // If the dispatcher needs a dispatch, this same runnable is
                                // resubmitted and the current thread returns; otherwise the loop
                                // continues on this thread.
                                dispatchNeeded = dispatcher.isDispatchNeeded(pool);
                            } catch (Throwable th) {
                                // A failure inside isDispatchNeeded is wrapped with the dispatcher
                                // and pool and leaves through the outer catch.
                                throw new DispatchFailure(th, dispatcher, pool);
                            }
                            if (dispatchNeeded) {
                                DispatchUtil.safeDispatch(pool.dispatcher, pool, this);
                                return;
                            }
                        }
                    }
                } catch (Throwable th) {
                    // Any throwable that escapes the loop, DispatchFailure included, first
                    // decrements the pool's running-worker count under the pool lock and is then
                    // rethrown.
                    LimitedWorkerPool failedPool = (LimitedWorkerPool) this.owner;
                    synchronized (failedPool.lock) {
                        LimitedWorkerPool.RUNNING_WORKERS.decrementAndGet(failedPool);
                    }
                    throw th;
                }
            // Passes owner as the value to the payload consumer.
            case 7:
                ((ValueConsumer) this.payload).accept(this.owner);
                return;
            // Resumes the suspended call on the dispatcher held in payload.
            case 8:
                ((SuspendedCall) this.owner).resumeOn((ResumeDispatcher) this.payload);
                return;
            case 9:
                // A cancelled future cancels the suspended call instead of resuming it.
                if (((ObservableFuture) this.payload).isCancelled()) {
                    ((SuspendedCall) this.owner).cancel(null);
                    return;
                }
                // A value resumes the call directly, and a failure resumes it with a FailureResult
                // that wraps the cause.
                try {
                    SuspendedCall suspendedCall = (SuspendedCall) this.owner;
                    suspendedCall.resumeWith(FutureUtil.getUninterruptibly((ObservableFuture) this.payload));
                    return;
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        ((SuspendedCall) this.owner).resumeWith(new FailureResult(cause));
                        return;
                    }
                    // An ExecutionException with no cause cannot become a failure result, so a
                    // MissingCauseException is thrown, with its stack trace passed through
                    // StackTraces.sanitize.
                    MissingCauseException missingCause = new MissingCauseException();
                    StackTraces.sanitize(missingCause, StackTraces.class.getName());
                    throw missingCause;
                }
            case 10:
                ConnectionStatus connectionStatus = (ConnectionStatus) this.payload;
                ApiConnection apiConnection = (ApiConnection) this.owner;
                ApiClient apiClient = apiConnection.client;
                // The client connection is looked up by key; if none is registered, the status is
                // dropped.
                ClientConnection clientConnection = (ClientConnection) apiConnection.manager.clients.get(apiConnection.key);
                if (clientConnection != null) {
                    // errorCode 0 is success. The service is marked ready, a client that requires
                    // sign-in fetches its remote service only once an account accessor is stored,
                    // and other clients fetch at once with their own scopes.
                    if (connectionStatus.errorCode == 0) {
                        apiConnection.serviceReady = true;
                        if (apiClient.requiresSignIn()) {
                            if (apiConnection.serviceReady) {
                                AccountAccessor accessor = apiConnection.accessor;
                                if (accessor != null) {
                                    apiClient.getRemoteService(accessor, apiConnection.scopes);
                                }
                            }
                        } else {
                            try {
                                apiClient.getRemoteService(null, apiClient.getScopes());
                            } catch (SecurityException e) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                apiClient.disconnect("Failed to get service from broker.");
                                clientConnection.onFailed(new ConnectionStatus(10), null);
                            }
                        }
                    } else {
                        clientConnection.onFailed(connectionStatus, null);
                    }
                }
                return;
            case 11:
                ValueHolder valueHolder = (ValueHolder) this.payload;
                ValueSink valueSink = (ValueSink) this.owner;
                Object held = valueHolder.value;
                if (held != null) {
                    valueSink.deliver(held);
                    return;
                }
                return;
            case 12:
                SignInHandler signInHandler = (SignInHandler) this.owner;
                SignInResponse signInResponse = (SignInResponse) this.payload;
                ConnectionStatus signInStatus = signInResponse.status;
                // A successful sign-in still needs a successful account resolution; if the
                // resolution fails, it is logged with Log.wtf and its status is reported to the
                // connection.
                if (signInStatus.errorCode == 0) {
                    AccountResolution resolution = signInResponse.resolution;
                    Checks.checkNotNull(resolution);
                    ConnectionStatus resolveStatus = resolution.status;
                    if (resolveStatus.errorCode != 0) {
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(String.valueOf(resolveStatus)), new Exception());
                        signInHandler.connection.onConnectionFailed(resolveStatus);
                    } else {
                        ApiConnection connection = signInHandler.connection;
                        IBinder iBinder = resolution.accessorBinder;
                        AccountAccessor accountAccessor = null;
                        // queryLocalInterface returns the in-process implementation when the
                        // binder lives in this process; otherwise a proxy wraps the remote binder.
                        if (iBinder != null) {
                            IInterface queryLocalInterface = iBinder.queryLocalInterface(AccountAccessor.DESCRIPTOR);
                            if (queryLocalInterface instanceof AccountAccessor) {
                                accountAccessor = (AccountAccessor) queryLocalInterface;
                            } else {
                                accountAccessor = new AccountAccessorProxy(iBinder, AccountAccessor.DESCRIPTOR, 1);
                            }
                        }
                        Set scopes = signInHandler.scopes;
                        connection.getClass();
                        // Both accessor and scopes are required, and either one null fails the
                        // connection with status 4. Otherwise they are stored, and the remote
                        // service is fetched now only if case 10 already marked the service ready;
                        // if not, case 10 uses the stored accessor later.
                        if (accountAccessor == null || scopes == null) {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            connection.onConnectionFailed(new ConnectionStatus(4));
                        } else {
                            connection.accessor = accountAccessor;
                            connection.scopes = scopes;
                            if (connection.serviceReady) {
                                connection.client.getRemoteService(accountAccessor, scopes);
                            }
                        }
                    }
                } else {
                    signInHandler.connection.onConnectionFailed(signInStatus);
                }
                // Runs on every path, so the sign-in client is disconnected once the response is
                // handled.
                signInHandler.signInClient.disconnect();
                return;
            case 13:
                TaskListenerAdapter adapter = (TaskListenerAdapter) this.owner;
                TaskResult target = (TaskResult) adapter.listener;
                PendingTask next;
                try {
                    // Calls the continuation with the whole finished task. A
                    // WrappedExecutionException is unwrapped to its Exception cause, and any other
                    // exception fails the target directly.
                    next = (PendingTask) ((zzg) adapter.handler).then((PendingTask) this.payload);
                } catch (WrappedExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        target.setException((Exception) e.getCause());
                        return;
                    } else {
                        target.setException(e);
                        return;
                    }
                } catch (Exception e) {
                    target.setException(e);
                    return;
                }
                // A continuation that returns no task is reported through the adapter's onFailure
                // as a NullPointerException.
                if (next == null) {
                    adapter.onFailure(new NullPointerException("Continuation returned null"));
                    return;
                }
                // The adapter is registered for success, failure and cancellation of the next
                // task, so whichever outcome happens reaches it.
                InlineExecutor executor = InlineExecutors.INSTANCE;
                next.addSuccessListener(executor, adapter);
                next.addFailureListener(executor, adapter);
                next.addCanceledListener(executor, adapter);
                return;
            case 14:
                // Locked listener read, as in notifyFailure and notifySuccess, for the completion
                // listener, which receives the task itself.
                synchronized (((TaskListenerAdapter) this.owner).handler) {
                    CompleteListener completeListener = (CompleteListener) ((TaskListenerAdapter) this.owner).listener;
                    if (completeListener != null) {
                        completeListener.onComplete((PendingTask) this.payload);
                    }
                }
                return;
            case 15:
                notifyFailure();
                return;
            case 16:
                notifySuccess();
                return;
            default:
                // Reached for any kind above 16: the success continuation gets the payload task's
                // result. Unlike case 13, an Exception cause goes to adapter.onFailure, a
                // CancellationException goes to onCanceled, and a null next task fails the target
                // directly.
                TaskListenerAdapter adapter2 = (TaskListenerAdapter) this.owner;
                TaskResult target2 = (TaskResult) adapter2.listener;
                PendingTask next2;
                try {
                    next2 = ((SuccessContinuation) adapter2.handler).then(((PendingTask) this.payload).getResult());
                } catch (WrappedExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        adapter2.onFailure((Exception) e.getCause());
                        return;
                    } else {
                        target2.setException(e);
                        return;
                    }
                } catch (CancellationException unused2) {
                    adapter2.onCanceled();
                    return;
                } catch (Exception e) {
                    target2.setException(e);
                    return;
                }
                if (next2 == null) {
                    target2.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                InlineExecutor executor2 = InlineExecutors.INSTANCE;
                next2.addSuccessListener(executor2, adapter2);
                next2.addFailureListener(executor2, adapter2);
                next2.addCanceledListener(executor2, adapter2);
                return;
        }
    }

    @Override
    public String toString() {
        // Only kind 0 includes its owner in the text; other kinds use Object's default.
        switch (this.kind) {
            case 0:
                return MultiTaskRunnable.class.getSimpleName() + "," + this.owner;
            default:
                return super.toString();
        }
    }

    /**
     * Stores the same fields with owner and payload swapped in the argument order; the boolean is
     * not stored.
     */
    public MultiTaskRunnable(Object owner, Object payload, int kind, boolean unusedFlag) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }
}
