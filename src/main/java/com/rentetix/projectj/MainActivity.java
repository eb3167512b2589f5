/*
 * Creates one SDKService for each activity instance and forwards resume, pause, stop, destroy and
 * activity results to it. Each forward runs after the matching super call.
 */
package com.rentetix.projectj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start. It builds SDKService and forwards the lifecycle calls to it.
 */
public class MainActivity extends Activity {

    private SDKService sdkService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every forwarding method below depends on this field. The activity lifecycle runs
        // onCreate before any of them, so none of them reads a null field.
        sdkService = new SDKService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkService.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkService.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkService.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkService.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkService.onActivityResult(requestCode, resultCode, data);
    }
}
