/*
 * Hosts the painter as a full-screen landscape activity whose UI is built by PainterLayout.
 * onCreate configures the window, then gates UI creation behind the storage permissions, so
 * controller stays null until initUi runs; onDestroy, onKeyDown, onPause and onResume check for
 * that. Lifecycle callbacks forward to the controller: onPause saves the palette and image,
 * onResume restores bars, ads, directories and default palettes, onDestroy pauses it. Billing
 * results under request code 1001 and the back and menu keys are routed to the controller's
 * billing helper and the canvas view's mode.
 */
package com.garnobex.painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity {

    private PainterLayout controller;
    /**
     * True on API 14 and above, where the window is also flagged for hardware acceleration.
     */
    public boolean hardwareAccelerated;
    private AlertDialog permissionDialog;

    /**
     * Builds the controller, resumes it with this activity and shows its view; reached once
     * permissions are settled.
     */
    public void initUi() {
        controller = new PainterLayout(this);
        controller.resume(this);
        setContentView(controller.getView());
    }

    public void checkPermissionsAndInit() {
        // Below API 23 permissions are granted at install time, so the UI is built immediately.
        if (Build.VERSION.SDK_INT < 23) {
            initUi();
            return;
        }
        int perm = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            // Asks for read and write together under request code 123, which
            // onRequestPermissionsResult answers.
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 123);
        } else {
            initUi();
        }
    }

    public void exitApp() {
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code used by BillingHelper.launchPurchase; pending is cleared
        // even for cancelled purchases so the status text leaves the waiting message.
        if (requestCode == 1001 && controller.billing != null) {
            controller.billing.purchasePending = false;
            controller.billing.updateStatusText();
            if (data != null) {
                String json = data.getStringExtra("INAPP_PURCHASE_DATA");
                // Only a successful result carrying purchase JSON grants a product, named by its
                // productId field; malformed JSON is ignored.
                if (json != null && resultCode == RESULT_OK) {
                    try {
                        String productId = new JSONObject(json).getString("productId");
                        controller.billing.onProductPurchased(productId);
                    } catch (JSONException ignored) {}
                }
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setTheme(android.R.style.Theme_Black);
        } catch (Exception ignored) {}

        if (Build.VERSION.SDK_INT >= 9) {
            // Sensor landscape, available from API 9, follows the device between both landscape
            // orientations.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hardwareAccelerated = Build.VERSION.SDK_INT >= 14;
        if (hardwareAccelerated) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        try {
            // Changing thread priority may throw a SecurityException, which is ignored.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        } catch (Exception ignored) {}

        checkPermissionsAndInit();
    }

    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.pause();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controller != null && controller.canvasView != null) {
            // In fit-to-view full screen, back or menu only leaves full screen.
            if (controller.canvasView.paintCanvas.fitToView && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
                controller.canvasView.mainMenu.setFullScreen(false);
                return true;
            }
            // Modes 1, 2 and 4 return to 0 on either key; in any other mode the key is still
            // consumed so the activity does not close.
            byte mode = controller.canvasView.mode;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back in mode 0 opens the main menu instead of leaving the app.
                if (mode == 0) {
                    controller.canvasView.mainMenu.enterMenu();
                    controller.toolBar.invalidate();
                    controller.canvasView.invalidate();
                    return true;
                } else if (mode == 4 || mode == 2 || mode == 1) {
                    controller.canvasView.mode = 0;
                    controller.toolBar.invalidate();
                    controller.canvasView.invalidate();
                    return true;
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Menu in mode 0 switches to mode 2, which also needs the palette bar redrawn.
                if (mode == 0) {
                    controller.canvasView.mode = 2;
                    controller.paletteBar.invalidate();
                    controller.toolBar.invalidate();
                    controller.canvasView.invalidate();
                    return true;
                } else if (mode == 4 || mode == 2 || mode == 1) {
                    controller.canvasView.mode = 0;
                    controller.toolBar.invalidate();
                    controller.canvasView.invalidate();
                    return true;
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming key-up for back and menu keeps the default handling from acting on them after
        // onKeyDown has.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.ads.pauseBanner();
            // The palette and the current image are written every time the activity leaves the
            // foreground.
            controller.paletteBar.saveFile(PainterLayout.palettePath);
            controller.canvasView.paintCanvas.saveImage(PainterLayout.imagePath);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Both permissions must be granted; an empty or one-element result, as from an
                // interrupted request, counts as denied.
                if (grantResults.length <= 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    // Cleared first; the click listeners below read the field when clicked, by
                    // which time it holds the dialog created at the end.
                    permissionDialog = null;
                    LinearLayout layout = new LinearLayout(this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(20, 10, 20, 10);
                    TextView text = new TextView(this);
                    text.setText(R.string.permisson_text);
                    text.setPadding(0, 0, 0, 10);
                    Button b1 = new Button(this);
                    b1.setText(R.string.permisson_button1);
                    Button b2 = new Button(this);
                    b2.setText(R.string.permisson_button2);
                    Button b3 = new Button(this);
                    b3.setText(R.string.permisson_button3);
                    // Retry dismisses the dialog and checks again, which either asks anew or, if
                    // the permissions were granted meanwhile, builds the UI.
                    b1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            permissionDialog.dismiss();
                            checkPermissionsAndInit();
                        }
                    });
                    // Opens this app's system details page so the user can grant the permissions
                    // there.
                    b2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent appInfoIntent = new Intent();
                            appInfoIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            appInfoIntent.setData(Uri.fromParts("package", Main.this.getPackageName(), null));
                            startActivity(appInfoIntent);
                        }
                    });
                    b3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    layout.addView(text);
                    layout.addView(b1);
                    layout.addView(b2);
                    layout.addView(b3);
                    // Cancelling the dialog finishes the activity, the same as the third button.
                    permissionDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setCancelable(true).setView(layout).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    }).create();
                    permissionDialog.show();
                } else {
                    initUi();
                }
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        if (controller != null) {
            // Hides the system bars again on each resume when the navigation-bar option is on and
            // a nav bar helper exists.
            if (controller.navbarEnabled && controller.navBar != null) {
                controller.navBar.hideBars();
            }
            controller.ads.restartBanner(this);
            // Directory and default palette setup runs on every resume, not only at startup.
            controller.ensureDirectories();
            controller.copyDefaultPalettes(this);
        }
    }
}
