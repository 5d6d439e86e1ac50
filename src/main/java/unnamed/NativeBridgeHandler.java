/*
 * One handler class implements many callback interfaces and picks its behaviour from `kind`,
 * casting `target` to the type that kind needs. Its roles include camera frame intake, the barcode
 * scan pipeline, camera shutdown, location callbacks, and four method-channel endpoints: offline
 * drafts, current location, scan journal and BLE provisioning. In the scan path, processImage
 * converts a frame and starts the scan task. It then attaches a kind 14 handler for success and
 * separate failure and completion handlers, and all of them share one bitmap holder and one flag.
 * Shutdown can create a kind 1 instance that stores the completer for the registry's deinit
 * future.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.Image;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.common.InputImage;

import io.flutter.view.TextureRegistry;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class NativeBridgeHandler
    implements ResultListener,
        MethodHandler,
        KeyHandler,
        FailureListener,
        ImageListener,
        CompleteListener,
        FrameListener,
        StreamHandler,
        ReplyHandler,
        ZoomSuggestionOptions.ZoomCallback,
        ResultCallbackHandler {
  /**
   * Selects the branch every callback method takes. A kind that does not match the object in
   * target fails with ClassCastException at the cast.
   */
  public final int kind;
  /**
   * The object the callbacks act on. Its type depends on kind, and for kinds 7 and 15-style
   * chaining (processImage, onKeyEvent) it is itself another NativeBridgeHandler.
   */
  public final Object target;

  /**
   * Always uses kind 13. The controller argument is not stored, and target is the surface producer
   * that attachSurface later sizes and hands out.
   */
  public NativeBridgeHandler(ScannerController controller, TextureRegistry.SurfaceProducer producer) {
    this.kind = 13;
    this.target = producer;
  }

  public NativeBridgeHandler(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onResult(Object result) {
    // Kind 4 ignores result and restarts updates with the updater's own request. Kind 5 expects a
    // Location. Kind 14 is the scan success listener built in processImage. Any other kind treats
    // target as a SuccessHandler.
    switch (kind) {
      case 4:
        LocationUpdater updater = (LocationUpdater) target;
        updater.startUpdates(updater.locationRequest);
        return;
      case 5:
        PositionCallback positionCallback = (PositionCallback) target;
        positionCallback.onPosition((Location) result);
        return;
      case 14:
        ScanResultHandler scanHandler = (ScanResultHandler) target;
        scanHandler.handle(result);
        return;
      default:
        SuccessHandler handler = (SuccessHandler) target;
        handler.handle(result);
        return;
    }
  }

  public Object applyForVoid(final Object result) {
    VoidFunction function = (VoidFunction) target;
    return (Void) function.invoke(result);
  }

  @Override
  public final ObservableFuture apply(Object arg) {
    CallbackFunction function = (CallbackFunction) target;
    return (ObservableFuture) function.invoke(arg);
  }

  @Override
  public final void attachSurface(final SurfaceRequestHandle surfaceRequest) {
    TextureRegistry.SurfaceProducer producer = (TextureRegistry.SurfaceProducer) target;
    surfaceRequest.getClass();
    producer.setCallback(new CallbackDispatcher(surfaceRequest, 26));
    Size resolution = surfaceRequest.resolution;
    int width = resolution.getWidth();
    int height = resolution.getHeight();
    // The producer is resized to the requested resolution before getSurface, so the surface handed
    // over matches the size the request asked for.
    producer.setSize(width, height);
    Surface surface = producer.getSurface();
    surface.getClass();

    // Each call creates a new single-thread executor. The SurfaceResultHandler receives the
    // outcome once the request is done with the surface.
    surfaceRequest.provideSurface(
        surface,
        Executors.newSingleThreadExecutor(),
        new SurfaceResultHandler(surface, 1));
  }

  @Override
  public final void onImageAvailable(FrameReader reader) {
    switch (kind) {
      case 12:
        CountingFrameReader countingReader = (CountingFrameReader) target;
        // The count is updated under the reader's lock so concurrent callbacks do not lose
        // increments. Dispatch happens after the lock is released.
        synchronized (countingReader.lock) {
          countingReader.imageCount++;
        }
        countingReader.dispatch(reader);
        return;
      default:
        FrameCollector collector = (FrameCollector) target;
        reader.getClass();
        try {
          // acquireLatestImage may return null when no frame is ready, and then nothing is stored
          // or closed.
          CameraFrame imageProxy = reader.acquireLatestImage();
          if (imageProxy != null) {
            FrameRingBuffer ringBuffer = collector.ringBuffer;
            ringBuffer.getClass();
            FrameInfo imageInfo = imageProxy.frameInfo();
            // Frames whose info carries no capture result are treated as unsettled and fall into
            // the discard branch below.
            CaptureResultState captureResult =
                (imageInfo instanceof CaptureResultFrameInfo)
                    ? ((CaptureResultFrameInfo) imageInfo).captureResult
                    : null;

            // Only frames with settled focus, exposure and white balance are kept.
            if (captureResult == null || (captureResult.focusState() != FocusState.LOCKED_FOCUSED
                    && captureResult.focusState() != FocusState.PASSIVE_FOCUSED) ||
                (captureResult.exposureState() != ExposureState.CONVERGED
                    || captureResult.whiteBalanceState() != WhiteBalanceState.CONVERGED)) {
              // Rejected frames are closed right away and never enter the buffer.
              FrameRemoveCallback removeCallback = ringBuffer.removeCallback;
              removeCallback.getClass();
              imageProxy.close();
            } else {
              Object oldest = null;
              synchronized (ringBuffer.lock) {
                ArrayDeque deque = ringBuffer.frames;
                // The buffer is capped at three frames. For example, with three held,
                // dequeueOldest runs before the new frame is pushed, so the count stays at three.
                if (deque.size() >= 3) {
                  oldest = ringBuffer.dequeueOldest();
                }
                // The newest frame goes to the front, so the oldest sits at the back.
                deque.addFirst(imageProxy);
              }
              FrameRemoveCallback removeCallback = ringBuffer.removeCallback;
              // The evicted frame is closed outside the lock, and only when a removeCallback is
              // set.
              if (removeCallback != null && oldest != null) {
                ((CameraFrame) oldest).close();
              }
            }
          }
        } catch (IllegalStateException e) {
          // An IllegalStateException from acquiring is logged as an error and the frame is skipped.
          if (CameraLog.isLoggable(Log.ERROR, "CXCP")) {
            // The log line is written only when tag "CXCP" is loggable at ERROR level. Either way,
            // the frame is skipped.
            Log.e("CXCP", "Failed to acquire latest image");
          }
        }
        return;
    }
  }

  public void processImage(AnalysisFrame image) {
    switch (kind) {
      case 7:
        // Kind 7 only forwards to the wrapped handler, which does the real work.
        NativeBridgeHandler delegate = (NativeBridgeHandler) target;
        delegate.processImage(image);
        return;
      default:
        ScannerController controller = (ScannerController) target;
        FrameInfo frameInfo = image.frameInfo;
        Image mediaImage = image.source.mediaImage();
        // Without a media image there is nothing to scan, so the frame is closed and the
        // controller state is left untouched.
        if (mediaImage == null) {
          image.close();
          return;
        }

        final ScannerCallbacks callbacks = controller.callbacks;
        // In NORMAL speed, once throttled is set every later frame is closed unprocessed. The
        // first unthrottled frame sets the flag and posts a kind 17 RunnableDispatcher to run
        // after timeoutMillis on the main thread.
        if (controller.detectionSpeed == DetectionSpeed.NORMAL && controller.throttled) {
          image.close();
          return;
        }

        if (controller.detectionSpeed == DetectionSpeed.NORMAL) {
          controller.throttled = true;
          new Handler(Looper.getMainLooper())
              .postDelayed(new RunnableDispatcher(controller, 17), controller.timeoutMillis);
        }

        InputImage inputImg;
        // The holder and flag are shared by releaseFrame and all three task listeners, so every
        // exit path sees the same processed bitmap and the same closed state.
        final ObjectHolder bm =
            new ObjectHolder();
        final AtomicBoolean isBitmapFrameClosed =
            new AtomicBoolean(false);

        try {
          if (controller.useBitmapInput) {
            // The intermediate bitmap is recycled in finally even when processing throws. Only the
            // processed bitmap in bm is scanned, using the frame's rotation.
            Bitmap bitmap = FrameBitmaps.toBitmap(image);
            try {
              bm.value = BitmapProcessor.process(bitmap);
            } finally {
              bitmap.recycle();
            }
            inputImg = InputImage.fromBitmap((Bitmap) bm.value, frameInfo.rotationDegrees());
          } else {
            inputImg = (InputImage) controller.imageConverter.convert(mediaImage, frameInfo.rotationDegrees());
          }
        } catch (Exception e) {
          // Any conversion failure releases the frame and reports the localized message, or
          // toString() when that message is null.
          ScannerController.releaseFrame(isBitmapFrameClosed, bm, image);
          final String errorString = e.getLocalizedMessage();
          callbacks.onError(errorString == null ? e.toString() : errorString);
          return;
        }

        inputImg.getClass();

        final BarcodeScanner scanner = controller.scanner;
        // With no scanner set, the frame is released without reporting an error.
        if (scanner == null) {
          ScannerController.releaseFrame(isBitmapFrameClosed, bm, image);
          return;
        }

        try {
          TaskImpl task = (TaskImpl) scanner.process(inputImg);
          ScanResultHandler resultHandler = new ScanResultHandler(
              controller,
              image,
              inputImg,
              isBitmapFrameClosed,
              bm);
          // Wrapping the result handler in kind 14 routes this listener's onResult to
          // ScanResultHandler.handle.
          NativeBridgeHandler successListener = new NativeBridgeHandler(resultHandler, 14);
          task.getClass();

          // All three listeners run on the main-thread executor. The completion listener fires
          // after either success or failure.
          MainThreadExecutor executor = TaskExecutorHolder.mainThread;
          task.addSuccessListener(executor, successListener);

          task.addFailureListener(
              executor,
              new ScanFailureHandler(
                  controller,
                  isBitmapFrameClosed,
                  bm,
                  image));

          task.addCompleteListener(
              executor,
              new ScanCompletionHandler(
                  isBitmapFrameClosed,
                  bm,
                  image));
        } catch (Exception e) {
          // A failure while starting the scan or attaching listeners releases the frame the same
          // way as a conversion failure.
          ScannerController.releaseFrame(isBitmapFrameClosed, bm, image);
          final String errorString = e.getLocalizedMessage();
          callbacks.onError(errorString == null ? e.toString() : errorString);
        }
        return;
    }
  }

  @Override
  public final Object shutdown(final Completer completer) {
    switch (kind) {
      case 0:
        // Kind 0 completes the future from the job's completion callback.
        CoroutineJob job = (CoroutineJob) target;
        job.invokeOnCompletion(new CallbackFunction(completer, 1));
        // The returned string is only a label for the future.
        return "Job.asListenableFuture";
      case 1:
        CameraRegistry repository = (CameraRegistry) target;
        synchronized (repository.lock) {
          // Kind 1 is the handler created in the default branch below. Storing the completer under
          // the registry lock lets the camera-release path finish the deinit future.
          repository.deinitCompleter = completer;
        }
        return "CameraRepository-deinit";
      default:
        CameraRuntime runtime = (CameraRuntime) target;
        // The startup task is cancelled first so initialization cannot continue while teardown
        // runs.
        runtime.startupTask.cancel();
        // isInitialized is checked first so shutdown does not create the tracker only to tear it
        // down. Disabling the listener, dropping observers and resetting lastValue to -1 happen
        // under the tracker's lock.
        if (runtime.orientationTracker.isInitialized()) {
          OrientationTracker tracker = (OrientationTracker) runtime.orientationTracker.getValue();
          synchronized (tracker.lock) {
            tracker.listener.disable();
            tracker.observers.clear();
            tracker.lastValue = -1;
          }
        }
        final CameraRegistry registry = runtime.cameraRegistry;
        ObservableFuture future;
        synchronized (registry.lock) {
          // With no cameras, an existing deinit future is reused, or else an already-completed
          // null result is used.
          boolean isEmpty = registry.cameras.isEmpty();
          future = registry.deinitFuture;
          if (isEmpty) {
            if (future == null) {
              future = ImmediateResult.NULL_RESULT;
            }
          } else {
            // The deinit future is created only once, so repeated shutdowns share it. Cameras are
            // copied into releasingCameras before release starts, each release gets a kind 7
            // TaskRunnable, and the map is cleared while still under the lock.
            if (future == null) {
              future = FutureAdapter.getFuture(new NativeBridgeHandler(registry, 1));
              registry.deinitFuture = future;
            }
            registry.releasingCameras.addAll(registry.cameras.values());
            for (final CameraInternalHandle camera
                : (Collection<CameraInternalHandle>) registry.cameras.values()) {
              camera.release()
                  .addListener(
                      new TaskRunnable(7, registry, camera),
                      ExecutorProvider.directExecutor());
            }
            registry.cameras.clear();
          }
        }
        // The final kind 9 step runs on the runtime's executor after the deinit future completes,
        // and it receives the caller's completer.
        future.addListener(
            new TaskRunnable(9, runtime, completer),
            runtime.executor);
        return "CameraX shutdownInternal";
    }
  }

  @Override
  public final void onMethodCall(MethodInvocation call, final MethodResult resultCallback) {
    switch (kind) {
      // Kind 20 runs the whole request under vaultLock. A closed store or non-map arguments fail
      // every method, "capabilities" included.
      case 20:
        OfflineDraftStore store = (OfflineDraftStore) target;
        try {
          Object result;
          synchronized (OfflineDraftStore.vaultLock) {
            if (store.closed) throw new IllegalStateException("Check failed.");
            Object rawArgs = call.arguments;
            Map args = rawArgs instanceof Map ? (Map) rawArgs : null;
            if (args == null) throw new IllegalStateException("invalid_arguments");
            String match = call.method;
            if (match.equals("capabilities")) {
              // These limits are only reported to the caller and are not checked in this branch.
              // 67108864 bytes is 64 MiB and 8388608 bytes is 8 MiB.
              result =
                  MapHelpers.mapOf(
                      new KeyValue("schema", "tenant.offline_drafts.v1"),
                      new KeyValue("encrypted", Boolean.TRUE),
                      new KeyValue("durable", Boolean.TRUE),
                      new KeyValue("max_records", 100),
                      new KeyValue("max_total_bytes", 67108864L),
                      new KeyValue("max_photo_bytes", 8388608),
                      new KeyValue("max_photos", 2),
                      new KeyValue("legacy_import_enabled", Boolean.FALSE));
            } else if (match.equals("vaultBinding")) {
              result =
                  MapHelpers.mapOf(
                      new KeyValue("schema", "tenant.offline_drafts.vault.v1"),
                      new KeyValue("binding_id", store.loadOrCreateBindingId(true)),
                      new KeyValue("encrypted", Boolean.TRUE),
                      new KeyValue("durable", Boolean.TRUE));
            } else if (ArrayHelpers.asList(new String[]{"readLegacy", "import"}).contains(match)) {
              // This throw falls to the general catch below and is reported as
              // draft_operation_failed.
              throw new IllegalStateException("legacy_mapping_unavailable");
            } else {
              // Every other method needs a String "scope". validateOwner runs before any record is
              // touched, and a failure there is reported like any other failure.
              Object scopeValue = args.get("scope");
              String scope = scopeValue instanceof String ? (String) scopeValue : null;
              if (scope == null) throw new IllegalStateException("invalid_scope");
              store.validateOwner(scope);
              switch (call.method) {
                case "list":
                  Iterable items = store.listRecords(scope);
                  // sizeOrDefault only sets the initial capacity. Each record is returned as its
                  // JSON text.
                  ArrayList drafts = new ArrayList(CollectionHelpers.sizeOrDefault(items));
                  for (JSONObject item : (Iterable<JSONObject>) items) {
                    drafts.add(item.toString());
                  }
                  result = drafts;
                  break;
                case "read":
                  File file = store.recordFile(scope, args);
                  // read returns null when neither the record file nor its backup exists.
                  result = OfflineDraftStore.hasFileOrBackup(file) ? store.decryptRecord(file, scope) : null;
                  break;
                case "save":
                case "prepareSubmission":
                case "resolveSubmission":
                  {
                    // The draft is saved first. A missing "body" then throws NullPointerException,
                    // so the caller gets "draft_save_unconfirmed" even though applyRecordAction already
                    // ran.
                    store.applyRecordAction(scope, args, call.method);
                    Object body = args.get("body");
                    body.getClass();
                    // The reply echoes "object" and "version" from the arguments as given,
                    // together with a digest of the body computed by digestName.
                    result =
                        MapHelpers.mapOf(
                            new KeyValue("schema", "tenant.offline_drafts.saved.v1"),
                            new KeyValue("scope_binding", scope),
                            new KeyValue("object_key", args.get("object")),
                            new KeyValue("version", args.get("version")),
                            new KeyValue(
                                "body_sha256", OfflineDraftStore.digestName((String) body)),
                            new KeyValue("durable", Boolean.TRUE),
                            new KeyValue("encrypted", Boolean.TRUE));
                    break;
                  }
                case "remove":
                  {
                    // remove needs "confirmed" to be exactly Boolean.TRUE and no held records for
                    // these arguments. Otherwise the IllegalArgumentException is reported as
                    // draft_operation_failed.
                    boolean confirmed = Equality.areEqual(args.get("confirmed"), Boolean.TRUE);
                    if (!confirmed || !store.listHeldRecords(scope, args).isEmpty()) {
                      throw new IllegalArgumentException("Failed requirement.");
                    }
                    File path = store.recordFile(scope, args);
                    store.atomicFileFor(path).delete();
                    File parent = path.getParentFile();
                    parent.getClass();
                    if (parent.exists()) {
                      OfflineDraftStore.pruneDirectory(parent);
                    }
                    // After deletion and pruning, the record file, its backup and any ".new"
                    // sibling must all be gone. A leftover fails the call even though the delete
                    // already ran.
                    if (OfflineDraftStore.hasFileOrBackup(path) || new File(path.getPath() + ".new").exists()) {
                      throw new IllegalArgumentException("Failed requirement.");
                    }
                    result = null;
                    break;
                  }
                case "hasUnresolved":
                  result = !store.listHeldRecords(scope, args).isEmpty();
                  break;
                default:
                  // An unknown method is reported to the caller as draft_operation_failed.
                  throw new IllegalStateException("unsupported_operation");
              }
            }
          }
          // The reply is sent after vaultLock is released.
          resultCallback.success(result);
        } catch (QuotaExceededException quota) {
          resultCallback.error(
              "draft_storage_full",
              "本机草稿空间已满，请先管理已有草稿；本次未保存",
              null);
        } catch (Exception ignored) {
          // The error replies carry fixed text only. The exception detail is not passed to the
          // caller.
          if (ArrayHelpers.asList(
              new String[] {"save", "prepareSubmission", "resolveSubmission"})
              .contains(call.method)) {
            resultCallback.error(
                "draft_save_unconfirmed",
                "本机保存结果未确认，请保留当前填写后重新读取核对",
                null);
          } else {
            resultCallback.error(
                "draft_operation_failed",
                "本机资料状态未确认，请保留当前填写后重新核对",
                null);
          }
        }
        return;
      case 21:
        CurrentLocationRequest request = (CurrentLocationRequest) target;
        switch (call.method) {
          case "current":
            Integer requestId = call.argument("requestId");
            // A call needs an integer requestId and an activity window that has focus. Otherwise
            // it is rejected without touching any earlier request.
            if (requestId == null || !request.activity.hasWindowFocus()) {
              resultCallback.error("not_foreground", "Foreground request required", null);
              return;
            }
            // Any earlier request is cancelled before this one starts.
            request.finish("cancelled");
            request.pendingResult = resultCallback;
            request.requestId = requestId;
            // Only providers the location manager reports as enabled are used, checked in the
            // order network, then gps.
            Iterable providers = ListHelpers.listOf(new String[] {"network", "gps"});
            ArrayList<String> enabledProviders = new ArrayList<>();
            for (Object provider : providers) {
              if (request.locationManager.isProviderEnabled((String) provider)) {
                enabledProviders.add((String) provider);
              }
            }
            if (enabledProviders.isEmpty()) {
              request.finish("unavailable");
              return;
            }
            SingleLocationListener currentLocationListener = new SingleLocationListener(request);
            request.listener = currentLocationListener;
            // The 7000 ms timeout is posted before any provider is registered.
            request.handler.postDelayed(request.timeoutTask, 7000L);
            try {
              for (String provider : enabledProviders) {
                // Registration skips the remaining providers once pendingResult has been cleared.
                if (request.pendingResult != null) {
                  request.locationManager
                      .requestLocationUpdates(
                          provider,
                          0L,
                          0.0f,
                          currentLocationListener,
                          Looper.getMainLooper());
                }
              }
            } catch (SecurityException e) {
              // A SecurityException maps to permission_denied and an IllegalArgumentException maps
              // to unavailable. Any registrations already made stay in place here.
              request.finish("permission_denied");
            } catch (IllegalArgumentException e) {
              request.finish("unavailable");
            }
            return;
          case "cancel":
            // Cancel acts only on a matching requestId but always replies success(null). For
            // example, cancelling id 3 while 4 is active leaves request 4 running.
            if (Equality.areEqual(call.argument("requestId"), request.requestId)) {
              request.finish("cancelled");
            }
            resultCallback.success(null);
            return;
          default:
            resultCallback.notImplemented();
            return;
        }
      case 22:
        OfflineDraftStore journal = (OfflineDraftStore) target;
        try {
          // `closed` is checked before journalLock is taken.
          if (journal.closed) throw new IllegalStateException("closed");
          // journalLock is static, so all store instances serialize journal reads and writes.
          synchronized (OfflineDraftStore.journalLock) {
            String match = call.method;
            switch (match) {
              case "capabilities":
                resultCallback.success(
                    MapHelpers.mapOf(
                        new KeyValue("schema", "tenant.scan.journal.v1"),
                        new KeyValue("durable", Boolean.TRUE),
                        new KeyValue("encrypted", Boolean.TRUE)));
                break;
              case "read":
                JournalOwner read = OfflineDraftStore.parseOwner(call);
                resultCallback.success(OfflineDraftStore.journalStateMap(journal.loadJournal(read)));
                break;
              case "write":
                JournalOwner write = OfflineDraftStore.parseOwner(call);
                // This is an optimistic revision check. If the stored revision is 4, expected 4
                // writes revision 5, while expected 3 throws a conflict. addExact throws at
                // Long.MAX_VALUE, and that is reported as journal_unavailable.
                long expected = OfflineDraftStore.parseRevision(call.argument("expected_revision"));
                String data = call.argument("data");
                if (data == null) throw new IllegalArgumentException("data");

                byte[] bytes = data.getBytes(TextCharsets.UTF_8);
                bytes.getClass();
                // data must be at most 65536 UTF-8 bytes and must parse as a JSON object.
                // Malformed JSON throws JSONException, which becomes journal_unavailable.
                if (bytes.length > 65536 || !(new JSONTokener(data).nextValue() instanceof JSONObject)) {
                  throw new IllegalArgumentException("metadata");
                }
                if (journal.loadJournal(write).revision != expected) throw new JournalConflictException();
                JournalState written = new JournalState(data, Math.addExact(expected, 1L));
                journal.saveJournal(write, written);
                // The journal is read back and must equal what was written. Otherwise the call
                // fails as journal_unavailable even though the save ran.
                JournalState readback = journal.loadJournal(write);
                if (!readback.equals(written)) throw new IllegalStateException("readback");
                resultCallback.success(OfflineDraftStore.journalStateMap(readback));
                break;
              default:
                resultCallback.notImplemented();
                break;
            }
          }
        } catch (JournalConflictException conflict) {
          // The conflict handler comes first so it is not absorbed by the general catch.
          resultCallback.error("journal_conflict", "未决记录已变化，请重新读取", null);
        } catch (Exception e) {
          resultCallback.error("journal_unavailable", "无法安全保存或读取未决操作记录", null);
        }
        return;
      default:
        BleProvisioner channel = (BleProvisioner) target;
        Activity activity = channel.activity;
        // Errors for this call go through the tracked wrapper. Only unknown methods reply directly
        // on resultCallback.
        ResultCallback tracked = new ResultCallback(channel, call, resultCallback);
        if (channel.executor.isShutdown()) {
          tracked.error("PROVISIONING_CLOSED");
          return;
        }
        switch (call.method) {
          case "discover":
            {
              int sdk = Build.VERSION.SDK_INT;
              // Below API 26 the call fails. With permissions already granted, the scan starts.
              // Otherwise only one permission request may be pending at a time: connectCallback
              // holds its callback, and request code 7141 identifies the request.
              if (!ApiLevels.isAtLeast26(sdk)) tracked.error("ANDROID_VERSION_UNSUPPORTED");
              else if (channel.hasRequiredPermissions()) channel.startScan(tracked);
              else {
                if (channel.connectCallback != null) tracked.error("PROVISIONING_BUSY");
                else {
                  channel.connectCallback = tracked;
                  activity.requestPermissions(
                      !ApiLevels.isAtLeast26(sdk) ? new String[0]
                          : ApiLevels.isBetween26And30(sdk)
                              ? new String[] {"android.permission.ACCESS_FINE_LOCATION"}
                              : new String[] {"android.permission.BLUETOOTH_SCAN",
                                  "android.permission.BLUETOOTH_CONNECT"},
                      7141);
                }
              }
              return;
            }
          case "connect":
            {
              // connect, command and disconnect are queued through postTask with modes 3, 2 and 1.
              // availability runs on the UI thread with mode 4.
              channel.postTask(new ProvisioningCommandTask(channel, tracked, 3));
              return;
            }
          case "command":
            {
              channel.postTask(new ProvisioningCommandTask(channel, tracked, 2));
              return;
            }
          case "disconnect":
            {
              channel.postTask(new ProvisioningCommandTask(channel, tracked, 1));
              return;
            }
          case "availability":
            activity.runOnUiThread(new ProvisioningCommandTask(channel, tracked, 4));
            return;
          default:
            resultCallback.notImplemented();
        }
    }
  }

  @Override
  public final void onComplete(PendingTask task) {
    switch (kind) {
      case 3:
        CallbackDispatcher dispatcher = (CallbackDispatcher) target;
        // The dispatcher's target is the method result that receives the answer.
        MethodResult result = (MethodResult) dispatcher.target;
        if (!task.isSuccessful()) {
          LocationErrorCode exception = LocationErrorCode.locationServicesDisabled;
          result.error(
              exception.toString(),
              exception.description(),
              null);
        } else {
          LocationSettingsResult locationSettingsResponse = (LocationSettingsResult) task.getResult();
          if (locationSettingsResponse != null) {
            LocationSettingsFlags locationSettingsStates = locationSettingsResponse.result.states;
            // Services count as enabled if either GPS or network is usable. When states is null,
            // the reply is success(false), not an error.
            boolean locationServicesEnabled =
                (locationSettingsStates != null && locationSettingsStates.gpsUsable)
                    || (locationSettingsStates != null && locationSettingsStates.networkUsable);
            result.success(locationServicesEnabled);
          } else {
            // A successful task with a null response is reported the same way as a failed task.
            LocationErrorCode exception = LocationErrorCode.locationServicesDisabled;
            result.error(
                exception.toString(),
                exception.description(),
                null);
          }
        }
        return;
      default:
        BarcodeScanner scanner = (BarcodeScanner) target;
        task.getClass();
        // The scanner is closed once its task completes, whether it succeeded or failed.
        scanner.close();
        return;
    }
  }

  @Override
  public final void onFailure(Exception e) {
    switch (kind) {
      case 6:
        PositionCallback positionCallback = (PositionCallback) target;
        Log.e("Geolocator", "Error trying to get last the last known GPS location");
        // Kind 6 logs a fixed message and drops the exception's details.
        positionCallback.onError(LocationErrorCode.errorWhileAcquiringPosition);
        return;
      default:
        ErrorSink sink = (ErrorSink) target;
        String errorCode = e.getLocalizedMessage();
        // The localized message is used, or toString() when it is null.
        sink.fail(errorCode == null ? e.toString() : errorCode);
    }
  }

  @Override
  public final boolean setZoom(float zoomRatio) {
    final ScannerHost host = (ScannerHost) target;
    try {
      ScannerController controller = host.controller;
      // A null controller throws NullPointerException here, which is not caught by this method.
      controller.getClass();

      BoundCamera cameraControl = controller.camera;
      // false is returned only when no camera is bound. When control() is null the zoom is not
      // applied, yet true is still returned.
      if (cameraControl == null) {
        throw new CameraNotReadyException();
      }
      CameraControls controls = cameraControl.control();
      if (controls != null) {
        ((CameraControlsImpl) controls).setZoomRatio(zoomRatio);
      }
      return true;
    } catch (CameraNotReadyException e) {
      return false;
    }
  }

  @Override
  public void onKeyEvent(Object jsonMessage) {
    NativeBridgeHandler handler = (NativeBridgeHandler) target;
    boolean handled = false;
    // A null message, or a "handled" key that is missing or not boolean, leaves handled as false.
    // The JSON error is logged.
    if (jsonMessage != null) {
      try {
        handled = ((JSONObject) jsonMessage).getBoolean("handled");
      } catch (JSONException e) {
        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
      }
    }
    // target is another handler whose own target is the key event callback.
    KeyEventCallback callback = (KeyEventCallback) handler.target;
    callback.onKeyEventHandled(handled);
  }
}
