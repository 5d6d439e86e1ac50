package com.veldetia.zongying;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import unnamed.BleProvisioner;
import unnamed.CurrentLocationRequest;
import unnamed.MessengerHost;
import unnamed.NativeBridgeHandler;
import unnamed.OfflineDraftStore;
import unnamed.PlatformChannel;
import unnamed.ResultCallback;

/**
 * The app's start: a Flutter activity. Once its engine is configured, the native side answers the
 * Dart side on the terminal provisioning, offline drafts, scan journal and current location
 * channels.
 */
public class MainActivity extends FlutterActivity {
    public BleProvisioner provisioner;
    public OfflineDraftStore offlineDrafts;
    public OfflineDraftStore scanJournal;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        MessengerHost messenger = flutterEngine;
        provisioner = new BleProvisioner(this, messenger);
        offlineDrafts = new OfflineDraftStore(this, messenger, 0);
        scanJournal = new OfflineDraftStore(this, messenger, 1);
        new PlatformChannel(messenger, "zongying/current_location").setHandler(new NativeBridgeHandler(new CurrentLocationRequest(this), 21));
    }

    /**
     * The stores and the provisioner refuse every later call once the engine is let go (the stores
     * are marked closed; the provisioner's executor is shut down).
     */
    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        provisioner.executor.shutdown();
        offlineDrafts.closed = true;
        scanJournal.closed = true;
        super.cleanUpFlutterEngine(flutterEngine);
    }

    /**
     * The nearby permissions that "discover" asked for (request 7141) are answered: the waiting
     * discovery scans, or fails when they are still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResultCallback pending = provisioner.connectCallback;
        if (requestCode != 7141 || pending == null) return;
        provisioner.connectCallback = null;
        if (provisioner.hasRequiredPermissions()) provisioner.startScan(pending);
        else pending.error("NEARBY_PERMISSION_REQUIRED");
    }
}
